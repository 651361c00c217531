/*
 * A Button that gives touch feedback: pressing tints it gray and shrinks it to 90 percent around
 * its center, and releasing restores white and full scale. Transform is turned on only while it is
 * scaled and turned off again once the scale back finishes.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.scene.Button;
import com.belnotix.commons.scene.actions.Actions;

public class AnimatedButton extends Button {

    private static final float ANIMATION_DURATION = 0.3f;
    private static final float PRESSED_SCALE = 0.9f;
    private static final Color PRESSED_COLOR = new Color(0.8f, 0.8f, 0.8f, 1f);

    public AnimatedButton(String styleName) {
        super(styleName);
        setup();
    }

    private void setup() {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true even when hidden or disabled keeps this listener receiving the
                // matching touchUp.
                if(isVisible() && !isDisabled()) {
                    animateDown();
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if(isVisible() && !isDisabled()) {
                    animateUp();
                }
            }
        });
    }

    @Override
    protected void sizeChanged() {
        // The origin depends on the size, so it is recentered after every resize.
        super.sizeChanged();
        // scale around the center
        setOrigin(Align.center);
    }

    private void animateDown() {
        // Clearing actions stops a running release animation so two scale actions never overlap.
        clearActions();
        setTransform(true);
        setColor(PRESSED_COLOR);
        addAction(Actions.scaleTo(PRESSED_SCALE, PRESSED_SCALE, ANIMATION_DURATION, com.badlogic.gdx.math.Interpolation.swingOut));
    }

    private void animateUp() {
        clearActions();
        setColor(Color.WHITE);
        // Transform goes off only after the scale reaches 1 again, because scaling needs it on.
        addAction(Actions.sequence(
                Actions.scaleTo(1f, 1f, ANIMATION_DURATION, com.badlogic.gdx.math.Interpolation.swingOut),
                Actions.transform(false)
        ));
    }
}
