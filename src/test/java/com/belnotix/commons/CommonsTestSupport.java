package com.belnotix.commons;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.events.EventManager;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookSettings;
import com.belnotix.commons.graphics.AppBatch;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.graphics.Assets;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.notifications.NotificationManager;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.server.firebase.FirebaseCloudFunctions;
import com.belnotix.commons.server.firebase.database.FirebaseDatabase;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.GdxReflectiveHelper;

import com.applovin.sdk.AppLovinEventService;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robovm.pods.android.AndroidConfig;

import standin.FirebaseServer;

/**
 * Shared by the tests of the commons core: a headless libGDX application, and the singletons to
 * forget after each test.
 */
public final class CommonsTestSupport {
    /** What was posted to the headless application; nothing runs unless a test runs it. */
    public static final List<Runnable> posted = new ArrayList<>();

    /**
     * The static instance field of each class listed here is nulled after every test. A singleton
     * left off this list carries its state into the next test, and every class listed must have a
     * static field named instance.
     */
    private static final Class<?>[] SINGLETONS = {CommonsConfig.class, StorageManager.class, CommonsData.class,
            ServerConfig.class, AccountManager.class, AbstractAccountData.class, AuthenticationData.class,
            Localization.class, PrivacyManager.class, ScreenManager.class, DialogManager.class, AudioManager.class,
            AppBatch.class, AppSkin.class, Assets.class, EventManager.class, AppNotification.class, NotificationManager.class,
            FacebookManager.class, FacebookSettings.class};

    private CommonsTestSupport() {
    }

    /** Android's files and preferences come from the test's application, as AndroidCommonsApplication sets them. */
    public static void android() {
        AndroidConfig.setApplication(RuntimeEnvironment.getApplication());
        // The files are taken from the helper, which reads them from the application just set.
        Gdx.files = GdxReflectiveHelper.getFiles();
    }

    /** Gdx.app becomes a headless application, so Platform picks the Headless implementations. */
    public static void headless() {
        app(Application.ApplicationType.HeadlessDesktop);
    }

    /** Gdx.app becomes an application of the type that runs nothing it is given. */
    public static void app(Application.ApplicationType appType) {
        android();
        // The proxy answers getType with the given type and records posted runnables without
        // running them. Every other call does nothing.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class<?>[] {Application.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getType")) {
                        return appType;
                    }
                    if (method.getName().equals("postRunnable")) {
                        posted.add((Runnable) args[0]);
                    }
                    Class<?> type = method.getReturnType();
                    // A primitive return gets its zero value, read from a new one-element array
                    // (0, false). Objects and void get null. A proxy that returns null for a
                    // primitive throws a NullPointerException.
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                });
    }

    /** An Android application, and a stand-in Firebase server that the database and functions URLs point at. */
    public static FirebaseServer firebase() throws IOException {
        app(Application.ApplicationType.Android);
        FirebaseServer server = new FirebaseServer(0);
        CommonsConfig.FirebaseConfig config = CommonsConfig.getInstance().getFirebaseConfig();
        // Both URLs are set before anything reads the config.
        config.databaseUrl = server.getUrl();
        config.cloudFunctionsUrl = server.getUrl() + "/functions";
        return server;
    }

    /** The player has consented to personalised ads (as stored by PrivacyManager), read anew. */
    public static void consent() {
        // The consent is written where PrivacyManager keeps it, and the instance is cleared so the
        // next getInstance reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.belnotix.wordgame.privacy.prefs", 0).edit()
                .putString("consent_data", "{\"timestamp\":1,\"version\":\"1\",\"status\":\"PERSONALIZED_ADS\"}").commit();
        ReflectionHelpers.setStaticField(PrivacyManager.class, "instance", null);
    }

    public static void reset() {
        for (Class<?> singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // Posted runnables are not carried into the next test.
        posted.clear();
        FirebaseDatabase.clearReferences();
        FirebaseCloudFunctions.clearInstances();
        Debug.setCustomAlwaysLogger(null);
        AppLovinEventService.events.clear();
        AndroidConfig.setApplication(null);
        AndroidConfig.reset();
        // Listeners registered by one test would otherwise still be called in the next.
        ReflectionHelpers.<List<?>>getStaticField(AndroidConfig.class, "listeners").clear();
        // The files of this test's application (its own folders) are not the next one's.
        ReflectionHelpers.setStaticField(GdxReflectiveHelper.class, "files", null);
    }
}
