/*
 * Drives a GameNotificationPopup through the AppNotification queue on a StandInDevice whose render
 * loop calls AppNotification update and then DialogManager render each frame. Two notices are
 * queued. After 30 frames the first must show upper-cased, with its background near 0.85 alpha and
 * the popup on a stage. After 120 more frames the second must have replaced it.
 */
package com.belnotix.wordgame.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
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
public class GameNotificationPopupTest {
    @After
    public void tearDown() {
        // AppNotification.getInstance() returns a static field named instance; nulling it makes
        // the next getInstance call build a new one instead of reusing this test's popup and
        // queue.
        ReflectionHelpers.setStaticField(AppNotification.class, "instance", null);
        CommonsTestSupport.reset();
    }

    @Test
    public void noticeShowsUpperCasedFadesAndFreesTheQueue() {
        CommonsTestSupport.android();
        StandInDevice device = StandInDevice.start(new ApplicationAdapter() {
            @Override
            public void render() {
                AppNotification.getInstance().update();
                DialogManager.getInstance().render(Gdx.graphics.getDeltaTime());
            }
        });
        // The skin is read through Gdx.files, so it is loaded after the device starts and before
        // the popup is constructed.
        AppSkin.getInstance().setup(Gdx.files.internal("img/skin.xml"));
        GameNotificationPopup popup = new GameNotificationPopup();
        // The popup is registered before the first show, so the queued notices have somewhere to
        // appear.
        AppNotification.getInstance().setPopup(popup);
        AppNotification.getInstance().show(AppNotification.NotificationType.Info, "Well done", null, 1);
        AppNotification.getInstance().show(AppNotification.NotificationType.Info, "Next", null, 1);
        // After 30 frames the first notice is showing and the second is still queued behind it, so
        // the label holds the first text.
        device.frames(30);
        Label label = ReflectionHelpers.getField(popup, "label");
        assertEquals("WELL DONE", label.getText().toString());
        // 0.85 alpha, within 0.01, is the background's opacity while the notice is shown.
        assertEquals(0.85f, ReflectionHelpers.<Image>getField(popup, "background").getColor().a, 0.01f);
        assertTrue(popup.getWidth() > 0 && popup.getStage() != null);

        // After its time the notice fades and the next one comes.
        device.frames(120);
        assertEquals("NEXT", label.getText().toString());
        device.close();
    }
}
