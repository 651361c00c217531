/*
 * Starts a StandInDevice and calls AppRater.rateApp with a null argument. The test expects a false
 * result and a view intent for the app's store details page, started from the device activity.
 * tearDown clears AppRater's static service by reflection so that the next test does not reuse it.
 */
package com.belnotix.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.ApplicationAdapter;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.wordgame.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AppRaterTest {
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(AppRater.class, "service", null);
        CommonsTestSupport.reset();
    }

    @Test
    public void rateServiceOpensTheStorePage() {
        CommonsTestSupport.android();
        StandInDevice device = StandInDevice.start(new ApplicationAdapter() { });
        assertFalse(AppRater.rateApp(null));
        // getNextStartedActivity takes the intent recorded for the activity; if nothing was
        // started it returns null and getAction fails.
        Intent intent = shadowOf(device.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.belnotix.wordgame", intent.getDataString());
        device.close();
    }
}
