/*
 * Shows a dialog that stays up until the player picks how ads are handled: buy the no-ads product,
 * accept non-personalized ads, or accept personalized ads. Each choice reports the selected option
 * as an event, hides the dialog and marks in settings that it has been shown; the two consent
 * buttons also store the status with the privacy manager first. The widgets are built once in
 * setup and placed in layout. Their texts, including the localized product price and the privacy
 * wording, are refreshed each time the dialog is about to show.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.privacy.ConsentStatus;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.privacy.PrivacyProperty;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.billing.ShopManager;
import com.belnotix.wordgame.billing.ShopProduct;
import com.belnotix.wordgame.events.Events;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.status.Settings;

public class AdOptionsDialog extends DefaultDialog {
    
    /**
     * Packed RGBA8888 colour for the privacy-policy link, setting it apart from the white message
     * text.
     */
    private static final Color LINK_COLOR = new Color(0x21c3ffff);
    
    private Label message;
    private Label ppLink;
    private AnimatedTextButton buyButton;
    private AnimatedTextButton leftButton;
    private AnimatedTextButton rightButton;

    @Override
    protected void setup() {
        super.setup();

        this.message = new Label(null, Align.center, Color.WHITE, "letter");
        this.message.setWrap(true);
        this.ppLink = new Label(null, Align.right, LINK_COLOR, "letter");
        // The label must be touchable for its click listener to get input; a click opens the
        // privacy policy and leaves the dialog open.
        this.ppLink.setTouchable(Touchable.enabled);
        this.ppLink.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PrivacyManager.getInstance().showPrivacyPolicy();
            }
        });
        this.buyButton = new AnimatedTextButton(null, "red");
        this.buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // The completion callback checks that ads are really off before closing, so a
                // purchase that leaves ads on keeps the dialog up for another choice. The event
                // reports NONE because no consent status was picked.
                ShopManager.getInstance().purchaseProduct(ShopProduct.NoAds, () -> {

                    if (!AdManager.getInstance().areAdsOn()) {
                        Events.adOptionSelected(ConsentStatus.NONE);

                        DialogManager.getInstance().hideDialog(AdOptionsDialog.this);

                        Settings.getInstance().setShowedAdOptionsDialog();
                    }
                });
            }
        });
        this.leftButton = new AnimatedTextButton(null, "blue");
        this.leftButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                PrivacyManager privacy = PrivacyManager.getInstance();
                // Stores the chosen status, then follows the same event, hide and settings-flag
                // steps as the other choices.
                privacy.setConsentStatus(ConsentStatus.NON_PERSONALIZED_ADS);

                Events.adOptionSelected(ConsentStatus.NON_PERSONALIZED_ADS);

                DialogManager.getInstance().hideDialog(AdOptionsDialog.this);

                Settings.getInstance().setShowedAdOptionsDialog();
            }
        });
        this.rightButton = new AnimatedTextButton(null, "blue");
        this.rightButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                PrivacyManager privacy = PrivacyManager.getInstance();
                privacy.setConsentStatus(ConsentStatus.PERSONALIZED_ADS);

                Events.adOptionSelected(ConsentStatus.PERSONALIZED_ADS);

                DialogManager.getInstance().hideDialog(AdOptionsDialog.this);

                Settings.getInstance().setShowedAdOptionsDialog();
            }
        });
        addActors(this.buyButton, this.leftButton, this.rightButton, this.message, this.ppLink);
    }

    @Override
    public void layout() {
        super.layout();

        this.message.setSizeX(0.85f, 0.49f);
        this.message.setLineHeight(0.20f);
        this.message.setPositionX(0.5f, 0.65f, Align.center);

        this.ppLink.setSizeX(0.26f, 0.036f);
        this.ppLink.setPositionX(0.94f, 0.34f, Align.right);

        this.buyButton.setSizeX(0.33f, 0.17f);
        this.buyButton.setPositionX(0.5f, 0.3f, Align.center);
        // The buy button's label is sized and placed on its own, inside the button.
        this.buyButton.getLabel().setSizeX(0.75f, 0.5f);
        this.buyButton.getLabel().setPositionX(0.5f, 0.56f, Align.center);
        this.buyButton.getLabel().setLineHeight(0.45f);
        // The two consent buttons share one baseline and are split around the centre. The left one
        // is anchored by its bottom-right corner at 0.48 and the right one by its bottom-left
        // corner at 0.52, leaving a gap between them.
        this.leftButton.setSizeX(0.38f, 0.17f);
        this.leftButton.setPositionX(0.48f, 0.03f, Align.bottomRight);
        this.rightButton.setSizeX(0.38f, 0.17f);
        this.rightButton.setPositionX(0.52f, 0.03f, Align.bottomLeft);
    }

    @Override
    protected void willShow() {
        super.willShow();

        // The shown event is reported on every show, before any text is filled in.
        Events.adOptionShown();
        
        PrivacyManager privacy = PrivacyManager.getInstance();
        
        // The price is the shop product's formatted price, and the privacy message goes on a new
        // line under the offer text.
        String msg = L.loc("dialog.removeads.message",
                ShopManager.getInstance().getProduct(ShopProduct.NoAds).getFormattedPrice());

        String infoMsg = privacy.getPrivacyProperty(PrivacyProperty.ADS_MESSAGE);
        this.message.setText(msg + "\n" + infoMsg);
        this.ppLink.setText(privacy.getPrivacyProperty("ads.learn_more"));
        this.buyButton.setText(privacy.getPrivacyProperty(PrivacyProperty.ADS_PURCHASE));
        this.leftButton.setText(privacy.getPrivacyProperty(PrivacyProperty.ADS_NON_PERSONALIZED_ADS));
        this.rightButton.setText(privacy.getPrivacyProperty(PrivacyProperty.ADS_PERSONALIZED_ADS));
    }

    @Override
    protected boolean isCloseEnabled() {
        // With no close button and no key to dismiss it, one of the three choices is the only way
        // out.
        return false;
    }

    @Override
    protected boolean canHideByKey() {
        return false;
    }

    @Override
    public String getTitle() {
        return L.loc("dialog.removeads.title");
    }
}
