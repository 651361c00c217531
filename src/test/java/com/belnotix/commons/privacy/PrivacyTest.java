/*
 * Tests PrivacyManager's consent handling and texts, and AndroidPrivacyHandling's withdrawal.
 * Consent changes are checked for what they trigger, a server config refresh and listener calls,
 * and for what survives a rebuilt manager, read back through restarted(), which clears the
 * singleton so getInstance loads again from shared preferences. Text lookups are checked after the
 * language stored in the localization preferences and after onLanguageChanged. tearDown clears
 * pending timer tasks while an app exists and resets the shared singletons.
 */
package com.belnotix.commons.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.CommonsTest;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.ServerConfig;
import com.belnotix.commons.localization.Language;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @After
    public void tearDown() {
        // Timer.instance() is only touched while an app exists; clearing drops any tasks a test
        // left pending.
        if (Gdx.app != null) {
            Timer.instance().clear();
        }
        CommonsTestSupport.reset();
        Gdx.app = null;
    }

    private static PrivacyManager restarted() {
        ReflectionHelpers.setStaticField(PrivacyManager.class, "instance", null);
        return PrivacyManager.getInstance();
    }

    @Test
    public void consentIsStoredAndToldThroughTheHeadlessHandling() {
        CommonsTestSupport.headless();
        // Makes ServerConfig.getInstance() a CommonsTest.SmallConfig, whose refreshes counter
        // shows the remote config fetch.
        ReflectionHelpers.setField(CommonsConfig.getInstance(), "serverConfigClass", CommonsTest.SmallConfig.class.getName());
        List<ConsentStatus> told = new ArrayList<>();
        PrivacyManager privacy = PrivacyManager.getInstance();
        privacy.setConsentChangeListener(told::add);
        // Nothing is stored yet, so there is no consent.
        assertFalse(privacy.hasConsent());

        // Given: data processing starts (the remote config is fetched), then the listener hears it.
        privacy.setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        // Granting consent causes exactly one fetch.
        assertEquals(1, ServerConfig.<CommonsTest.SmallConfig>getInstance().refreshes);
        privacy.setConsentStatus(ConsentStatus.NON_PERSONALIZED_ADS);
        // The listener got both changes, in order.
        assertEquals(List.of(ConsentStatus.PERSONALIZED_ADS, ConsentStatus.NON_PERSONALIZED_ADS), told);
        privacy = restarted();
        // The rebuilt manager reads the last status back from storage.
        assertEquals(ConsentStatus.NON_PERSONALIZED_ADS, privacy.getConsentStatus());

        // Withdrawn: processing stops, the listener hears it, and the app quits a second later.
        privacy.setConsentChangeListener(told::add);
        privacy.setConsentStatus(ConsentStatus.NONE);
        assertEquals(ConsentStatus.NONE, told.get(2));
        assertEquals(ConsentStatus.NONE, restarted().getConsentStatus());
        // The raw stored JSON holds the version and the NONE status next to each other.
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.belnotix.wordgame.privacy.prefs", 0).getString("consent_data", "");
        assertTrue(stored.contains("\"version\":\"1\",\"status\":\"NONE\""));
    }

    @Test
    public void privacyTextsAreInTheCurrentLanguage() {
        CommonsTestSupport.android();
        // Written before the manager is created, so it starts in German; commit makes the write
        // land synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.belnotix.wordgame.localization", 0)
                .edit().putString("language", "DE").commit();
        PrivacyManager privacy = PrivacyManager.getInstance();
        assertEquals("Deine Privatsphäre", privacy.getPrivacyProperty(PrivacyProperty.CONSENT_TITLE));
        // Lookup by key string works as well as by enum.
        assertEquals("Mehr erfahren", privacy.getPrivacyProperty("ads.learn_more"));
        privacy.onLanguageChanged(Language.EN);
        assertEquals("Your privacy", privacy.getPrivacyProperty(PrivacyProperty.CONSENT_TITLE));
        // Every key is in both files (a missing one throws).
        for (Language language : new Language[] {Language.DE, Language.EN}) {
            // Each language is loaded, then every property is read.
            privacy.onLanguageChanged(language);
            for (PrivacyProperty property : PrivacyProperty.values()) {
                privacy.getPrivacyProperty(property);
            }
        }
    }

    @Test
    public void withdrawalOnAndroidDeletesTheInstanceIdBeforeTheActionRuns() throws InterruptedException {
        CommonsTestSupport.app(Application.ApplicationType.Android);
        // The instance ID before withdrawal.
        String id = FirebaseInstanceId.getInstance().getId();
        List<String> idAfter = new ArrayList<>();
        // The action records the ID as it is once withdrawal has run.
        new AndroidPrivacyHandling().disableDataProcessing(() -> idAfter.add(FirebaseInstanceId.getInstance().getId()));
        // Idles the main looper and waits up to 200 rounds of 5 ms, about a second, for the action
        // to have run.
        for (int i = 0; i < 200 && idAfter.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Not on the UI thread, where the SDK refuses it.
        assertNotEquals(id, idAfter.get(0));
    }
}
