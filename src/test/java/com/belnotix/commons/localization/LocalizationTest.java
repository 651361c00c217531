/*
 * Checks that switching the language reloads the texts, tells every Localizable the new language,
 * and is remembered. The test registers one Text directly, adds another to the screen stage and
 * registers the Hello dialog, then switches to German. Each onLanguageChanged appends to the
 * static told list, which tearDown clears along with the shared support state.
 */
package com.belnotix.commons.localization;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.privacy.PrivacyProperty;
import com.belnotix.commons.scene.dialogs.Dialog;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.StandInDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class LocalizationTest {
    /**
     * Static so that the dialog, which DialogManager creates from its class, can write to it.
     */
    static final List<String> told = new ArrayList<>();

    public static class Hello extends Dialog {
        @Override
        public String getTitle() {
            return "Hello";
        }

        @Override
        public void onLanguageChanged(Language language) {
            // The dialog's own handling runs before the language is logged.
            super.onLanguageChanged(language);
            told.add("dialog " + language);
        }
    }

    /** An actor showing a text; it logs the language it is told. */
    private static class Text extends Actor implements Localizable {
        Text(String name) {
            setName(name);
        }

        @Override
        public void onLanguageChanged(Language language) {
            told.add(getName() + " " + language);
        }
    }

    @After
    public void tearDown() {
        CommonsTestSupport.reset();
        told.clear();
    }

    @Test
    public void switchingTheLanguageReloadsTheTextsAndTellsEveryone() {
        CommonsTestSupport.android();
        StandInDevice device = StandInDevice.start(new ApplicationAdapter() { });
        Localization localization = Localization.getInstance();
        assertEquals(Language.EN, localization.getLanguage());
        localization.setup(Gdx.files.internal("loc/text"));
        assertEquals("Could not log in with Facebook. Please try again.", CL.loc("notification.error.facebook.login"));
        PrivacyManager privacy = PrivacyManager.getInstance();
        assertEquals("Your privacy", privacy.getPrivacyProperty(PrivacyProperty.CONSENT_TITLE));

        localization.registerLocalizable(new Text("registered"));
        // Gives ScreenManager a handler whose create does nothing, before its stage is used for
        // the screen Text.
        ScreenManager.getInstance().setScreenHandler(new Game() {
            @Override
            public void create() {
            }
        });
        ScreenManager.getInstance().getStage().addActor(new Text("screen"));
        AppSkin.getInstance().setup(Gdx.files.internal("img/skin.xml"));
        DialogManager.getInstance().registerDialogs(Hello.class);
        localization.setLanguage(Language.DE);
        // The order is the registered Localizable first, then the stage's actor, then the dialog.
        assertEquals(List.of("registered DE", "screen DE", "dialog DE"), told);
        assertEquals("Die Anmeldung mit Facebook ist fehlgeschlagen. Bitte versuche es noch einmal.",
                localization.get("notification.error.facebook.login"));
        // The privacy texts switch to German along with the main texts.
        assertEquals("Deine Privatsphäre", privacy.getPrivacyProperty(PrivacyProperty.CONSENT_TITLE));
        device.close();

        // The choice is kept.
        ReflectionHelpers.setStaticField(Localization.class, "instance", null);
        assertEquals(Language.DE, Localization.getInstance().getLanguage());
    }
}
