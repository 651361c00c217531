/*
 * Shows a dialog of four ways to earn free coins: rewarded video, Facebook share, friend invite
 * and offerwall. Each is a tappable row with an icon, a localized description and a reward badge.
 * The rows are rebuilt every time the dialog is about to show and are sized as fractions of the
 * dialog in layout. A tap starts the matching flow through SocialManager or AdManager, wrapping
 * the asynchronous work in the dialog's startLoading/endLoading. The row's incentivizing flag
 * ignores repeat taps while a share or ad is running. isMaxInviteMode is checked again on each tap
 * and each layout, and it decides both the invite action and its reward text.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.facebook.FacebookSettings;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Button;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.scene.TextButton;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.AppConfig;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.billing.Earnable;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedImageButton;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.social.FacebookInviteHandler;
import com.belnotix.wordgame.social.SocialManager;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;

import org.robovm.pods.Callback1;
import org.robovm.pods.ads.AdNetwork;
import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public class FreeCoinsDialog extends DefaultDialog {

    /**
     * Both colours are packed RGBA8888 ints; TEXT_COLOR is used for each row's description and
     * SHADOW_COLOR for its drop shadow.
     */
    private static final Color TEXT_COLOR = new Color(0xFFFAD9FF);
    private static final Color SHADOW_COLOR = new Color(0x782808FF);

    /**
     * Holds the same Row instances as container, so layout can resize each row without walking the
     * table's children.
     */
    private Array<Row> rows;
    private Table container;

    /**
     * Creates the empty container only once; its rows are added later by fillContents, which runs
     * on every willShow.
     */
    @Override
    protected void setup() {
        super.setup();

        rows = new Array<>();
        container = new Table();
        addActor(container);
        // expand() on the defaults makes every cell added later share the container's spare space
        // evenly.
        container.defaults().expand();
    }

    /**
     * Discards and recreates all rows, so reward labels and invite mode reflect the current state
     * each time the dialog opens.
     */
    private void fillContents()  {
        // Clearing both lists keeps rows and container in step, so layout never sizes rows that
        // are no longer shown.
        rows.clear();

        container.clearChildren();
        // The order of these calls sets the top-to-bottom order of the rows; each Row constructor
        // accepts only these four earnables and throws for any other.
        addRow(new Row(Earnable.Video));
        addRow(new Row(Earnable.Share));
        addRow(new Row(Earnable.Invite));
        addRow(new Row(Earnable.OfferWall));

        // Called explicitly because the new rows need their sizes right away, before the next
        // layout pass.
        layout();
    }

    private void addRow(Row row) {
        rows.add(row);
        container.add(row);
        container.row();
    }

    @Override
    public void layout() {
        super.layout();
        // With four rows at 0.22 each, the rows take 0.88 of whatever height setSizeX measures
        // against.
        container.setSizeX(0.9f, 0.82f);
        container.setPositionX(0.5f, 0.48f, Align.center);
        for (Row r : rows) {
            r.setSizeX(1, 0.22f);
        }
    }

    @Override
    protected void willShow() {
        super.willShow();
        // Runs after super.willShow, so the rows are built once the base dialog has done its own
        // preparation.
        fillContents();
    }

    @Override
    public String getTitle() {
        return L.loc("dialog.shop.switch.free");
    }

    /**
     * Returns AppConfig's max invite flag only when the player has invited at most 10 friends and
     * at least one of these holds: level below 250, at least one invited friend, or no invite asks
     * left. For example, 0 friends at level 300 with 2 invite asks left gives false; 5 friends at
     * any level returns the config flag; 11 friends always gives false.
     */
    private static boolean isMaxInviteMode() {
        int invitedFriendCount = FacebookSettings.getInstance().getInvitedFriends().size();
        return invitedFriendCount <= 10 && (PlayerStatus.getInstance().getLevelProgress().level() < 250 || invitedFriendCount != 0 || Settings.getInstance().getInviteAsks() <= 0) ? AppConfig.getInstance().isMaxInviteMode() : false;
    }

    /**
     * A green button that shows the reward text with a coin icon placed to the right of the text
     * when there is room for it.
     */
    private static class RewardButton extends AnimatedTextButton {

        private Image icon;

        public RewardButton() {
            super(null, "small-green");
            // Copies the shared style before changing font size and right padding, so other
            // buttons that use "small-green" are not affected.
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle((TextButton.TextButtonStyle) getStyle());
            style.fontHeight = 0.24f;
            style.fontWidth = 0.6f;
            style.right = 0.17f;
            setStyle(style);

            icon = new Image("free-coins-icon");
            addActor(icon);
        }

        /**
         * Formats a number as "+N", so 25 becomes "+25".
         */
        public void setReward(int reward) {
            setReward("+" + reward);
        }

        public void setReward(String reward) {
            setText(reward);
            // Lays out again at once so the icon's visibility and position match the new text
            // width.
            layout();
        }

        @Override
        public void layout() {
            super.layout();

            // The icon is shown only when the text takes less than 68% of the button width. For
            // example, at width 100 a text 40 wide passes, and the icon's x argument is (40 + 100)
            // * 0.47 = 65.8. A text 70 wide hides the icon.
            float textWidth = getLabel().getTextBounds().x;
            if (textWidth < getWidth() * 0.68f) {
                icon.setVisible(true);
                icon.setSizeX(0.24f, -1);
                icon.setPositionX((textWidth + getWidth()) * 0.47f, 0.6f, Align.left);
            }
            else {
                icon.setVisible(false);
            }
        }

    }

    /**
     * One selectable row for a single earnable. It is an inner class so its tap handlers can drive
     * the enclosing dialog's loading state and hide it.
     */
    class Row extends BaseWidgetGroup {

        Image background;
        Button button;
        Image facebookIcon;
        Label description;
        RewardButton rewardButton;
        private Earnable earnable;
        private String descriptionKey;
        /**
         * True while a share or an incentive ad started from this row is in progress; new Share,
         * OfferWall and Video taps on this row are ignored until a callback clears it.
         */
        private boolean incentivizing;

        public Row(final Earnable earnable) {
            this.earnable = earnable;

            String iconName;
            String buttonStyle;
            // Picks the icon, the button colour and the description key; the key is kept so
            // onLanguageChanged can localize it again.
            switch (earnable) {
                case Share:
                    iconName = "share-icon";
                    buttonStyle = "popup-blue";
                    descriptionKey = "dialog.shop.earn.share";
                    break;
                case Video:
                    iconName = "video-icon";
                    buttonStyle = "popup-pink";
                    descriptionKey = "dialog.shop.earn.video";
                    break;
                case OfferWall:
                    iconName = "offer-icon";
                    buttonStyle = "popup-red";
                    descriptionKey = "dialog.shop.earn.offerwall";
                    break;
                case Invite:
                    iconName = "invite-icon";
                    buttonStyle = "popup-blue";
                    descriptionKey = "dialog.shop.earn.invite_friends";
                    break;
                default:
                    throw new IllegalArgumentException("We do not support this earnable in free coins dialog: " + earnable);
            }

            background = new Image("dialog-subrow");
            background.setAlpha(0.6f);

            button = new AnimatedImageButton(iconName, buttonStyle);

            // Only Share and Invite rows get the Facebook badge, and layout places it only when it
            // exists.
            if (earnable == Earnable.Share || earnable == Earnable.Invite) {
                facebookIcon = new Image("small-facebook-icon");
                button.addActor(facebookIcon);
            }

            description = new Label(L.loc(descriptionKey), TEXT_COLOR);
            description.setShadowStyle(new Label.ShadowStyle(SHADOW_COLOR, 0, -0.09f));
            description.setWrap(true);

            rewardButton = new RewardButton();

            addActors(background, button, description, rewardButton);

            // The whole row is the hit area, not just its button.
            setTouchable(Touchable.enabled);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning true claims the touch, which is needed for this listener to
                    // receive touchUp.
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Fires only if the finger is lifted inside the row, so dragging off the row
                    // cancels the tap.
                    if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
                        onTap();
                        AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
                    }
                }
            });
        }

        private void onTap() {
            final AdManager adManager = AdManager.getInstance();

            switch (earnable) {
                case Share:
                    // The flag is set before the share call and cleared in its callback whatever
                    // the result, so a second tap cannot open a second share.
                    if (!incentivizing) {
                        incentivizing = true;
                        FreeCoinsDialog.this.startLoading();
                        String shareMessage = L.loc("share.message");
                        SocialManager.getInstance().share(SocialNetwork.Facebook, shareMessage, true, new Callback1<ShareResult>() {
                            @Override
                            public void invoke(ShareResult result) {
                                incentivizing = false;
                                FreeCoinsDialog.this.endLoading();
                            }
                        });
                    }
                    break;
                case Invite:
                    // In max invite mode the invite starts directly and the dialog closes when it
                    // finishes; otherwise the separate InviteDialog takes over. This branch does
                    // not check incentivizing.
                    if (isMaxInviteMode()) {
                        FreeCoinsDialog.this.startLoading();
                        SocialManager.getInstance().invite(true, new Runnable() {
                            @Override
                            public void run() {
                                FreeCoinsDialog.this.endLoading();
                                DialogManager.getInstance().hideDialog(FreeCoinsDialog.this);
                            }
                        });
                    }
                    else {
                        DialogManager.getInstance().showDialog(InviteDialog.class);
                    }

                    break;
                case OfferWall:
                    if (!incentivizing) {
                        // Copies the configured order into a new Array, so the removals in
                        // checkIncentivizedNetwork change only this copy.
                        Array<AdNetwork> incentivizedNetworks = new Array<AdNetwork>();
                        incentivizedNetworks.addAll(AppConfig.getInstance().getOfferwallPriority());
                        // The list holds the configured offerwall priority order and checking
                        // starts from the entry first() returns. An empty priority list is not guarded
                        // here.
                        checkIncentivizedNetwork(incentivizedNetworks.first(), incentivizedNetworks);
                    }
                    break;
                case Video:
                    // The video row does nothing unless the AdMob network has been set up.
                    if (!incentivizing && adManager.isNetworkSetup(AdNetwork.AdMob)) {
                        // When the waiting period is not over, the player gets an info notice with
                        // the daily maximum number of video watches.
                        if (adManager.isVideoWaitingOver()) {
                            FreeCoinsDialog.this.startLoading();
                            adManager.isRewardedVideoAvailable(new Callback1<Boolean>() {
                                @Override
                                public void invoke(Boolean available) {
                                    // incentivizing is set only once a video is known to be
                                    // available, and it is cleared in the show callback whether or
                                    // not the player was rewarded.
                                    if (available) {
                                        incentivizing = true;
                                        adManager.showRewardedVideo(new Callback1<Boolean>() {
                                            @Override
                                            public void invoke(Boolean rewarded) {
                                                incentivizing = false;
                                                FreeCoinsDialog.this.endLoading();
                                            }
                                        });
                                    } else {
                                        // Retry once after a short delay before giving up
                                        addAction(Actions.delay(4, Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                adManager.isRewardedVideoAvailable(new Callback1<Boolean>() {
                                                    @Override
                                                    public void invoke(Boolean available) {
                                                        if (available) {
                                                            incentivizing = true;
                                                            adManager.showRewardedVideo(new Callback1<Boolean>() {
                                                                @Override
                                                                public void invoke(Boolean rewarded) {
                                                                    incentivizing = false;
                                                                    FreeCoinsDialog.this.endLoading();
                                                                }
                                                            });
                                                        } else {
                                                            // The loading state started before the first check
                                                            // ends here when the retry also finds no video.
                                                            FreeCoinsDialog.this.endLoading();
                                                            NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error"));
                                                        }
                                                    }
                                                });
                                            }
                                        })));
                                    }
                                }
                            });
                        }
                        else {
                            NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.shop.incentive.video.max", AppConfig.getInstance().getMaxVideoWatchesPerDay()));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Tries one offerwall network for an incentive ad. The network is removed from toCheck
         * first. When it is unavailable the next entry in toCheck is tried, and when none is
         * left the player is told.
         */
        private void checkIncentivizedNetwork(final AdNetwork network, final Array<AdNetwork> toCheck) {
            // Removes the entry by identity. For example, with [A, B]: checking A leaves [B]; if A
            // is unavailable, B is checked and the list is empty; if B also fails, the warning is
            // shown.
            toCheck.removeValue(network, true);

            final AdManager adManager = AdManager.getInstance();
            adManager.isIncentiveAdAvailable(network, new Callback1<Boolean>() {
                @Override
                public void invoke(Boolean available) {
                    if (available) {
                        incentivizing = true;
                        // Loading starts only once an ad is confirmed, so no loading indicator
                        // shows while networks are being checked.
                        FreeCoinsDialog.this.startLoading();

                        adManager.showIncentiveAd(network, new Callback1<Boolean>() {
                            @Override
                            public void invoke(Boolean completed) {
                                incentivizing = false;
                                FreeCoinsDialog.this.endLoading();
                            }
                        });
                    } else if (toCheck.size > 0) {
                        checkIncentivizedNetwork(toCheck.first(), toCheck);
                    } else {
                        NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error"));
                    }
                }
            });
        }

        @Override
        public void layout() {
            super.layout();

            // Sizes are fractions of the row. The reward text is set again on every layout pass,
            // so it follows changes in invite mode and reward values.
            background.setSizeX(1, 1);

            button.setSizeX(-1, 1.1f);
            button.setPositionX(0.1f, 0.48f, Align.center);

            if (facebookIcon != null) {
                facebookIcon.setSizeX(0.42f, -1);
                facebookIcon.setPositionX(0.15f, 0.82f, Align.center);
            }

            description.setSizeX(0.4f, 0.65f);
            description.setLineHeight(0.5f);
            description.setPositionX(0.25f, 0.52f, Align.left);

            switch (earnable) {
                case Invite:
                    if (isMaxInviteMode()) {
                        // In max invite mode the reward is a localized string built from the
                        // configured invite reward; otherwise it is FacebookInviteHandler's
                        // current reward number.
                        int coins = AppConfig.getInstance().getReward(Earnable.Invite);
                        rewardButton.setReward(L.loc("dialog.shop.earn.invite_friends.reward", coins));
                    }
                    else {
                        rewardButton.setReward(FacebookInviteHandler.getCurrentInviteReward());
                    }

                    break;
                case OfferWall:
                    // The offerwall row always shows a fixed +100.
                    rewardButton.setReward(100);
                    break;
                default:
                    // Video and Share show the reward value that their Earnable supplies.
                    rewardButton.setReward(earnable.getReward());
            }

            rewardButton.setSizeX(0.23f, 0.8f);
            rewardButton.setPositionX(0.98f, 0.48f, Align.right);
        }

        @Override
        public void onLanguageChanged(Language newLanguage) {
            super.onLanguageChanged(newLanguage);
            // Only the description is localized again here; the reward text is updated on the next
            // layout pass.
            description.setText(L.loc(descriptionKey));
        }

    }

}
