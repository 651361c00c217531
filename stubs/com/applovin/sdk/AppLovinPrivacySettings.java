/*
 * Stand-in for the AppLovin SDK's AppLovinPrivacySettings (PrivacyManager reaches it by
 * reflection): the user's consent is kept as given.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
