package com.belnotix.wordgame.screens.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.screens.Transition;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.scene.StatusBar;
import com.belnotix.wordgame.scene.dialogs.PrivacyConsentDialog;
import com.belnotix.wordgame.screens.BackgroundScreen;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.status.Settings;

/**
 * The main menu: the garden background and the localized logo that the splash screen (and
 * GraphicsLocalizer on a language change) hand over, a Play button and a Facebook login button.
 * Both buttons first ask for consent (PrivacyConsentDialog) while none is stored.
 */
public class MainMenuScreen extends BackgroundScreen {

    private Image logo;
    private AnimatedTextButton playButton;
    private AnimatedTextButton facebookButton;

    @Override
    public void setupStage() {
        super.setupStage();

        logo = new Image();
        // No text yet: onLanguageChanged sets it.
        playButton = new AnimatedTextButton(null, "green");
        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                withConsent(() -> {
                    Settings.getInstance().setGameStarted();
                    // Back from the level list's home button the bar's sections are still hidden.
                    StatusBar.getInstance().hideLevelList();
                    ScreenManager.getInstance().changeScreen(GameScreen.class, Transition.fade, 0.5f);
                });
            }
        });
        facebookButton = new AnimatedTextButton(null, "facebook");
        facebookButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                withConsent(() -> FacebookManager.getInstance().login());
            }
        });
        addActors(logo, playButton, facebookButton);

        // The button follows every login state change, not just the first.
        FacebookManager.getInstance().registerConnectListener((connected, firstTime) -> updateFacebookButton());
    }

    private static void withConsent(Runnable action) {
        if (PrivacyManager.getInstance().hasConsent()) {
            action.run();
        } else {
            // The action runs whatever status the dialog reports, consent given or refused.
            PrivacyConsentDialog.showDialog(status -> action.run());
        }
    }

    /** Shown while not logged in: "Log in" the first time, "Connect" once the player has used Facebook. */
    private void updateFacebookButton() {
        // Hidden once logged in; shown again after a logout once this runs.
        facebookButton.setVisible(!FacebookManager.getInstance().isLoggedIn());
        facebookButton.setText(L.loc(FacebookManager.getInstance().isRegistered() ? "menu.button.connect" : "menu.button.login"));
    }

    /**
     * Layout again so the new drawable is sized.
     */
    public void setBackgroundDrawable(Drawable drawable) {
        background.setDrawable(drawable);
        layout();
    }

    /**
     * Layout again so the new logo is sized.
     */
    public void setLogoDrawable(Drawable drawable) {
        logo.setDrawable(drawable);
        layout();
    }

    /** The store picture shows the logo and Play only. */
    public void prepareForScreenshot() {
        // Only hidden until the next willShow, language change or connect event runs
        // updateFacebookButton.
        facebookButton.setVisible(false);
    }

    @Override
    public void layout(int width, int height) {
        super.layout(width, height);

        // All centred horizontally; from top to bottom: logo, Play, then Facebook.
        logo.setSizeX(0.7f, -1);
        logo.setPositionX(0.5f, 0.72f, Align.center);
        playButton.setSizeX(0.5f, -1);
        playButton.setPositionX(0.5f, 0.32f, Align.center);
        facebookButton.setSizeX(0.5f, -1);
        facebookButton.setPositionX(0.5f, 0.2f, Align.center);
    }

    @Override
    public void willShow() {
        super.willShow();
        updateFacebookButton();
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        // Button texts are set only here, so both stay empty until a language is set.
        playButton.setText(L.loc("menu.button.play"));
        updateFacebookButton();
    }

    @Override
    public boolean displaysNavigationBar() {
        // The main menu is shown without the navigation bar.
        return false;
    }
}
