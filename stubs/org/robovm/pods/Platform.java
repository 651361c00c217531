/*
 * Stand-in for org.robovm.pods (outside cross-platform library): the platform switch. It finds the
 * implementation of an interface by name, "Android" or "Headless" + the interface's simple name
 * (a trailing "Internal" dropped) + an optional name, in the interface's package.
 */
package org.robovm.pods;

import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.Constructor;

import org.robovm.pods.android.AndroidConfig;

public abstract class Platform {
    private static final Platform ANDROID = new Platform(PlatformType.Android) {
        private Handler handler;

        @Override
        public void runOnUIThread(Runnable runnable) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(runnable);
        }
    };

    private static final Platform HEADLESS = new Platform(PlatformType.Headless) {
        @Override
        public void runOnUIThread(Runnable runnable) {
            runnable.run();
        }
    };

    private final PlatformType type;

    private Platform(PlatformType type) {
        this.type = type;
    }

    /**
     * The running libGDX backend decides; before it exists, a registered Android application does.
     */
    public static Platform getPlatform() {
        if (Gdx.app != null) {
            return Gdx.app.getType() == Application.ApplicationType.Android ? ANDROID : HEADLESS;
        }
        return AndroidConfig.getApplication() != null ? ANDROID : HEADLESS;
    }

    public static PlatformType getType() {
        return getPlatform().type;
    }

    public <T> T getInstance(Class<T> type) {
        return getInstance("", type);
    }

    /**
     * Makes the implementation with the constructor that takes the given arguments; null when there is none.
     */
    public <T> T getInstance(String name, Class<T> type, Object... args) {
        String simpleName = type.getSimpleName();
        if (simpleName.endsWith("Internal")) {
            simpleName = simpleName.substring(0, simpleName.length() - "Internal".length());
        }
        String prefix = this.type == PlatformType.Android ? "Android" : "Headless";
        String className = type.getPackage().getName() + "." + prefix + simpleName + name;
        try {
            Class<?> implementation = Class.forName(className);
            for (Constructor<?> constructor : implementation.getDeclaredConstructors()) {
                if (accepts(constructor.getParameterTypes(), args)) {
                    constructor.setAccessible(true);
                    return type.cast(constructor.newInstance(args));
                }
            }
            Log.err("No constructor of " + className + " takes the given arguments");
        } catch (ClassNotFoundException e) {
            Log.err("No implementation " + className + " of " + type.getName());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create " + className, e);
        }
        return null;
    }

    private static boolean accepts(Class<?>[] parameters, Object[] args) {
        if (parameters.length != args.length) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            if (args[i] != null && !parameters[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    public abstract void runOnUIThread(Runnable runnable);
}
