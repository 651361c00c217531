/*
 * Keeps reusable copies of one particle effect template in a libGDX pool, so effects can be handed
 * out and returned instead of being rebuilt each time. obtain() resets every effect it hands out,
 * including its recorded scale. ScaledEffect stores the last scale it applied, so scaling replaces
 * the earlier factor instead of stacking on it. free() returns an effect to the pool that created
 * it.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Pool;

public class ParticleEffectPool extends Pool< ParticleEffectPool.ScaledEffect > {

    private final ParticleEffect effect;

    /**
     * The template effect is shared by reference, and each new pooled object is built from it; max
     * is passed on to Pool as its limit.
     */
    public ParticleEffectPool( ParticleEffect effect , int initialCapacity , int max ) {

        super( initialCapacity , max );
        this.effect = effect;
    }

    @Override
    protected ScaledEffect newObject() {

        return new ScaledEffect( effect );
    }

    @Override
    public ScaledEffect obtain() {

        // Pool.obtain() returns a freed effect if one is available and otherwise calls
        // newObject().
        ScaledEffect effect = super.obtain();
        effect.reset();

        return effect;
    }


    public class ScaledEffect extends ParticleEffect {

        private float scale = 1;

        ScaledEffect( ParticleEffect effect ) {

            super( effect );
        }

        // Do not allow destructive scaling more than once.
        @Override
        public void scaleEffect( float scaleFactor ) {

            // Undoes the previous factor before applying the new one, so the scale is absolute.
            // For example, at scale 2, scaleEffect(3) first applies 0.5 to get back to 1, then
            // applies 3.
            super.scaleEffect( 1 / scale );
            this.scale = scaleFactor;

            super.scaleEffect( scaleFactor );
        }

        @Override
        public void reset() {

            super.reset();
            // Clears the recorded scale along with the emitter state, so the next scaleEffect does
            // not divide by an old factor.
            scale = 1;
        }

        public void free() {

            ParticleEffectPool.this.free( this );
        }
    }
}
