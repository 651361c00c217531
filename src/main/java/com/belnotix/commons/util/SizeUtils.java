/*
 * True only when the screen is wider than tall, so a square gives false.
 */
package com.belnotix.commons.util;

import com.badlogic.gdx.Gdx;

public final class SizeUtils {
    public static boolean isLandscape() {
        return Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
    }
}
