/*
 * A wooden shuffle icon button; every change event it fires calls the game screen's
 * shuffleLetters.
 */
package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.scene.AnimatedImageButton;

public class ShuffleButton extends AnimatedImageButton {
    public ShuffleButton() {
        super("shuffle-icon", "wood");

        // The game screen is looked up once, when the button is built, and kept by the listener.
        final GameScreen gameController = ScreenManager.getInstance().getScreen(GameScreen.class);
        addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        gameController.shuffleLetters();
                    }
                }
        );
    }
}
