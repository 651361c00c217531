/*
 * Builds an on/off toggle widget: a background with a knob that slides to the right when on and to
 * the left when off. Touch input and programmatic calls both go through setOn, which records the
 * state, updates the knob and notifies every registered callback. layout() re-applies the knob
 * placement for the current state without animation.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.actions.Actions;

import org.robovm.pods.Callback1;

public class Switch extends BaseWidgetGroup {

    /**
     * Starts in the on state.
     */
    private boolean isOn = true;
    private Array< Callback1< Boolean > > changeListeners
            = new Array<>();

    private Image knob;


    public Switch() {

        setTouchable( Touchable.enabled );
        setBackground( "switch-bg" );

        knob = new Image( "switch-knob-on" );
        addActor( knob );

        addListener( new InputListener() {

            @Override
            public boolean touchDown(
                    InputEvent event ,
                    float x ,
                    float y ,
                    int pointer ,
                    int button ) {

                // Returning true claims the touch, which is required for this listener to receive
                // the matching touchUp.
                return true;
            }

            @Override
            public void touchUp(
                    InputEvent event ,
                    float x ,
                    float y ,
                    int pointer ,
                    int button ) {

                // In scene2d, touchUp reaches this listener once touchDown has claimed the
                // pointer, even if the pointer is released outside the switch, so every release
                // toggles.
                Switch.this.toggle();
            }
        } );
    }

    public void addChangeListener( Callback1< Boolean > listener ) {

        changeListeners.add( listener );
    }

    @Override
    public void layout() {

        super.layout();

        // The knob's height is 90% of the switch's height.
        knob.setSizeX( -1 , getHeight() * 0.9f );

        if ( isOn ) {

            setOnAppearance();
        }
        else {

            setOffAppearance();
        }
    }

    public void setOn( boolean on ) {

        setOn( on , true );
    }

    public void setOn( boolean on , boolean animated ) {

        // The state is recorded before the animation starts, so isOn() reflects the new value at
        // once.
        isOn = on;

        if ( !animated ) {

            if ( on ) {

                setOnAppearance();
            }
            else {

                setOffAppearance();
            }
        }
        else if ( on ) {

            knob.fadeDrawable( "switch-knob-on" , 0.1f );
            // Matches setOnAppearance: right-aligned, 7% of the knob's width from the right edge,
            // at 53% of the height, over 0.3 s.
            knob.addAction( Actions.moveToAligned(
                    getWidth() - knob.getWidth() * 0.07f ,
                    getHeight() * 0.53f , Align.right ,
                    0.3f , com.badlogic.gdx.math.Interpolation.exp5Out
            ) );
        }
        else {

            knob.fadeDrawable( "switch-knob-off" , 0.1f );
            knob.addAction( Actions.moveToAligned(
                    knob.getWidth() * 0.07f ,
                    getHeight() * 0.53f , Align.left ,
                    0.3f , com.badlogic.gdx.math.Interpolation.exp5Out
            ) );
        }

        // Listeners are called on every setOn, even when the value has not changed, and whether or
        // not the change is animated.
        for ( Callback1< Boolean > listener : changeListeners ) {

            listener.invoke( isOn );
        }
    }

    public boolean isOn() {

        return isOn;
    }

    public void toggle() {

        toggle( true );
    }

    public void toggle( boolean animated ) {

        // The inverse of the current state is passed on, so animated toggles report the new state
        // right away.
        setOn( !isOn , animated );
    }

    private void setOnAppearance() {

        knob.setDrawable( "switch-knob-on" );
        knob.setPositionX( getWidth() - knob.getWidth() * 0.07f , 0.53f , Align.right );
    }

    private void setOffAppearance() {

        knob.setDrawable( "switch-knob-off" );
        knob.setPositionX( knob.getWidth() * 0.07f , 0.53f , Align.left );
    }
}
