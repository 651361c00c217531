/*
 * Drives the Android launcher under Robolectric to check the reward and social features end to
 * end: free coins from videos, the offerwall, shares and invites, the rate prompt, the daily bonus
 * and its reminders, the leaderboard, the invite and share prompts, syncing the account to the
 * server, and the numeric rules behind them. Most tests call start to launch a returning player at
 * a level, then read private dialog state through ReflectionHelpers and advance the game loop with
 * device.frames so deferred work can run. The singletons reached through getInstance keep their
 * state across frames within a test. tearDown stops the device and resets the static login and
 * auth state between tests.
 */
package com.belnotix.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookSettings;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.notifications.NotificationManager;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.billing.Earnable;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.StatusBar;
import com.belnotix.wordgame.scene.dialogs.DailyBonusDialog;
import com.belnotix.wordgame.scene.dialogs.FreeCoinsDialog;
import com.belnotix.wordgame.scene.dialogs.InviteDialog;
import com.belnotix.wordgame.scene.dialogs.InvitePromptDialog;
import com.belnotix.wordgame.scene.dialogs.LeaderboardDialog;
import com.belnotix.wordgame.scene.dialogs.PauseDialog;
import com.belnotix.wordgame.scene.dialogs.RateDialog;
import com.belnotix.wordgame.scene.dialogs.SettingsDialog;
import com.belnotix.wordgame.scene.dialogs.ShareDialog;
import com.belnotix.wordgame.scene.dialogs.ShopDialog;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.social.FacebookInviteHandler;
import com.belnotix.wordgame.social.SocialManager;
import com.belnotix.wordgame.status.IncentiveShareTimes;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.RewardBonus;
import com.belnotix.wordgame.status.RewardStatus;
import com.belnotix.wordgame.status.Settings;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonParser;
import com.tapjoy.Tapjoy;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robovm.pods.mobile.SocialNetwork;

import standin.FirebaseServer;
import standin.JsonTree;

