/*
 * Drives FacebookManager through login, logout, friends, game requests and pictures on a launched
 * Android app. The static start() and await() are also used by the database account test. start()
 * stores personalized-ads consent, sets the platform, the account manager class and the account
 * class, launches Launcher and loads the texts. await() plays frames until a condition holds.
 * Listener callbacks append to events, whose order the tests assert. tearDown closes the device,
 * resets the login manager and restores FirebaseDatabaseAccountManager as the manager class.
 */
package com.belnotix.commons.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.CommonsTest;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.facebook.friends.FacebookFriend;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.server.firebase.FirebaseTest;
import com.belnotix.wordgame.StandInDevice;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robovm.pods.android.AndroidConfig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class FacebookTest {
    /** The launcher's part the Facebook screens need: it is the launch activity and hands on activity results. */
    public static class Launcher extends com.badlogic.gdx.backends.android.AndroidApplication {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered before initialize, so the launch activity is known by the time the app's
            // code runs.
            AndroidConfig.setLaunchActivity(this);
            initialize(new ApplicationAdapter() { }, new com.badlogic.gdx.backends.android.AndroidApplicationConfiguration());
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results reach the handlers registered with AndroidConfig only through this call.
            AndroidConfig.onActivityResult(requestCode, resultCode, data);
        }
    }

    private StandInDevice device;
    /**
     * Filled by the listener() callbacks and the connect listener, in the order they fire.
     */
    private final List<String> events = new ArrayList<>();

    /** A started app with consent, its texts, and the test's account class and manager. */
    public static StandInDevice start(String accountManagerClass) {
        // A consent record with PERSONALIZED_ADS is written straight into the privacy preferences,
        // so the app starts as if consent had already been given.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.belnotix.wordgame.privacy.prefs", 0).edit()
                .putString("consent_data", "{\"timestamp\":1,\"version\":\"1\",\"status\":\"PERSONALIZED_ADS\"}").commit();
        CommonsTestSupport.android();
        // The manager class is a static field, so tearDown must restore it or later tests would
        // build this test's manager.
        ReflectionHelpers.setStaticField(AccountManager.class, "managerClass", accountManagerClass);
        ReflectionHelpers.setField(CommonsConfig.getInstance(), "accountClass", FirebaseTest.Account.class.getName());
        StandInDevice device = StandInDevice.launch(Launcher.class, null);
        Localization.getInstance().setup(Gdx.files.internal("loc/text"));
        return device;
    }

    /** Plays frames until the condition holds. */
    public static void await(StandInDevice device, BooleanSupplier condition) throws InterruptedException {
        // Stops after 300 frames with a 5 ms sleep each, at least 1.5 seconds, and then fails
        // through the final assertion if the condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            device.frames(1);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() {
        device = start(CommonsTest.LoggingAccounts.class.getName());
    }

    @After
    public void tearDown() {
        device.close();
        LoginManager.testReset();
        ReflectionHelpers.setStaticField(AccountManager.class, "managerClass",
                "com.belnotix.commons.account.firebase.database.FirebaseDatabaseAccountManager");
        CommonsTestSupport.reset();
        Gdx.app = null;
    }

    private FacebookLoginListener listener(String name) {
        return new FacebookLoginListener() {
            @Override
            public void onCancel() {
                events.add(name + " cancelled");
            }

            @Override
            public void onError() {
                events.add(name + " failed");
            }

            @Override
            public void onSuccess(FacebookUserProfile userProfile, Set<String> deniedPermissions) {
                events.add(name + " " + userProfile.getName());
            }
        };
    }

    @Test
    public void loginLogoutAndADeniedRequiredPermission() throws Exception {
        FacebookManager facebook = FacebookManager.getInstance();
        facebook.registerConnectListener((connected, firstTime) -> events.add("connected " + connected + " " + firstTime));
        facebook.login(listener("first"));
        // A second login while the first is pending is cancelled.
        facebook.login(listener("second"));
        await(device, () -> events.size() == 3);
        // The second login is cancelled at once, so its event comes first. The first login then
        // succeeds, and the connect listener reports connected and first time.
        assertEquals(List.of("second cancelled", "first Local User", "connected true true"), events);
        assertTrue(facebook.isLoggedIn() && FacebookSettings.getInstance().isUsingFacebook());
        String id = AccessToken.getCurrentAccessToken().getUserId();
        assertEquals(id, facebook.getUserProfile().getId());
        assertEquals(id, AbstractAccountData.getInstance().getFacebookId());

        events.clear();
        facebook.logout();
        assertFalse(facebook.isLoggedIn() || FacebookSettings.getInstance().isUsingFacebook());
        // Declining user_friends, a required permission, makes the next login fail; the disconnect
        // is reported before the failure.
        LoginManager.testDecline("user_friends");
        facebook.login(listener("again"));
        await(device, () -> events.size() == 2);
        assertEquals(List.of("connected false false", "again failed"), events);
        assertFalse(facebook.isLoggedIn());
    }

    @Test
    public void friendsAreFetchedAtLoginAndGetAGameRequest() throws Exception {
        // Returns the id of the friend it adds; the boolean marks whether that friend plays.
        String ann = GraphRequest.testAddFriend("Ann", true);
        GraphRequest.testAddFriend("Bob", false);
        FacebookManager facebook = FacebookManager.getInstance();
        facebook.login();
        await(device, () -> !FacebookSettings.getInstance().getFriends().isEmpty());
        // Graph lists the friends who play; the total counts all.
        List<FacebookFriend> friends = facebook.getFriendsManager().getFilteredFriends(FacebookGameRequest.Filter.AppUsers);
        assertEquals(ann, friends.get(0).getId());
        assertEquals(1, friends.size());
        assertEquals(2, facebook.getFriendsManager().getTotalFriends());
        // A stored friend who has not installed the app does not count as playing.
        List<FacebookFriend> stored = new ArrayList<>(FacebookSettings.getInstance().getFriends());
        // Builds a FacebookFriend from JSON through its JsonValue constructor, with installed set
        // to false.
        stored.add(ReflectionHelpers.callConstructor(FacebookFriend.class, ReflectionHelpers.ClassParameter.from(JsonValue.class,
                new JsonReader().parse("{\"id\":\"7\",\"name\":\"Bob\",\"installed\":false}"))));
        FacebookSettings.getInstance().setFriends(stored);
        // Only one friend counts as playing, because the added stored friend has installed false.
        assertEquals(1, facebook.getFriendsManager().getPlayingFriends());

        List<JsonValue> results = new ArrayList<>();
        facebook.requestGameDialog(new FacebookGameRequest.Builder().message("Play with me").recipients(ann)
                .listener(new FacebookGameRequestListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess(JsonValue result) {
                        results.add(result);
                    }
                }).build());
        await(device, () -> !results.isEmpty());
        // The result's to array lists the recipients, and request holds a value.
        assertArrayEquals(new String[] {ann}, results.get(0).get("to").asStringArray());
        assertNotNull(results.get(0).getString("request"));
    }

    @Test
    public void graphTextWithBracesStaysTextAndArraysOfValuesConvert() throws Exception {
        // The name contains braces and must come back unchanged, not parsed as JSON.
        GraphRequest.testAddFriend("Ann {Jr.}", true);
        FacebookManager facebook = FacebookManager.getInstance();
        facebook.login();
        await(device, () -> !FacebookSettings.getInstance().getFriends().isEmpty());
        assertEquals("Ann {Jr.}", FacebookSettings.getInstance().getFriends().get(0).getName());

        // Text that holds JSON is taken as JSON; an array of plain values converts whole.
        AndroidFacebookService service = ReflectionHelpers.callInstanceMethod(facebook, "service");
        // data holds JSON text, so level comes back as the number 3; to, an array of plain
        // strings, becomes a string array.
        JsonValue json = service.convertObjectDataToJson(new JSONObject("{\"to\":[\"1\",\"2\"],\"data\":\"{\\\"level\\\":3}\"}"));
        assertArrayEquals(new String[] {"1", "2"}, json.get("to").asStringArray());
        assertEquals(3, json.get("data").getInt("level"));
    }

    @Test
    public void userPictureComesFromItsFileThenFromMemory() throws Exception {
        // A 2 by 2 picture for user 42 is written to local storage under .fb before anything is
        // requested.
        FileHandle file = Gdx.files.local(".fb/fb42.jpg");
        PixmapIO.writePNG(file, new Pixmap(2, 2, Pixmap.Format.RGBA8888));
        Drawable[] pictures = new Drawable[2];
        FacebookUserPicManager pictureManager = FacebookManager.getInstance().getUserPicsManager();
        pictureManager.requestUserPic("42", (picture, error) -> pictures[0] = picture);
        // Deleting the file between the two requests shows that the second answer comes from
        // memory. No frames are played, so both callbacks must fire before requestUserPic returns.
        file.delete();
        pictureManager.requestUserPic("42", (picture, error) -> pictures[1] = picture);
        assertNotNull(pictures[0]);
        assertSame(pictures[0], pictures[1]);
    }
}
