/*
 * Runs the real AndroidLauncher under Robolectric through LaunchSupport, then checks what the
 * app's singletons hold after a first start, after a returning player's start, after launch-intent
 * extras, and after the alarm and install receivers run. Each launching test keeps its device in
 * the shared field. tearDown stops that device and turns off the four static debug switches that
 * intent extras can turn on, so the next test begins without them. Tests that launch twice call
 * LaunchSupport.stop in between, which ends the app, resets the singletons and drops the server.
 */
package com.belnotix.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.ads.AdSupport;
import com.belnotix.commons.notifications.CommonsAlarm;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.Navigation;
import com.belnotix.commons.util.Debug;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.dialogs.DailyBonusDialog;
import com.belnotix.wordgame.scene.dialogs.GameCompletionDialog;
import com.belnotix.wordgame.scene.dialogs.PrivacyConsentDialog;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.screens.menu.MainMenuScreen;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robovm.pods.ads.AdNetworkSetup;

import standin.JsonTree;

/** The app's start through the real AndroidLauncher: first start, a returning player, the launch intent, the receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AndroidApplication.class, shadows = StandInDevice.ShadowAndroidGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android")
public class LaunchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Left null by the install-receiver test, which never launches; LaunchSupport.stop then skips
     * the device part and only resets static state.
     */
    private StandInDevice device;

    @After
    public void tearDown() {
        LaunchSupport.stop(device);
        // The launch extras in the tests below can set these switches, and they are static.
        // Turning them all off here means every test begins with each switch off.
        Debug.setDebugMode(false);
        Debug.setSuperUser(false);
        Debug.setTestBilling(false);
        AdNetworkSetup.setDebug(false);
    }

    @Test
    public void firstStartGoesFromTheSplashThroughConsentToLevelOne() throws Exception {
        // Nothing is stored yet, so the start ends on the main menu with the navigation bar
        // hidden.
        device = LaunchSupport.start();
        MainMenuScreen menu = LaunchSupport.screen();
        assertFalse(Navigation.getInstance().getNavigationBar().isVisible());

        LaunchSupport.tap(device, ReflectionHelpers.<Actor>getField(menu, "playButton"));
        PrivacyConsentDialog consent = DialogManager.getInstance().getDialog(PrivacyConsentDialog.class);
        // Without consent, Play only opens the consent dialog over the menu. The game screen is
        // reached only after acceptButton is tapped.
        assertTrue(consent.isShown() && LaunchSupport.screen() == menu);
        LaunchSupport.tap(device, ReflectionHelpers.<Actor>getField(consent, "acceptButton"));
        LaunchSupport.await(device, () -> LaunchSupport.screen() instanceof GameScreen);

        assertTrue(PrivacyManager.getInstance().hasConsent() && Settings.getInstance().isGameStarted());
        assertEquals(1, PlayerStatus.getInstance().getLevelProgress().level());
        GameScreen game = LaunchSupport.screen();
        // The word list on screen must hold one entry for each word status of the level's
        // progress.
        assertEquals(PlayerStatus.getInstance().getLevelProgress().getWordStatuses().size(), game.getWordList().getWordCount());
    }

    @Test
    public void returningPlayerWithConsentStartsInTheGame() throws Exception {
        // The stored consent and settings written before start make the launcher go straight to
        // the game instead of the menu.
        LaunchSupport.returningPlayer();
        device = LaunchSupport.start();
        assertTrue(LaunchSupport.screen() instanceof GameScreen);
        assertTrue(Navigation.getInstance().getNavigationBar().isVisible());
        // Texts that come with the language are there from the start, on the bar and in the dialogs.
        Object pause = ReflectionHelpers.getField(Navigation.getInstance().getNavigationBar(), "pauseSection");
        // The dialog has not been shown, so a matching text proves the labels were filled in when
        // they were built.
        assertEquals(L.locU("status.pause"), ReflectionHelpers.<Label>getField(pause, "label").getText().toString());
        GameCompletionDialog completion = DialogManager.getInstance().getDialog(GameCompletionDialog.class);
        assertEquals(L.loc("game.complete.message"), ReflectionHelpers.<Label>getField(completion, "message").getText().toString());
    }

    @Test
    public void launchIntentSetsTheSwitchesAndItsCouponIsAppliedOnceTheGameStarts() throws Exception {
        LaunchSupport.returningPlayer();
        // Stored player data outlives LaunchSupport.stop, so this count, read before either
        // launch, is still the base for the second launch's coupon.
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        // A build that is not debuggable takes none of the switches.
        device = LaunchSupport.start("debug", "true", "su", "true", "test_billing", "true", "debug_ads", "true");
        assertFalse(Debug.isDebugMode() || Debug.isSuperUser() || Debug.shouldTestBilling() || AdNetworkSetup.isDebug());
        // The second launch needs fresh singletons for the debuggable flag to take effect from the
        // start.
        LaunchSupport.stop(device);

        debuggable();
        device = LaunchSupport.start("debug", "true", "su", "true", "test_billing", "true", "debug_ads", "true",
                "test_ads", "true", "type", "coins", "amount", "50");
        assertTrue(Debug.isDebugMode() && Debug.isSuperUser() && Debug.shouldTestBilling() && AdNetworkSetup.isDebug());
        // The coupon extras (type coins, amount 50) add 50 once the game starts; a player with 10
        // credits ends with 60.
        assertEquals(credits + 50, PlayerStatus.getInstance().getAvailableCredits());
    }

    private static void debuggable() {
        // OR-ing keeps the application's other flags, and the flag stays set for the rest of the
        // test.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void testAdsAloneKeepsTheAdsInDebugModeAndDebugAloneLeavesThemOff() throws Exception {
        LaunchSupport.returningPlayer();
        debuggable();
        device = LaunchSupport.start("test_ads", "true");
        // test_ads on its own both starts the ad setup and puts the ad network into debug mode.
        assertTrue(ReflectionHelpers.<Boolean>getField(AdManager.getInstance(), "setupStarted") && AdNetworkSetup.isDebug());
        LaunchSupport.stop(device);
        // The ad debug flag is cleared by hand, so the check below sees only what debug=true does
        // to it.
        AdNetworkSetup.setDebug(false);

        device = LaunchSupport.start("debug", "true");
        assertTrue(ReflectionHelpers.<Boolean>getField(AdManager.getInstance(), "setupStarted") && Debug.isDebugMode());
        assertFalse(AdNetworkSetup.isDebug());
    }

    @Test
    public void couponCodeFromTheLaunchIntentIsRedeemedAtTheServer() throws Exception {
        LaunchSupport.returningPlayer();
        device = LaunchSupport.start("type", "level", "amount", "3", "operation", "s");
        // The coupon is applied after the game has started, so the level is awaited rather than
        // checked at once.
        LaunchSupport.await(device, () -> PlayerStatus.getInstance().getLevelProgress().level() == 3);
        LaunchSupport.stop(device);
        // Cleared so that tearDown does not close this stopped device again if the next start
        // fails.
        device = null;

        CommonsTestSupport.android();
        // The server is made ahead of start so the coupon can be written into its tree first;
        // start keeps any server that is not null.
        LaunchSupport.server = new standin.FirebaseServer(0);
        ReflectionHelpers.<JsonTree>getField(LaunchSupport.server, "tree").set("coupons/GIFT", JsonParser.parseString(
                "{\"type\":\"premium\",\"amount\":100,\"operation\":\"i\",\"bundleId\":\"com.belnotix.wordgame\"}"));
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        device = LaunchSupport.start("coupon", "GIFT");
        // The premium coupon adds 100 credits, and the assertion after it expects the ads to be
        // off.
        LaunchSupport.await(device, () -> PlayerStatus.getInstance().getAvailableCredits() == credits + 100);
        assertFalse(AdManager.getInstance().areAdsOn());
    }

    @Test
    public void alarmNotificationOpensTheLauncherAndItsIdReachesTheNotificationHandler() throws Exception {
        Intent alarm = new Intent(CommonsAlarm.ACTION).putExtra("id", "bonus1").putExtra("title", "Word Game")
                .putExtra("message", "Your bonus is ready");
        new AlarmReceiver().onReceive(context, alarm);
        Notification shown = shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification's content intent is the launch intent; its component must be
        // AndroidLauncher.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AndroidLauncher.class.getName(), opened.getComponent().getClassName());

        // In debug mode the bonus reminder opens the daily bonus even when it is not ready.
        LaunchSupport.returningPlayer();
        debuggable();
        // The same intent, still carrying id bonus1, is launched with debug=true added.
        device = LaunchSupport.start(opened.putExtra("debug", "true"));
        assertTrue(DialogManager.getInstance().getDialog(DailyBonusDialog.class).isShown());
    }

    @Test
    public void installReceiverHandsTheReferrerToAdSupport() throws Exception {
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend");
        // The manifest must route the referrer broadcast to InstallReceiver, and its first match
        // is checked here.
        assertEquals(InstallReceiver.class.getName(),
                context.getPackageManager().queryBroadcastReceivers(install, 0).get(0).activityInfo.name);
        new InstallReceiver().onReceive(context, install);
        assertEquals("utm_source=friend", AdSupport.getAndroidReferrer());
    }
}
