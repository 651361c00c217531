/*
 * Keeps the user's privacy consent level, saves it as JSON in a preferences store, and applies
 * each change to the platform data-processing handler and to the ad SDKs. A lazily created
 * singleton reads the saved consent and a localized privacy text bundle when it is built.
 * setConsentStatus saves the new status together with the current privacy version. Only when the
 * status actually differs does it switch data processing and personalized ads on or off and notify
 * the single registered listener. The dialog methods lead into one another and reach
 * setConsentStatus, an opened URI, a caller's callback or a prefilled privacy-request mail, with
 * all text taken from getPrivacyProperty.
 */
package com.belnotix.commons.privacy;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import com.google.gson.Gson;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.ServerConfig;
import com.belnotix.commons.account.AuthenticationData;
import com.belnotix.commons.account.firebase.FirebaseInstanceID;
import com.belnotix.commons.ads.AdSupport;
import com.belnotix.commons.events.CrashReporter;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localizable;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.GdxReflectiveHelper;
import com.belnotix.commons.util.IPUtils;
import com.belnotix.commons.util.TimerUtils;

import java.util.Locale;

import org.robovm.pods.Callback1;
import org.robovm.pods.Callback2;
import org.robovm.pods.Platform;
import org.robovm.pods.ads.AdNetworkSetup;
import org.robovm.pods.dialog.AlertDialog;
import org.robovm.pods.dialog.DialogButton;
import org.robovm.pods.dialog.DialogButtonStyle;
import org.robovm.pods.mobile.MailComposer;

/**
 * Implements Localizable so that onLanguageChanged can reload the privacy texts when the app
 * language switches.
 */
public final class PrivacyManager implements Localizable {
    private static final String TAG = PrivacyManager.class.getSimpleName();

    private static final String CONSENT_DATA_KEY = "consent_data";

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static PrivacyManager instance;

    private final Gson gson = new Gson();

    /**
     * Resolved once from the platform when the instance is built; every data-processing switch
     * goes through it.
     */
    private final PrivacyHandling privacyHandling = Platform.getPlatform().getInstance(PrivacyHandling.class);
    private final Files files = GdxReflectiveHelper.getFiles();

    private I18NBundle privacyProperties;
    private Language loadedLanguage;
    private Preferences preferences;

    private Callback1<ConsentStatus> consentChangeListener;

    /**
     * Null until a consent is read from preferences or stored, and getConsentStatus reports null
     * as NONE.
     */
    private ConsentData consentData;

    public static PrivacyManager getInstance() {
        if (instance == null) {
            instance = new PrivacyManager();
        }
        return instance;
    }

    /**
     * The order matters: preferences must be open before the saved consent can be parsed. The
     * texts load last, for the current Localization language. If the version file is missing,
     * readPrivacyProperties throws, so getInstance fails as well.
     */
    private PrivacyManager() {
        readPreferences();

        if (preferences != null) {
            String consentDataString = preferences.getString(CONSENT_DATA_KEY);
            if (consentDataString != null) {
                this.consentData = gson.fromJson(consentDataString, ConsentData.class);
            }
        }

        readPrivacyProperties(Localization.getInstance().getLanguage());
    }

    /**
     * With nothing stored, this returns NONE, so hasConsent is false on a fresh install.
     */
    public ConsentStatus getConsentStatus() {
        return consentData != null ? consentData.status : ConsentStatus.NONE;
    }

    public boolean hasConsent() {
        return getConsentStatus() != ConsentStatus.NONE;
    }

    /**
     * The new data is stored on every call, even when the status is unchanged, so confirming the
     * same status again only re-stamps it with the current privacy version and triggers no side
     * effects.
     */
    public void setConsentStatus(ConsentStatus consentStatus) {
        ConsentStatus oldConsentStatus = getConsentStatus();

        // Storing before the side effects means any getConsentStatus call made from the listener
        // or a later callback already sees the new status.
        storeConsentData(new ConsentData(getPrivacyProperty(PrivacyProperty.VERSION), consentStatus));

        if(oldConsentStatus != consentStatus) {
            switch (consentStatus) {
                case NONE:
                    setAppLovinConsent(false);
                    disableDataProcessing();
                    break;
                case NON_PERSONALIZED_ADS:
                    // For an old status other than PERSONALIZED_ADS, such as NONE, data processing
                    // is enabled and the listener fires later from that callback. Coming from
                    // PERSONALIZED_ADS, processing is already on, so the listener fires at once.
                    if(oldConsentStatus != ConsentStatus.PERSONALIZED_ADS) {
                        enableDataProcessing();
                    } else if(consentChangeListener != null) {
                        consentChangeListener.invoke(consentStatus);
                    }
                    setAppLovinConsent(true);
                    disablePersonalizedAds();
                    break;
                case PERSONALIZED_ADS:
                    // Only a move from NONE needs processing switched on. For example,
                    // NON_PERSONALIZED_ADS to PERSONALIZED_ADS skips enableDataProcessing and
                    // invokes the listener directly.
                    if(oldConsentStatus == ConsentStatus.NONE) {
                        enableDataProcessing();
                    } else if(consentChangeListener != null) {
                        consentChangeListener.invoke(consentStatus);
                    }
                    setAppLovinConsent(true);
                    enablePersonalizedAds();
                    break;
            }
        }
    }

