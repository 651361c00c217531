package com.belnotix.commons.util;

import org.robovm.pods.Platform;

/**
 * Static entry point that resolves the platform rate service lazily on first use.
 */
public final class AppRater {
    private static AppRateService service;

    public static boolean isNativeReviewAvailable() {
        setupService();
        return service.isNativeReviewAvailable();
    }

    /**
     * Opens a review dialog if possible or otherwise navigates to the app store page of the application
     * for a specific id or the package name if no id is set.
     * @param iosAppStoreId the numeric id for the iOS app store
     * @return true if now a native review dialog is opened, false if the app store page is opened instead
     *         or if no platform-specific implementation exists
     */
    public static boolean rateApp(String iosAppStoreId) {
        setupService();
        return service.rateApp(iosAppStoreId);
    }

    private static void setupService() {
        if (service == null) {
            // Resolved once and cached; if the lookup returns null, the calls below throw a
            // NullPointerException.
            service = Platform.getPlatform().getInstance(AppRateService.class);
        }
    }
}
