/*
 * Loads the game's settings once from the internal file app-config.json with Gson and keeps them
 * in a lazily created static instance; without the file, a bare instance is used and its field
 * initializers supply the defaults. Class-name settings are resolved against packageName and
 * loaded by reflection when asked for. The nested config classes only hold per-SDK keys read
 * straight from the JSON. When the JSON gives no supportedLanguages, they are derived from the
 * names of files in the first language folder that exists.
 */
package com.belnotix.commons;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.belnotix.commons.account.AbstractAccountData;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.util.GdxReflectiveHelper;

import org.robovm.pods.Util;

/**
 * Read a JSON file named 'app-config.json' listing the game's configuration, if available.
 * The framework will use these settings to modify some aspects of its run.
 * If no 'app-config.json' file exists, use instead default values (for example portrait mode.)
 * <p/>
 * For example:
 * <pre>{@code
 * {
 *     "appName": "Example Game",
 *     "appVersion": "1.0",
 *     "packageName": "com.example.game",
 *     "supportedLanguages": ["EN", "IW"],
 *     "gameClass": ".screens.GameScreen",
 *     "portrait": "ALL",
 *     "landscape": "NONE",
 *     "firebase": {
 *         "projectId": "my_firebase_project_id"
 *     },
 *     "admob": {
 *         "android": {
 *             "id": "ca-app-pub-XXXXXXXXXXX~AAAAAAAAAA"
 *             "static": "ca-app-pub-XXXXXXXXXXX/AAAAAAAAAA",
 *             "banner": "ca-app-pub-XXXXXXXXXXX/AAAAAAAAAA",
 *             "video": "ca-app-pub-XXXXXXXXXXX/AAAAAAAAAA"
 *         },
 *         "ios": {
 *             "id": "ca-app-pub-XXXXXXXXXXX~AAAAAAAAAA"
 *             "static": "ca-app-pub-XXXXXXXXXXX/AAAAAAAAAA",
 *             "banner": "ca-app-pub-XXXXXXXXXXX/AAAAAAAAAA",
 *             "video": "ca-app-pub-XXXXXXXXXXX/AAAAAAAAAA"
 *         }
 *     }
 * }
 * }</pre>
 * <p/>
 * Supported languages is optional, when not set they are detected from the language files found.
 * <br/>
 * Firebase section is optional.
 * <p/>
 * Class names may be specified with or without leading dot. If dot exists, the 'packageName' value will be tagged at
 * the beginning of the class name.
 */
public final class CommonsConfig {

	/**
	 * Per-orientation setting: which kinds of device may use that orientation.
	 */
	public enum DeviceType {NONE, PHONE, TABLET, ALL}

	private String appName;
	private String appVersion = "1.0";
	private String packageName;
	private String iosAppId;
	private Language[] supportedLanguages;
	/**
	 * Gson builds the object through the private no-arg constructor, so these initializers survive
	 * for any key the JSON leaves out.
	 */
	private DeviceType landscape = DeviceType.NONE; // by default portrait-only
	private DeviceType portrait = DeviceType.ALL;

	/**
	 * Class names, either fully qualified or starting with a dot to be appended to packageName.
	 */
	private String gameClass;
	private String accountClass;
	private String serverConfigClass;
	private String customGameInfoClass;

	private AdMobConfig admob;
	private AdColonyConfig adColony;
	private ChartboostConfig chartboost;
	private FacebookConfig facebook;
	private BackendlessConfig backendless;
	private String heyzapKey;

	private FirebaseConfig firebase;

	private SingleKeyConfig flurry;
	private SingleKeyConfig pollfish;
	private SingleKeyConfig tapjoy;
	private SingleIdConfig unityAds;

	// set internally:
	private Files files;
	/**
	 * Null until the first getInstance call.
	 */
	private static CommonsConfig instance;

	private CommonsConfig() {
	}

	/**
	 * Access instance of config, possibly loaded from JSON file.
	 */
	public static CommonsConfig getInstance() {
		// Lazy and unsynchronized: the first caller pays for reading and parsing the file.
		if (instance == null) {
			Files files = GdxReflectiveHelper.getFiles();
			FileHandle configFile = files.internal("app-config.json");
			if (configFile.exists()) {
				instance = new Gson().fromJson(configFile.readString(), CommonsConfig.class);
			}
			else {
				instance = new CommonsConfig();
			}

			// Must be set before findSupportedLanguages, because findLangFolder reads this field.
			instance.files = files;
			// An explicit list in the JSON, even an empty one, skips the folder scan; only a
			// missing key triggers it.
			if (instance.supportedLanguages == null)
				instance.findSupportedLanguages();
		}
		return instance;
	}

