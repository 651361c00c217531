/*
 * Drives the game's menus and dialogs in the real AndroidLauncher. It taps actors where the player
 * sees them and finds them, and checks their state, through private fields read with
 * ReflectionHelpers. Most tests go through startAt: it stores a returning player, launches,
 * collects today's bonus and reloads the game screen at a chosen level. From there, pause and
 * settings open the dialogs from the status bar's pause button. Several tests stop and relaunch,
 * or change the language or game mode. They then read the player's progress afresh through
 * progress(), because the progress in use changes with each. tearDown stops the device and resets
 * Facebook's LoginManager.
 */
package com.belnotix.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookSettings;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.privacy.PrivacyProperty;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.scene.dialogs.Dialog;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.Navigation;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.level.GameMode;
import com.belnotix.wordgame.level.LevelManager;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedImageButton;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.scene.PageScrollPane;
import com.belnotix.wordgame.scene.StatusBar;
import com.belnotix.wordgame.scene.Switch;
import com.belnotix.wordgame.scene.dialogs.AlertDialog;
import com.belnotix.wordgame.scene.dialogs.LanguageSelectDialog;
import com.belnotix.wordgame.scene.dialogs.LeaderboardDialog;
import com.belnotix.wordgame.scene.dialogs.PauseDialog;
import com.belnotix.wordgame.scene.dialogs.PrivacyConsentDialog;
import com.belnotix.wordgame.scene.dialogs.SettingsDialog;
import com.belnotix.wordgame.scene.dialogs.TutorialDialog;
import com.belnotix.wordgame.screens.game.CircleLetterBox;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.screens.game.SquareLetterBox;
import com.belnotix.wordgame.screens.menu.LevelSelectScreen;
import com.belnotix.wordgame.screens.menu.MainMenuScreen;
import com.belnotix.wordgame.status.LevelProgress;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;
import com.belnotix.wordgame.status.WordStatus;
import com.facebook.login.LoginManager;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.JsonTree;

