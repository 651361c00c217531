/*
 * Tests of the commons core under Robolectric: the app config and the languages found from the
 * files in loc/, the game's managers and their lifecycle calls, and the server config's defaults
 * and refresh loop. Each test first sets up a platform through CommonsTestSupport. tearDown puts
 * back the default exception handler and the account manager class, clears the timer, resets the
 * singletons and empties the shared log, so one test's state does not reach the next.
 */
package com.belnotix.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Timer;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.commons.util.GdxReflectiveHelper;
import com.belnotix.wordgame.StandInDevice;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robovm.pods.Callback1;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class CommonsTest {
    /**
     * Filled by LoggingAccounts and read by the lifecycle test; static because the test never
     * constructs that manager itself.
     */
    static final List<String> log = new ArrayList<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Taken when the test instance is built, before the test runs, so tearDown can put back
     * whatever default handler was in place.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    /** A server config of a game: one field of its own. */
    public static class SmallConfig extends ServerConfig {
        public int hintPrice = 5;
        /**
         * Transient, so it counts calls without being one of the config's values.
         */
        public transient int refreshes;

        @Override
        protected <T extends ServerConfig> void onRefresh(T config) {
            refreshes++;
        }
    }

    /** Stands in for the Firebase account manager: logs what the game tells it. */
    public static class LoggingAccounts extends AccountManager {
        @Override public void authenticate() { }
        @Override public void registerWithFacebook() { }
        @Override protected void loadDataExecute(Callback1<AbstractAccountData> onSuccess, Callback1<Throwable> onError) { }
        @Override protected void updateDataExecute(Map<String, Object> updates, Runnable onSuccess, Callback1<Throwable> onError) { }
        @Override protected void saveDataExecute(AbstractAccountData data, Runnable onSuccess, Callback1<Throwable> onError) { }
        /**
         * Each lifecycle call appends its own name, so the test can compare the exact order.
         */
        @Override public void render(float delta) { log.add("render"); }
        @Override public void resize(int width, int height) { log.add("resize"); }
        @Override public void pause() { log.add("pause"); }
        @Override public void resume() { log.add("resume"); }
        @Override public void dispose() { log.add("dispose"); }
    }

    public static class SmallGame extends CommonsGame {
        @Override
        public void create() {
            super.create();
            ScreenManager.getInstance().setScreenHandler(this);
            setScreen(new ScreenAdapter());
        }
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Undoes the switch to LoggingAccounts, so later tests get the Firebase database manager
        // again.
        ReflectionHelpers.setStaticField(AccountManager.class, "managerClass",
                "com.belnotix.commons.account.firebase.database.FirebaseDatabaseAccountManager");
        // The timer is cleared only while an application exists; after an Android-only test
        // Gdx.app is still null.
        if (Gdx.app != null) {
            Timer.instance().clear();
        }
        CommonsTestSupport.reset();
        Gdx.app = null;
        log.clear();
    }

    @Test
    public void readsAppConfigAndFindsTheLanguagesWhenItListsNone() throws Exception {
        CommonsTestSupport.android();
        CommonsConfig config = CommonsConfig.getInstance();
        assertEquals("com.belnotix.wordgame", config.getPackageName());
        assertArrayEquals(new Language[] {Language.EN, Language.DE}, config.getSupportedLanguages());
        assertArrayEquals(new String[] {"user_friends"}, config.getFacebookConfig().requiredPermissions);
        // The test app-config sets this URL explicitly.
        assertEquals("http://127.0.0.1:9000/functions", config.getFirebaseConfig().getCloudFunctionsUrl());
        // Without the setting, the URL is built from the project id.
        config.getFirebaseConfig().cloudFunctionsUrl = null;
        // Example: project id belnotix-wordgame gives
        // us-central1-belnotix-wordgame.cloudfunctions.net.
        assertEquals("https://us-central1-belnotix-wordgame.cloudfunctions.net", config.getFirebaseConfig().getCloudFunctionsUrl());
        assertNull(config.getCustomGameInfo());

        // A file listing no languages: English, and those of the files in loc/.
        File root = folder.getRoot();
        new FileHandle(new File(root, "app-config.json")).writeString("{\"packageName\":\"com.example\"}", false);
        // The files text, text_de, text_fr and text_xx should yield EN, DE and FR; the expected
        // set shows that xx adds no language.
        for (String name : new String[] {"text", "text_de", "text_fr", "text_xx"}) {
            new FileHandle(new File(root, "loc/" + name + ".properties")).writeString("", false);
        }
        Files previous = GdxReflectiveHelper.getFiles();
        // Every Files call now resolves its first argument as a path under the temporary folder.
        ReflectionHelpers.setStaticField(GdxReflectiveHelper.class, "files", Proxy.newProxyInstance(
                Files.class.getClassLoader(), new Class<?>[] {Files.class},
                (proxy, method, args) -> new FileHandle(new File(root, (String) args[0]))));
        // Without clearing the singleton, getInstance would return the config already read above.
        ReflectionHelpers.setStaticField(CommonsConfig.class, "instance", null);
        try {
            // Compared as sets because the order in which the files are found is not checked.
            Set<Language> found = new HashSet<>(List.of(CommonsConfig.getInstance().getSupportedLanguages()));
            assertEquals(Set.of(Language.EN, Language.DE, Language.FR), found);
        } finally {
            ReflectionHelpers.setStaticField(GdxReflectiveHelper.class, "files", previous);
        }
    }

    @Test
    public void gameRegistersTheManagersAndTellsEachOneItsLifecycle() {
        CommonsTestSupport.android();
        ReflectionHelpers.setStaticField(AccountManager.class, "managerClass", LoggingAccounts.class.getName());
        SmallGame game = new SmallGame();
        StandInDevice device = StandInDevice.start(game);
        // The managers must be registered in exactly this order.
        assertEquals(List.of(ScreenManager.getInstance(), DialogManager.getInstance(), StorageManager.getInstance(),
                AudioManager.getInstance(), AccountManager.getInstance()), List.of(game.managers.toArray(Manager.class)));
        device.frames(2).pause().resume();
        device.close();
        // Expected: a resize at start, one render per frame, then pause and resume; closing logs
        // one more render, then pause and dispose.
        assertEquals(List.of("resize", "render", "render", "pause", "resume", "render", "pause", "dispose"), log);
    }

    @Test
    public void serverConfigHasTheDefaultsAndRefreshesInOneLoop() {
        CommonsTestSupport.headless();
        // ServerConfig.getInstance builds the class this field names, here SmallConfig.
        ReflectionHelpers.setField(CommonsConfig.getInstance(), "serverConfigClass", SmallConfig.class.getName());
        // Clears the tasks left from setup, so the count below sees only the config's own tasks.
        Timer.instance().clear();
        SmallConfig config = ServerConfig.getInstance();
        // The default refresh interval, 600 seconds, is read by key like any other value.
        assertEquals(600f, config.getValue("configRefreshInterval", Float.class), 0);
        assertEquals(5, (int) config.getValue("hintPrice", Integer.class));

        // Created, then resumed twice: every refresh fetches, but one loop goes on.
        config.refresh();
        config.refresh();
        config.refresh();
        assertEquals(3, config.refreshes);
        // Three refreshes each call onRefresh, yet the timer holds a single task.
        assertEquals(1, ReflectionHelpers.<com.badlogic.gdx.utils.Array<?>>getField(Timer.instance(), "tasks").size);
    }
}