    /**
     * The lambda is handed to the platform handler. When it runs, it refreshes ServerConfig and
     * then tells the listener whatever status is current at that moment.
     */
    private void enableDataProcessing() {
        privacyHandling.enableDataProcessing(() -> {
            Debug.log(TAG, "Data processing enabled!");

            ServerConfig.getInstance().refresh();

            if(consentChangeListener != null) {
                consentChangeListener.invoke(getConsentStatus());
            }
        });
    }

    /**
     * After the handler calls back, the listener is notified and app termination is scheduled with
     * a 1.0f delay, so choosing NONE from a consenting state ends the app.
     */
    private void disableDataProcessing() {
        privacyHandling.disableDataProcessing(() -> {
            Debug.log(TAG, "Data processing disabled!");

            if(consentChangeListener != null) {
                consentChangeListener.invoke(getConsentStatus());
            }

            // Quit the app shortly after data processing has been turned off
            TimerUtils.schedule(() -> {
                // On Android, CrashReporter.killAndroid is called before System.exit.
                if(Gdx.app.getType() == Application.ApplicationType.Android) {
                    CrashReporter.killAndroid();
                }
                System.exit(0);
            }, 1.0f);
        });
    }

    /**
     * Keeps the AdNetworkSetup flag and the Tapjoy consent in step; disablePersonalizedAds mirrors
     * this with false.
     */
    private void enablePersonalizedAds() {
        AdNetworkSetup.setPersonalizedAds(true);
        Debug.log(TAG, "Personalized ads enabled!");

        setTapjoyConsent(true);
    }

    private void disablePersonalizedAds() {
        AdNetworkSetup.setPersonalizedAds(false);
        Debug.log(TAG, "Personalized ads disabled!");

        setTapjoyConsent(false);
    }

    /**
     * The SDK classes are looked up by reflection, so a missing SDK only throws inside this try.
     * The Throwable is caught, its stack trace printed, and the log line skipped. On other
     * application types no SDK call is made, but the log line still prints.
     */
    private void setAppLovinConsent(boolean consent) {
        try {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                Class settingsClass = Class.forName("com.applovin.sdk.AppLovinPrivacySettings");
                Class contextClass = Class.forName("android.content.Context");

                // The Android variant is static and needs a Context, which is supplied by the
                // launch activity from AdSupport.
                settingsClass.getDeclaredMethod("setHasUserConsent", boolean.class, contextClass).invoke(null, consent, AdSupport.getLaunchActivity());
            } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                Class settingsClass = Class.forName("org.robovm.pods.applovin.ALPrivacySettings");

                settingsClass.getDeclaredMethod("setHasUserConsent", boolean.class).invoke(null, consent);
            }

            Debug.log(TAG, "Applovin consent set to " + consent);
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same reflective pattern as setAppLovinConsent. Tapjoy takes consent as the string "1" or "0"
     * rather than a boolean.
     */
    private void setTapjoyConsent(boolean consent) {
        try {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                Class tapjoyClass = Class.forName("com.tapjoy.Tapjoy");

                tapjoyClass.getDeclaredMethod("setUserConsent", String.class).invoke(null, consent ? "1" : "0");
            } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                Class tapjoyClass = Class.forName("org.robovm.pods.tapjoy.Tapjoy");

                tapjoyClass.getDeclaredMethod("setUserConsent", String.class).invoke(null, consent ? "1" : "0");
            }

            Debug.log(TAG, "Tapjoy consent set to " + consent);
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Holds a single listener: a later call replaces the earlier one, and null disables
     * notifications.
     */
    public void setConsentChangeListener(Callback1<ConsentStatus> consentChangeListener) {
        this.consentChangeListener = consentChangeListener;
    }

