/*
 * Reports a mobile app install once to a cloud function so the user can be attributed to an ad
 * network, and remembers the outcome in secure preferences. A caller sets a Configuration of
 * networks, then calls trackInstall. That call gathers the referrer and device ids from AdSupport,
 * fetching the advertising id asynchronously when none is known yet, and builds a TrackingData
 * that is checked and posted. Only a successful reply sets the stored flag that hasTracked reads,
 * and the attributed network in that reply drives isUserAcquired.
 */
package com.belnotix.commons.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.ads.AdSupport;
import com.belnotix.commons.server.firebase.FirebaseCloudFunctions;
import com.belnotix.commons.storage.SecurePreferences;
import com.belnotix.commons.storage.StorageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for tracking app installs on cloud functions. This will store some data in the device preferences, so that the install
 * will only be tracked once.
 */
public final class AppInstallTracker {
    private static final String TAG = AppInstallTracker.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call, and the configuration lives on this single
     * instance.
     */
    private static AppInstallTracker instance = null;
    private Configuration configuration;

    private final static String TRACKED_KEY = "appInstallTracked";
    private final static String ATTRIBUTED_NETWORK_KEY = "appUserAttributedToNetwork";


    private AppInstallTracker() { }

    public static AppInstallTracker getInstance() {
        if (instance == null) {
            instance = new AppInstallTracker();
        }

        return instance;
    }

    /**
     * Configure the network names and their corresponding data to allow tracking the attribution info for those networks.
     */
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Tracks the app install on iOS and Android, so that users can be attributed to the proper tracking network.
     * This method will only be executed once per install.
     */
    public void trackInstall() {
        Application.ApplicationType type = Gdx.app.getType();

        // On desktop and other platforms the method returns without doing anything, not even
        // logging.
        if (type == Application.ApplicationType.iOS || type == Application.ApplicationType.Android) {
            if (configuration != null) {
                if (!hasTracked()) {
                    TrackingData data = new TrackingData(configuration.networks);

                    data.setAndroidReferrer(AdSupport.getAndroidReferrer());

                    String adId = AdSupport.getAdvertisingId();
                    String androidId = AdSupport.getAndroidId();
                    // Either id alone is enough to post now; otherwise the ids are fetched first,
                    // and when ad tracking is limited nothing is sent or stored, so a later call
                    // tries again.
                    if (adId != null || androidId != null) {
                        data.setAdId(adId);
                        data.setAndroidId(androidId);
                        trackInstall(data);
                    }
                    else if (!AdSupport.isAdTrackingLimited()) {
                        // Advertising ID has not been obtained yet
                        AdSupport.fetchAdvertisingId(adData -> {
                            // Completes the TrackingData built above, which already holds the
                            // referrer, once the fetch reports back.
                            data.setAdId(adData.advertisingId);
                            data.setAndroidId(adData.androidId);
                            trackInstall(data);
                        });
                    }
                }
            }
            else {
                Debug.log(TAG, "No install tracking without configuration!");
            }
        }
    }

    private void trackInstall(TrackingData data) {
        // A failed check only logs; no flag is written, so the install stays untracked.
        if (data.verify()) {
            FirebaseCloudFunctions.getInstance().postFunction("trackInstall", data, TrackingResponse.class, (response, err) -> {
                if (err == null) {
                    Debug.log(TAG, "Install successfully tracked!");
                    SecurePreferences prefs = StorageManager.getInstance().getPreferences();
                    // Written only on success, so a failed request leaves hasTracked false and the
                    // next trackInstall posts again.
                    prefs.putBoolean(TRACKED_KEY, true);
                    // Without an attributed network nothing is stored under this key, so
                    // isUserAcquired stays false.
                    if (response.attributedNetwork != null) {
                        prefs.putString(ATTRIBUTED_NETWORK_KEY, response.attributedNetwork);
                    }
                    prefs.flush();
                }
                else {
                    Debug.err(TAG, "Failed to track install: " + err.getMessage());
                    err.printStackTrace();
                }
            });
        }
        else {
            Debug.err(TAG, "Failed to track install: Missing required tracking data!");
        }
    }

    public boolean hasTracked() {
        SecurePreferences prefs = StorageManager.getInstance().getPreferences();
        return prefs.getBoolean(TRACKED_KEY);
    }

    /**
     * Returns true if the user installed the app coming from a tracked ads campaign.
     */
    public boolean isUserAcquired() {
        SecurePreferences prefs = StorageManager.getInstance().getPreferences();
        return prefs.getString(ATTRIBUTED_NETWORK_KEY) != null;
    }

    public static class Configuration {
        /**
         * Each map is one network: its extra key-value fields plus a name entry.
         */
        private List<Map<String, String>> networks = new ArrayList<>();

        public Configuration() { }

        /**
         * Extra fields are read as key, value pairs: addNetwork("net", "k", "v") stores {k=v,
         * name=net}, while an odd count such as ("net", "k") drops all extra fields and keeps only
         * the name.
         */
        public Configuration addNetwork(String name, String... additionalFields) {
            Map<String, String> additionalValues = new HashMap<>();
            if (additionalFields != null && additionalFields.length % 2 == 0) {
                for (int i = 0; i < additionalFields.length; i += 2) {
                    additionalValues.put(additionalFields[i], additionalFields[i + 1]);
                }
            }

            return addNetwork(name, additionalValues);
        }

        /**
         * Puts name into the given map itself, overriding any name field, and keeps that same map,
         * so it must accept puts and later caller changes reach the configuration.
         */
        public Configuration addNetwork(String name, Map<String, String> additionalValues) {
            additionalValues.put("name", name);
            networks.add(additionalValues);
            return this;
        }
    }

    static class TrackingData {
        /**
         * bundleId and platform are read when the object is built, so CommonsConfig and Gdx.app
         * must be ready by then.
         */
        private final String bundleId = CommonsConfig.getInstance().getPackageName();   // the id of the application package to identify it on cloud functions
        private final String platform = Gdx.app.getType().name();
        private final List<Map<String, String>> networks;   // the network names together with their additional key-value data

        /**
         * Only one of the two ad id fields is set, chosen by the platform in setAdId.
         */
        private String iosAdId;
        private String androidAdId;
        private String androidId;
        private String androidReferrer;

        public TrackingData(List<Map<String, String>> networks) {
            this.networks = networks;
        }

        /**
         * On platforms other than iOS and Android the id is dropped.
         */
        public void setAdId(String id) {
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                iosAdId = id;
            }
            else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                androidAdId = id;
            }
        }

        public void setAndroidId(String id) {
            androidId = id;
        }

        public void setAndroidReferrer(String referrer) {
            androidReferrer = referrer;
        }

        /**
         * iOS needs the advertising id specifically, while Android accepts the ad id or the device
         * id; any other platform fails, so the initial true is always replaced.
         */
        public boolean verify() {
            boolean verified = true;
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                // bundleId, networks and at least the IDFA are required as parameters
                verified = bundleId != null && networks != null && iosAdId != null;
            }
            else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                verified = bundleId != null && networks != null && (androidAdId != null || androidId != null);
            }
            else {
                verified = false;
            }

            return verified;
        }
    }

    static class TrackingResponse {
        public String attributedNetwork;

        private TrackingResponse() { }
    }
}