	// get methods:

	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getIOSAppId() {
		return iosAppId;
	}

	public Language[] getSupportedLanguages() {
		return supportedLanguages;
	}

	public DeviceType getLandscape() {
		return landscape;
	}

	public DeviceType getPortrait() {
		return portrait;
	}

	private String getGameClassName() {
		Util.requireNonNull(gameClass, "gameClass must be configured in app-config.json!");
		// For example, packageName "com.example.game" with gameClass ".screens.GameScreen" gives
		// "com.example.game.screens.GameScreen"; a name without a leading dot is used unchanged.
		return gameClass.startsWith(".") ? packageName + gameClass : gameClass;
	}

	@SuppressWarnings("unchecked")
	public <T extends CommonsGame> Class<T> getGameClass() {
		try {
			// The cast is unchecked, so a configured class that is not a CommonsGame is only
			// caught where it is used.
			return (Class<T>) Class.forName(getGameClassName());
		} catch (ClassNotFoundException e) {
			// A wrong class name surfaces as an unchecked exception rather than a null class.
			throw new RuntimeException(e);
		}
	}

	private String getAccountClassName() {
		Util.requireNonNull(accountClass, "accountClass must be configured in app-config.json!");
		return accountClass.startsWith(".") ? packageName + accountClass : accountClass;
	}

