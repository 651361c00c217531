/*
 * Reports "Purchase" events, matched without regard to case and only with consent, to Chartboost
 * and Tapjoy through static methods found by reflection. Each SDK call sits in its own try block,
 * so if one SDK is missing or fails, the other still gets the purchase. The transaction has to
 * come in extraInfo under "transaction"; if it is absent, only an error is logged.
 */
package com.belnotix.commons.events;

import com.belnotix.commons.privacy.PrivacyManager;

import java.lang.reflect.Method;
import java.util.Map;

import org.robovm.pods.Log;
import org.robovm.pods.analytics.EventTracking;
import org.robovm.pods.billing.AndroidTransaction;
import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

public class AndroidAttributionEventTracker implements EventTracking {
    @Override
    public void trackEvent(String eventName, Map<String, ?> properties, Map<String, ?> extraInfo) {
        try {
            // Only log purchase events
            if (PrivacyManager.getInstance().hasConsent() && eventName.equalsIgnoreCase("Purchase")) {
                if (extraInfo != null && extraInfo.containsKey("transaction")) {
                    Transaction transaction = (Transaction) extraInfo.get("transaction");
                    Product product = transaction.getProduct();

                    /* Chartboost */
                    try {
                        Class<?>cbAnalyticsClass = Class.forName("com.chartboost.sdk.Tracking.CBAnalytics");

                        Method trackInAppGooglePlayPurchaseEvent =
                                cbAnalyticsClass.getDeclaredMethod("trackInAppGooglePlayPurchaseEvent",
                                        String.class, String.class, String.class, String.class, String.class, String.class, String.class);

                        // Static call (null receiver) with seven strings: title, description,
                        // price as text, currency, identifier, receipt and signature.
                        trackInAppGooglePlayPurchaseEvent.invoke(null, product.getTitle(), product.getDescription(),
                                String.valueOf(product.getPrice()), product.getCurrencyCode(),
                                product.getIdentifier(), transaction.getReceipt(), transaction.getSignature());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    /* Tapjoy */
                    try {
                        final Class<?>tapJoyClass = Class.forName("com.tapjoy.Tapjoy");

                        final Method trackPurchase =
                                tapJoyClass.getDeclaredMethod("trackPurchase", String.class,
                                        String.class, String.class, String.class);

                        // Only an AndroidTransaction supplies SKU details; any other transaction
                        // sends an empty string.
                        String skuDetailsJSON = "";
                        if (transaction instanceof AndroidTransaction){
                            skuDetailsJSON = ((AndroidTransaction)transaction).getSkuDetails();
                        }

                        // The fourth argument of trackPurchase is passed as null.
                        trackPurchase.invoke(null, skuDetailsJSON, transaction.getReceipt(), transaction.getSignature(), null);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } else {
                    Log.err("Cannot track Android purchase attribution event without transaction!");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
