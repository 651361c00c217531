package com.belnotix.commons.graphics;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The one batch that every stage of the game draws with.
 */
public class AppBatch extends SpriteBatch {
    private static AppBatch instance;

    public static AppBatch getInstance() {
        if (instance == null) {
            // Made on first use, which must happen on the GL thread once a context exists.
            instance = new AppBatch();
        }
        return instance;
    }
}
