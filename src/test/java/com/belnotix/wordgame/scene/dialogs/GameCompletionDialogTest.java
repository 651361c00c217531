/*
 * Checks GameCompletionDialog end to end: the device's render loop renders only DialogManager, the
 * skin and localization files are loaded, and the dialog class is registered, given English texts
 * and shown. After 30 frames the message and button label are read back through reflection. A
 * simulated tap on the button's centre must then clear both the dialog's shown state and the
 * manager's.
 */
package com.belnotix.wordgame.scene.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.TextButton;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class GameCompletionDialogTest {
    @After
    public void tearDown() {
        CommonsTestSupport.reset();
    }

    @Test
    public void dialogOpensWithItsTextsAndItsButtonClosesIt() {
        CommonsTestSupport.android();
        StandInDevice device = StandInDevice.start(new ApplicationAdapter() {
            @Override
            public void render() {
                DialogManager.getInstance().render(Gdx.graphics.getDeltaTime());
            }
        });
        AppSkin.getInstance().setup(Gdx.files.internal("img/skin.xml"));
        Localization.getInstance().setup(Gdx.files.internal("loc/text"));
        DialogManager dialogs = DialogManager.getInstance();
        // DialogManager's stage must receive input, or the tap later in the test would never reach
        // the OK button.
        Gdx.input.setInputProcessor(dialogs.getStage());
        // Registration comes before onLanguageChanged and showDialog, so the manager knows the
        // dialog class when it hands out texts and instances.
        dialogs.registerDialogs(GameCompletionDialog.class);
        // The texts come with the language, as Localization tells the dialogs.
        dialogs.onLanguageChanged(Language.EN);
        GameCompletionDialog dialog = dialogs.showDialog(GameCompletionDialog.class);
        device.frames(30);
        assertTrue(dialog.isShown());
        assertEquals("You have solved all levels! New levels are coming soon.",
                ReflectionHelpers.<Label>getField(dialog, "message").getText().toString());
        TextButton ok = ReflectionHelpers.getField(dialog, "button");
        assertEquals("OK", ok.getLabel().getText().toString());

        // The button's centre is taken in its own coordinates and converted to stage coordinates.
        Vector2 centre = ok.localToStageCoordinates(new Vector2(ok.getWidth() / 2, ok.getHeight() / 2));
        // Stage y grows upward while tap y grows downward, so y is flipped against
        // StandInDevice.HEIGHT; if HEIGHT were 800, a centre at stage y 100 would be tapped at
        // 700.
        device.tap(centre.x, StandInDevice.HEIGHT - centre.y).frames(30);
        // Both flags must clear, so closing through the button also tells DialogManager that
        // nothing is shown.
        assertFalse(dialog.isShown() || dialogs.isDialogShown());
        device.close();
    }
}
