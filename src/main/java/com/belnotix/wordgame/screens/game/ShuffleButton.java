package com.belnotix.wordgame.screens.game;

import com.badlogic.gdx.scenes.scene2d.b.c;
import com.badlogic.gdx.scenes.scene2d.b_2;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.scene.AnimatedImageButton;

public class ShuffleButton extends AnimatedImageButton {
    public ShuffleButton() {
        super("shuffle-icon", "wood");

        final GameScreen gameController = ScreenManager.getInstance().getScreen(GameScreen.class);
        // Any change event on the button shuffles the letters of the current game screen.
        addListener(
                new c() {
                    @Override
                    public void changed(c.a_2 event, b_2 actor) {
                        gameController.shuffleLetters();
                    }
                }
        );
    }
}
