/*
 * Checks that GdxReflectiveHelper, given only the Android application through AndroidConfig,
 * reports the Android app type and hands out the Android files and preferences classes. It also
 * checks that these write into the app's files dir and into the shared preferences of the same
 * name. A second test passes an install-referrer intent to AdSupport and fetches the advertising
 * data asynchronously, checking that the stored values match what the callback delivers.
 */
package com.belnotix.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.belnotix.commons.ads.AdSupport;
import com.belnotix.commons.files.MyAndroidFiles;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robovm.pods.android.AndroidConfig;

@RunWith(RobolectricTestRunner.class)
public class GdxReflectiveHelperTest {
    @Test
    public void findsTheAndroidFilesAndPreferences() {
        Application application = RuntimeEnvironment.getApplication();
        // Each test sets the application before touching the helper or AdSupport.
        AndroidConfig.setApplication(application);

        assertEquals(ApplicationType.Android, GdxReflectiveHelper.getAppType());
        assertTrue(GdxReflectiveHelper.getFiles() instanceof MyAndroidFiles);
        // Android file handles answer through Gdx.files, which the application sets to its own files.
        Gdx.files = GdxReflectiveHelper.getFiles();
        FileHandle local = Gdx.files.local("state.json");
        local.writeString("{}", false);
        // local() resolves under the application's files dir, so state.json sits directly in
        // getFilesDir().
        assertEquals(new File(application.getFilesDir(), "state.json"), local.file());

        Preferences preferences = GdxReflectiveHelper.getPreferences("com.belnotix.wordgame.privacy.prefs");
        assertTrue(preferences instanceof AndroidPreferences);
        // After flush(), the same key can be read straight from the SharedPreferences file of that
        // name, opened with mode 0.
        preferences.putString("consent", "given").flush();
        assertEquals("given", application.getSharedPreferences("com.belnotix.wordgame.privacy.prefs", 0).getString("consent", null));
    }

    @Test
    public void adSupportKeepsTheReferrerAndFetchesTheIds() throws Exception {
        AndroidConfig.setApplication(RuntimeEnvironment.getApplication());
        AdSupport.receiveReferrer(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        assertEquals("utm_source=test", AdSupport.getAndroidReferrer());

        CompletableFuture<AdSupport.AdvertisingData> fetched = new CompletableFuture<>();
        AdSupport.fetchAdvertisingId(fetched::complete);
        // fetchAdvertisingId answers through the callback; the 10 s bound on get fails the test
        // instead of hanging if the callback never comes.
        AdSupport.AdvertisingData data = fetched.get(10, TimeUnit.SECONDS);
        assertNotNull(data.advertisingId);
        assertEquals(data.advertisingId, AdSupport.getAdvertisingId());
        assertEquals(AdSupport.getAndroidId(), data.androidId);
    }
}
