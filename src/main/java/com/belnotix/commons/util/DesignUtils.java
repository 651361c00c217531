/*
 * Reads iOS safe-area insets by reflectively calling a static getSafeAreaInsets method on the iOS
 * launcher class, so shared code needs no compile-time reference to it.
 */
package com.belnotix.commons.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DesignUtils {
    public static Vector2 getIOSSafeAreaInsets() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            try {
                Method safeAreaMethod = Class.forName("com.belnotix.commons.IOSCommonsLauncher").getDeclaredMethod("getSafeAreaInsets");
                return (Vector2) safeAreaMethod.invoke(null);
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        // Any other platform, or a failed reflective lookup, yields a zero vector.
        return new Vector2();
    }
}
