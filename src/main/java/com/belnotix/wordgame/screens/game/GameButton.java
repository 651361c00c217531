/*
 * Builds one of three in-game buttons, taking icon and background art from its ButtonType, with a
 * text label and, for the hint type, a coin icon and a periodic wobble. Pressing hint calls
 * useHint on the GameScreen from ScreenManager; ask-friends shares a screenshot with a localized
 * message carrying the level and plays the button sound. Extra-words has no press handling here.
 * Label text comes from getText and is refreshed on layout, language change and visibility change,
 * emptied while the button is hidden. optimizeForMarketing strips the button down to its icon.
 */
package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.AppConfig;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedImageButton;
import com.belnotix.wordgame.social.SocialManager;

import org.robovm.pods.mobile.SocialNetwork;

public class GameButton extends BaseWidgetGroup {
    public enum ButtonType {
        HINT, EXTRA_WORDS, ASK_FRIENDS
    }

    private static final Color TEXT_COLOR = new Color(0xF6E6C8FF);
    private static final Color SHADOW_COLOR = new Color(0x570E00FF);

    private boolean marketing;
    /**
     * Level number put into the ask-friends share text; stays 1 until setLevel is called.
     */
    int level = 1;
    private ButtonType buttonType;
    private AnimatedImageButton button;
    private Label label;
    private Image coin;

    public GameButton(ButtonType buttonType) {
        this.buttonType = buttonType;
        setBackground("button-game-label");

        String imageName, background = null;
        switch (this.buttonType) {
            case HINT:
                imageName = "hint-icon";
                background = "wood";
                break;
            case ASK_FRIENDS:
                imageName = "ask-friends-icon";
                background = "game-blue";
                break;
            case EXTRA_WORDS:
                imageName = "extra-words-icon";
                background = "game-red";
                break;
            default:
                throw new RuntimeException("Unknown game button type!");
        }

        button = new AnimatedImageButton(imageName, background);
        label = new Label(Align.center, TEXT_COLOR);
        label.setShadowStyle(new Label.ShadowStyle(SHADOW_COLOR, 0, -0.07f));

        addActors(button, label);

        // Only hint buttons get the coin, so a null coin means any other type.
        if (buttonType == ButtonType.HINT) {
            coin = new Image("credits-icon");
            addActor(coin);

            // Every 30 s the icon swings to -10, 8, -6, 4, -2 degrees and back to 0, a 0.65 s
            // damped wobble, repeating forever.
            button.getImage().addAction(
                    Actions.forever(Actions.sequence(Actions.delay(30),
                            Actions.rotateTo(-10f, 0.15f, Interpolation.sine),
                            Actions.rotateTo(8f, 0.10f, Interpolation.sine),
                            Actions.rotateTo(-6f, 0.10f, Interpolation.sine),
                            Actions.rotateTo(4f, 0.10f, Interpolation.sine),
                            Actions.rotateTo(-2f, 0.10f, Interpolation.sine),
                            Actions.rotateTo(0f, 0.10f, Interpolation.sine))));
        }

        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // EXTRA_WORDS has no case, so pressing it does nothing here.
                switch (buttonType) {
                    case HINT:
                        GameScreen gameScreen = ScreenManager.getInstance().getScreen(GameScreen.class);
                        gameScreen.useHint();
                        break;
                    case ASK_FRIENDS:
                        // The empty callback ignores the share result.
                        SocialManager.getInstance().shareScreenshot(SocialNetwork.Other, L.loc("share.help", level), false, r->{});
                        AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
                        break;
                }
            }
        });
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void layout() {
        super.layout();

        // Defaults put the icon above a centred label; hint enlarges the icon and lowers it and
        // the label.
        float imageWidth = 0.85f, imageY = 0.65f, labelX = 0.5f, labelY = 0.29f;
        if (buttonType == ButtonType.HINT) {
            imageWidth = 1.3f;
            imageY = 0.55f;
            labelY = 0.24f;
            // The constructor always sets coin for HINT, so the label sits at 0.62, right of the
            // coin at 0.3.
            labelX = coin != null ? 0.62f : 0.5f;
        }

        button.setSizeX(imageWidth, -1f);
        button.setPositionX(0.5f, imageY, Align.center);
        if (buttonType == ButtonType.HINT) {
            button.getImage().setSizeX(0.55f, -1f);
            // Centre origin makes the wobble turn the icon about its middle.
            button.getImage().setOrigin(Align.center);
        }

        label.setSizeX(0.7f, 0.09f);
        label.setPositionX(labelX, labelY, Align.center);
        // Re-read on every layout so a changed hint cost from AppConfig shows up.
        label.setText(isVisible() ? getText() : "");

        if (coin != null) {
            coin.setSizeX(-1, 0.17f);
            coin.setPositionX(0.3f, 0.235f, Align.center);
        }
    }

    public Label getLabel() {
        return label;
    }

    public void optimizeForMarketing() {
        marketing = true;
        // The cast selects the Drawable overload of setBackground so null can be passed.
        setBackground((com.badlogic.gdx.scenes.scene2d.utils.Drawable) null);
        label.setText("");
        label.setVisible(false);
        // Stops the wobble; the icon keeps whatever angle it had at that moment.
        button.getImage().clearActions();

        if (coin != null)
            coin.setVisible(false);
    }

    public boolean isOptimizedForMarketing() {
        return marketing;
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);

        if (getText() != null)
            label.setText(isVisible() ? getText() : "");
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        label.setText(visible ? getText() : "");
    }

    private String getText() {
        String text = null;
        switch (buttonType) {
            case HINT:
                text = String.valueOf(AppConfig.getInstance().getHintCost());
                break;
            case ASK_FRIENDS:
                // Each space becomes a line break, so a two-word caption stacks on two lines.
                text = L.loc("game.ask_friends").trim().replace(" ", "\n");
                break;
            case EXTRA_WORDS:
                text = L.loc("status.extra");
                break;
        }
        return text;
    }
}
