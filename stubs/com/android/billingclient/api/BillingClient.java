/*
 * Stand-in for Google Play Billing Library 1.x's BillingClient. There is no Play Store here: the
 * client connects at once and knows only the products a test registered (testAddSku). The account
 * owns no purchase, and a purchase flow ends unpaid (reported as cancelled) unless a test marked
 * the product paid (testMarkPaid): then the purchase is reported, stays owned until it is consumed
 * and shows in queryPurchases. Play's record of every purchase it made, consumed or not, answers
 * the stand-in server's purchase check (findPurchase).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    /**
     * What the Play account holds: registered products by SKU, paid marks, owned purchases by token, and
     * every purchase made (its JSON) by token.
     */
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> made = new ConcurrentHashMap<>();
    private static final List<BillingClient> connected = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Setup finishes before this returns, unlike the library, which reports it later on the main
     * thread.
     */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        if (!connected.contains(this)) {
            connected.add(this);
        }
        listener.onBillingSetupFinished(OK);
    }

    public boolean isReady() {
        return connected.contains(this);
    }

    public void endConnection() {
        connected.remove(this);
    }

    /**
     * Every feature is reported supported, unlike the library, which can answer
     * FEATURE_NOT_SUPPORTED.
     */
    public int isFeatureSupported(String feature) {
        return OK;
    }

    /**
     * Answered before returning, unlike the library's asynchronous query.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        listener.onSkuDetailsResponse(OK, found);
    }

    /**
     * The listener hears the outcome before this returns, unlike the library, where the flow's
     * result arrives later.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSku();
        int code;
        List<Purchase> purchases = null;
        SkuDetails details = products.get(sku);
        if (details == null || !details.getType().equals(params.getSkuType())) {
            code = ITEM_UNAVAILABLE;
        } else if (isOwned(sku)) {
            code = ITEM_ALREADY_OWNED;
        } else if (!paid.remove(sku)) {
            code = USER_CANCELED;
        } else {
            Purchase purchase = newPurchase(sku);
            owned.put(purchase.getPurchaseToken(), purchase);
            made.put(purchase.getPurchaseToken(), purchase.getOriginalJson());
            purchases = Collections.singletonList(purchase);
            code = OK;
        }
        listener.onPurchasesUpdated(code, purchases);
        return code;
    }

    /**
     * The answer comes before this returns, unlike the library.
     */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        listener.onConsumeResponse(owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED, purchaseToken);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (products.get(purchase.getSku()).getType().equals(skuType)) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(OK, purchases);
    }

    private static boolean isOwned(String sku) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(String sku) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", UUID.randomUUID().toString())
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", UUID.randomUUID().toString());
            // Nothing here can sign a purchase.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For the stand-in server, as Play's purchase lookup for a backend: the JSON of the purchase made
     * with the token, consumed or not; null if Play made none.
     */
    public static String findPurchase(String purchaseToken) {
        return made.get(purchaseToken);
    }

    /** Test hook: registers a product as the Play Console would list it, from its SKU details JSON. */
    public static void testAddSku(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        products.put(details.getSku(), details);
    }

    /** Test hook: the next purchase flow of this SKU is paid. */
    public static void testMarkPaid(String sku) {
        paid.add(sku);
    }

    /** Test hook: the billing service drops every connected client. */
    public static void testDisconnect() {
        for (BillingClient client : new ArrayList<>(connected)) {
            connected.remove(client);
            client.stateListener.onBillingServiceDisconnected();
        }
    }

    /** Test hook: forgets products, paid marks, purchases and connections. */
    public static void testReset() {
        products.clear();
        paid.clear();
        owned.clear();
        made.clear();
        connected.clear();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
