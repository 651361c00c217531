/*
 * Boots the word game on top of the shared game base. create() registers managers, screens and the
 * coupon handler, then makes the splash screen active. start() runs when the splash finishes and
 * builds the skin, fonts, stages, dialogs, music and first real screen. Install tracking, ad setup
 * and account login run only once a privacy consent status other than NONE exists, either at
 * launch or from the consent listener. resume() and pause() swap between cancelling and scheduling
 * push notifications, again only with consent.
 */
package com.belnotix.wordgame;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.belnotix.commons.CommonsGame;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.billing.Coupon;
import com.belnotix.commons.billing.CouponManager;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.privacy.ConsentStatus;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.Navigation;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.screens.Transition;
import com.belnotix.commons.util.AppInstallTracker;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.billing.ShopManager;
import com.belnotix.wordgame.level.LevelManager;
import com.belnotix.wordgame.localization.GraphicsLocalizer;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.notifications.PushNotifications;
import com.belnotix.wordgame.scene.GameNotificationPopup;
import com.belnotix.wordgame.scene.StatusBar;
import com.belnotix.wordgame.scene.dialogs.AdOptionsDialog;
import com.belnotix.wordgame.scene.dialogs.AlertDialog;
import com.belnotix.wordgame.scene.dialogs.DailyBonusDialog;
import com.belnotix.wordgame.scene.dialogs.FreeCoinsDialog;
import com.belnotix.wordgame.scene.dialogs.GameCompletionDialog;
import com.belnotix.wordgame.scene.dialogs.InviteDialog;
import com.belnotix.wordgame.scene.dialogs.InvitePromptDialog;
import com.belnotix.wordgame.scene.dialogs.LanguageSelectDialog;
import com.belnotix.wordgame.scene.dialogs.LeaderboardDialog;
import com.belnotix.wordgame.scene.dialogs.PauseDialog;
import com.belnotix.wordgame.scene.dialogs.PrivacyConsentDialog;
import com.belnotix.wordgame.scene.dialogs.RateDialog;
import com.belnotix.wordgame.scene.dialogs.SettingsDialog;
import com.belnotix.wordgame.scene.dialogs.ShareDialog;
import com.belnotix.wordgame.scene.dialogs.ShopDialog;
import com.belnotix.wordgame.scene.dialogs.TutorialDialog;
import com.belnotix.wordgame.screens.SplashScreen;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.screens.menu.LevelSelectScreen;
import com.belnotix.wordgame.screens.menu.MainMenuScreen;
import com.belnotix.wordgame.social.FacebookInviteHandler;
import com.belnotix.wordgame.status.LevelProgress;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;

public class WordGame extends CommonsGame {

    /**
     * Field names handed to AccountManager.setSyncFields in create(), so they must match field
     * names of the account data.
     */
    private static final String[] ACCOUNT_SYNC_FIELDS = {
            "login", "randomSeed", "premium", "facebookId", "appVersion", "progress"};

    @Override
    public void create() {
        // Base setup runs before any manager registration or
        // screen setup below.
        super.create();
        // Registered before any screen work so the ad manager already belongs to the base game
        // when screens start using it.
        registerManager(AdManager.getInstance());

        PushNotifications.registerNotificationHandler();

        Localization.getInstance().registerLocalizable(LevelManager.getInstance());

        // The callback gets untyped data and casts it to Coupon, so the coupon manager must
        // deliver Coupon objects here.
        CouponManager.getInstance().setCallback(data -> handleCoupon((Coupon) data));

        ScreenManager.getInstance().setScreenHandler(this);
        // All four screens are registered up front so later getScreen and changeScreen calls can
        // find them by class.
        ScreenManager.getInstance().registerScreens(SplashScreen.class, MainMenuScreen.class, LevelSelectScreen.class, GameScreen.class);
        // start() is deferred until the splash screen reports completion, so UI setup such as the
        // skin and dialogs happens after the splash rather than inside create().
        ScreenManager.getInstance().<SplashScreen>getScreen(SplashScreen.class).setCompletionHandler(this::start);
        ScreenManager.getInstance().setActiveScreen(SplashScreen.class);

        // The shop is registered before setupStore so the store is set up on a manager the base
        // game already knows about.
        registerManager(ShopManager.getInstance());
        ShopManager.getInstance().setupStore();

        AccountManager.getInstance().setSyncFields(ACCOUNT_SYNC_FIELDS);

        // At launch, tracking, ad setup and sign-in wait for a consent status other than NONE;
        // without it they run only through the listener below.
        if (PrivacyManager.getInstance().getConsentStatus() != ConsentStatus.NONE) {
            trackInstall();
            AdManager.getInstance().setup();
            AccountManager.getInstance().authenticate();
        }

        // Repeats the launch steps when the player later gives a consent status other than NONE.
        // trackInstall checks hasTracked first, so the install is reported at most once.
        PrivacyManager.getInstance().setConsentChangeListener(consentStatus -> {
            if (consentStatus != ConsentStatus.NONE) {
                trackInstall();
                AdManager.getInstance().setup();
                AccountManager.getInstance().authenticate();
            }
        });
    }

    @Override
    public void init() {
        ShopManager.getInstance().setupStore();
    }

