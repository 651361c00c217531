/*
 * Runs the Firebase wrappers under Robolectric against the FirebaseServer returned by
 * CommonsTestSupport.firebase(). The tests cover the realtime database over both REST and the SDK,
 * a cloud function lookup, install tracking, remote config, and Firestore with crash reports. SDK
 * callbacks arrive on the main looper, so the await helpers keep idling it until a future or
 * condition is done. response() turns a FirebaseDataResponse callback into a two-element
 * data/error array. tearDown undoes the static state the tests touch: SDK singletons through
 * testReset, cached Firestore databases, the UNLOCKED flag, the AppInstallTracker instance, the
 * libGDX Timer tasks and Gdx.app.
 */
package com.belnotix.commons.server.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.CommonsTest;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.ServerConfig;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.account.firebase.database.FirebaseDatabaseAccountFunctions;
import com.belnotix.commons.events.CrashReporter;
import com.belnotix.commons.server.ServerError;
import com.belnotix.commons.server.firebase.database.AndroidFirebaseDatabaseReference;
import com.belnotix.commons.server.firebase.database.FirebaseDatabase;
import com.belnotix.commons.server.firebase.database.FirebaseDatabaseNode;
import com.belnotix.commons.server.firebase.database.FirebaseDatabaseReference;
import com.belnotix.commons.server.firebase.firestore.Firestore;
import com.belnotix.commons.util.AppInstallTracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.FirebaseServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    /**
     * An empty subclass gives CommonsConfig a concrete account class to name, and the function
     * test reads purchases back through it.
     */
    public static class Account extends AbstractAccountData<Account> {
    }

    /**
     * The constructor leaves updatedAt unset; the first test expects a write through a node with
     * setTimestampName("updatedAt") to fill it with a value above 0.
     */
    static class Player {
        String name;
        int level;
        long updatedAt;

        Player(String name, int level) {
            this.name = name;
            this.level = level;
        }
    }

    private FirebaseServer server;

    @Before
    public void setUp() throws Exception {
        server = CommonsTestSupport.firebase();
    }

    @After
    public void tearDown() {
        server.stop();
        Timer.instance().clear();
        Firestore.clearDatabases();
        com.google.firebase.database.FirebaseDatabase.testReset();
        FirebaseFirestore.testReset();
        FirebaseApp.testReset();
        AndroidFirebaseDatabaseReference.UNLOCKED = false;
        ReflectionHelpers.setStaticField(AppInstallTracker.class, "instance", null);
        CommonsTestSupport.reset();
        Gdx.app = null;
    }

    /** Runs the main looper (the SDKs' callbacks) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop runs up to 500 rounds of idle plus a 10 ms sleep, about 5 seconds, before the
        // final assertTrue fails the test. Idling runs the queued main-looper callbacks, and the
        // sleep gives background threads time to post theirs.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waiting through the looper loop first means get() returns at once instead of blocking the
     * thread that has to run the callbacks.
     */
    private static <T> T await(CompletableFuture<T> future) throws Exception {
        await(future::isDone);
        return future.get();
    }

    private static Object[] response(java.util.function.Consumer<FirebaseDataResponse<Object>> call) throws Exception {
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        // The handler completes the future once with data and error side by side, so callers index
        // [0] for the value and [1] for the failure.
        call.accept((data, error) -> done.complete(new Object[] {data, error}));
        return await(done);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void databaseKeepsWhatIsWrittenOverRestAndOverTheSdk() throws Exception {
        // The same checks run twice: first with restDatabase on and the SDK reference locked, then
        // through the unlocked SDK reference. clearReferences is called before each round so the
        // round starts without references from the previous mode.
        for (boolean rest : new boolean[] {true, false}) {
            CommonsConfig.getInstance().getFirebaseConfig().restDatabase = rest;
            AndroidFirebaseDatabaseReference.UNLOCKED = !rest;
            FirebaseDatabase.clearReferences();
            FirebaseDatabaseNode users = new FirebaseDatabaseNode("users");
            users.setTimestampName("updatedAt");
            users.setAuthToken("token");
            CompletableFuture<Throwable> set = new CompletableFuture<>();
            // The completion callback passes a Throwable, and null means success, hence the
            // assertNull after each write.
            users.set("u1", new Player("Ann", 3), set::complete);
            assertNull(await(set));
            CompletableFuture<Throwable> updated = new CompletableFuture<>();
            // update changes only the given keys: name stays Ann while level goes from 3 to 4, as
            // the next asserts check.
            users.update("u1", new HashMap<>(Map.of("level", 4)), updated::complete);
            assertNull(await(updated));
            Player ann = (Player) response(handler -> users.get("u1", (Class) Player.class, handler))[0];
            assertEquals("Ann", ann.name);
            assertEquals(4, ann.level);
            assertTrue(ann.updatedAt > 0);

            FirebaseDatabaseReference database = FirebaseDatabase.getReference();
            // addValue returns the generated key, which the whole-node query must then list next
            // to u1.
            String bob = database.addValue("users", new Player("Bob", 1), null);
            // A null query reads the whole node.
            Map<String, Player> all = (Map<String, Player>) response(handler -> database.query("users", null, Player.class, (FirebaseDataResponse) handler))[0];
            assertEquals(Set.of("u1", bob), all.keySet());
            assertEquals("Bob", all.get(bob).name);
            CompletableFuture<Throwable> deleted = new CompletableFuture<>();
            database.deleteValue("users/u1", deleted::complete);
            assertNull(await(deleted));
            // After the delete, a read of u1 gives neither data nor error; assertEquals on two
            // arrays compares them element by element.
            assertEquals(new Object[] {null, null}, response(handler -> users.get("u1", Object.class, handler)));
        }
        // Locked until a user has signed in.
        AndroidFirebaseDatabaseReference.UNLOCKED = false;
        // With UNLOCKED false, the error reaches the handler as an IllegalStateException instead
        // of a read result.
        assertTrue(response(handler -> FirebaseDatabase.getReference().getValue("users", Object.class, handler))[1] instanceof IllegalStateException);
    }

    @Test
    public void cloudFunctionFindsTheFacebookRegistrationFromTheStoredUsers() throws Exception {
        // The two stored users share facebookId fb7 and only u2 has purchases. The result carries
        // 3 purchases, so the record found is u2, not u1, the user id set here.
        ReflectionHelpers.setField(CommonsConfig.getInstance(), "accountClass", Account.class.getName());
        AuthenticationData.getInstance().setUserId("u1");
        FirebaseDatabaseReference database = FirebaseDatabase.getReference();
        assertTrue(database.setValue("users/u1", Map.of("facebookId", "fb7"), null));
        assertTrue(database.setValue("users/u2", Map.of("facebookId", "fb7", "purchases", 3), null));

        Object[] found = response(handler -> FirebaseDatabaseAccountFunctions.findFacebookRegistration("fb7", (FirebaseDataResponse) handler));
        assertEquals(3, ((Account) found[0]).getPurchases());
        // An id that no user has gives null data and a null error, not a failure.
        assertEquals(new Object[] {null, null}, response(handler -> FirebaseDatabaseAccountFunctions.findFacebookRegistration("fb8", (FirebaseDataResponse) handler)));
        // Error path: the function refuses a body without a Facebook id.
        ServerError error = (ServerError) response(handler -> FirebaseDatabaseAccountFunctions.findFacebookRegistration(null, (FirebaseDataResponse) handler))[1];
        assertEquals(400, error.getCode());
        assertEquals("Missing facebookId", error.getMessage());
    }

    @Test
    public void installIsTrackedOnceWithTheStoredNetwork() throws Exception {
        FirebaseDatabaseReference database = FirebaseDatabase.getReference();
        // device1 has NetworkA stored under attributions, which matches the network added to the
        // configuration; device2 has nothing stored.
        assertTrue(database.setValue("attributions/device1", "NetworkA", null));
        AppInstallTracker tracker = AppInstallTracker.getInstance();
        tracker.setConfiguration(new AppInstallTracker.Configuration().addNetwork("NetworkA", "campaign", "c1"));
        for (String device : new String[] {"device1", "device2"}) {
            // Each round clears this preferences file and switches ANDROID_ID, so the round starts
            // as a fresh install on another device.
            RuntimeEnvironment.getApplication().getSharedPreferences("com.belnotix.wordgame.secure", 0).edit().clear().commit();
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
            tracker.trackInstall();
            await(tracker::hasTracked);
            // The second trackInstall is the repeat that the test name expects to be ignored; the
            // final count of 2 installs, one per device, bears that out.
            tracker.trackInstall();
            // Only device1 has a network stored for it.
            assertEquals(device.equals("device1"), tracker.isUserAcquired());
        }
        // The sleep gives pending install writes time to land before the installs node is read.
        Thread.sleep(200);
        Map<?, ?> installs = (Map<?, ?>) response(handler -> database.getValue("installs", Object.class, handler))[0];
        assertEquals(2, installs.size());
    }

    @Test
    public void remoteConfigHasTheDefaultsAndFetchesThemIntoTheConfig() throws Exception {
        ReflectionHelpers.setField(CommonsConfig.getInstance(), "serverConfigClass", CommonsTest.SmallConfig.class.getName());
        // serverConfigClass has to be set before getInstance(), so that it returns the SmallConfig
        // type the test casts to.
        CommonsTest.SmallConfig config = ServerConfig.getInstance();
        // Before any fetch, getValue answers from the defaults: 600 for the refresh interval, 5
        // for hintPrice, and null for a key with no default.
        assertEquals(600f, config.getValue("configRefreshInterval", Float.class), 0);
        assertEquals(5, (int) config.getValue("hintPrice", Integer.class));
        assertNull(config.getValue("unknown", Integer.class));

        // hintPrice is set to 9 so that a completed refresh has to bring back the fetched 5;
        // waiting for refreshes to reach 1 waits for that fetch.
        config.hintPrice = 9;
        config.refresh();
        await(() -> config.refreshes == 1);
        assertEquals(5, config.hintPrice);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void firestoreAddsDocumentsAndCrashReportsWithTheirTime() throws Exception {
        // Consent and the account class are set first. The crash report is then looked up in the
        // Firestore of a second named FirebaseApp, apart from the default instance that holds the
        // scores.
        CommonsTestSupport.consent();
        ReflectionHelpers.setField(CommonsConfig.getInstance(), "accountClass", Account.class.getName());
        CompletableFuture<Object> added = new CompletableFuture<>();
        Firestore.getDatabase("default").collection("scores").add(Map.of("name", "Ann", "level", 3), (document, e) -> added.complete(e == null ? document : e));
        assertTrue(await(added) instanceof com.belnotix.commons.server.firebase.firestore.FirestoreDocument);
        Map<String, Object> scores = FirebaseFirestore.getInstance().testDocuments();
        assertEquals(1, scores.size());
        assertTrue(scores.keySet().iterator().next().startsWith("scores/"));
        // The level comes back as 3.0 because the stored map holds the number as a double.
        assertEquals(Map.of("name", "Ann", "level", 3.0), scores.values().iterator().next());

        CrashReporter.logException(new IllegalStateException("broken"), false);
        Map<String, Object> crashes = FirebaseFirestore.getInstance(FirebaseApp.getInstance("BELNOTIX")).testDocuments();
        Map<String, Object> crash = (Map<String, Object>) crashes.values().iterator().next();
        // The report is stamped with createdAt as a Date and carries the exception's message under
        // exception.message.
        assertTrue(crash.get("createdAt") instanceof Date);
        assertEquals("broken", ((Map<String, Object>) crash.get("exception")).get("message"));
    }
}
