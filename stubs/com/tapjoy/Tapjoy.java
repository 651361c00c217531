/*
 * Stand-in for the Tapjoy SDK's Tapjoy: there is no Tapjoy service here. Connecting succeeds at
 * once, placements are made locally (TJPlacement), and no offer is completed unless a test
 * completes one (testCompleteOffer), so the currency balance stays 0 until then. The
 * user's consent (GDPR) is kept as given; purchases tracked for attribution go nowhere.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
    private static boolean connected;
    private static int currencyBalance;
    private static String userConsent;

    private Tapjoy() {
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        // The key and flags are ignored and success is reported before returning; the SDK connects
        // asynchronously.
        connected = true;
        listener.onConnectSuccess();
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * "1": the user consents to personalized ads, "0": not.
     */
    public static void setUserConsent(String consent) {
        userConsent = consent;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }

    /**
     * No currency is configured here, so its name is null.
     */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        listener.onGetCurrencyBalanceResponse(null, currencyBalance);
    }

    /** Test hook: the user completes an offer on the offerwall that pays the currency. */
    public static void testCompleteOffer(int currency) {
        currencyBalance += currency;
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        currencyBalance -= amount;
        listener.onSpendCurrencyResponse(null, currencyBalance);
    }

    /** Purchase attribution (AndroidAttributionEventTracker, by reflection): no Tapjoy service takes it. */
    public static void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId) {
    }
}
