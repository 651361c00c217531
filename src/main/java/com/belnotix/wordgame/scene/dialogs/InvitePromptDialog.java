/*
 * Asks the player to invite friends and shows the credit reward for doing so. On each show,
 * willShow fills the reward row from Earnable.Invite and tells Settings that the prompt was shown.
 * Tapping the button starts the loading state and calls SocialManager.invite with true. Its
 * callback ends the loading and hides this dialog.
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
import com.belnotix.wordgame.status.Settings;

public class InvitePromptDialog extends DefaultDialog {

    private BaseWidgetGroup content;
    private Label message;

    private RewardSection rewardSection;

    private AnimatedTextButton inviteButton;

    @Override
    protected void setup() {
        super.setup();

        content = new BaseWidgetGroup();
        content.setBackground("dialog-content");

        message = new Label(null, Align.center, "popup-content-letter");
        message.setWrap(true);
        content.addActor(message);

        rewardSection = new RewardSection();

        inviteButton = new AnimatedTextButton(null, "facebook");
        inviteButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                startLoading();
                // The loading state started above is ended only in this callback, so the dialog
                // stays in loading until invite runs it.
                SocialManager.getInstance().invite(true, () -> {
                    endLoading();
                    DialogManager.getInstance().hideDialog(InvitePromptDialog.this);
                });
            }
        });

        // Wrapping lets long localized titles break onto more lines; layout then sets their line
        // height.
        title.getLabel().setWrap(true);

        addActors(content, rewardSection, inviteButton);
    }

    @Override
    public void layout() {
        super.layout();

        title.getLabel().setLineHeight(0.4f);
        title.setSizeX(0.8f, -1);
        title.setPositionX(0.5f, 0.9f, Align.center);

        content.setSizeX(0.99f, -1);
        content.setPositionX(0.5f, 0.84f, Align.top);

        message.setSizeX(0.8f, 0.65f);
        message.setLineHeight(0.25f);
        message.setPositionX(0.5f, 0.48f, Align.center);

        rewardSection.setSizeX(0.7f, -1);
        rewardSection.setPositionX(0.5f, 0.29f, Align.center);

        inviteButton.setSizeX(0.45f, -1);
        inviteButton.setPositionX(0.5f, 0.1f, Align.center);
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);

        message.setText(L.loc("dialog.earn.invite.message", Earnable.Invite.getReward()));
        inviteButton.setText(L.loc("dialog.shop.earn.invite_friends"));
    }

    @Override
    protected void willShow() {
        super.willShow();

        rewardSection.setReward(Earnable.Invite.getReward());

        // Called on every show, not only when the player accepts.
        Settings.getInstance().askedForInvite();
    }

    @Override
    public String getTitle() {
        return L.loc("dialog.earn.invite.title");
    }

    private static class RewardSection extends BaseWidgetGroup {

        private Image creditsIcon;
        private Label credits;

        public RewardSection() {
            setBackground("dialog-subrow");

            creditsIcon = new Image("free-coins-icon");

            credits = new Label(null, Align.right, "popup-letter");

            addActors(creditsIcon, credits);
        }

        public void setReward(int reward) {
            // The '+' goes before the localized reward text.
            credits.setText('+', L.loc("dialog.shop.earn.invite_friends.reward", reward));
        }

        @Override
        public void layout() {
            super.layout();

            // The icon is laid out first because the credits label's width and position depend on
            // the icon's width and x.
            creditsIcon.setSizeX(-1, 0.8f);
            creditsIcon.setPositionX(0.85f, 0.5f, Align.right);

            // The label gets the width left beside the icon and is right-aligned at 95% of the
            // icon's x. For an icon at x = 200, the text ends at 190, leaving a small gap.
            credits.setSizeX(getWidth() - creditsIcon.getWidth(), 0.35f);
            credits.setPositionX(creditsIcon.getX() * 0.95f, 0.5f, Align.right);
        }
    }
}