/** Free coins, the daily bonus, the leaderboard, invites and shares, and the account, through the real AndroidLauncher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AndroidApplication.class, shadows = StandInDevice.ShadowAndroidGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android")
public class RewardsAndSocialTest {
    /**
     * Assigned by start or by a test directly; the account test sets it to null between its two
     * launches, and start assigns it again.
     */
    private StandInDevice device;

    @After
    public void tearDown() {
        // The launcher stops first, then the static login and Firebase auth state is cleared, so a
        // login made in one test does not carry into the next.
        LaunchSupport.stop(device);
        LoginManager.testReset();
        FirebaseAuth.testReset();
    }

    /** A returning player in the game at the level, today's bonus collected. */
    private void start(int level) throws Exception {
        // Collecting the bonus at the end keeps the daily bonus dialog away when play reaches a
        // level, so tests not about the bonus see only the dialogs they expect.
        CommonsTestSupport.android();
        LaunchSupport.returningPlayer();
        device = LaunchSupport.start();
        rewards().getBonus().collectBonus();
        // At level 1 no level is loaded, and the launcher stays on whatever screen
        // LaunchSupport.start left it.
        if (level > 1) {
            play(level);
        }
    }

    /** The game goes on at the level, and a second passes (the dialogs a level start offers come after one). */
    private void play(int level) {
        // Setting the level alone leaves the board as it is; loadCurrentLevel makes the game
        // screen read the new level, and the 90 frames give the level-start dialogs their delay
        // before a test looks for them.
        PlayerStatus.getInstance().getLevelProgress().setLevel(level);
        LaunchSupport.<GameScreen>screen().loadCurrentLevel();
        device.frames(90);
    }

    private static RewardStatus rewards() {
        return PlayerStatus.getInstance().getRewardStatus();
    }

    private static int credits() {
        return PlayerStatus.getInstance().getAvailableCredits();
    }

    /**
     * The unchecked cast follows the caller's target type, so a wrong type surfaces as a
     * ClassCastException at the assignment, not here.
     */
    private static <T> T field(Object object, String name) {
        return ReflectionHelpers.getField(object, name);
    }

    private static <T> T dialog(Class<T> type) {
        // The raw Class cast lets getDialog take any dialog class without its generic bound.
        return (T) DialogManager.getInstance().getDialog((Class) type);
    }

    /** The text of the newest notice, shown or queued. */
    private static String notice() {
        // libGDX Array.peek returns the last element, the newest queued notice; with the queue
        // empty the one on screen is read, and null comes back when there is neither.
        Array<AppNotification.NotificationData> queued = field(AppNotification.getInstance(), "notificationData");
        AppNotification.NotificationData data = queued.isEmpty() ? field(AppNotification.getInstance(), "currentData") : queued.peek();
        return data == null ? null : data.text;
    }

    /** Opens the free coins from the status bar's shop and taps the row of the earnable. */
    private void freeCoins(Earnable earnable) {
        FreeCoinsDialog dialog = dialog(FreeCoinsDialog.class);
        // The shop is opened only when the free coins dialog is closed, so repeated calls, such as
        // the four video taps, stay inside the open dialog.
        if (!dialog.isShown()) {
            LaunchSupport.tap(device, field(StatusBar.getInstance(), "shopSection"));
            LaunchSupport.tap(device, field(dialog(ShopDialog.class), "freeCoinsButton"));
        }
        for (Actor row : this.<Array<Actor>>field(dialog, "rows")) {
            // Earnable values are compared by identity; every row holding that earnable is tapped.
            if (field(row, "earnable") == earnable) {
                LaunchSupport.tap(device, row);
            }
        }
        // The 30 frames let the reward or the limit notice arrive before the caller asserts.
        device.frames(30);
    }

    /** Taps the pause button and the pause dialog's row of the text key. */
    private void pauseRow(String key) {
        LaunchSupport.tap(device, field(StatusBar.getInstance(), "pauseSection"));
        for (Actor row : this.<Array<Actor>>field(dialog(PauseDialog.class), "rows")) {
            // Rows are matched by their text key, not their position, so a change in the order of
            // the pause rows leaves callers working.
            if (field(row, "descriptionKey").equals(key)) {
                LaunchSupport.tap(device, row);
            }
        }
        device.frames(30);
    }

    /** The ids of the reminders the alarm manager holds. */
    private static Set<String> reminders() {
        // A TreeSet sorts the ids and merges duplicates, so two alarms with the same id count once
        // in the size checks.
        Set<String> ids = new TreeSet<>();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Each scheduled alarm's PendingIntent keeps the intent it was built from, and that
            // intent's "id" extra names the reminder.
            ids.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"));
        }
        return ids;
    }

    private static Intent lastStarted() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // ---------------------------------------------------------------- free coins

    @Test
    public void freeCoinsVideoPaysItsRewardUpToTheDailyLimit() throws Exception {
        start(3);
        int credits = credits();
        freeCoins(Earnable.Video);
        // One watch pays exactly the video reward and counts as the first watch of the day.
        assertEquals(credits + Earnable.Video.getReward(), credits());
        assertEquals(1, rewards().getTodaysVideoWatches());

        // Three more taps add only two more rewards: the fourth watch of the day is past the limit
        // of three, so credits stop at three rewards and the notice names that limit.
        freeCoins(Earnable.Video);
        freeCoins(Earnable.Video);
        freeCoins(Earnable.Video);
        assertEquals(credits + 3 * Earnable.Video.getReward(), credits());
        assertEquals(L.loc("notification.shop.incentive.video.max", 3), notice());
    }

    @Test
    public void freeCoinsOfferwallShowsTapjoyAndAddsTheCreditsOfItsOffers() throws Exception {
        start(3);
        int credits = credits();
        // 40 credits of completed offers are queued before the offerwall opens, and the open
        // collects them.
        Tapjoy.testCompleteOffer(40);
        freeCoins(Earnable.OfferWall);
        assertEquals(credits + 40, credits());
        // A second open adds nothing, so offers already credited are not paid twice.
        freeCoins(Earnable.OfferWall);
        assertEquals(credits + 40, credits());
    }

    @Test
    public void freeCoinsShareLogsInSharesOnFacebookAndWaitsForTheCooldown() throws Exception {
        start(3);
        int credits = credits();
        freeCoins(Earnable.Share);
        assertTrue(FacebookManager.getInstance().isLoggedIn());
        Intent shared = lastStarted();
        // The share is sent to the Facebook app's package with the localized share message at the
        // start of its text.
        assertEquals("com.facebook.katana", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(L.loc("share.message")));
        // The first Facebook login pays its sign-up reward too.
        credits += 100 + Earnable.Share.getReward();
        assertEquals(credits, credits());

        // A second share within the cooldown leaves credits unchanged and raises the share error
        // notice; ".+" stands in for the formatted argument so any filled-in value matches.
        freeCoins(Earnable.Share);
        assertEquals(credits, credits());
        assertTrue(notice().matches(L.loc("notification.error.share", ".+")));
    }

    @Test
    public void freeCoinsInviteSendsAGameRequestAndAFriendWhoStartsPlayingPays() throws Exception {
        start(3);
        // Logging in before adding the friend, then letting 30 frames pass, gives the login time
        // to finish before the invite dialog opens.
        FacebookManager.getInstance().login();
        String ann = GraphRequest.testAddFriend("Ann", false);
        device.frames(30);
        freeCoins(Earnable.Invite);
        InviteDialog invite = dialog(InviteDialog.class);
        assertTrue(invite.isShown());
        // Ann is picked in the game request dialog before the invite button is tapped, so the
        // request names her and she is recorded as invited.
        GameRequestDialog.testPick(ann);
        LaunchSupport.tap(device, field(invite, "inviteButton"));
        device.frames(30);
        assertTrue(FacebookSettings.getInstance().getInvitedFriends().contains(ann));

        // Ann installs the game (the stand-in's friend list says so); the next return pays her.
        ReflectionHelpers.<List<JSONObject>>getStaticField(GraphRequest.class, "friends").get(0).put("installed", true);
        int credits = credits();
        // The pause and resume trigger that check: one rewarded friend pays 50, the first tier in
        // the rules test below.
        device.pause().resume().frames(30);
        assertEquals(credits + 50, credits());
        assertEquals(1, rewards().getRewardedFacebookInvites());
    }

    @Test
    public void fanPageOpensFromTheSettings() throws Exception {
        start(3);
        pauseRow("dialog.pause.settings");
        LaunchSupport.tap(device, field(dialog(SettingsDialog.class), "fanpageButton"));
        // The settings' fan page button starts an activity whose data is the link SocialManager
        // returns.
        assertEquals(SocialManager.getFacebookFanpageLink(), lastStarted().getDataString());
    }

    @Test
    public void rateDialogAtLevelNinePaysItsRewardOnceOnTheReturn() throws Exception {
        start(9);
        RateDialog rate = dialog(RateDialog.class);
        assertTrue(rate.isShown());
        // The rate message ends with the promised reward of 160.
        assertTrue(this.<Label>field(rate, "message").getText().toString().endsWith(L.loc("dialog.rate.reward", 160)));
        int credits = credits();
        LaunchSupport.tap(device, field(rate, "rightButton"));
        assertEquals("market://details?id=com.belnotix.wordgame", lastStarted().getDataString());
        // The reward arrives only on the return from the store, that is after a pause and a
        // resume, not on the tap itself.
        device.pause().resume().frames(10);
        assertEquals(credits + 160, credits());

        // Rating a second time and returning again pays nothing more.
        LaunchSupport.tap(device, field(rate, "rightButton"));
        device.pause().resume().frames(10);
        assertEquals(credits + 160, credits());
    }

    // ---------------------------------------------------------------- daily bonus

    @Test
    public void dailyBonusIsOfferedWhenDueAndItsSlotMachinePays() throws Exception {
        // start is not used here because it collects today's bonus; notifications are switched on
        // so that collecting schedules a bonus reminder.
        LaunchSupport.returningPlayer();
        device = LaunchSupport.start();
        Settings.getInstance().setNotificationsOn(true);
        play(8);
        DailyBonusDialog bonus = dialog(DailyBonusDialog.class);
        assertTrue(bonus.isShown());
        Actor button = field(bonus, "button");
        LaunchSupport.tap(device, button);
        Object machine = field(bonus, "slotMachine");
        // The first tap starts the slot machine, and the reward is already fixed while it spins,
        // between 30 and 250.
        assertTrue(field(machine, "spinning"));
        int reward = field(bonus, "reward");
        assertTrue(reward >= 30 && reward <= 250);
        // The second tap, once spinning stops, collects and closes the dialog; the 90 frames let
        // the credits arrive before the check.
        LaunchSupport.await(device, () -> !this.<Boolean>field(machine, "spinning"));
        int credits = credits();
        LaunchSupport.tap(device, button);
        assertFalse(bonus.isShown());
        device.frames(90);
        assertEquals(credits + reward, credits());
        assertFalse(rewards().getBonus().isBonusReady());
        // The failure message lists the scheduled ids; at least one of them must start with
        // "bonus".
        assertTrue(reminders().toString(), reminders().stream().anyMatch(id -> id.startsWith("bonus")));
    }

    @Test
    public void remindersAreScheduledOnPauseAndCancelledOnResume() throws Exception {
        start(3);
        Settings.getInstance().setNotificationsOn(true);
        device.pause();
        Set<String> ids = reminders();
        // Pausing schedules five reminders, four of them game1 to game4; the fifth id is not
        // pinned down here.
        assertEquals(5, ids.size());
        assertTrue(ids.containsAll(Set.of("game1", "game2", "game3", "game4")));
        device.resume();
        // Resuming cancels every scheduled reminder.
        assertTrue(reminders().isEmpty());
    }

    @Test
    public void tappedBonusReminderOpensTheDailyBonusWhenItIsDue() throws Exception {
        start(3);
        // start collected today's bonus, so a tapped bonus reminder opens nothing while the bonus
        // is not yet due.
        NotificationManager.getInstance().receivedNotification("bonus2");
        device.frames(5);
        assertFalse(dialog(DailyBonusDialog.class).isShown());

        // Moving the last collection 24 hours back makes the bonus due, and the same reminder then
        // opens the dialog.
        ReflectionHelpers.setField(rewards().getBonus(), "lastCollect", System.currentTimeMillis() - 24 * 3600 * 1000L);
        NotificationManager.getInstance().receivedNotification("bonus2");
        device.frames(5);
        assertTrue(dialog(DailyBonusDialog.class).isShown());
    }

    // ---------------------------------------------------------------- leaderboard

    @Test
    public void leaderboardLogsInAndShowsTheFriendsFromTheServerWithTheOwnEntry() throws Exception {
        start(6);
        // Ann is marked as already installed, and the server tree gets a user with her Facebook id
        // at level 20 in English, so the leaderboard can match her.
        String ann = GraphRequest.testAddFriend("Ann", true);
        ReflectionHelpers.<JsonTree>getField(LaunchSupport.server, "tree").set("users/ann", JsonParser.parseString(
                "{\"facebookId\":\"" + ann + "\",\"progress\":{\"EN\":20}}"));
        pauseRow("dialog.pause.leaderboard");
        assertTrue(FacebookManager.getInstance().isLoggedIn());
        LeaderboardDialog board = dialog(LeaderboardDialog.class);
        // Rows load asynchronously, so the test waits for both entries: Ann at 20 comes first, the
        // player at level 6 second.
        LaunchSupport.await(device, () -> this.<Array<?>>field(board, "rows").size == 2);
        Array<Object> rows = field(board, "rows");
        assertEquals("Ann", this.<Label>field(rows.get(0), "name").getText().toString());
        assertEquals(L.loc("status.level", 20), this.<Label>field(rows.get(0), "level").getText().toString());
        assertEquals(L.loc("status.level", 6), this.<Label>field(rows.get(1), "level").getText().toString());
        // The rows stand inside the list's pane, which clips what it draws.
        device.frames(1);
        Actor pane = field(board, "scrollPane");
        for (Object row : rows) {
            Vector2 bottom = ((Actor) row).localToActorCoordinates(pane, new Vector2());
            assertTrue(bottom.y >= 0 && bottom.y + ((Actor) row).getHeight() <= pane.getHeight());
        }

        // Hiding and showing the dialog again rebuilds the player's own row from the current
        // level, now 7.
        DialogManager.getInstance().hideDialog(board);
        PlayerStatus.getInstance().getLevelProgress().setLevel(7);
        DialogManager.getInstance().showDialog(LeaderboardDialog.class);
        assertEquals(L.loc("status.level", 7), this.<Label>field(this.<Array<Object>>field(board, "rows").get(1), "level").getText().toString());
    }

    // ---------------------------------------------------------------- invite and share prompts

    @Test
    public void invitePromptAtLevelTwelvePaysForEachInvitedFriend() throws Exception {
        start(1);
        FacebookManager.getInstance().login();
        String ann = GraphRequest.testAddFriend("Ann", false);
        device.frames(30);
        play(12);
        InvitePromptDialog prompt = dialog(InvitePromptDialog.class);
        assertTrue(prompt.isShown());
        // Reaching level 12 shows the prompt and counts one invite ask.
        assertEquals(1, Settings.getInstance().getInviteAsks());
        int credits = credits();
        GameRequestDialog.testPick(ann);
        LaunchSupport.tap(device, field(prompt, "inviteButton"));
        device.frames(30);
        assertFalse(prompt.isShown());
        // An invite sent from the prompt pays the invite reward right away, before the friend
        // installs anything.
        assertEquals(credits + Earnable.Invite.getReward(), credits());
    }

    @Test
    public void sharePromptAtLevelSeventeenPaysAndStartsTheCooldown() throws Exception {
        start(17);
        ShareDialog share = dialog(ShareDialog.class);
        assertTrue(share.isShown());
        int credits = credits();
        LaunchSupport.tap(device, field(share, "shareButton"));
        device.frames(30);
        assertFalse(share.isShown());
        // The share logged in to Facebook, whose first login pays its sign-up reward too.
        assertEquals(credits + 100 + Earnable.Share.getReward(), credits());
        // The paid share starts the Facebook cooldown, so a further share is refused.
        assertFalse(rewards().getShareTimes().canShare(SocialNetwork.Facebook));
    }

    // ---------------------------------------------------------------- account

    @Test
    public void accountIsRegisteredAtTheFirstStartAndItsProgressAndCreditsComeBackOnANewDevice() throws Exception {
        start(1);
        JsonTree tree = field(LaunchSupport.server, "tree");
        // Registration is asynchronous: first the user id appears, then the server tree holds a
        // credits value for that user.
        LaunchSupport.await(device, () -> AuthenticationData.getInstance().getUserId() != null);
        String user = "users/" + AuthenticationData.getInstance().getUserId();
        LaunchSupport.await(device, () -> tree.get(user + "/credits").isJsonPrimitive());

        // Logged in to Facebook (from the leaderboard), the player gets on, takes a hint and leaves the game.
        pauseRow("dialog.pause.leaderboard");
        DialogManager.getInstance().hideDialog();
        DialogManager.getInstance().hideDialog();
        play(5);
        LaunchSupport.tap(device, field(LaunchSupport.screen(), "hintButton"));
        int credits = credits();
        // The pause uploads the state, and the wait ends when the server's credits equal the local
        // ones after the hint.
        device.pause();
        LaunchSupport.await(device, () -> tree.get(user + "/credits").getAsInt() == credits);
        assertEquals(5, tree.get(user + "/progress/EN").getAsInt());
        assertEquals(1, tree.get(user + "/usedHints").getAsInt());
        assertNotNull(tree.get(user + "/facebookId").getAsString());

        // A new device: nothing stored there; the same player logs in to Facebook.
        FirebaseServer server = LaunchSupport.server;
        LaunchSupport.server = null;
        LaunchSupport.stop(device);
        device = null;
        // Clearing both preference files, the static access token and the profile leaves the
        // relaunch with no local state at all.
        for (String name : new String[] {"com.belnotix.wordgame.storage", "com.belnotix.wordgame.secure"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit().clear().commit();
        }
        AccessToken.testReset();
        Profile.testReset();
        LaunchSupport.server = server;
        start(1);
        // Logging in through the leaderboard again pulls the credits and level 5 back from the
        // server.
        pauseRow("dialog.pause.leaderboard");
        LaunchSupport.await(device, () -> credits() == credits);
        assertEquals(5, PlayerStatus.getInstance().getLevelProgress().level());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void rulesOfTheBonusRatePromptsSharesVideosAndInvites() throws Exception {
        start(1);
        RewardStatus status = rewards();
        // The bonus pays 30 to 250 and is due again 24 hours after it was collected.
        RewardBonus bonus = status.getBonus();
        // 500 collections sample the random range, and every value must stay between 30 and 250.
        for (int i = 0; i < 500; i++) {
            int value = bonus.collectBonus();
            assertTrue(String.valueOf(value), value >= 30 && value <= 250);
        }
        // One minute short of COLLECT_BONUS_TIME the bonus is not ready; at exactly that time it
        // is, so the boundary counts as due.
        ReflectionHelpers.setField(bonus, "lastCollect", System.currentTimeMillis() - RewardBonus.COLLECT_BONUS_TIME + 60000);
        assertFalse(bonus.isBonusReady());
        ReflectionHelpers.setField(bonus, "lastCollect", System.currentTimeMillis() - RewardBonus.COLLECT_BONUS_TIME);
        assertTrue(bonus.isBonusReady());

        // Rating is asked at level 9 (7 in other languages than these), then at 14, 24, ..., three times at most.
        assertTrue(status.shouldShowRateApp(Language.EN, 9) && status.shouldShowRateApp(Language.DE, 9));
        assertTrue(status.shouldShowRateApp(Language.ES, 7) && !status.shouldShowRateApp(Language.EN, 7));
        assertFalse(status.shouldShowRateApp(Language.EN, 4) || status.shouldShowRateApp(Language.EN, 10));
        // Each pass records a showing, moving the next due level on by 10: 14, then 24, then 34;
        // after three showings level 44 no longer asks.
        for (int i = 0; i < 3; i++) {
            assertTrue(status.shouldShowRateApp(Language.EN, 14 + 10 * i));
            status.showRateAppDialog(true);
        }
        assertFalse(status.shouldShowRateApp(Language.EN, 44));
        // Where AppConfig's noRateReward names the language, the dialog promises nothing and pays nothing.
        ReflectionHelpers.setField(AppConfig.getInstance(), "noRateReward", new String[] {"en"});
        RateDialog rate = dialog(RateDialog.class);
        // Hiding and showing again rebuilds the message after the config change, so it loses the
        // reward text.
        DialogManager.getInstance().hideDialog(rate);
        DialogManager.getInstance().showDialog(RateDialog.class);
        assertEquals(L.loc("dialog.rate.message"), this.<Label>field(rate, "message").getText().toString());
        int credits = credits();
        LaunchSupport.tap(device, field(rate, "rightButton"));
        device.pause().resume().frames(10);
        assertTrue(status.hasRatedApp());
        assertEquals(credits, credits());

        // A Facebook share waits 12 hours.
        IncentiveShareTimes shares = status.getShareTimes();
        shares.share(SocialNetwork.Facebook);
        assertFalse(shares.canShare(SocialNetwork.Facebook));
        // Setting the last share to exactly 12 hours ago allows the next share, so the wait
        // includes its own boundary.
        ReflectionHelpers.setField(shares, "facebook", System.currentTimeMillis() - 12 * 3600 * 1000L);
        assertTrue(shares.canShare(SocialNetwork.Facebook));

        // Three videos a day; the next day counts anew.
        AdManager.getInstance().showRewardedVideo(watched -> { });
        device.frames(10);
        status.setTodaysVideoWatches(3);
        assertFalse(AdManager.getInstance().isVideoWaitingOver());
        // Moving the last watch day back by one makes it yesterday, and the count no longer blocks
        // the next video.
        status.setLastVideoWatchDay(status.getLastVideoWatchDay() - 1);
        assertTrue(AdManager.getInstance().isVideoWaitingOver());

        // Each friend won through an invite pays by InviteDialog's tiers: up to 5 friends 50, 10: 75, 20: 100, more: 150.
        int[] tiers = {1, 50, 5, 50, 6, 75, 10, 75, 11, 100, 20, 100, 21, 150, 40, 150};
        for (int i = 0; i < tiers.length; i += 2) {
            assertEquals(tiers[i + 1], FacebookInviteHandler.getInviteReward(tiers[i]));
        }
    }
}
