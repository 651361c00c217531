package com.belnotix.commons.util;

/**
 * Each platform provides its own implementation, looked up by AppRater.
 */
interface AppRateService {
    // returns whether the request opens a native review dialog or not
    public boolean isNativeReviewAvailable();

    /**
     * Opens a review dialog if possible or otherwise navigates to the app store page of the application
     * for a specific id or the package name if no id is set.
     * @param iosAppStoreId the numeric id for the iOS app store
     * @return true if now a native review dialog is opened, false if the app store page is opened instead
     *         or if no platform-specific implementation exists
     */
    public boolean rateApp(String iosAppStoreId);
}
