/*
 * Forwards analytics events to the AppLovin SDK's event service through reflection, and only while
 * PrivacyManager reports consent. The constructor takes the activity from AndroidConfig and
 * registers a lifecycle listener that keeps the data intent of activity results with request code
 * 998. The "Purchase" branch of trackEvent uses that intent, or builds one from a transaction, and
 * clears it afterwards. The service object and its two Method handles are looked up on the first
 * consented event and then reused. Known event names and a few property keys are renamed to
 * AppLovin ones, and any other properties are copied as strings.
 */
package com.belnotix.commons.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belnotix.commons.privacy.PrivacyManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Log;
import org.robovm.pods.analytics.EventTracking;
import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.ActivityLifecycleListenerAdapter;
import org.robovm.pods.android.AndroidConfig;
import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

public class AndroidAppLovinEventTracker implements EventTracking, ActivityConfigurable {
    private Activity activity;
    /**
     * Set together with trackEvent and trackInAppPurchase on the first consented event; a null
     * eventService tells trackEvent the lookup has not happened yet.
     */
    private Object eventService;
    private Method trackEvent;
    private Method trackInAppPurchase;
    /**
     * Carries a purchase result from onActivityResult to the next "Purchase" event, and is set to
     * null once that purchase has been tracked so one intent is sent only once.
     */
    private Intent lastPurchaseIntent;

