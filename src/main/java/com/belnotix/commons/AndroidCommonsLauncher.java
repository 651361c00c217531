package com.belnotix.commons;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.Gdx;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.FirebaseApp;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.account.backendless.BackendlessAccountService;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.billing.Coupon;
import com.belnotix.commons.billing.CouponManager;
import com.belnotix.commons.events.EventManager;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookSettings;
import com.belnotix.commons.files.MyAndroidAudio;
import com.belnotix.commons.files.MyAndroidFiles;
import com.belnotix.commons.graphics.AppBatch;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.graphics.Assets;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.notifications.NotificationManager;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.Navigation;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.server.backendless.BackendlessCounters;
import com.belnotix.commons.server.firebase.FirebaseCloudFunctions;
import com.belnotix.commons.server.firebase.database.AndroidFirebaseDatabaseReference;
import com.belnotix.commons.server.firebase.database.FirebaseDatabase;
import com.belnotix.commons.server.firebase.database.FirebaseDatabaseServerTimestamp;
import com.belnotix.commons.server.firebase.firestore.Firestore;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.commons.util.AppInstallTracker;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.ProcessingTimeRecorder;

import java.lang.reflect.Field;

import org.robovm.pods.ads.AdNetworkSetup;
import org.robovm.pods.android.AndroidConfig;

/**
 * Android launcher Activity, included with common code needed in every game.
 * Should be extended to create the activity in the game.
 * <p/>
 * Debug parameters (passed as intent extras):
 * su=true ==> turn on super user
 * debug=true ==> turn on debug mode
 * debug_ads=true ==> turn on debug mode and ads debug mode
 * test_billing=true ==> turn on billing test mode
 * test_ads=true ==> show test ads
 * <p/>
 * Instantiates the game class configured in CommonsConfig.
 */
public abstract class AndroidCommonsLauncher extends AndroidApplication {

	/**
	 * Kept so onResume can put them back into the static Gdx.files and Gdx.audio fields.
	 */
	private MyAndroidFiles files;
	private MyAndroidAudio audio;





