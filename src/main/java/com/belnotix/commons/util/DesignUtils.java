package com.belnotix.commons.util;

import com.badlogic.gdx.a_2;
import com.badlogic.gdx.g;
import com.badlogic.gdx.math.n;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DesignUtils {
    /**
     * The iOS launcher is reached by reflection because shared code cannot reference it directly.
     */
    public static n getIOSSafeAreaInsets() {
        if (g.app.getType() == a_2.a_3.iOS) {
            try {
                Method safeAreaMethod = Class.forName("com.belnotix.commons.IOSCommonsLauncher").getDeclaredMethod("getSafeAreaInsets");
                return (n) safeAreaMethod.invoke(null);
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // Reflection failures are printed and fall through to the zero insets below.
                e.printStackTrace();
            }
        }

        // Non-iOS platforms and failed lookups both get empty insets.
        return new n();
    }
}
