/*
 * Builds the settings dialog: a table of rows for sound, music, notifications, language, Facebook,
 * ad removal (only while ads are on) and privacy, plus contact and fanpage buttons, a game-mode
 * toggle, a coupon area and player name and id labels. setup creates the fixed actors once, while
 * willShow rebuilds the rows and refreshes every text so the switches match the current state each
 * time the dialog opens. Each row is a Row subclass that decides what a tap does; SwitchRow passes
 * the new switch state to a callback, and FacebookRow and the ads row call back into the dialog to
 * show and hide its loading state.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.billing.CouponManager;
import com.belnotix.commons.facebook.FacebookLoginListener;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookSettings;
import com.belnotix.commons.facebook.FacebookUserProfile;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.scene.BaseWidget;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.billing.ShopManager;
import com.belnotix.wordgame.billing.ShopProduct;
import com.belnotix.wordgame.level.GameMode;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.notifications.PushNotifications;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.scene.Switch;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.social.SocialManager;
import com.belnotix.wordgame.status.Settings;
import com.belnotix.wordgame.util.AppUtils;

import java.util.Set;

import org.robovm.pods.Callback1;

public class SettingsDialog extends LargeDialog {

    /**
     * Holds only the rows; setupRows clears and refills it, so nothing else should be added to it.
     */
    private Table container;
    private FacebookRow facebookRow;
    private AnimatedTextButton contactButton;
    private AnimatedTextButton fanpageButton;
    private Label redeemCoupon;
    private Label playerName;
    private Label playerId;
    private Label gameMode;
    private BaseWidget couponSection;
    private BaseWidget gameModeSection;
    /**
     * Package-private and null when ads were off at the last rebuild; the purchase callback checks
     * for null before using it.
     */
    SwitchRow adsRow;
    private SwitchRow notificationsRow;
    /**
     * Mirrors the rows in the container so they can be removed on rebuild and sized in layout.
     */
    private Array<Row> rows;

    @Override
    protected void setup() {
        super.setup();

        // The rows array must exist before setupRows, which iterates it to remove old rows.
        rows = new Array<>();
        container = new Table();
        addActor(container);
        container.defaults().expand();
        setupRows();

        contactButton = new AnimatedTextButton(L.loc("dialog.settings.contact"), "red");
        addActor(contactButton);

        fanpageButton = new AnimatedTextButton("Fanpage", "blue");
        addActor(fanpageButton);


        contactButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                AppUtils.writeEmail("support@mail.example", AppUtils.getDefaultEmailSubject(), "Please write in English.");
            }
        });

        fanpageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.net.openURI(SocialManager.getFacebookFanpageLink());
            }
        });

        // Created after the buttons, so these info actors sit above them in child order; layout
        // moves the contact button back to the front.
        setupInfo();
    }

    /**
     * Can run many times: old rows are removed and the lists cleared first, so each call replaces
     * the rows rather than adding a second set.
     */
    final void setupRows() {
        for (Row row : rows) {
            row.remove();
        }
        container.clearChildren();
        rows.clear();

        // The switch is set from the audio manager's current state after the row is built, so the
        // dialog reflects settings changed elsewhere.
        addRow(new SwitchRow("sound-icon", "dialog.settings.sound", b -> AudioManager.getInstance().setSoundOn(b)))
                .getSwitchButton().setOn(AudioManager.getInstance().isSoundOn(), false);

        addRow(new SwitchRow("music-icon", "dialog.settings.music", b -> AudioManager.getInstance().setMusicOn(b)))
                .getSwitchButton().setOn(AudioManager.getInstance().isMusicOn(), false);

        notificationsRow = addRow(new SwitchRow("notification-icon", "dialog.settings.notifications", PushNotifications::setNotificationsOn));
        notificationsRow.getSwitchButton().setOn(PushNotifications.areNotificationsOn(), false);

        addRow(new LanguageRow());

        facebookRow = addRow(new FacebookRow());
        facebookRow.update();

        // The row exists only while ads are on; once the purchase succeeds and ads are off, the
        // rebuild in the callback leaves it out.
        if (AdManager.getInstance().areAdsOn()) {
            // The switch callback does nothing; the click listener below starts the purchase
            // instead, while the row's own tap handling flips the switch on screen.
            adsRow = addRow(new SwitchRow("ads-icon", "dialog.settings.advertisements", it -> {}));
            adsRow.getSwitchButton().setOn(true, false);
            adsRow.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    startLoading();
                    // When the purchase flow finishes, the switch is resynced to the real ad
                    // state, loading ends, and setupRows drops the ads row if ads are now off.
                    ShopManager.getInstance().purchaseProduct(ShopProduct.NoAds, () -> {
                        if (adsRow != null)
                            adsRow.getSwitchButton().setOn(AdManager.getInstance().areAdsOn());
                        endLoading();
                        setupRows();
                    });
                }
            });
        }

        addRow(new ArrowRow("privacy-icon", "dialog.pause.privacy_settings", () -> PrivacyManager.getInstance().showPrivacySettingsDialog(true)));
    }

    private void setupInfo() {
        // No text is set here; onLanguageChanged fills it, and willShow calls that before the
        // dialog appears.
        redeemCoupon = new Label(Align.left, "popup-dark");
        // On iOS the coupon label is never added, but the tappable coupon area below is still
        // added.
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            addActor(redeemCoupon);
        }
        // An area with no drawing of its own, placed over the coupon label in layout so the whole
        // region can be tapped.
        couponSection = new BaseWidget();
        addActor(couponSection);
        couponSection.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                startLoading();
                CouponManager.getInstance().redeemCoupon(() -> {
                    endLoading();
                });
            }
        });

        gameMode = new Label(Align.center, "popup-dark");
        addActor(gameMode);

        // Touch area centred on the game mode label but larger (0.45 by 0.07 against 0.4 by
        // 0.015), so the small label is easier to hit.
        gameModeSection = new BaseWidget();
        addActor(gameModeSection);
        gameModeSection.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Nothing changes until the player confirms; choosing no passes null, so only the
                // dialog closes.
                AlertDialog.show("Change game mode?", "Are you sure? You will lose all your progress!", L.locU("dialog.yes"), () -> {
                    GameMode gameMode = Settings.getInstance().getGameMode();
                    // Flips between the two modes: CrossWord becomes Board, and any other value
                    // becomes CrossWord.
                    Settings.getInstance().setGameMode(gameMode == GameMode.CrossWord ? GameMode.Board : GameMode.CrossWord);
                    updateGameModeLabel();
                    // Reloads the game screen's current level so it is rebuilt in the new mode.
                    ScreenManager.getInstance().getScreen(GameScreen.class).loadCurrentLevel();
                }, L.locU("dialog.no"), null);
            }
        });

        playerName = new Label(Align.right, "popup-dark");
        addActor(playerName);

        playerId = new Label(Align.right, "popup-dark");
        addActor(playerId);
    }

    /**
     * Generic so the caller gets the concrete row type back and can chain getSwitchButton or keep
     * a typed field.
     */
    private <T extends Row> T addRow(T row) {
        rows.add(row);
        container.add(row);
        container.row();
        return row;
    }

    @Override
    public void layout() {
        super.layout();

        container.setSizeX(0.90f, 0.67f);
        container.setPositionX(0.5f, 0.6f, Align.center);

        // One extra share is left over, so the rows do not fill the whole container: with the ads
        // row there are 7 rows and each gets 1/8 = 0.125; without it, 6 rows get 1/7 each.
        float rowHeight = 1f / (rows.size + 1);

        for (Row row : rows) {
            row.setSizeX(1, rowHeight);
        }

        contactButton.setSizeX(0.4f, -1);
        contactButton.setPositionX(0.48f, 0.11f, Align.bottomRight);

        fanpageButton.setSizeX(0.4f, -1);
        fanpageButton.setPositionX(0.52f, 0.11f, Align.bottomLeft);

        redeemCoupon.setSizeX(0.42f, 0.015f);
        redeemCoupon.setPositionX(0.06f, 0.02f, Align.bottomLeft);

        couponSection.setSizeX(0.5f, 0.07f);
        couponSection.setPositionX(0.01f, 0.015f, Align.bottomLeft);

        gameMode.setSizeX(0.4f, 0.015f);
        gameMode.setPositionX(0.5f, 0.08f, Align.center);

        gameModeSection.setSizeX(0.45f, 0.07f);
        gameModeSection.setPositionX(0.5f, 0.08f, Align.center);

        playerName.setSizeX(0.42f, 0.015f);
        playerName.setPositionX(0.95f, 0.035f, Align.bottomRight);

        playerId.setSizeX(0.55f, 0.015f);
        playerId.setPositionX(0.95f, 0.015f, Align.bottomRight);

        // The contact button was added before the info actors, which would otherwise draw above it
        // and take its touches where they overlap.
        contactButton.toFront();
    }

    @Override
    public String getTitle() {
        return L.loc("dialog.settings.title");
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        contactButton.setText(L.loc("dialog.settings.contact"));
        // The coupon label gets its only text here, so skipping this call would leave it blank.
        redeemCoupon.setText(L.loc("dialog.settings.coupon"));
        // The Facebook button text has its own login or logout key that the base row refresh does
        // not cover.
        facebookRow.update();
    }

    final void updateGameModeLabel() {
        GameMode gameMode = Settings.getInstance().getGameMode();
        this.gameMode.setText("Game Mode: " + (gameMode == GameMode.CrossWord ? "Cross Word" : "Board"));
    }

    @Override
    protected void willShow() {
        super.willShow();
        // Rebuilding the rows on every show makes the switches and the ads row match the current
        // audio, notification and ad state.
        setupRows();
        // Called by hand with the current language so every label, including ones created without
        // text, is filled before display.
        onLanguageChanged(Localization.getInstance().getLanguage());

        String userId = AuthenticationData.getInstance().getUserId();
        FacebookUserProfile userProfile = FacebookSettings.getInstance().getUserProfile();
        String name = userProfile.getName();
        // A missing name, or a name equal to the user id, shows as Guest. A longer name is cut to
        // 25 characters plus an ellipsis, so a 30-character name shows as 28 characters.
        if (name == null || name.equals(userId)) {
            name = "Guest";
        } else if (name.length() > 25) {
            name = name.substring(0, 25) + "...";
        }

        playerName.setText(name);
        playerId.setText(userId);

        facebookRow.update();

        updateGameModeLabel();

        // Resyncs the notification switch after the rebuild, taking the current value from
        // PushNotifications.
        notificationsRow.getSwitchButton().setOn(PushNotifications.areNotificationsOn(), false);
    }

    /**
     * A row with a background, an icon and a wrapping description looked up by key. Subclasses add
     * controls, decide tap behaviour through onTap and can switch off body taps with isTappable.
     */
    private static abstract class Row extends BaseWidgetGroup {

        String descriptionKey;
        Image background;
        Image icon;
        Label description;

        public Row(String iconName, String descriptionKey) {
            this.descriptionKey = descriptionKey;
            background = new Image("dialog-subrow");
            background.setAlpha(0.6f);
            icon = new Image(iconName);
            description = new Label(L.loc(descriptionKey), "popup");
            description.setWrap(true);
            addActors(background, icon, description);

            setTouchable(Touchable.enabled);
            addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning true claims the touch so this listener also gets the matching
                    // touchUp.
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Only count the tap when the touch is released inside the row
                    if (isTappable() && x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
                        onTap();
                        AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
                    }
                }
            });
        }

        @Override
        public void layout() {
            super.layout();
            background.setSizeX(1, 1);

            // The icon is first sized by width; if that makes it taller than 70% of the row, it is
            // sized by height instead.
            icon.setSizeX(0.13f, -1);
            if (icon.getHeight() > getHeight() * 0.7f) {
                icon.setSizeX(-1, 0.7f);
            }
            icon.setPositionX(0.1f, 0.48f, Align.center);

            description.setSizeX(0.50f, 0.3f);
            description.setPositionX(0.19f, 0.5f, Align.left);
        }

        @Override
        public float getAutoWidth(float height) {
            return background.getAutoWidth(height);
        }

        @Override
        public float getAutoHeight(float width) {
            return background.getAutoHeight(width);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            // The description key is kept so the text can be looked up again when the language
            // changes.
            description.setText(L.loc(descriptionKey));
        }

        protected void onTap() {
        }

        protected boolean isTappable() {
            return true;
        }
    }

    /**
     * Shows the current language's flag and name; tapping opens the language picker, and the new
     * language comes back through onLanguageChanged.
     */
    private static class LanguageRow extends Row {

        private Image flag;
        private Image arrow;

        public LanguageRow() {
            super("language-icon", "dialog.settings.language");
            flag = new Image();
            arrow = new Image("arrow-right");
            addActors(flag, arrow);
            update(Localization.getInstance().getLanguage());
        }

        @Override
        public void layout() {
            super.layout();
            flag.setSizeX(-1, 0.7f);
            flag.setPositionX(0.8f, 0.5f, Align.center);

            arrow.setSizeX(-1, 0.4f);
            arrow.setPositionX(0.97f, 0.48f, Align.right);
        }

        @Override
        protected void onTap() {
            DialogManager.getInstance().showDialog(LanguageSelectDialog.class);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            update(language);
        }

        private void update(Language language) {
            // The flag image name uses only the first of the language's country codes.
            flag.setDrawable(String.format("flag-%s", language.getCountryCodes()[0]));
            // The description key takes the language's localized name as an argument, so it
            // replaces the plain text the base Row sets.
            description.setText(L.loc(descriptionKey, language.getLocalizedName()));
        }
    }

    /**
     * Not static because login and logout must show and hide the dialog's loading state through
     * SettingsDialog.this.
     */
    private class FacebookRow extends Row {

        private AnimatedTextButton button;
        private Image synchronize;

        public FacebookRow() {
            super("facebook-icon", "dialog.settings.facebook");
            button = new AnimatedTextButton(null, "blue");
            addActor(button);
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    // The button is the only way in: isTappable returns false, so taps on the row
                    // body do nothing.
                    onTap();
                }
            });
            synchronize = new Image("refresh-icon");
            addActor(synchronize);
            synchronize.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Sync works only while logged in; otherwise the icon ignores taps, and update
                    // hides it anyway.
                    if (FacebookManager.getInstance().isLoggedIn()) {
                        AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
                        AccountManager.getInstance().registerWithFacebook();
                        // -360 times 5 is -1800 degrees, five full turns over a duration of 3, as
                        // feedback while the account registers with Facebook.
                        synchronize.addAction(Actions.rotateBy(-360 * 5, 3));
                    }
                }
            });
        }

        @Override
        public void layout() {
            super.layout();

            button.setSizeX(-1, 0.75f);
            button.setPositionX(0.97f, 0.5f, Align.right);

            // Narrower than the base width of 0.5 to leave room for the button and sync icon on
            // the right.
            description.setSizeX(0.3f, 0.3f);
            description.setPositionX(0.19f, 0.5f, Align.left);

            synchronize.setSizeX(-1, 0.5f);
            // The button must be laid out first, because the icon's right edge is placed from the
            // button's x, minus a gap of 20% of the icon's width.
            synchronize.setPositionX(button.getX() - synchronize.getWidth() * 0.2f, 0.5f, Align.right);
            // A centred origin makes the spin action turn the icon in place.
            synchronize.setOrigin(Align.center);
        }

        @Override
        protected void onTap() {
            AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
            // Logging out updates at once; logging in shows loading until one of the three
            // listener outcomes ends it.
            if (FacebookManager.getInstance().isLoggedIn()) {
                FacebookManager.getInstance().logout();
                update();
            } else {
                SettingsDialog.this.startLoading();
                FacebookManager.getInstance().login(new FacebookLoginListener() {
                    @Override
                    public void onSuccess(FacebookUserProfile userProfile, Set<String> permissions) {
                        SettingsDialog.this.endLoading();
                        update();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login does not change the login state, so only the loading
                        // indicator is cleared.
                        SettingsDialog.this.endLoading();
                    }

                    @Override
                    public void onError() {
                        SettingsDialog.this.endLoading();
                        update();
                    }
                });
            }
        }

        @Override
        protected boolean isTappable() {
            return false;
        }

        /**
         * Sets the button label from the current login state and shows the sync icon only while
         * logged in.
         */
        public void update() {
            boolean loggedIn = FacebookManager.getInstance().isLoggedIn();
            button.setText(L.loc(loggedIn ? "dialog.settings.facebook.logout" : "dialog.settings.facebook.login"));
            synchronize.setVisible(loggedIn);
        }
    }

    /**
     * A row that runs the given callback when tapped, with an arrow drawn at its right edge.
     */
    private static class ArrowRow extends Row {

        private Runnable callback;
        private Image arrow;

        public ArrowRow(String iconName, String descriptionKey, Runnable callback) {
            super(iconName, descriptionKey);
            this.callback = callback;
            arrow = new Image("arrow-right");
            addActor(arrow);
        }

        @Override
        public void layout() {
            super.layout();

            // Wider than the base width of 0.5, since only the small arrow shares the row.
            description.setSizeX(0.70f, 0.3f);
            description.setPositionX(0.19f, 0.5f, Align.left);

            arrow.setSizeX(-1, 0.4f);
            arrow.setPositionX(0.97f, 0.48f, Align.right);
        }

        @Override
        protected void onTap() {
            callback.run();
        }
    }

    /**
     * A row whose tap toggles a switch; the switch's change listener passes the new state to the
     * given callback.
     */
    static class SwitchRow extends Row {

        private Switch switchButton;

        public SwitchRow(String iconName, String descriptionKey, Callback1<Boolean> callback) {
            super(iconName, descriptionKey);
            switchButton = new Switch();
            switchButton.addChangeListener(callback);
            // The switch itself cannot be touched, so a tap on it reaches the row instead, and
            // each tap toggles it once.
            switchButton.setTouchable(Touchable.disabled);
            addActor(switchButton);
        }

        @Override
        protected void onTap() {
            switchButton.toggle();
        }

        @Override
        public void layout() {
            super.layout();
            switchButton.setSizeX(0.24f, -1);
            switchButton.setPositionX(0.97f, 0.49f, Align.right);
        }

        /**
         * Lets the dialog set the switch from stored state after the row is built.
         */
        public Switch getSwitchButton() {
            return switchButton;
        }
    }
}