    /**
     * isPurchaseAvailable is not used here; it is only passed through to showConsentChangeDialog.
     */
    public void showPrivacySettingsDialog(boolean isPurchaseAvailable) {
        new AlertDialog.Builder()
            .setCloseable(true)
            .setTitle(getPrivacyProperty(PrivacyProperty.SETTINGS_TITLE))
            .setMessage(getPrivacyProperty(PrivacyProperty.SETTINGS_MESSAGE))
            .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.SETTINGS_READ_POLICY), DialogButtonStyle.Default, (dialog, button) -> showPrivacyPolicy()))
            .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.SETTINGS_CHANGE_CONSENT), DialogButtonStyle.Default, (dialog, button) -> showConsentChangeDialog(isPurchaseAvailable)))
            .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.SETTINGS_PRIVACY_REQUESTS), DialogButtonStyle.Default, (dialog, button) -> showPrivacyRequestDialog()))
            .build().show();
    }

    public void showPrivacyPolicy() {
        Gdx.net.openURI(getPrivacyProperty(PrivacyProperty.PRIVACY_POLICY_LINK));
    }

    public void showTermsOfService() {
        Gdx.net.openURI(getPrivacyProperty(PrivacyProperty.TERMS_OF_SERVICE_LINK));
    }

    /**
     * Without a purchase option, only the no-data-processing button is shown. Picking it sets
     * NONE, which ends the app if consent was given before.
     */
    public void showConsentChangeDialog(boolean isPurchaseAvailable) {
        AlertDialog.Builder builder = new AlertDialog.Builder()
            .setCloseable(true)
            .setMessage(getPrivacyProperty(PrivacyProperty.CHANGE_MESSAGE));

        if (isPurchaseAvailable) {
            builder.addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.CHANGE_PERSONALIZED_ADS), DialogButtonStyle.Default, (dialog, button) -> setConsentStatus(ConsentStatus.PERSONALIZED_ADS)))
                   .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.CHANGE_NON_PERSONALIZED_ADS), DialogButtonStyle.Default, (dialog, button) -> setConsentStatus(ConsentStatus.NON_PERSONALIZED_ADS)));
        }

        builder.addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.CHANGE_NO_DATA_PROCESSING), DialogButtonStyle.Default, (dialog, button) -> setConsentStatus(ConsentStatus.NONE)))
            .build()
            .show();
    }

    /**
     * The decline button has an empty action, so it just closes the dialog.
     */
    public void showPrivacyRequestDialog() {
        new AlertDialog.Builder()
            .setMessage(getPrivacyProperty(PrivacyProperty.REQUEST_MESSAGE))
            .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.REQUEST_CONFIRM), DialogButtonStyle.Default, (dialog, button) -> askForPrivacyRequestIdentifiers()))
            .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.REQUEST_DECLINE), DialogButtonStyle.Cancel, (dialog, button) -> {
            }))
            .build().show();
    }

    /**
     * Does not change the stored consent itself; it only reports the choice. The purchase button
     * reports NONE with true, both ad buttons report false, and a null callback is ignored.
     */
    public void showAdOptionsDialog(Callback2<ConsentStatus, Boolean> callback) {
        new AlertDialog.Builder()
            .setCloseable(true)
            .setMessage(getPrivacyProperty(PrivacyProperty.ADS_MESSAGE))
            .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.ADS_PERSONALIZED_ADS), DialogButtonStyle.Default, (dialog, button) -> {
                if(callback != null) {
                    callback.invoke(ConsentStatus.PERSONALIZED_ADS, false);
                }
            }))
            .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.ADS_NON_PERSONALIZED_ADS), DialogButtonStyle.Default, (dialog, button) -> {
                if(callback != null) {
                    callback.invoke(ConsentStatus.NON_PERSONALIZED_ADS, false);
                }
            }))
            .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.ADS_PURCHASE), DialogButtonStyle.Default, (dialog, button) -> {
                if(callback != null) {
                    callback.invoke(ConsentStatus.NONE, true);
                }
            }))
            .build().show();
    }

    /**
     * Both answers send a mail. Confirm includes device identifiers, while decline sends only the
     * app and user fields.
     */
    private void askForPrivacyRequestIdentifiers() {
        new AlertDialog.Builder()
            .setMessage(getPrivacyProperty(PrivacyProperty.REQUEST_IDENTIFIERS))
            .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.REQUEST_CONFIRM), DialogButtonStyle.Default, (dialog, button) -> writePrivacyMail(true)))
            .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.REQUEST_DECLINE), DialogButtonStyle.Cancel, (dialog, button) -> writePrivacyMail(false)))
            .build().show();
    }

    private void writePrivacyMail(boolean fetchIdentifiers) {
        CommonsConfig commonsConfig = CommonsConfig.getInstance();
        String appID = commonsConfig.getPackageName();
        String appName = commonsConfig.getAppName();
        String appVersion = commonsConfig.getAppVersion();
        String userID = AuthenticationData.getInstance().getUserId();

        // The identifier path is nested: it first fetches the advertising data, then the Firebase
        // instance ID, and only inside that callback builds and shows the mail.
        if(fetchIdentifiers) {
            AdSupport.fetchAdvertisingId(advertisingData -> {
                FirebaseInstanceID.fetchID(firebaseInstanceID -> {
                    String os = Gdx.app.getType().name();
                    String country = Locale.getDefault().getCountry();
                    String language = Locale.getDefault().getLanguage();
                    String resolution = Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight();
                    String ip = IPUtils.getIPAddress(true);

                    String advertisingId = advertisingData.advertisingId;
                    String androidId = advertisingData.androidId;

                    // Four leading newlines place the INFO block below empty lines in the mail
                    // body. The eleven %s slots match the eleven arguments in order.
                    String message = String.format("\n\n\n\n=========INFO=========\napp_id: %s\napp_name: %s\napp_version: %s\nuser_id: %s\nos: %s\ncountry: %s\nlanguage: %s\nresolution: %s\nip: %s\nadvertisingId: %s\nfirebaseInstanceId: %s\n",
                        appID, appName, appVersion, userID, os, country, language, resolution, ip, advertisingId, firebaseInstanceID);

                    // androidId is appended only when the advertising data carries one, so the
                    // line is absent whenever it is null.
                    if (androidId != null) {
                        message = message + "androidId: " + androidId + "\n";
                    }

                    new MailComposer()
                        .setTo(getPrivacyProperty(PrivacyProperty.CONTACT_MAIL))
                        .setSubject(String.format("[Privacy request] AppID: %s | UserID: %s", appID, userID))
                        .setMessage(message)
                        .show();
                });
            });
        } else {
            String message = String.format("\n\n\n\n=========INFO=========\napp_id: %s\napp_name: %s\napp_version: %s\nuser_id: %s\n", appID, appName, appVersion, userID);

            // Posted through Gdx.app.postRunnable so the composer opens on the application thread.
            // The subject format matches the identifier path.
            Gdx.app.postRunnable(() -> new MailComposer()
                .setTo(getPrivacyProperty(PrivacyProperty.CONTACT_MAIL))
                .setSubject(String.format("[Privacy request] AppID: %s | UserID: %s", appID, userID))
                .setMessage(message)
                .show());
        }
    }

    /**
     * A null argument is ignored. Without open preferences the data stays in memory only for now,
     * and preferences are reopened so that a later store can write it.
     */
    private void storeConsentData(ConsentData consentData) {
        if (consentData != null) {
            this.consentData = consentData;

            if (preferences != null) {
                preferences.putString(CONSENT_DATA_KEY, gson.toJson(consentData));
                preferences.flush();
            } else {
                readPreferences();
            }
        }
    }

    /**
     * The preferences name is the package name plus ".privacy.prefs", for example "a.b" gives
     * "a.b.privacy.prefs".
     */
    private void readPreferences() {
        preferences = GdxReflectiveHelper.getPreferences(CommonsConfig.getInstance().getPackageName() + ".privacy.prefs");
    }

    private void readPrivacyProperties(Language language) {
        // Skips reloading when the same language object is already loaded. At first load
        // loadedLanguage is null, so any non-null language loads.
        if(loadedLanguage == language) {
            return;
        }

        FileHandle versionFile = files.internal("privacy/privacy.version");

        if(!versionFile.exists()) {
            throw new RuntimeException("File privacy/privacy.version not found! This file is required and should specify the active privacy version!");
        }

        int version;
        try {
            // The file content is trimmed before parsing. A file containing "3" with a trailing
            // newline gives version 3, so the bundle base is privacy/privacy-v3. Unparseable
            // content falls back to version 1.
            version = Integer.valueOf(versionFile.readString().trim());
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
            version = 1;
        }

        // The bundle locale is built from the language code alone, with no country part.
        privacyProperties = I18NBundle.createBundle(files.internal(String.format("privacy/privacy-v%d", version)), new Locale(language.getCode()));
        loadedLanguage = language;

        Debug.log(TAG, "Privacy properties initialized!");
    }

    /**
     * Uses the key string carried by the PrivacyProperty constant. I18NBundle.get throws
     * MissingResourceException if the bundle lacks that key.
     */
    public String getPrivacyProperty(PrivacyProperty key) {
        return getPrivacyProperty(key.key);
    }

    public String getPrivacyProperty(String key) {
        return privacyProperties.get(key);
    }

    @Override
    public void onLanguageChanged(Language language) {
        readPrivacyProperties(language);
    }
}
