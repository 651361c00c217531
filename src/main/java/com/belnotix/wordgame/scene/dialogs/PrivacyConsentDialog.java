/*
 * Shows a consent prompt whose title, message, link captions and button text all come from
 * PrivacyManager properties, reloaded each time the dialog is about to show. Two rounded pills
 * open the privacy policy and the terms of service. The accept button records PERSONALIZED_ADS as
 * the consent status, hides the dialog and passes that status to a one-shot callback. The static
 * showDialog is the entry point that attaches the callback to the shown instance.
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
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.TextButton;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.scene.AnimatedTextButton;

import org.robovm.pods.Callback1;

public class PrivacyConsentDialog extends DefaultDialog {
    /**
     * Packed RGBA8888 values for the link text and the pill backgrounds.
     */
    private static final Color LINK_COLOR = new Color(0x62B3FFFF);
    private static final Color BACKGROUND_COLOR = new Color(0x8A3D0AFF);
    
    private Image content;
    private Label message;
    private BaseWidgetGroup ppBackground;
    private Label ppLink;
    private BaseWidgetGroup tosBackground;
    private Label tosLink;
    private TextButton acceptButton;
    
    /**
     * Set by showDialog and cleared after its first invocation, so a second accept does not call
     * it again.
     */
    private Callback1<ConsentStatus> callback;
    
    @Override
    protected void setup() {
        super.setup();
        
        content = new Image("dialog-content");
        
        // All texts start null here and are filled in willShow.
        message = new Label(null, Align.center, "popup-content");
        message.setWrap(true);
        
        ppLink = new Label(null, Align.center, LINK_COLOR);
        ppBackground = new BaseWidgetGroup();
        ppBackground.setBackground("rounded-rect");
        ppBackground.setColor(BACKGROUND_COLOR);
        // The whole pill takes clicks, so the listener sits on the group rather than on the
        // smaller label inside it.
        ppBackground.setTouchable(Touchable.enabled);
        ppBackground.addActor(ppLink);
        
        tosLink = new Label(null, Align.center, LINK_COLOR);
        tosBackground = new BaseWidgetGroup();
        tosBackground.setBackground("rounded-rect");
        tosBackground.setColor(BACKGROUND_COLOR);
        tosBackground.setTouchable(Touchable.enabled);
        tosBackground.addActor(tosLink);
        
        acceptButton = new AnimatedTextButton(null, "green");
        
        ppBackground.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PrivacyManager.getInstance().showPrivacyPolicy();
            }
        });
        
        tosBackground.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PrivacyManager.getInstance().showTermsOfService();
            }
        });
        
        acceptButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Accept always records the same status, and this dialog offers no other choice.
                ConsentStatus status = ConsentStatus.PERSONALIZED_ADS;
                PrivacyManager.getInstance().setConsentStatus(status);
                DialogManager.getInstance().hideDialog(PrivacyConsentDialog.this);
                
                // Invoked after the hide, with the status just stored; it stays null when the
                // dialog is opened without showDialog.
                if (callback != null) {
                    callback.invoke(status);
                    callback = null;
                }
            }
        });
        
        // Actors are drawn in this order, so the message and the button sit above the content
        // image and the pills.
        addActors(content, ppBackground, tosBackground, message, acceptButton);
    }
    
    @Override
    public void layout() {
        super.layout();
        
        title.setSizeX(0.8f, -1f);
        title.setPositionX(0.5f, 0.88f, Align.bottom);
        // Wrapping lets a long title break onto several lines within 0.8 of the width.
        title.getLabel().setWrap(true);
        
        content.setSizeX(0.99f, -1f);
        content.setPositionX(0.5f, 0.7f, Align.center);
        
        message.setSizeX(0.9f, 0.29f);
        message.setLineHeight(0.34f);
        message.setPositionX(0.5f, 0.69f, Align.center);
        
        ppBackground.setSizeX(0.6f, 0.07f);
        ppBackground.setPositionX(0.5f, 0.41f, Align.center);
        // Sizes here are relative to the pill: the label is 90% wide, half as high, and centered.
        ppLink.setSizeX(0.9f, 0.5f);
        ppLink.setPositionX(0.5f, 0.5f, Align.center);
        
        tosBackground.setSizeX(0.6f, 0.07f);
        tosBackground.setPositionX(0.5f, 0.30f, Align.center);
        tosLink.setSizeX(0.9f, 0.5f);
        tosLink.setPositionX(0.5f, 0.5f, Align.center);
        
        acceptButton.setSizeX(0.45f, 0.22f);
        acceptButton.setPositionX(0.5f, 0.135f, Align.center);
    }
    
    @Override
    protected void willShow() {
        super.willShow();
        
        PrivacyManager privacy = PrivacyManager.getInstance();
        message.setText(privacy.getPrivacyProperty(PrivacyProperty.CONSENT_MESSAGE));
        ppLink.setText(privacy.getPrivacyProperty(PrivacyProperty.CONSENT_POLICY_LINK));
        tosLink.setText(privacy.getPrivacyProperty(PrivacyProperty.CONSENT_TERMS_LINK));
        acceptButton.setText(privacy.getPrivacyProperty(PrivacyProperty.CONSENT_ACCEPT));
        
        // Refreshes the title from getTitle along with the other texts.
        updateTitle();
    }
    
    @Override
    public String getTitle() {
        return PrivacyManager.getInstance().getPrivacyProperty(PrivacyProperty.CONSENT_TITLE);
    }
    
    
    /* --------------- */
    /*  Static access  */
    /* --------------- */
    
    public static void showDialog(Callback1<ConsentStatus> callback) {
        // The callback is stored on the instance the manager returns and replaces any callback it
        // already held.
        PrivacyConsentDialog dialog = DialogManager.getInstance().showDialog(PrivacyConsentDialog.class);
        dialog.callback = callback;
    }
    
    
}