/** The game's menus and dialogs through the real AndroidLauncher: level select, pause, settings, tutorials, notices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AndroidApplication.class, shadows = StandInDevice.ShadowAndroidGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android")
public class MenusTest {
    private StandInDevice device;

    @After
    public void tearDown() {
        LaunchSupport.stop(device);
        // The leaderboard and Facebook tests log in, and LoginManager keeps that state between
        // tests unless it is reset here.
        LoginManager.testReset();
    }

    /** A returning player (today's bonus collected) starts the game, which is then at the level. */
    private GameScreen startAt(int level) throws Exception {
        // The stored player must be written before start, because the launcher decides at launch
        // between the menu and the game.
        LaunchSupport.returningPlayer();
        device = LaunchSupport.start();
        PlayerStatus.getInstance().getRewardStatus().getBonus().collectBonus();
        // setLevel changes only the stored progress. loadCurrentLevel makes the screen show that
        // level, and the 60 frames let its letters and word list settle before the test taps
        // anything.
        progress().setLevel(level);
        GameScreen game = LaunchSupport.screen();
        game.loadCurrentLevel();
        device.frames(60);
        return game;
    }

    private static LevelProgress progress() {
        // Read anew on each call, because switching the language or game mode puts another
        // progress into PlayerStatus. For example, the German progress starts again from level 1.
        return PlayerStatus.getInstance().getLevelProgress();
    }

    private static <T> T field(Object owner, String name) {
        // The result type comes from the call site, so a field of another type fails with a
        // ClassCastException where it is used, not here.
        return ReflectionHelpers.getField(owner, name);
    }

    @Test
    public void levelSelectReplaysAnEarlierLevelOfAnEarlierChapterAndBackOrHomeLeaves() throws Exception {
        // Level 7 is in chapter 2, so the list shows chapter 1 as completed; the table has 9
        // children in all.
        GameScreen game = startAt(7);
        LaunchSupport.tap(device, field(StatusBar.getInstance(), "levelSection"));
        LaunchSupport.await(device, () -> LaunchSupport.screen() instanceof LevelSelectScreen);
        Table table = field(LaunchSupport.<LevelSelectScreen>screen(), "table");
        Object overlay = field(StatusBar.getInstance(), "levelListOverlay");
        assertEquals(L.loc("menu.level.title"), ReflectionHelpers.<Label>getField(overlay, "title").getText().toString());
        // Chapter 1 (levels 1 to 5) is passed, chapter 2 is played up to level 7.
        assertEquals(L.loc("menu.level.chapter") + " 1 - " + L.loc("menu.level.completed"), ((Label) table.getChildren().get(0)).getText().toString());
        assertEquals(9, table.getChildren().size);
        // Read before the replay to prove the replayed levels pay nothing.
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        // Child 2 is level 2's button, as the replay's level below confirms; isSpecificLevel marks
        // the game as replaying a chosen level.
        LaunchSupport.tap(device, table.getChildren().get(2));
        LaunchSupport.await(device, () -> LaunchSupport.screen() == game && game.isSpecificLevel());
        LevelProgress replay = field(game, "levelProgress");
        assertEquals(2, replay.level());
        LaunchSupport.await(device, () -> !((Actor) overlay).isVisible());
        // A replayed level pays no stars and leaves the player's progress; the next one is replayed too.
        for (WordStatus status : List.copyOf(replay.getWordStatuses())) {
            LaunchSupport.spell(device, status.word);
        }
        // The replay moves on to level 3 in the game's own progress. The player's progress stays
        // at 7 and the credits stay as they were.
        LaunchSupport.await(device, () -> ReflectionHelpers.<LevelProgress>getField(game, "levelProgress").level() == 3).frames(120);
        assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());
        assertEquals(7, progress().level());

        LaunchSupport.tap(device, field(StatusBar.getInstance(), "levelSection"));
        LaunchSupport.await(device, () -> LaunchSupport.screen() instanceof LevelSelectScreen);
        // Back keeps the replayed level 3 on screen, while home goes to the main menu and hides
        // the navigation bar.
        LaunchSupport.tap(device, field(overlay, "back"));
        LaunchSupport.await(device, () -> LaunchSupport.screen() == game);
        assertEquals(3, ReflectionHelpers.<LevelProgress>getField(game, "levelProgress").level());
        LaunchSupport.tap(device, field(StatusBar.getInstance(), "levelSection"));
        LaunchSupport.tap(device, field(overlay, "home"));
        LaunchSupport.await(device, () -> LaunchSupport.screen() instanceof MainMenuScreen
                && !Navigation.getInstance().getNavigationBar().isVisible());
        LaunchSupport.tap(device, field(LaunchSupport.screen(), "playButton"));
        LaunchSupport.await(device, () -> LaunchSupport.screen() instanceof GameScreen);
        // Play brings the bar back whole.
        LaunchSupport.await(device, () -> StatusBar.getInstance().getColor().a == 1);
        assertEquals(1, ReflectionHelpers.<Actor>getField(StatusBar.getInstance(), "pauseSection").getColor().a, 0);
        assertTrue(ReflectionHelpers.<Boolean>getField(StatusBar.getInstance(), "shouldDrawBackground"));
    }

    /** Opens the pause dialog from the status bar and taps its row (by index) or button (by name). */
    private PauseDialog pause(Object row) {
        // The status bar's pause section holds the tappable button.
        LaunchSupport.tap(device, field(field(StatusBar.getInstance(), "pauseSection"), "button"));
        PauseDialog pause = DialogManager.getInstance().getDialog(PauseDialog.class);
        assertTrue(pause.isShown());
        // An Integer picks a row of the pause dialog by index; any other value is taken as the
        // name of a button field.
        LaunchSupport.tap(device, row instanceof Integer
                ? ReflectionHelpers.<Array<Actor>>getField(pause, "rows").get((Integer) row) : field(pause, (String) row));
        return pause;
    }

    private static boolean shown(Class<? extends Dialog> dialog) {
        return DialogManager.getInstance().getDialog(dialog).isShown();
    }

    @Test
    public void pauseDialogOpensSettingsHelpLeaderboardPrivacyLanguageAndTheMainMenu() throws Exception {
        startAt(2);
        PauseDialog pause = pause(0);
        // Opening settings, row 0, hides the pause dialog, and the back key then closes settings.
        assertTrue(!pause.isShown() && shown(SettingsDialog.class));
        device.key(KeyEvent.KEYCODE_BACK).frames(30);
        assertFalse(shown(SettingsDialog.class));

        // Help is the how-to-play tutorial; its dots turn the pages and the title follows.
        pause(1);
        TutorialDialog help = DialogManager.getInstance().getDialog(TutorialDialog.class);
        assertTrue(!pause.isShown() && help.isShown());
        assertEquals(TutorialDialog.Content.HOW_TO_PLAY, field(help, "content"));
        // The navigation dots are groups, one per page. Tapping the first child of dot 2 turns to
        // the third page, whose title is page3's.
        Group dot = ReflectionHelpers.<Array<Group>>getField(field(help, "navigation"), "circles").get(2);
        LaunchSupport.tap(device, dot.getChild(0));
        assertEquals(L.loc("game.tutorial.page3.title"), title(help));
        device.key(KeyEvent.KEYCODE_BACK).frames(30);

        // The leaderboard asks for the Facebook login first, and opens over the pause dialog.
        pause(2);
        LaunchSupport.await(device, () -> shown(LeaderboardDialog.class));
        // The Facebook login completes before the leaderboard opens, and the pause dialog stays
        // shown beneath it.
        assertTrue(pause.isShown() && FacebookManager.getInstance().isLoggedIn());
        DialogManager.getInstance().hideDialog(LeaderboardDialog.class);

        // Row 3 opens a native Android alert, not a scene2d dialog. Its title is the privacy
        // manager's settings title.
        LaunchSupport.tap(device, ReflectionHelpers.<Array<Actor>>getField(pause, "rows").get(3));
        assertEquals(PrivacyManager.getInstance().getPrivacyProperty(PrivacyProperty.SETTINGS_TITLE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        device.key(KeyEvent.KEYCODE_BACK).frames(30);

        // The language and home buttons are not rows, so they are found by field name.
        pause("languageButton");
        assertTrue(!pause.isShown() && shown(LanguageSelectDialog.class));
        device.key(KeyEvent.KEYCODE_BACK).frames(30);

        pause("homeButton");
        // Home leaves the game for the main menu and hides the pause dialog on the way.
        LaunchSupport.await(device, () -> LaunchSupport.screen() instanceof MainMenuScreen);
        assertFalse(pause.isShown());
    }

    private SettingsDialog settings() {
        pause(0);
        return DialogManager.getInstance().getDialog(SettingsDialog.class);
    }

    /** Taps the settings row (by index), as the dialog has it now. */
    private void tapRow(SettingsDialog settings, int row) {
        LaunchSupport.tap(device, ReflectionHelpers.<Array<Actor>>getField(settings, "rows").get(row));
    }

    @Test
    public void settingsGameModeSwitchesBetweenCrosswordAndBoardLevels() throws Exception {
        GameScreen game = startAt(2);
        // Level 2's crossword board, kept to tell apart from the board-mode level after each
        // switch.
        String crossword = progress().getBoard();
        SettingsDialog settings = settings();
        for (GameMode mode : new GameMode[] {GameMode.Board, GameMode.CrossWord}) {
            // The game mode section asks in an AlertDialog, and its left button confirms. The loop
            // switches to Board first, then back to CrossWord.
            LaunchSupport.tap(device, field(settings, "gameModeSection"));
            LaunchSupport.tap(device, field(DialogManager.getInstance().getDialog(AlertDialog.class), "leftButton"));
            assertEquals(mode, Settings.getInstance().getGameMode());
            assertEquals(mode == GameMode.Board ? "Game Mode: Board" : "Game Mode: Cross Word",
                    ReflectionHelpers.<Label>getField(settings, "gameMode").getText().toString());
            // The level on screen is reloaded from the mode's own level set, on its own letter box.
            assertEquals(mode == GameMode.Board, game.getLetterBox() instanceof SquareLetterBox);
            // Back in crossword mode the saved board returns. In board mode it differs, and the
            // level stays 2 in both.
            assertEquals(mode == GameMode.CrossWord, crossword.equals(progress().getBoard()));
            assertEquals(2, progress().level());
        }

        // A button whose callback shows the next alert leaves that alert up, with its own buttons.
        int[] taps = new int[1];
        // The AlertDialog is a single shared instance, so the callback's show refills the same
        // object with the second alert's title and button.
        AlertDialog.show("Change game mode?", "?", "Yes", () -> AlertDialog.show("Done", "!", "OK", () -> taps[0]++), "No", null);
        AlertDialog alert = DialogManager.getInstance().getDialog(AlertDialog.class);
        LaunchSupport.tap(device, field(alert, "leftButton"));
        assertTrue(alert.isShown());
        assertEquals("Done", alert.getTitle());
        // The second alert was given one button, OK, and tapping rightButton runs its callback, as
        // taps reaching 1 shows.
        LaunchSupport.tap(device, field(alert, "rightButton"));
        assertFalse(alert.isShown());
        assertEquals(1, taps[0]);
    }

    @Test
    public void settingsSoundAndMusicSwitchesAreKeptAcrossARestart() throws Exception {
        startAt(2);
        SettingsDialog settings = settings();
        // Rows 0 and 1 are the sound and music switches; each tap turns its setting off.
        tapRow(settings, 0);
        tapRow(settings, 1);
        assertFalse(AudioManager.getInstance().isSoundOn() || AudioManager.getInstance().isMusicOn());
        assertFalse(AudioManager.getInstance().getMusic(GameAudioTrack.MUSIC).isPlaying());
        // After the stop, the stored settings still hold both off. The relaunched game starts
        // silent, and the music switch shows off.
        LaunchSupport.stop(device);

        device = LaunchSupport.start();
        assertFalse(AudioManager.getInstance().isSoundOn() || AudioManager.getInstance().getMusic(GameAudioTrack.MUSIC).isPlaying());
        settings = settings();
        Switch music = field(ReflectionHelpers.<Array<?>>getField(settings, "rows").get(1), "switchButton");
        assertFalse(music.isOn());
        tapRow(settings, 1);
        // Turning music back on starts the music track at once.
        assertTrue(music.isOn() && AudioManager.getInstance().getMusic(GameAudioTrack.MUSIC).isPlaying());
    }

    /** The push topics the device is registered for, as the app keeps them. */
    private static Set<String> topics() {
        // An empty set is returned when the app has stored no topics yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.belnotix.wordgame.notifications", 0)
                .getStringSet("topics", Set.of());
    }

    @Test
    public void settingsNotificationsSwitchRegistersAndUnregistersTheDevice() throws Exception {
        startAt(2);
        SettingsDialog settings = settings();
        // Row 2 is notifications. The switch takes effect asynchronously, so the setting is
        // awaited before the topics and alarms are checked.
        tapRow(settings, 2);
        LaunchSupport.await(device, () -> Settings.getInstance().areNotificationsOn());
        // On, the device holds the topic default and the alarms are scheduled. Off, both are
        // emptied.
        assertEquals(Set.of("default"), topics());
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        tapRow(settings, 2);
        LaunchSupport.await(device, () -> !Settings.getInstance().areNotificationsOn());
        assertEquals(Set.of(), topics());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Picks the language (EN is first, then the system's, then the rest) in the open language dialog. */
    private void selectLanguage(int index) throws InterruptedException {
        LanguageSelectDialog select = DialogManager.getInstance().getDialog(LanguageSelectDialog.class);
        assertTrue(select.isShown());
        // The buttons are in the dialog's order, so an index picks the language; the dialog hides
        // once the choice is made.
        LaunchSupport.tap(device, ReflectionHelpers.<Array<Actor>>getField(select, "buttons").get(index));
        LaunchSupport.await(device, () -> !select.isShown());
    }

    @Test
    public void settingsLanguageChangesTextsFontsLevelsAndFlagsFromEnglishToGermanAndBack() throws Exception {
        GameScreen game = startAt(3);
        String english = progress().getBoard();
        SettingsDialog settings = settings();
        tapRow(settings, 3);
        // Index 1 picks German in this run, as the language check below shows.
        selectLanguage(1);
        assertEquals(Language.DE, Localization.getInstance().getLanguage());
        Label coupon = field(settings, "redeemCoupon");
        assertEquals("Gutschein einlösen", coupon.getText().toString());
        assertEquals("Einstellungen", ReflectionHelpers.<Label>getField(field(settings, "title"), "label").getText().toString());
        // Every character of the German text must be in the label's font, including the ö that the
        // English text does not use.
        for (char c : "Gutschein einlösen".toCharArray()) {
            assertTrue(ReflectionHelpers.<BitmapFont>getField(coupon, "font").getData().hasGlyph(c));
        }
        // The German levels are played (with the German progress, from level 1); the flags are Germany's.
        LaunchSupport.await(device, () -> ReflectionHelpers.<LevelProgress>getField(game, "levelProgress").language == Language.DE);
        // The German progress shows the German level data's board for its own level.
        assertEquals(LevelManager.getInstance().getLevelData(progress().level()).getBoard(), progress().getBoard());
        assertFalse(english.equals(progress().getBoard()));
        Object languageRow = ReflectionHelpers.<Array<?>>getField(settings, "rows").get(3);
        // assertSame compares instances, which holds because the skin hands out its one drawable
        // for each name.
        assertSame(AppSkin.getInstance().getDrawable("flag-de"), ReflectionHelpers.<Image>getField(languageRow, "flag").getDrawable());

        // Back closes settings. The pause dialog's language button then opens the same language
        // dialog.
        device.key(KeyEvent.KEYCODE_BACK).frames(30);
        PauseDialog pause = pause("languageButton");
        selectLanguage(0);
        assertEquals(Language.EN, Localization.getInstance().getLanguage());
        assertEquals("Redeem a coupon", coupon.getText().toString());
        assertSame(AppSkin.getInstance().getDrawable("flag-gb"),
                ReflectionHelpers.<AnimatedImageButton>getField(pause, "languageButton").getImage().getDrawable());
        // Switching back restores the English board and level 3, because each language keeps its
        // own progress.
        LaunchSupport.await(device, () -> english.equals(ReflectionHelpers.<LevelProgress>getField(game, "levelProgress").getBoard()));
        assertEquals(3, progress().level());
    }

    @Test
    public void settingsFacebookConnectsAndDisconnects() throws Exception {
        startAt(2);
        SettingsDialog settings = settings();
        // Row 4 holds the Facebook button and the synchronize actor.
        Object row = ReflectionHelpers.<Array<?>>getField(settings, "rows").get(4);
        AnimatedTextButton button = field(row, "button");
        assertEquals(L.loc("dialog.settings.facebook.login"), button.getLabel().getText().toString());
        LaunchSupport.tap(device, button);
        // The settings dialog is not touchable while the login runs, so both the login and the
        // re-enabled dialog are awaited.
        LaunchSupport.await(device, () -> FacebookManager.getInstance().isLoggedIn() && settings.getTouchable() == Touchable.enabled);
        assertEquals(L.loc("dialog.settings.facebook.logout"), button.getLabel().getText().toString());
        assertTrue(ReflectionHelpers.<Actor>getField(row, "synchronize").isVisible());
        LaunchSupport.tap(device, button);
        // Logging out is checked without waiting, along with the Facebook setting.
        assertFalse(FacebookManager.getInstance().isLoggedIn() || FacebookSettings.getInstance().isUsingFacebook());
        assertEquals(L.loc("dialog.settings.facebook.login"), button.getLabel().getText().toString());
    }

    /** Types the code into the text input the coupon area opened and confirms it. */
    private void enterCoupon(String code) {
        // The coupon section opens a native Android alert with a text field as its view.
        android.app.AlertDialog input = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(code);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the click's handling happen before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game started at level 2 with the coupon GIFT (100 coins) at the server, and the settings open. */
    private SettingsDialog couponAtTheServer() throws Exception {
        startAt(2);
        // The server exists only once the game has started, so the coupon is written after
        // startAt; 100 coins, operation i.
        ReflectionHelpers.<JsonTree>getField(LaunchSupport.server, "tree").set("coupons/GIFT",
                JsonParser.parseString("{\"type\":\"coins\",\"amount\":100,\"operation\":\"i\"}"));
        return settings();
    }

    @Test
    public void settingsCouponAreaShowsAndRedeemsACode() throws Exception {
        SettingsDialog settings = couponAtTheServer();
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        Label coupon = field(settings, "redeemCoupon");
        assertTrue(coupon.getStage() != null && coupon.getText().toString().equals(L.loc("dialog.settings.coupon")));
        LaunchSupport.tap(device, field(settings, "couponSection"));
        // The dialog stays untouchable while the code is asked for and redeemed, then is enabled
        // again once the coins arrive.
        assertEquals(Touchable.disabled, settings.getTouchable());
        enterCoupon("GIFT");
        LaunchSupport.await(device, () -> PlayerStatus.getInstance().getAvailableCredits() == credits + 100);
        assertEquals(Touchable.enabled, settings.getTouchable());
        // The status bar's credits follow.
        Label shown = field(field(StatusBar.getInstance(), "shopSection"), "label");
        // The shop section's label shows the new total; 20 credits become 120.
        assertEquals(String.valueOf(credits + 100), shown.getText().toString());
    }

    private static String title(TutorialDialog tutorial) {
        return ReflectionHelpers.<Label>getField(field(tutorial, "title"), "label").getText().toString();
    }

    @Test
    public void tutorialOnTheFirstLevelShowsHowToPlayAndPlayCloses() throws Exception {
        // Nothing is stored before start, so this is a first start: Play needs consent, and the
        // welcome tutorial follows on level 1.
        device = LaunchSupport.start();
        LaunchSupport.tap(device, field(LaunchSupport.screen(), "playButton"));
        LaunchSupport.tap(device, field(DialogManager.getInstance().getDialog(PrivacyConsentDialog.class), "acceptButton"));
        TutorialDialog tutorial = DialogManager.getInstance().getDialog(TutorialDialog.class);
        LaunchSupport.await(device, tutorial::isShown).frames(30);
        assertEquals(TutorialDialog.Content.TUTORIAL_WELCOME, field(tutorial, "content"));
        // The flag marks the first tutorial as shown. hasShowedTutorial(false) is the hints
        // tutorial's flag, checked in the next test.
        assertTrue(Settings.getInstance().hasShowedTutorial(true));
        PageScrollPane pane = field(tutorial, "pane");
        assertEquals(2, pane.getPageCount());
        assertTrue(field(pane.getPage(0), "letterBox") instanceof CircleLetterBox);
        // The dialog was laid out before its pages were set up: the demo letters have their size.
        for (Actor letter : this.<CircleLetterBox>field(pane.getPage(0), "letterBox").getLetters()) {
            assertTrue(letter.getWidth() > 0);
        }
        assertEquals(L.loc("game.tutorial.intro.title"), title(tutorial));
        // A swipe to the left turns to the second page, whose Play button closes the tutorial.
        Vector2 from = LaunchSupport.point(pane, 0.8f, 0.5f);
        Vector2 to = LaunchSupport.point(pane, 0.3f, 0.5f);
        device.drag(from.x, from.y, to.x, to.y).frames(60);
        assertEquals(1, pane.getCurrentPage());
        assertEquals(L.loc("game.tutorial.page2.title"), title(tutorial));
        LaunchSupport.tap(device, field(pane.getPage(1), "playButton"));
        assertFalse(tutorial.isShown());
        // Cleared and given fewer pages, the pane is back on its first page.
        pane.clearPages();
        pane.addPage(new BaseWidgetGroup());
        pane.layout();
        assertEquals(0, pane.getCurrentPage());
    }

    @Test
    public void hintsTutorialOnLevelFourShowsHintsThenAskFriendsAndContinueCloses() throws Exception {
        // Set before the launch so the game starts on the square letter box.
        Settings.getInstance().setGameMode(GameMode.Board);
        GameScreen game = startAt(3);
        // returningPlayer marked the hints tutorial as shown, so its flag is cleared directly;
        // loading level 4 then shows it.
        ReflectionHelpers.setField(Settings.getInstance(), "showedHintsTutorial", false);
        progress().setLevel(4);
        game.loadCurrentLevel();
        TutorialDialog tutorial = DialogManager.getInstance().getDialog(TutorialDialog.class);
        LaunchSupport.await(device, tutorial::isShown).frames(30);
        assertEquals(TutorialDialog.Content.TUTORIAL_HINTS, field(tutorial, "content"));
        assertTrue(Settings.getInstance().hasShowedTutorial(false));
        PageScrollPane pane = field(tutorial, "pane");
        // On the board there is no shuffle button to explain.
        assertNull(field(pane.getPage(0), "shuffleButton"));
        assertEquals(L.loc("game.tutorial.page3.title"), title(tutorial));
        // The pane's next button turns to the second page, whose title is page5's.
        LaunchSupport.tap(device, field(pane, "next"));
        assertEquals(L.loc("game.tutorial.page5.title"), title(tutorial));
        LaunchSupport.tap(device, field(pane.getPage(1), "continueButton"));
        assertFalse(tutorial.isShown());
    }

    @Test
    public void inGameNoticesShowACouponErrorThenTheAppliedCouponInTurn() throws Exception {
        SettingsDialog settings = couponAtTheServer();
        // First an unknown code, then GIFT. The dialog's touchable state is awaited after each, so
        // the second redeem starts only after the first has ended.
        for (String code : new String[] {"NOPE", "GIFT"}) {
            LaunchSupport.tap(device, field(settings, "couponSection"));
            enterCoupon(code);
            LaunchSupport.await(device, () -> settings.getTouchable() == Touchable.enabled);
        }
        Label notice = field(AppNotification.getInstance().getPopup(), "label");
        // The error notice shows first, in capitals; the success notice, with the new credit
        // total, replaces it later.
        assertEquals(L.loc("notification.coupon.invalid").toUpperCase(), notice.getText().toString());
        String applied = L.loc("notification.coupon.success.credits", PlayerStatus.getInstance().getAvailableCredits());
        LaunchSupport.await(device, () -> notice.getText().toString().equals(applied.toUpperCase()));
    }
}
