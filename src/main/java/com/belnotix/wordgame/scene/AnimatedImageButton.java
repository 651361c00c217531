/*
 * An ImageButton that gives touch feedback: pressing tints both the button and its inner image
 * gray and shrinks it to 90 percent around its center, and releasing restores white and full
 * scale. Transform is on only while it is scaled.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.scene.ImageButton;
import com.belnotix.commons.scene.actions.Actions;

public class AnimatedImageButton extends ImageButton {

    private static final float ANIMATION_DURATION = 0.3f;
    private static final float PRESSED_SCALE = 0.9f;
    private static final Color PRESSED_COLOR = new Color(0.8f, 0.8f, 0.8f, 1f);

    public AnimatedImageButton(String imageName, String styleName) {
        super(imageName, styleName);
        setup();
    }

    private void setup() {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(isVisible() && !isDisabled()) {
                    animateDown();
                }
                // Returning true even when hidden or disabled keeps the matching touchUp coming to
                // this listener.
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
        clearActions();
        setTransform(true);
        setColor(PRESSED_COLOR);
        // The image carries its own color, so it is tinted separately from the button.
        getImage().setColor(PRESSED_COLOR);
        addAction(Actions.scaleTo(PRESSED_SCALE, PRESSED_SCALE, ANIMATION_DURATION, com.badlogic.gdx.math.Interpolation.swingOut));
    }

    private void animateUp() {
        clearActions();
        setColor(Color.WHITE);
        getImage().setColor(Color.WHITE);
        // Scales back to 1 first, then switches transform off once the scaling has ended.
        addAction(Actions.sequence(
                Actions.scaleTo(1f, 1f, ANIMATION_DURATION, com.badlogic.gdx.math.Interpolation.swingOut),
                Actions.transform(false)
        ));
    }
}