	/**
	 * The order matters: debug flags, then AndroidConfig, then the singleton reset, then SDKs,
	 * then game creation. Each step reads state set by the earlier ones.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ProcessingTimeRecorder.getDefault().start("AndroidCommonsLauncher.onCreate()");
		super.onCreate(savedInstanceState);

		// let Play Services SDK know the Activity we launch:
		GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

		// read hidden test mode parameters from the intent extras (debuggable builds only):
		boolean testAds = false;
		Bundle extras = getIntent().getExtras();
		// Extras are read only in debuggable builds. A missing extra gives null, and any value
		// other than "true" (case-insensitive) is ignored.
		if (extras != null && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			if ("true".equalsIgnoreCase(extras.getString("su")))
				Debug.setSuperUser(true);
			if ("true".equalsIgnoreCase(extras.getString("debug")))
				Debug.setDebugMode(true);
			if ("true".equalsIgnoreCase(extras.getString("debug_ads"))) {
				Debug.setDebugMode(true);
				AdNetworkSetup.setDebug(true);
			}
			if ("true".equalsIgnoreCase(extras.getString("test_billing")))
				Debug.setTestBilling(true);
			if ("true".equalsIgnoreCase(extras.getString("test_ads"))) {
				AdNetworkSetup.setDebug(true);
				testAds = true;
			}
		}


		// let AndroidConfig know our launcher Activity as soon as possible:
		AndroidConfig.reset();
        // reset clears what the previous launch Activity left before this one is registered.
        AndroidConfig.setLaunchActivity(this);


		// app is recreated while static state of the previous run still exists:
		if (Gdx.app != null) {
			// A non-null Gdx.app before initialize means the process survived while the Activity
			// was recreated. The reset must come before initializeSDKs and the game, which read
			// getInstance().
			System.err.println("App is recreated after memory cleanup!");
			// reset static singletons (they keep static values of the previous run):
			resetSingletons();
		}

		if (PrivacyManager.getInstance().hasConsent()) {
			initializeSDKs(this);
		}

		// configure the Android backend:
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// The wakelock keeps the screen on. The sensors are not needed.
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useWakelock = true;

		try {
			// The game class needs an accessible no-arg constructor. If it is missing, or the
			// class is not found, the launch ends with a RuntimeException. A class not extending
			// CommonsGame fails here with ClassCastException.
			CommonsGame game = CommonsConfig.getInstance().getGameClass().newInstance();
			// initialize sets Gdx.app and the other Gdx statics, so game.init() must come after
			// it.
			initialize(game, config);
			game.init();
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// receive a possible notification click during the load screen:
		String notifId = getIntent().getStringExtra("notification_id");
		if (notifId != null) {
			// Posted so the notification is handled on the render thread once the game loop runs,
			// not during onCreate.
			Gdx.app.postRunnable(() -> {
				NotificationManager.getInstance().receivedNotification(notifId);
			});
		}

		// if a coupon is passed in the intent, handle it once the game starts:
		Object couponCode = getCouponFromIntent(getIntent());
		if (couponCode != null) {
			// Deferred until the game starts. A Coupon object is applied directly; a String code
			// is looked up by getCoupon.
			EventManager.getInstance().registerStartAction(() -> {
				if (couponCode instanceof Coupon)
					CouponManager.getInstance().handleCoupon((Coupon) couponCode);
				else if (couponCode instanceof String)
					CouponManager.getInstance().getCoupon((String) couponCode, null);
			});
		}

		// initialize assigns its own Gdx.files and Gdx.audio. These overrides must come after it
		// or they would be overwritten.
		files = new MyAndroidFiles(getAssets(), getFilesDir().getAbsolutePath());
		Gdx.files = files;
		audio = new MyAndroidAudio(this, config);
		Gdx.audio = audio;

		// show test ads if required by passing "test_ads=true":
		if (testAds) {
			// run the ads test after the game started:
			EventManager.getInstance().registerStartAction(() -> AdNetworkSetup.test());
		}

		ProcessingTimeRecorder.getDefault().end("AndroidCommonsLauncher.onCreate()");
	}



	/**
	 * Database access stays locked until a Firebase user exists. The listener only ever sets
	 * UNLOCKED to true, never back to false. If initialization fails, the error is printed and
	 * UNLOCKED stays false.
	 */
	public static void initializeSDKs(Activity context) {

		// configure Firebase:
		AndroidFirebaseDatabaseReference.UNLOCKED = false; // user needs to be signed in first
		try {
			FirebaseApp.initializeApp(context);
			FirebaseAuth.getInstance().addAuthStateListener(firebaseAuth -> {
				System.out.println("Firebase authentication state changed");
				if (firebaseAuth.getCurrentUser() != null) {
					System.out.println("Firebase database functionality unlocked");
					AndroidFirebaseDatabaseReference.UNLOCKED = true;
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}






	@Override
	protected void onResume() {
		super.onResume();

		AndroidConfig.onResume();

		// set back our custom files and audio instances:
		Gdx.files = files;
		Gdx.audio = audio;

		// let Play Services SDK know the Activity we launch:
		GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AndroidConfig.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	protected void onStart() {
		super.onStart();

		if (PrivacyManager.getInstance().hasConsent()) {
			try {
				// Gdx.app is null until the game is initialized. Errors are printed only, so
				// onStart never fails here.
				if (Gdx.app != null && AuthenticationData.getInstance().getUserId() != null)
					FlurryAgent.setUserId(AuthenticationData.getInstance().getUserId());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();

		AndroidConfig.onDestroy();
	}



	/**
	 * Nulls each class's static instance so the next getInstance() rebuilds it from scratch. A new
	 * singleton that keeps run state has to be added to this list.
	 */
	protected void resetSingletons() {

		resetSingleton(CommonsConfig.class);
		resetSingleton(StorageManager.class);
		resetSingleton(CommonsData.class);
		resetSingleton(ServerConfig.class);
		resetSingleton(AccountManager.class);
		resetSingleton(AbstractAccountData.class);
		resetSingleton(AuthenticationData.class);
		resetSingleton(BackendlessAccountService.class);
		resetSingleton(AudioManager.class);
		resetSingleton(CouponManager.class);
		resetSingleton(EventManager.class);
		resetSingleton(FacebookManager.class);
		resetSingleton(FacebookSettings.class);
		resetSingleton(AppBatch.class);
		resetSingleton(AppSkin.class);
		resetSingleton(Assets.class);
		resetSingleton(Localization.class);
		resetSingleton(NotificationManager.class);
		resetSingleton(AppNotification.class);
		resetSingleton(DialogManager.class);
		resetSingleton(Navigation.class);
		resetSingleton(ScreenManager.class);
		resetSingleton(BackendlessCounters.class);
		resetSingleton(AppInstallTracker.class);

		FirebaseCloudFunctions.clearInstances();
		FirebaseDatabase.clearReferences();
		Firestore.clearDatabases();
		resetSingleton(FirebaseDatabaseServerTimestamp.class);

	}

	/**
	 * Needs a static field named exactly "instance". A class without one, or with a final one,
	 * only prints a stack trace and keeps its old value.
	 */
	protected void resetSingleton(Class<?> klass) {
		System.out.println("Reset singleton " + klass);
		try {
			Field instanceField = klass.getDeclaredField("instance");
			instanceField.setAccessible(true);
			instanceField.set(null, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}



	/**
	 * Receives an intent and searches for coupon code within. If found, return it.
	 *
	 * @return coupon code or Coupon found in intent extras, null otherwise
	 */
	protected Object getCouponFromIntent(Intent intent) {

		Object coupon;

		// A plain "coupon" code takes precedence over the type/amount form.
		if (intent.hasExtra("coupon")) {
			coupon = intent.getStringExtra("coupon");
		}
		else if (intent.hasExtra("type") && intent.hasExtra("amount")) {
			String type = intent.getStringExtra("type");
			// amount is 1 when the extra is not a number, e.g. "abc" gives 1 and "5" gives 5.
			long amount = 1;
			String amountString = intent.getStringExtra("amount");
			try {
				amount = Long.valueOf(amountString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			String operation = intent.getStringExtra("operation");
			// operation is "i" when the extra is absent.
			if (operation == null)
				operation = "i";
			String bundleId = intent.getStringExtra("bundleId");
			coupon = new Coupon(type, amount, operation, bundleId);
		}
		else {
			coupon = null;
		}

		return coupon;
	}
}
