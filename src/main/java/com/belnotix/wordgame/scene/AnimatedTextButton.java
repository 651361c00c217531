/*
 * A TextButton that gives touch feedback: pressing tints the button, font and label shadow gray
 * and shrinks it to 90 percent around its center, and releasing restores the original colors and
 * full scale. Setup saves the starting font and shadow colors so a release can restore them after
 * a press has altered them in place. On a language change the label font switches between a Latin
 * and a non-Latin font.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.TextButton;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.wordgame.localization.GraphicsLocalizer;

public class AnimatedTextButton extends TextButton {

    private static final float ANIMATION_DURATION = 0.3f;
    private static final float PRESSED_SCALE = 0.9f;
    private static final Color PRESSED_COLOR = new Color(0.8f, 0.8f, 0.8f, 1f);

    /**
     * Saved starting font and shadow colors; each stays null when the style or label had none,
     * which selects the other branch on press and release.
     */
    private Color labelColor;
    private Color labelShadowColor;

    public AnimatedTextButton(String text, String styleName) {
        super(text, styleName);
        setup();
    }

    private void setup() {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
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

        // labelColor and labelShadowColor are fresh copies, so changing the live colors in place
        // on press leaves these saved values intact.
        TextButtonStyle style = (TextButtonStyle) this.style;
        Label label = getLabel();
        if(label != null) {
            if(style.fontColor != null) {
                labelColor = new Color(style.fontColor);
            }
            if(label.getShadowStyle() != null) {
                labelShadowColor = new Color(label.getShadowStyle().color);
            }
        }
        setStyle(new TextButtonStyle(style));
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // scale around the center
        setOrigin(Align.center);
    }

    private void animateDown() {
        clearActions();
        setTransform(true);
        setColor(PRESSED_COLOR);
        TextButtonStyle style = (TextButtonStyle) this.style;
        if(labelColor != null) {
            // With a saved color the live one is multiplied in place, e.g. a white font becomes
            // (0.8, 0.8, 0.8); without one, the pressed gray itself becomes the font color.
            style.fontColor.mul(PRESSED_COLOR);
        } else {
            style.fontColor = PRESSED_COLOR;
        }
        if(labelShadowColor != null) {
            getLabel().getShadowStyle().color.mul(PRESSED_COLOR);
        }
        addAction(Actions.scaleTo(PRESSED_SCALE, PRESSED_SCALE, ANIMATION_DURATION, com.badlogic.gdx.math.Interpolation.swingOut));
    }

    private void animateUp() {
        clearActions();
        setColor(Color.WHITE);
        getLabel().setColor(Color.WHITE);
        TextButtonStyle style = (TextButtonStyle) this.style;
        if(labelColor != null) {
            // Copies the saved color back in place; without a saved color the font color returns
            // to null as at setup.
            style.fontColor.set(labelColor);
        } else {
            style.fontColor = null;
        }
        if(labelShadowColor != null) {
            getLabel().getShadowStyle().color.set(labelShadowColor);
        }
        addAction(Actions.sequence(
                Actions.scaleTo(1f, 1f, ANIMATION_DURATION, com.badlogic.gdx.math.Interpolation.swingOut),
                Actions.transform(false)
        ));
    }

    @Override
    public void onLanguageChanged(Language newLanguage) {
        super.onLanguageChanged(newLanguage);
        TextButtonStyle textButtonStyle = (TextButtonStyle) style;
        // Chooses the font name from the new language's script, then sets the label's style again
        // so that it is reapplied.
        textButtonStyle.labelStyle.font = GraphicsLocalizer.isLatin(newLanguage) ? "latin-font" : "non-latin-font";
        getLabel().setStyle(getLabel().getStyle());
    }
}
