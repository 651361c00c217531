/*
 * Stand-in for the Chartboost SDK's CBAnalytics, which AndroidAttributionEventTracker reaches by
 * reflection: there is no Chartboost service here, so the purchase it is told of goes nowhere.
 */
package com.chartboost.sdk.Tracking;

public final class CBAnalytics {
    private CBAnalytics() {
    }

    public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String price,
            String currency, String productId, String purchaseData, String purchaseSignature) {
    }
}
