/*
 * Shows a dialog that offers a credit reward for sharing a message to Facebook. setup builds a
 * reward panel and a share button, and layout places them by fractions of the dialog. willShow
 * refreshes the reward amount from Earnable.Share each time the dialog opens. onLanguageChanged
 * supplies the button text, which is created empty. Pressing the button shows the loading state
 * until SocialManager reports back, and only a Done result closes the dialog.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.billing.Earnable;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.social.SocialManager;

import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public class ShareDialog extends DefaultDialog {

    private RewardSection rewardSection;
    private AnimatedTextButton shareButton;

    @Override
    protected void setup() {
        super.setup();

        // Reward section
        rewardSection = new RewardSection();

        // Share button
        shareButton = new AnimatedTextButton(null, "facebook");
        shareButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Loading starts before the share request and ends in its callback for every
                // result; any result other than Done leaves the dialog open so the user can try
                // again.
                startLoading();

                String message = L.loc("share.message");
                SocialManager.getInstance().share(SocialNetwork.Facebook, message, true, (ShareResult result) -> {
                    endLoading();
                    if (result == ShareResult.Done) {
                        DialogManager.getInstance().hideDialog(ShareDialog.this);
                    }
                });
            }
        });

        // Wrapping lets a long localized title break onto several lines within the 80% width set
        // in layout.
        title.getLabel().setWrap(true);
        addActors(rewardSection, shareButton);
    }

    @Override
    public void layout() {
        super.layout();

        title.getLabel().setLineHeight(0.4f);
        title.setSizeX(0.80f, -1);
        title.setPositionX(0.5f, 0.90f, Align.center);

        rewardSection.setSizeX(0.85f, -1);
        rewardSection.setPositionX(0.5f, 0.78f, Align.top);

        shareButton.setSizeX(0.60f, -1);
        shareButton.setPositionX(0.5f, 0.17f, Align.center);
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        shareButton.setText(L.loc("dialog.shop.earn.share"));
    }

    @Override
    protected void willShow() {
        super.willShow();
        // The reward is read on every show rather than once in setup, so the panel always shows
        // the current value.
        rewardSection.setReward(Earnable.Share.getReward());
    }

    @Override
    public String getTitle() {
        return L.loc("dialog.earn.login.title");
    }

    /**
     * Panel on the dialog-content background that shows the reward as a label placed just left of
     * a coin icon.
     */
    private static class RewardSection extends BaseWidgetGroup {

        private Image creditsIcon;
        private Label credits;

        public RewardSection() {
            setBackground("dialog-content");

            // Credits icon
            creditsIcon = new Image("free-coins-icon");

            // Credits
            credits = new Label(null, Align.right, "popup-content-letter");

            addActors(creditsIcon, credits);
        }

        public void setReward(int reward) {
            credits.setText('+', reward);
        }

        @Override
        public void layout() {
            super.layout();

            // Credits icon
            creditsIcon.setSizeX(-1, 0.42f);
            creditsIcon.setPositionX(0.70f, 0.46f, Align.right);

            // Credits
            credits.setSizeX(getWidth() - creditsIcon.getWidth(), 0.24f);
            credits.setPositionX(creditsIcon.getX() * 0.95f, 0.46f, Align.right);
        }
    }
}