    /**
     * Runs once the splash completes. Several steps depend on order: localized textures are added
     * before the skin loads, fonts are updated after it, and stages are set up after the
     * navigation bar exists.
     */
    public void start() {
        // initial setup
        Language language = Localization.getInstance().getLanguage();

        // Uses the language read above, so textures and fonts match the current localization
        // before any dialog is built.
        GraphicsLocalizer.addLocalizedTexturesToSkin(language);

        AppSkin.getInstance().setup(Gdx.files.internal("img/skin.xml"));

        GraphicsLocalizer.updateFonts(language);

        Navigation.getInstance().setNavigationBar(new StatusBar());

        ScreenManager.getInstance().setupStages();

        AppNotification.getInstance().setPopup(new GameNotificationPopup());

        // Dialogs read texts as they are made; the setup after them tells them the language.
        Localization.getInstance().setup(Gdx.files.internal("loc/text"));
        DialogManager.getInstance().registerDialogs(
                AlertDialog.class,
                SettingsDialog.class, PauseDialog.class,
                LanguageSelectDialog.class,
                ShopDialog.class, FreeCoinsDialog.class, DailyBonusDialog.class,
                ShareDialog.class, InvitePromptDialog.class,
                InviteDialog.class,
                LeaderboardDialog.class, TutorialDialog.class, RateDialog.class, GameCompletionDialog.class, AdOptionsDialog.class,
                PrivacyConsentDialog.class);

        Localization.getInstance().setup(Gdx.files.internal("loc/text"));

        // App invite rewards are only collected with consent, here at start and again on every
        // resume.
        if (PrivacyManager.getInstance().hasConsent()) {
            FacebookInviteHandler.rewardAppInvites();
        }

        AudioManager.getInstance().playMusic(GameAudioTrack.MUSIC, 0.9f, true);
        AudioManager.getInstance().playMusic(GameAudioTrack.NATURE_BACKGROUND, true);

        SplashScreen.updateMainMenuScreen();

        // A returning player with consent goes straight into the game with a reverse fade.
        // Everyone else, including a player who started but has no consent, sees the main menu
        // with no transition.
        boolean skipMainMenu = Settings.getInstance().isGameStarted() && PrivacyManager.getInstance().hasConsent();
        Class screenClass = skipMainMenu ? GameScreen.class : MainMenuScreen.class;
        Transition transition = skipMainMenu ? Transition.fadeReverse : Transition.none;
        ScreenManager.getInstance().changeScreen(screenClass, transition, 0.5f);
    }

    /**
     * Reports the install once, only on iOS or Android, using the platform's game id for the Unity
     * Ads network.
     */
    private void trackInstall() {
        if (!AppInstallTracker.getInstance().hasTracked()) {
            String idForUnityAds = null;
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                idForUnityAds = "UNITY_GAME_ID_IOS";
            } else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                idForUnityAds = "UNITY_GAME_ID_ANDROID";
            }
            // On any other platform the id stays null, so nothing is configured or tracked.
            if (idForUnityAds != null) {
                AppInstallTracker.getInstance().setConfiguration(new AppInstallTracker.Configuration()
                        .addNetwork("unityads", "gameId", idForUnityAds));
                AppInstallTracker.getInstance().trackInstall();
            }
        }
    }

    /**
     * Applies a redeemed coupon by type and shows a success notification. getNewValue takes the
     * current amount, such as the level or credit count, and its result is cast to int before it
     * is stored.
     */
    final void handleCoupon(Coupon coupon) {
        AppNotification.NotificationType notificationType = null;
        String notificationMessage = null;

        // The switch has no default, so a type matching no case changes nothing, leaves both
        // values null and shows no notification.
        switch (coupon.getType()) {
            case "level":
            case "lvl":
            case "l":
                LevelProgress progress = PlayerStatus.getInstance().getLevelProgress();
                // The level coupon also plays the level-complete animation and closes the settings
                // dialog before the notification shows.
                int level = (int) coupon.getNewValue(progress.level());
                progress.setLevel(level);
                StatusBar.getInstance().showLevelCompleteAnimation(level);
                DialogManager.getInstance().hideDialog(SettingsDialog.class);
                notificationType = AppNotification.NotificationType.Info;
                notificationMessage = L.loc("notification.coupon.success.level", level);
                break;
            case "ads":
            case "adsfree":
            case "adfree":
            case "premium":
            case "a":
            case "p":
                // Premium coupons grant credits like the coin coupons and also remove ads. The
                // shop dialog is refreshed only if it is on screen, so it shows the new balance.
                long credits = coupon.getNewValue(PlayerStatus.getInstance().getAvailableCredits());
                PlayerStatus.getInstance().setCredits((int) credits);
                AdManager.getInstance().removeAds();
                ShopDialog shopDialog = DialogManager.getInstance().getDialog(ShopDialog.class);
                if (shopDialog.isShown()) {
                    shopDialog.update();
                }
                notificationType = AppNotification.NotificationType.Credits;
                notificationMessage = L.loc("notification.coupon.success.premium", credits);
                break;
            case "hints":
            case "credits":
            case "coins":
            case "c":
                credits = coupon.getNewValue(PlayerStatus.getInstance().getAvailableCredits());
                PlayerStatus.getInstance().setCredits((int) credits);
                notificationType = AppNotification.NotificationType.Credits;
                notificationMessage = L.loc("notification.coupon.success.credits", credits);
                break;
        }

        // Both are set together in every case above, so this only skips the notification for
        // unknown coupon types.
        if (notificationType != null && notificationMessage != null) {
            NotificationUtils.showNotification(notificationType, notificationMessage);
        }
    }

    /**
     * After super.resume(), and only with consent, pending push notifications are cancelled and
     * invite rewards are checked.
     */
    @Override
    public void resume() {
        super.resume();
        if (PrivacyManager.getInstance().hasConsent()) {
            PushNotifications.cancelAllNotifications();
            FacebookInviteHandler.rewardAppInvites();
        }
    }

    /**
     * Notifications are scheduled as the app goes to background, mirroring the cancel in resume().
     */
    @Override
    public void pause() {
        super.pause();
        if (PrivacyManager.getInstance().hasConsent()) {
            PushNotifications.scheduleNotifications();
        }
    }
}