	@SuppressWarnings("unchecked")
	public <T extends ServerConfig> Class<T> getServerConfigClass() {
		try {
			return (Class<T>) Class.forName(getServerConfigClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private String getServerConfigClassName() {
		Util.requireNonNull(serverConfigClass, "serverConfigClass must be configured in app-config.json!");
		return serverConfigClass.startsWith(".") ? packageName + serverConfigClass : serverConfigClass;
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractAccountData> Class<T> getAccountClass() {
		try {
			return (Class<T>) Class.forName(getAccountClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private String getCustomGameInfoClassName() {
		return customGameInfoClass.startsWith(".") ? packageName + customGameInfoClass : customGameInfoClass;
	}

	public Object getCustomGameInfo() {
		// Optional setting: unset returns null, and so does any failure to load or instantiate,
		// after printing the stack trace.
		if (customGameInfoClass == null)
			return null;
		try {
			Class clazz = Class.forName(getCustomGameInfoClassName());
			if (clazz != null)
				return clazz.newInstance();
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public FirebaseConfig getFirebaseConfig() {
		return firebase;
	}

	public BackendlessConfig getBackendlessConfig() {
		return backendless;
	}

	public FacebookConfig getFacebookConfig() {
		return facebook;
	}

	public String getHeyzapKey() {
		return heyzapKey;
	}

	public AdMobConfig getAdmobConfig() {
		return admob;
	}

	public AdColonyConfig getAdColonyConfig() {
		return adColony;
	}

	public ChartboostConfig getChartboostConfig() {
		return chartboost;
	}

	public SingleKeyConfig getFlurryConfig() {
		return flurry;
	}

	public SingleKeyConfig getPollfishConfig() {
		return pollfish;
	}

	public SingleKeyConfig getTapjoyConfig() {
		return tapjoy;
	}

	public SingleIdConfig getUnityAdsConfig() {
		return unityAds;
	}

	private void findSupportedLanguages() {
		// Candidate folders are tried in this order, and the first that exists wins.
		FileHandle langFolder = findLangFolder("levels/DEFAULT", "levels", "loc");
		if (langFolder == null) {
			// Without any folder, every Language value is treated as supported.
			supportedLanguages = Language.values();
		}
		else {
			FileHandle[] langFiles = langFolder.list();
			com.badlogic.gdx.utils.Array<Language> languages = new com.badlogic.gdx.utils.Array<>();
			// English is always first, so it is never dropped even if no file for it exists.
			languages.add(Language.EN); // always add English
			for (FileHandle file : langFiles) {
				String code = file.nameWithoutExtension();
				// Only the text after the first underscore is kept: "strings_de" becomes "de",
				// while "a_b_c" becomes "b_c".
				if (code.contains("_"))
					code = code.substring(code.indexOf('_') + 1);
				// Skips names that end in an underscore and any English file, since English was
				// already added.
				if (code.isEmpty() || code.equalsIgnoreCase("en"))
					continue;
				Language language = Language.fromLanguageCode(code);
				// Codes that Language does not recognize are ignored.
				if (language != null)
					languages.add(language);
			}
			supportedLanguages = languages.toArray(Language.class);
		}
	}

	private FileHandle findLangFolder(String... names) {
		for (String name : names) {
			FileHandle file = files.internal(name);
			if (file.exists())
				return file;
		}
		return null;
	}

	public static class FirebaseConfig {
		public String projectId;
		public String companyProjectId;

		/**
		 * Gson uses this constructor too, so these defaults hold unless the JSON sets the fields.
		 */
		public FirebaseConfig() {
			companyProjectId = "YOUR_COMPANY_PROJECT_ID";
			billingProjectId = "YOUR_BILLING_PROJECT_ID";
			restDatabase = true;
		}

		public String getDatabaseUrl() {
			// An explicit databaseUrl takes priority over the URL built from projectId.
			if (databaseUrl != null) return databaseUrl;
			return getDatabaseUrl(projectId);
		}

		public String getDatabaseCompanyUrl() {
			return getDatabaseUrl(companyProjectId);
		}

		public static String getDatabaseUrl(String projectId) {
			return String.format("https://%s.firebaseio.com", projectId);
		}

		public String getCloudFunctionsUrl() {
			if (cloudFunctionsUrl != null) return cloudFunctionsUrl;
			return getCloudFunctionsUrl(projectId);
		}

		public String getCloudFunctionsCompanyUrl() {
			// Company and billing URLs are always built from their project IDs; the URL override
			// fields do not apply to them.
			return getCloudFunctionsUrl(companyProjectId);
		}

		public String getCloudFunctionsBillingUrl() {
			return getCloudFunctionsUrl(billingProjectId);
		}

		public static String getCloudFunctionsUrl(String projectId) {
			return String.format("https://us-central1-%s.cloudfunctions.net", projectId);
		}

		/**
		 * Project ID of the billing Firebase project.
		 */
		public String billingProjectId;

		/**
		 * Whether to access the database through REST.
		 */
		public boolean restDatabase;

		/**
		 * Database and cloud functions URLs in place of the ones built from projectId (the stand-in
		 * server), if set.
		 */
		public String databaseUrl;
		public String cloudFunctionsUrl;
	}

	public static class BackendlessConfig {
		public String applicationId;
		public String secretKey;
	}

	public static class FacebookConfig {
		/**
		 * Facebook read permissions.
		 */
		public String[] readPermissions = new String[]{"user_friends"};

		/**
		 * Facebook publish permissions.
		 */
		public String[] publishPermissions;

		public String[] requiredPermissions = new String[]{"user_friends"};
	}

	public static class AdMobConfig {
		/**
		 * Both platform key sets start non-null, so a section that leaves out one platform still
		 * yields a null ad unit id rather than an exception.
		 */
		public Keys android = new Keys();
		public Keys ios = new Keys();

		public static class Keys {
			public String id;

			/**
			 * The JSON key is "static", which cannot be a Java field name.
			 */
			@SerializedName(value = "static")
			public String staticValue;

			public String banner;
			public String video;
			public String rewarded;
		}

		public String getBannerAdUnitId() {
			// Needs Gdx.app to be set; Android keys are used only on the Android backend, and the
			// iOS keys for any other application type.
			return Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android ? android.banner : ios.banner;
		}

		public String getStaticAdUnitId() {
			return Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android ? android.staticValue : ios.staticValue;
		}

		public String getVideoAdUnitId() {
			return Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android ? android.video : ios.video;
		}

		public String getRewardedAdUnitId() {
			return Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android ? android.rewarded : ios.rewarded;
		}
	}

	public static class AdColonyConfig {
		public Keys android = new Keys();
		public Keys ios = new Keys();

		public static class Keys {
			public String id;
			public String[] zoneIds;
		}
	}

	public static class ChartboostConfig {
		public Keys android = new Keys();
		public Keys ios = new Keys();

		public static class Keys {
			public String id;
			public String signature;
		}
	}

	public static class SingleKeyConfig {
		public Keys android = new Keys();
		public Keys ios = new Keys();

		public static class Keys {
			public String key;
		}
	}

	public static class SingleIdConfig {
		public Keys android = new Keys();
		public Keys ios = new Keys();

		public static class Keys {
			public String id;
		}
	}
}
