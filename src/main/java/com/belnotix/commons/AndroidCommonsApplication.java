package com.belnotix.commons;

import android.app.Application;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.Gdx;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.belnotix.commons.files.MyAndroidAudio;
import com.belnotix.commons.files.MyAndroidFiles;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.util.Debug;

import io.fabric.sdk.android.Fabric;

import org.robovm.pods.android.AndroidConfig;

/**
 * Android Application that does SDK and configuration initializations that must be
 * done as soon as possible, even before any notification can be received.
 * It must be set in AndroidManifest.xml as the 'android:name' attribute of the &lt;application&gt; tag.
 */
public class AndroidCommonsApplication extends Application {

	/**
	 * Called when the application is first created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// let the platform config know the application context:
		AndroidConfig.setApplication(this);

		// custom: override of files object:
		Gdx.files = new MyAndroidFiles(getAssets(), getFilesDir().getAbsolutePath());

		// custom: override of audio object:
		Gdx.audio = new MyAndroidAudio(this, new AndroidApplicationConfiguration());

		// SDKs start here only once consent exists. Without it nothing starts, and initializeSDKs
		// can be called later when consent is given.
		if (PrivacyManager.getInstance().hasConsent())
			initializeSDKs(this);
	}



	/**
	 * Starts Facebook app events, Crashlytics and, if configured, Flurry. Each call starts all of
	 * them again, so callers must check consent and call it once.
	 */
	public static void initializeSDKs(Application application) {
		
		com.facebook.appevents.AppEventsLogger.activateApp(application);
		
		// configure Crashlytics:
		Fabric.with(application, new Crashlytics());

		CommonsConfig.SingleKeyConfig flurryConfig = CommonsConfig.getInstance().getFlurryConfig();
		// The flurry section of app-config.json is optional; without it Flurry is skipped.
		if (flurryConfig != null) {
			// configure Flurry (session listener does nothing):
			FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder()
					.withLogEnabled(Debug.isDebugMode())
					.withListener(() -> {
					});
			flurryBuilder.build(application, flurryConfig.android.key);
		}
	}

}
