/*
 * Runs FirebaseDatabaseAccountManager end to end against a local FirebaseServer and restarts the
 * app to show what persists between launches. start() launches the device through
 * FacebookTest.start with this manager and points the Firebase config at the server. It then
 * authenticates and waits until the server holds the user's platform field. stop() closes the
 * device and clears the auth, database and cloud function caches, while the server keeps its data.
 * user() reads one field straight from the server's JSON, so assertions see what was stored rather
 * than what the app believes.
 */
package com.belnotix.commons.account.firebase.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.CommonsData;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookTest;
import com.belnotix.commons.server.firebase.FirebaseCloudFunctions;
import com.belnotix.commons.server.firebase.database.FirebaseDatabase;
import com.belnotix.wordgame.StandInDevice;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.FirebaseServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class FirebaseDatabaseAccountManagerTest {
    private FirebaseServer server;
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        // A new server is made before each test and stopped in tearDown only after the app's own
        // stop().
        server = new FirebaseServer(0);
    }

    @After
    public void tearDown() {
        // Both tests end with the app started a second time, so this closes that second launch
        // before the server goes away.
        stop();
        server.stop();
        FirebaseAuth.testReset();
        LoginManager.testReset();
        Gdx.app = null;
    }

    /** The app starts on the device's stored data and authenticates, as the game does at its start. */
    private String start() throws InterruptedException {
        device = FacebookTest.start(FirebaseDatabaseAccountManager.class.getName());
        CommonsConfig.FirebaseConfig config = CommonsConfig.getInstance().getFirebaseConfig();
        // The database and the cloud functions both go to the same server, with the functions
        // under the /functions path.
        config.databaseUrl = server.getUrl();
        config.cloudFunctionsUrl = server.getUrl() + "/functions";
        config.restDatabase = true;
        // facebookId is declared a sync field before authenticate runs; the Facebook test waits to
        // see that field written to the server.
        AccountManager.getInstance().setSyncFields("facebookId");
        AccountManager.getInstance().authenticate();
        // Authentication finishes over several frames, so the uid is read only after this wait.
        // The second wait makes start return only once the user's record, with its platform,
        // exists on the server.
        FacebookTest.await(device, () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FacebookTest.await(device, () -> user(uid, "platform") != null);
        return uid;
    }

    /** The app ends; the device keeps what it stored, the servers what they hold. */
    private void stop() {
        device.close();
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.clearReferences();
        FirebaseCloudFunctions.clearInstances();
        CommonsTestSupport.reset();
    }

    /** A field of the user's data in the database as text (numbers are kept as doubles), null if there is none. */
    private String user(String uid, String field) {
        // Fetches the whole user node. A missing user comes back as JSON null, which is not an
        // object, so user() returns null.
        try (InputStream in = new URL(server.getUrl() + "/users/" + uid + ".json").openStream()) {
            JsonElement user = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // getAsString turns a stored number such as 1 into "1.0", which is why purchases are
            // compared to that text.
            return user.isJsonObject() && user.getAsJsonObject().has(field) ? user.getAsJsonObject().get(field).getAsString() : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void firstStartRegistersAndSavesLaterStartsLogIn() throws Exception {
        String uid = start();
        assertEquals("Android", user(uid, "platform"));
        assertTrue(CommonsData.getInstance().isRegistered());
        stop();

        // The second launch starts on the stored data and logs in instead of registering, so it
        // yields the same uid.
        assertEquals(uid, start());
        assertEquals(uid, AuthenticationData.getInstance().getUserId());
    }

    @Test
    public void facebookLoginRecoversAnEarlierRegistration() throws Exception {
        String first = start();
        // The purchase is made before the Facebook login, so the wait below sees both facebookId
        // and purchases of 1.0 saved on the first user.
        AbstractAccountData.getInstance().addPurchase();
        FacebookManager.getInstance().login();
        FacebookTest.await(device, () -> user(first, "facebookId") != null && "1.0".equals(user(first, "purchases")));
        stop();

        // Another device, the same Facebook user.
        LoginManager.getInstance().logOut();
        // Clearing both preference files wipes what the device stored, so the next start registers
        // a new user instead of logging in as the first.
        for (String name : new String[] {"storage", "secure"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences("com.belnotix.wordgame." + name, 0).edit().clear().commit();
        }
        String second = start();
        assertNotEquals(first, second);
        // Logging in as the same Facebook user from the new account brings back the earlier data.
        // A purchases value of 1 reaches the second uid's record on the server and the local
        // account data.
        FacebookManager.getInstance().login();
        FacebookTest.await(device, () -> "1.0".equals(user(second, "purchases")));
        assertEquals(1, AbstractAccountData.getInstance().getPurchases());
        assertTrue(AccountManager.getInstance().isRegisteredWithFacebook());
    }
}
