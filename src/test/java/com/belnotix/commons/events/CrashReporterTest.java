/*
 * Checks the crash report built from a CrashInfo after Firestore.convertDataToMap turns it into
 * nested maps. The test sets the Android platform, starts a device, and installs the nested
 * Account as the account class with a user id and one purchase. It then checks the exception, app
 * and user sections and the timestamp key. tearDown resets the shared support state.
 */
package com.belnotix.commons.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.server.firebase.firestore.Firestore;
import com.belnotix.wordgame.StandInDevice;

import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class CrashReporterTest {
    /**
     * An empty account data type; it is named through accountClass so that
     * AbstractAccountData.getInstance builds this class.
     */
    public static class Account extends AbstractAccountData<Account> {
    }

    @After
    public void tearDown() {
        CommonsTestSupport.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportHoldsTheExceptionTheAppAndTheUser() {
        CommonsTestSupport.android();
        StandInDevice device = StandInDevice.start(new ApplicationAdapter() { });
        // Set by reflection before any account data is read, so the purchase below is recorded on
        // an Account.
        ReflectionHelpers.setField(CommonsConfig.getInstance(), "accountClass", Account.class.getName());
        AuthenticationData.getInstance().setUserId("user1");
        AbstractAccountData.getInstance().addPurchase();

        Map<String, Object> report = Firestore.convertDataToMap(new CrashInfo(new IllegalStateException("broken")));
        Map<String, Object> exception = (Map<String, Object>) report.get("exception");
        assertEquals("java.lang.IllegalStateException", exception.get("class"));
        assertEquals("broken", exception.get("message"));
        // The stack trace is one string, and it holds this test class's frames.
        assertTrue(((String) exception.get("stackTrace")).contains("at " + getClass().getName()));
        assertEquals(Map.of("version", "1.0", "platform", "Android", "bundleId", "com.belnotix.wordgame"), report.get("app"));
        Map<String, Object> user = (Map<String, Object>) report.get("user");
        assertEquals("user1", user.get("id"));
        assertEquals(Locale.getDefault().getCountry(), user.get("country"));
        assertEquals("EN", user.get("language"));
        // After conversion to the map the purchase count is the double 1.0, not an int.
        assertEquals(1.0, user.get("purchases"));
        // No custom game info is configured.
        assertFalse(report.containsKey("game"));
        // The timestamp key ends with an underscore followed by the user id.
        assertTrue(Firestore.getTimestampKey("user1").endsWith("_user1"));
        device.close();
    }
}
