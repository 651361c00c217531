/*
 * Shows the rewarded-invites progress as a thermometer, with a message above it and an invite
 * button below it. Each time the dialog is about to show, willShow reads the rewarded Facebook
 * invite count from PlayerStatus and passes it to ContentSection. ContentSection turns the count
 * into a fill fraction out of 30, restyles its four milestone indicators at 5, 10, 20 and 30, and
 * lays itself out again. The thermometer fill and the count bubble share one height, so they stay
 * level. Texts stay empty until onLanguageChanged supplies them.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.Table;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.social.FacebookInviteHandler;
import com.belnotix.wordgame.social.SocialManager;
import com.belnotix.wordgame.status.PlayerStatus;

import java.util.ArrayList;
import java.util.List;

public class InviteDialog extends LargeDialog {

    private BaseWidgetGroup messageBackground;
    private Label message;

    private ContentSection contentSection;

    private AnimatedTextButton inviteButton;

    @Override
    protected void setup() {
        super.setup();

        messageBackground = new BaseWidgetGroup();
        messageBackground.setBackground("dialog-subrow");

        // Created without text; onLanguageChanged sets the wording, so the label reflects the
        // current language.
        message = new Label(null, Align.center, "popup-yellow");
        message.setWrap(true);
        messageBackground.addActor(message);

        contentSection = new ContentSection();

        inviteButton = new AnimatedTextButton(null, "green");
        inviteButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // The completion callback does nothing. Unlike InvitePromptDialog, no loading
                // state is shown and the dialog stays open after the call.
                SocialManager.getInstance().invite(false, () -> {});
            }
        });

        addActors(messageBackground, contentSection, inviteButton);
    }

    @Override
    public void layout() {
        super.layout();

        messageBackground.setSizeX(0.9f, -1);
        messageBackground.setPositionX(0.5f, 0.87f, Align.center);

        message.setSizeX(0.85f, 0.5f);
        message.setPositionX(0.5f, 0.5f, Align.center);

        contentSection.setSizeX(0.9f, 0.65f);
        contentSection.setPositionX(0.5f, 0.49f, Align.center);

        inviteButton.setSizeX(-1, 0.13f);
        inviteButton.setPositionX(0.5f, 0.09f, Align.center);
    }

    @Override
    protected void willShow() {
        super.willShow();

        // The count is refreshed on every show, not only once in setup, so progress made since the
        // last show appears.
        contentSection.setFriends(PlayerStatus.getInstance().getRewardStatus().getRewardedFacebookInvites());
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);

        message.setText(L.loc("dialog.invite.message"));
        inviteButton.setText(L.loc("dialog.invite.button"));
    }

    @Override
    public String getTitle() {
        return L.loc("dialog.invite.title");
    }

    private static class ContentSection extends BaseWidgetGroup {

        /**
         * ZERO_POSITION and MAX_POSITION are the fractions of the section height that match zero
         * friends and MAX_FRIENDS friends.
         */
        private static final float ZERO_POSITION = 0.27f;
        private static final float MAX_POSITION = 0.90f;
        /**
         * Declared as float so friends / MAX_FRIENDS divides in floating point; with an int, 10 /
         * 30 would give 0 instead of about 0.333.
         */
        private static final float MAX_FRIENDS = 30;

        private float filledPercent;
        private List<Indicator> indicators;
        private Thermometer thermometer;
        private CurrentSelection currentSelection;

        public ContentSection() {
            indicators = new ArrayList<Indicator>();
            thermometer = new Thermometer();
            addActor(thermometer);

            addIndicator(5);
            addIndicator(10);
            addIndicator(20);
            addIndicator(30);
            currentSelection = new CurrentSelection();
            addActor(currentSelection);
        }

        /**
         * Takes milestones in list order, so it relies on indicators being non-empty and
         * ascending. Each indicator is enabled once the previous milestone is reached, and
         * highlighted once its own is. For 12 friends: 5 and 10 are enabled and highlighted, 20 is
         * enabled only, and 30 is disabled because 12 < 20. The first milestone is always enabled.
         */
        public void setFriends(int friends) {
            currentSelection.setFriends(friends);
            filledPercent = friends / MAX_FRIENDS;

            Indicator first = indicators.get(0);
            first.setEnabled(true, friends >= first.getFriends());
            int prevFriends = first.getFriends();

            for (int i=1; i<indicators.size(); i++) {
                Indicator indicator = indicators.get(i);
                indicator.setEnabled(friends >= prevFriends, friends >= indicator.getFriends());

                prevFriends = indicator.getFriends();
            }

            // Relays out at once so the thermometer, bubble and indicators move to the new fill
            // position.
            layout();
        }

        private void addIndicator(int friends) {
            Indicator indicator = new Indicator(friends);
            addActor(indicator);
            indicators.add(indicator);
        }

        private float getIndicatorPosition(float percentFilled) {
            // Maps the fraction onto the band between ZERO_POSITION and MAX_POSITION, scaled by
            // height and capped at height. For 0.4: 0.27 + 0.63 × 0.4 = 0.522 of the height.
            // Counts above 30 push the fraction past 1, and the cap stops the result at the top.
            return Math.min(getHeight(), getHeight() * (ZERO_POSITION + (MAX_POSITION - ZERO_POSITION) * percentFilled));
        }

        @Override
        public void layout() {
            super.layout();

            // Computed once and passed to both the thermometer and the bubble, so the bubble sits
            // at the fill level.
            float filledPosition = getIndicatorPosition(filledPercent);

            thermometer.setSizeX(-1, 1);
            thermometer.setPositionX(0.43f, 0.5f, Align.center);
            thermometer.setProgressPosition(filledPosition);

            currentSelection.setSizeX(0.4f, -1);
            currentSelection.setPositionX(0.36f, filledPosition, Align.right);

            for (Indicator indicator : indicators) {
                // Each indicator sits where its milestone would fill to. For example, 5 friends
                // gives 5/30 ≈ 0.167, which maps to 0.27 + 0.63 × 0.167 ≈ 0.375 of the height.
                float indicatorPosition = getIndicatorPosition(indicator.getFriends() / MAX_FRIENDS);
                indicator.setSizeX(1, 0.1f);
                indicator.setPositionX(0.5f, indicatorPosition, Align.center);
            }
        }

        private static class Thermometer extends BaseWidgetGroup {

            private Table clipArea;
            private Image top, negative;

            public Thermometer() {
                setBackground("thermo-default");

                clipArea = new Table();
                // Clipping keeps the moving negative image from drawing outside clipArea's bounds.
                clipArea.setClip(true);

                negative = new Image("thermo-negative");
                clipArea.addActor(negative);

                top = new Image("thermo-top");

                addActors(clipArea, top);
            }
            
            public void setProgressPosition(float progressPosition) {
                // Puts the bottom edge of the negative image at the fill height.
                negative.setPositionX(0.5f, progressPosition, Align.bottom);
            }

            @Override
            public void layout() {
                super.layout();

                clipArea.setSizeX(1, 0.97f);
                negative.setSizeX(0.414f, -1);
                top.setSizeX(0.690647482014388f, -1);
                top.setPositionX(0.5f, 1, Align.top);
            }
        }

        private static class Indicator extends BaseWidgetGroup {
            
            /**
             * Static and reassigned by every Indicator constructor, so all indicators share the
             * same two styles.
             */
            private static Label.LabelStyle ENABLED_STYLE, DISABLED_STYLE;
            
            private Image background, line, coin;
            private Label number, reward;

            private int friends;

            public Indicator(int friends) {
                this.friends = friends;

                ENABLED_STYLE = AppSkin.getInstance().get("popup-yellow", Label.LabelStyle.class);
                DISABLED_STYLE = AppSkin.getInstance().get("popup", Label.LabelStyle.class);

                background = new Image("thermo-indicator");
                number = new Label(String.valueOf(friends), Align.center, "popup");
                line = new Image("thermo-indicator-white");

                reward = new Label(Align.right, "popup");
                coin = new Image("credits-icon");
                
                addActors(background, line, coin, number, reward);
            }
            
            /**
             * Enabled picks the yellow styles and a white coin tint; otherwise the plain styles
             * and a gray coin. Highlighted hides the reward amount and coin, which happens once
             * the milestone is reached.
             */
            public void setEnabled(boolean enabled, boolean highlighted) {
                if (enabled) {
                    number.setStyle(ENABLED_STYLE);
                    line.setDrawable("thermo-indicator-yellow");
                    reward.setStyle(ENABLED_STYLE);
                    coin.setColor(Color.WHITE);
                }
                else {
                    number.setStyle(DISABLED_STYLE);
                    line.setDrawable("thermo-indicator-white");
                    reward.setStyle(DISABLED_STYLE);
                    coin.setColor(Color.LIGHT_GRAY);
                }

                reward.setVisible(!highlighted);
                coin.setVisible(!highlighted);
            }

            @Override
            public void onLanguageChanged(Language language) {
                super.onLanguageChanged(language);

                // This local shadows the reward label field, which is why the label is reached
                // through this.reward.
                int reward = FacebookInviteHandler.getInviteReward(friends);
                this.reward.setText(L.loc("dialog.shop.earn.invite_friends.reward", reward));
            }

            @Override
            public void layout() {
                super.layout();

                background.setSizeX(0.18f, -1);
                background.setPositionX(0.13f, 0.5f, Align.center);

                number.setSizeX(0.1f, 0.5f);
                number.setPositionX(0.125f, 0.51f, Align.center);

                line.setSizeX(0.14f, -1);
                line.setPositionX(0.31f, 0.54f, Align.center);

                reward.setSizeX(0.3f, 0.4f);
                reward.setPositionX(0.88f, 0.1f, Align.right);

                coin.setSizeX(-1, 0.8f);
                coin.setPositionX(0.9f, 0.1f, Align.left);
            }

            public int getFriends() {
                return friends;
            }
        }
        
        private static class CurrentSelection extends BaseWidgetGroup {

            private static final Color TEXT_COLOR = new Color(0xb22e0bff);
            private static final Color SHADOW_COLOR = new Color(0xffdab9ff);
            
            private Label text;
            
            public CurrentSelection() {
                setBackground("thermo-bubble");

                text = new Label(Align.center, TEXT_COLOR);
                addActor(text);

                text.setShadowStyle(new Label.ShadowStyle(SHADOW_COLOR, 0f, -0.03f));
                text.setWrap(true);
            }

            public void setFriends(int friends) {
                // Uses the singular text only for exactly 1. Zero and every other count take the
                // plural text with the number filled in.
                String message = (friends == 1) ?
                        L.loc("dialog.invite.status.single") :
                        L.loc("dialog.invite.status.multiple", friends);

                text.setText(message);
            }

            @Override
            public void layout() {
                super.layout();

                text.setSizeX(0.8f, 0.8f);
                text.setLineHeight(0.4f);
                text.setPositionX(0.48f, 0.61f, Align.center);
            }
        }
    }
}