    public AndroidAppLovinEventTracker(){
        setActivity(AndroidConfig.getActivity(this));

        AndroidConfig.registerActivityLifecycleListener(new ActivityLifecycleListenerAdapter(){
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // A newer matching result overwrites an earlier one that has not been used yet.
                if (requestCode == 998 && data != null){
                    lastPurchaseIntent = data;
                }
            }
        });
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void trackEvent(String eventName, Map<String, ?> properties, Map<String, ?> extraInfo) {
        // Every Throwable, such as ClassNotFoundException when the AppLovin SDK is absent or a
        // ClassCastException from extraInfo, is printed and swallowed, so callers never see an
        // error from this tracker.
        try {
            if (PrivacyManager.getInstance().hasConsent()) {
                if (eventService == null) {
                    // Store tracking methods to data, so the system doesn't have to look them up every time for every event
                    Class<?> appLovinSdkClass = Class.forName("com.applovin.sdk.AppLovinSdk");
                    Class<?> appLovinEventServiceClass = Class.forName("com.applovin.sdk.AppLovinEventService");

                    // getInstance is called statically with the stored activity as its Context, so
                    // the activity has to be set before the first event.
                    Object appLovinSdk = appLovinSdkClass.getDeclaredMethod("getInstance", Context.class).invoke(null, activity);
                    eventService = appLovinSdkClass.getDeclaredMethod("getEventService").invoke(appLovinSdk);

                    trackEvent = appLovinEventServiceClass.getDeclaredMethod("trackEvent", String.class, Map.class);
                    trackInAppPurchase = appLovinEventServiceClass.getDeclaredMethod("trackInAppPurchase", Intent.class, Map.class);
                }

                // Copies the caller's map so the remove calls below leave it untouched; a null
                // properties map makes the HashMap constructor throw, and that event is dropped by
                // the catch.
                Map<String, Object> props = new HashMap<>(properties);
                Map<String, String> appLovinProps = new HashMap<>();

                // Map known event types to AppLovin types, props to AppLovin props
                switch (eventName) {
                    case "Content View":
                        // The renamed key is removed from props so that addRemainingParams does
                        // not add it a second time; for example {contentId: 42, source: menu}
                        // becomes {content_id: "42", source: "menu"}.
                        if (props.containsKey("contentId"))
                            appLovinProps.put("content_id", String.valueOf(props.remove("contentId")));
                        addRemainingParams(appLovinProps, props);
                        trackEvent("content", appLovinProps);
                        break;
                    case "Invite":
                        addRemainingParams(appLovinProps, props);
                        trackEvent("invite", appLovinProps);
                        break;
                    case "Login":
                        addRemainingParams(appLovinProps, props);
                        trackEvent("login", appLovinProps);
                        break;
                    case "Sign Up":
                        addRemainingParams(appLovinProps, props);
                        trackEvent("registration", appLovinProps);
                        break;
                    case "Level End":
                        if (props.containsKey("levelName"))
                            appLovinProps.put("level_id", String.valueOf(props.remove("levelName")));
                        addRemainingParams(appLovinProps, props);
                        trackEvent("level", appLovinProps);
                        break;
                    case "Purchase":
                        // Builds a fallback intent only when no activity result was captured,
                        // putting the transaction's receipt and signature under the extras
                        // INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
                        if (lastPurchaseIntent == null && extraInfo != null && extraInfo.containsKey("transaction")){
                            // Construct purchase intent from transaction data
                            Transaction transaction = (Transaction) extraInfo.get("transaction");
                            lastPurchaseIntent = new Intent();
                            lastPurchaseIntent.putExtra("INAPP_PURCHASE_DATA", transaction.getReceipt());
                            lastPurchaseIntent.putExtra("INAPP_DATA_SIGNATURE", transaction.getSignature());
                        }

                        if (lastPurchaseIntent != null) {
                            // Amount and currency are added only when a transaction is supplied,
                            // so a captured intent without extraInfo is sent without them.
                            if (extraInfo != null && extraInfo.containsKey("transaction")) {
                                Product product = ((Transaction) extraInfo.get("transaction")).getProduct();

                                appLovinProps.put("amount", String.valueOf(product.getPrice()));
                                appLovinProps.put("currency", product.getCurrencyCode());
                            }
                            // Runs after amount and currency are put, so a caller property named
                            // "amount" or "currency" replaces the product's value.
                            addRemainingParams(appLovinProps, props);
                            trackInAppPurchase(lastPurchaseIntent, appLovinProps);

                            // Reached only if the invoke returned without throwing; otherwise the
                            // intent is kept for the next purchase.
                            lastPurchaseIntent = null;
                        } else {
                            Log.err("Cannot track AppLovin purchase event without purchase intent!");
                        }
                        break;
                    case "Search":
                        if (props.containsKey("query"))
                            appLovinProps.put("search", String.valueOf(props.remove("query")));
                        addRemainingParams(appLovinProps, props);
                        trackEvent("search", appLovinProps);
                        break;
                    case "Add To Cart":
                        if (props.containsKey("itemId"))
                            appLovinProps.put("sku", String.valueOf(props.remove("itemId")));
                        addRemainingParams(appLovinProps, props);
                        trackEvent("cart", appLovinProps);
                        break;
                    case "Share":
                        addRemainingParams(appLovinProps, props);
                        trackEvent("share", appLovinProps);
                        break;
                    // For example "Tutorial Step" is sent as "Tutorial_Step", with all properties
                    // copied unchanged.
                    default: // Simply pass the event along as a custom event
                        addRemainingParams(appLovinProps, props); // Add remaining parameters
                        trackEvent(fixEventName(eventName), appLovinProps);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Uses the cached Method on the cached service, which the lazy lookup in trackEvent has filled
     * in by the time this runs.
     */
    private void trackEvent(String name, Map<String, String> properties) throws Exception {
        trackEvent.invoke(eventService, name, properties);
    }

    private void trackInAppPurchase(Intent productInfo, Map<String, String> properties) throws Exception {
        trackInAppPurchase.invoke(eventService, productInfo, properties);
    }

    /**
     * Each space is replaced on its own, so "A  B" becomes "A__B".
     */
    private String fixEventName(String eventName){
        // Replace spaces with underscores
        return eventName != null ? eventName.replaceAll(" ", "_") : null;
    }

    /**
     * Values pass through String.valueOf, so a null value becomes "null", and a key that is
     * already present is overwritten.
     */
    private void addRemainingParams(Map<String, String> appLovinProps, Map<String, ?> remainingProps){
        for (Map.Entry<String, ?> prop : remainingProps.entrySet()) {
            appLovinProps.put(prop.getKey(), String.valueOf(prop.getValue()));
        }
    }
}
