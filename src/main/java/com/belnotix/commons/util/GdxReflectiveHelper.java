package com.belnotix.commons.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.belnotix.commons.ads.AdSupport;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.robovm.pods.android.AndroidConfig;

/**
 * Helper class for accessing native APIs through Reflection from shared code where the classes are not available
 * directly.
 */
public final class GdxReflectiveHelper {
    // reflective method variables
    private static Class<?> filesClass;
    /**
     * Cached after the first successful creation; later calls return this same instance.
     */
    private static Files files;
    private static Application.ApplicationType appType;

    /**
     * Use reflection to get the Files of the current platform, in order to have a cached instance.
     */
    public static Files getFiles() {
        if (GdxReflectiveHelper.files != null) {
            return GdxReflectiveHelper.files;
        }

        // This also sets appType, which the branch below depends on.
        findFilesClass();
        if (GdxReflectiveHelper.appType == Application.ApplicationType.Android) {
            try {
                Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
                Class<?> contextClass = Class.forName("android.content.Context");
                Method applicationGetter = AndroidConfig.class.getDeclaredMethod("getApplication");
                Object app = applicationGetter.invoke(null);

                // The launch activity's application context is the fallback when no application is
                // registered yet.
                if (app == null) {
                    Method activityGetter = AndroidConfig.class.getDeclaredMethod("getLaunchActivity");
                    Object activity = activityGetter.invoke(null);

                    if (activity != null) {
                        Method appGetter = contextClass.getMethod("getApplicationContext");
                        app = appGetter.invoke(activity);
                    }
                }

                Method assetsGetter = contextClass.getMethod("getAssets");
                Method filesDirGetter = contextClass.getMethod("getFilesDir");
                Object assetManager = assetsGetter.invoke(app);
                File file = (File) filesDirGetter.invoke(app);
                Constructor<?> constructor = filesClass.getDeclaredConstructor(assetManagerClass, String.class);
                // Android files need the asset manager and the absolute internal files directory
                // path.
                GdxReflectiveHelper.files = (Files) constructor.newInstance(assetManager, file.getAbsolutePath());
            } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | InvocationTargetException | IllegalAccessException e) {
                // Reflection failures are rethrown unchecked, so no Files instance is ever cached
                // half-built.
                throw new RuntimeException("Could not create AndroidFiles instance!", e);
            }
        }
        else {
            try {
                GdxReflectiveHelper.files = (Files) filesClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Could not create Files instance!", e);
            }
        }

        return GdxReflectiveHelper.files;
    }

    /**
     * Returns the preferences for the given name, using platform specific implementations on iOS and Android.
     */
    public static Preferences getPreferences(String name) {
        // Taken from the backend classes found on the classpath, not from Gdx.app, so it works
        // before Gdx.app exists.
        Application.ApplicationType type = getAppType();

        if (type == Application.ApplicationType.iOS) {
            // preferences are done using a native iOS preferences implementation
            try {
                Class<?> clazz = Class.forName("com.belnotix.commons.files.MyIOSPreferences");
                Method method = clazz.getDeclaredMethod("getPreferences", String.class);
                // A static factory is used here, so no instance is needed.
                return (Preferences) method.invoke(null, name);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        else if (type == Application.ApplicationType.Android) {
            // preferences are created from the private shared preferences of the application
            try {
                Class<?> prefsClass = Class.forName("android.content.SharedPreferences");
                Class<?> androidPrefsClass = Class.forName("com.badlogic.gdx.backends.android.AndroidPreferences");
                Constructor<?> constructor = androidPrefsClass.getDeclaredConstructor(prefsClass);

                Class<?> appClass = Class.forName("android.app.Application");
                Method method = appClass.getMethod("getSharedPreferences", String.class, int.class);

                // Mode 0 is the private mode of SharedPreferences.
                Object prefs = method.invoke(AdSupport.getApplication(), name, 0);

                return (Preferences) constructor.newInstance(prefs);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // use default method through the available gdx Application instance, as it is available on some platforms
        if (Gdx.app != null) {
            return Gdx.app.getPreferences(name);
        }

        // Null when no platform route worked and no gdx Application exists.
        return null;
    }

    /**
     * The first backend class found decides the platform; with none found it throws.
     */
    private static void findFilesClass() {
        // case order is important here: iOS first, then desktop, then Android
        try {
            GdxReflectiveHelper.filesClass = Class.forName("com.badlogic.gdx.backends.iosrobovm.IOSFiles");
            GdxReflectiveHelper.appType = Application.ApplicationType.iOS;
        }
        catch (ClassNotFoundException e0) {
            try {
                GdxReflectiveHelper.filesClass = Class.forName("com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files");
                GdxReflectiveHelper.appType = Application.ApplicationType.Desktop;
            }
            catch (ClassNotFoundException e1) {
                try {
                    GdxReflectiveHelper.filesClass = Class.forName("com.belnotix.commons.files.MyAndroidFiles");
                    GdxReflectiveHelper.appType = Application.ApplicationType.Android;
                }
                catch (ClassNotFoundException e2) {
                    throw new RuntimeException("No supported device type!");
                }
            }
        }
    }

	/**
	 * Returns the type of this application.
	 */
	public static Application.ApplicationType getAppType() {
        if (GdxReflectiveHelper.appType == null) {
		    // Reflection lookup runs only once; after that the cached type is returned.
		    findFilesClass();
		}
        return appType;
    }
}
