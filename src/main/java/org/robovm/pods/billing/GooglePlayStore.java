/*
 * Adapts the Google Play Billing client to the store abstraction: it connects the client on
 * demand, queries SKU details to fill the shared product catalog, restores owned purchases,
 * launches purchase flows and consumes consumables, reporting outcomes to every registered
 * BillingObserver. Client requests go through executeServiceRequest, which runs them at once when
 * connected or after a new connection succeeds. setActivity must run before setup or any request,
 * since the client is built from the Activity. Consumed tokens and tokens already reported as
 * successful are stored in the Activity's private SharedPreferences, so a purchase is not reported
 * twice across launches.
 */
package org.robovm.pods.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.robovm.pods.Util;

public class GooglePlayStore extends AndroidStoreImpl implements PurchasesUpdatedListener {
    private static final String TAG = GooglePlayStore.class.getSimpleName();
    /**
     * Preference keys for the two stored token sets: tokens sent for consumption, and tokens whose
     * purchase was already reported to observers as successful.
     */
    private static final String BILLING_TOKENS_KEY = "billing_tokens";
    private static final String SUCCESSFUL_TOKENS_KEY = "successful_tokens";

    /**
     * Created in setActivity; every request below calls it directly, so it must exist before setup
     * or any purchase or query.
     */
    private BillingClient billingClient;
    /**
     * Notified at most once: the connection callbacks clear it after reporting success, a non-OK
     * response or a disconnect, so later reconnections started by executeServiceRequest report
     * nothing to it.
     */
    private StoreSetupListener setupListener;

    /**
     * Set on a setup response of 0 and cleared on disconnect; it decides whether
     * executeServiceRequest runs a request now or reconnects first.
     */
    private boolean isServiceConnected;
    /**
     * Set while a restore is running and cleared on each outcome; a second restoreTransactions
     * call while it is set gets an ALREADY_RESTORING error instead of a new query.
     */
    private boolean restoringTransactions;
    /**
     * Set when a product request starts and cleared by the first query that reaches success,
     * cancel or final error; a call while set gets an ALREADY_REQUESTING_PRODUCTS error.
     */
    private boolean requestingProducts;
    /**
     * Maps each SKU id to the raw JSON of its details from the latest successful product query;
     * stays null until then, and convertPurchaseToTransaction attaches its entries to
     * transactions.
     */
    private Map<String, String> skuDetails;

    GooglePlayStore(Store.Builder builder) {
        super(builder);
    }

    @Override
    public void setActivity(Activity value) {
        super.setActivity(value);

        // The BillingClient is built from the Activity.
        billingClient = BillingClient.newBuilder(value).setListener(this).build();
    }

    @Override
    public void setup(StoreSetupListener listener) {
        this.setupListener = listener;
        // Checked here because startServiceConnection uses the client, which setActivity builds
        // from the activity.
        Util.requireNonNull(activity, "activity");
        startServiceConnection(null);
    }

    /**
     * Starts an asynchronous connection. On response code 0 it marks the service connected, runs
     * the pending request if one was given, then reports success to a waiting setup listener; on
     * any other code the pending request is not run and only the setup listener hears the error.
     */
    private void startServiceConnection(Runnable execOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(TAG, "Billing setup finished. Response code: " + billingResponseCode);
                if (billingResponseCode == 0) {
                    // The billing client is ready. You can query purchases here.
                    isServiceConnected = true;
                    // The pending request runs before the setup listener hears success, so the
                    // request that caused a reconnect goes first.
                    if (execOnSuccess != null) {
                        execOnSuccess.run();
                    }
                    if (setupListener != null) {
                        setupListener.onSuccess();
                        setupListener = null;
                    }
                } else {
                    if (setupListener != null) {
                        setupListener.onError(new BillingError("Billing setup finished with non-OK response: " + billingResponseCode));
                        setupListener = null;
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect instead of
                // calling the disconnected client.
                isServiceConnected = false;
                if (setupListener != null) {
                    setupListener.onError(new BillingError(BillingError.ErrorType.DISCONNECT, "Billing service was disconnected!"));
                    setupListener = null;
                }
            }
        });
    }

    /**
     * Runs the request synchronously on the calling thread when connected; otherwise it is handed
     * to the connection callback and runs only if that connection returns code 0.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    @Override
    public boolean isAvailable() {
        //If not connected to the service we'll be connected automatically when a request comes in (if possible).
        return isServiceConnected;
    }

    /**
     * Any nonzero response from the feature check is logged and counted as unsupported;
     * restoreTransactions uses this to decide whether to query subscription purchases.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = billingClient.isFeatureSupported("subscriptions");
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
            return false;
        }
        return true;
    }

    @Override
    public void requestProductData() {
        // Splits catalog products into subscription and in-app SKU lists and issues one query per
        // non-empty list. Example: a consumable A, a non-consumable B and a subscription C give
        // inapp [A, B] and subs [C], so two queries run and each observer hears
        // onProductsRequestSuccess once per successful query, here twice.
        if (isRequestingProductData()) {
            //Another product request is already running.
            BillingError error = new BillingError(BillingError.ErrorType.ALREADY_REQUESTING_PRODUCTS, "Already requesting product data!");
            // Every observer gets the error; the request already running is left as it is.
            for (BillingObserver observer : billingObservers) {
                observer.onProductsRequestError(error);
            }
        } else {
            requestingProducts = true;

            // Build the lists of in-app and subscription product IDs.
            List<Product> products = productCatalog.getProducts();
            List<String> inappIds = new ArrayList<>();
            List<String> subsIds = new ArrayList<>();
            for (Product product : products) {
                // The identifier is asked for this store's type, so a product with no Google Play
                // id is logged and left out of both lists.
                String id = product.getIdentifier(getType());
                if (id != null) {
                    if (product.getType() == ProductType.SUBSCRIPTION) {
                        subsIds.add(id);
                    } else {
                        inappIds.add(id);
                    }
                } else {
                    Log.w(TAG, "Product identifier not found for product: " + product);
                }
            }

            if (inappIds.size() > 0) {
                // Request in-app products
                internalRequestProductData(inappIds, "inapp", true);
            }

            if (subsIds.size() > 0) {
                //Request subscription products
                internalRequestProductData(subsIds, "subs", true);
            }
        }
    }

    /**
     * Queries SKU details for one id list and SKU type. Code 0 updates the catalog and reports
     * success, code 1 reports cancel, and any other code repeats the same query once with retry
     * off before reporting an error; the in-progress flag stays set during that retry.
     */
    private void internalRequestProductData(List<String> productIds, String skuType, boolean retryOnError) {
        executeServiceRequest(() -> {
            // Create params.
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(productIds).setType(skuType);

            // Execute the request.
            billingClient.querySkuDetailsAsync(params.build(), (billingResponseCode, skuDetailsList) -> {
                if (billingResponseCode == 0) {
                    updateProductCatalog(skuDetailsList);

                    requestingProducts = false;
                    // Notify the observers
                    for (BillingObserver observer : billingObservers) {
                        observer.onProductsRequestSuccess(productCatalog.getProducts());
                    }
                } else if (billingResponseCode == 1) {
                    requestingProducts = false;
                    // Notify the observers
                    for (BillingObserver observer : billingObservers) {
                        observer.onProductsRequestCancel();
                    }
                } else {
                    if (retryOnError) {
                        // Something went wrong. Retry once.
                        Log.e(TAG, "Product request failed with code " + billingResponseCode + "! Retry...");
                        // Passing false ends the retry chain, so a second failure reaches the
                        // error branch below.
                        internalRequestProductData(productIds, skuType, false);
                    } else {
                        requestingProducts = false;
                        BillingError error = new BillingError("Product request failed with code " + billingResponseCode);

                        // Notify the observers
                        for (BillingObserver observer : billingObservers) {
                            observer.onProductsRequestError(error);
                        }
                    }
                }
            });
        });
    }

    /**
     * Matches each returned SKU to a catalog product, first by Google Play id and then by generic
     * id, marks it available and copies title, description and prices. A SKU with no matching
     * product gets no product update, but its JSON is still recorded below.
     */
    private void updateProductCatalog(List<SkuDetails> skuDetailsList) {
        Field skuDetailsJson = null;
        try {
            // The raw JSON of each SKU detail is read from its private field "mOriginalJson" by reflection; if
            // the field is missing, skuDetails stays at its previous value and no JSON is recorded
            // for this batch.
            skuDetailsJson = SkuDetails.class.getDeclaredField("mOriginalJson");
            skuDetailsJson.setAccessible(true);
            // The old map is replaced only when the field lookup succeeds.
            skuDetails = new HashMap<>();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        for (SkuDetails skuDetails : skuDetailsList) {
            String id = skuDetails.getSku();
            Product product = productCatalog.getProduct(StoreType.ANDROID_GOOGLE_PLAY, id);
            if (product == null) {
                product = productCatalog.getProduct(id);
            }

            if (product != null) {
                product.setAvailable(true);
                product.setTitle(skuDetails.getTitle());
                product.setDescription(skuDetails.getDescription());

                // Let's try to figure out the price even if the micros are not available of for some reason faulty.
                String formattedPrice = skuDetails.getPrice();
                // Micros are divided by a million: 4990000 micros gives 4.99.
                double price = skuDetails.getPriceAmountMicros() / 1000000d;
                String currencyCode = skuDetails.getPriceCurrencyCode();

                // A zero micros value falls back to parsing the formatted string with the default
                // locale's currency format; if that parse fails, every character except digits and
                // dots is removed and the number divided by 100, so a string that strips to 499
                // yields 4.99.
                if (price == 0) {
                    try {
                        price = NumberFormat.getCurrencyInstance().parse(formattedPrice).floatValue();
                    } catch (ParseException e) {
                        price = Float.valueOf(formattedPrice.replaceAll("[^\\d.]", "")) / 100;
                    }
                }

                // A missing currency code falls back to the default locale's currency; if that
                // lookup throws, the code keeps its empty or null value.
                if ((currencyCode == null) || (currencyCode.length() == 0)) {
                    try {
                        Currency currency = Currency.getInstance(Locale.getDefault());
                        currencyCode = currency.getCurrencyCode();
                    } catch (Exception e) {
                    }
                }

                product.setPrice(price, currencyCode);
                product.setFormattedPrice(formattedPrice);
            }

            if (skuDetailsJson != null) {
                try {
                    String json = (String) skuDetailsJson.get(skuDetails);
                    // this. is needed because the loop variable shadows the map field of the same
                    // name.
                    this.skuDetails.put(id, json);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isRequestingProductData() {
        return requestingProducts;
    }

    /**
     * Queries owned in-app purchases, plus subscription purchases when supported, and converts
     * each to a transaction. Consumables are not reported as restored: one not yet recorded as
     * consumed is completed as a new purchase when auto-finish is on, and any other consumable is
     * consumed. The remaining transactions go to every observer's onRestoreSuccess, which is
     * called even when the list is empty.
     */
    @Override
    public void restoreTransactions() {
        if (isRestoringTransactions()) {
            //Another restoreTransactions call is already running.
            BillingError error = new BillingError(BillingError.ErrorType.ALREADY_RESTORING, "Already restoring transactions!");
            for (BillingObserver observer : billingObservers) {
                observer.onRestoreError(error);
            }
        } else {
            restoringTransactions = true;

            // Restore INAPP and SUBS products.

            Log.d(TAG, "Restoring transactions...");

            executeServiceRequest(() -> {

                // queryPurchases returns its result directly rather than through a callback, so
                // the whole restore completes inside this request.
                Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");

                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subsResult = billingClient.queryPurchases("subs");
                    if (subsResult.getResponseCode() == 0) {
                        // Subscription purchases are appended to the in-app list only when that
                        // list is non-null, and the merged result keeps the in-app response code.
                        if (result.getPurchasesList() != null) result.getPurchasesList().addAll(subsResult.getPurchasesList());
                    } else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases: " + subsResult.getResponseCode());
                    }
                }

                // Success or failure is decided by the in-app response alone; a failed
                // subscription query is only logged.
                if ((billingClient != null) && (result.getResponseCode() == 0)) {
                    restoringTransactions = false;
                    if (result.getPurchasesList() != null) {
                        List<Transaction> transactions = new ArrayList<>();
                        for (Purchase purchase : result.getPurchasesList()) {
                            Transaction transaction = convertPurchaseToTransaction(purchase);
                            // Purchases whose SKU matches no catalog product are skipped.
                            if (transaction.getProduct() == null) continue;
                            if (transaction.getProduct().getType() == ProductType.CONSUMABLE) {
                                if (autoFinishTransactions && !hasConsumedToken(transaction.getToken())) {
                                    completePurchase(transaction);
                                } else {
                                    finishTransaction(transaction);
                                }
                            } else {
                                transactions.add(transaction);
                            }
                        }
                        // No errors. Notify observers of a successfull restore.
                        for (BillingObserver observer : billingObservers) {
                            observer.onRestoreSuccess(transactions);
                        }
                    } else {
                        // No existing transactions. Notify observers of a successfull restore anyway.
                        for (BillingObserver observer : billingObservers) {
                            observer.onRestoreSuccess(new ArrayList<Transaction>());
                        }
                    }
                } else {
                    // Code 1 is treated as a cancel; any other nonzero code is reported as an
                    // error.
                    if (result.getResponseCode() == 1) {
                        restoringTransactions = false;
                        // Canceled, notify observers
                        for (BillingObserver observer : billingObservers) {
                            observer.onRestoreCancel();
                        }
                    } else {
                        restoringTransactions = false;
                        // Something went wrong. We were not able to restore purchases.
                        for (BillingObserver observer : billingObservers) {
                            observer.onRestoreError(new BillingError("queryPurchases() failed with response code: " + result.getResponseCode()));
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isRestoringTransactions() {
        return restoringTransactions;
    }

    @Override
    public void purchaseProduct(Product product) {
        // Subscriptions are bought with the subs type and all other products with inapp; the
        // result arrives later in onPurchasesUpdated.
        initiatePurchaseFlow(product.getIdentifier(getType()), product.getType() == ProductType.SUBSCRIPTION ? "subs" : "inapp");
    }

    private void initiatePurchaseFlow(String sku, String skuType) {
        executeServiceRequest(() -> {
            Log.d(TAG, "Launching in-app purchase flow for productId " + sku);
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
            // The outcome is delivered to onPurchasesUpdated, since this class was set as the
            // client's listener.
            billingClient.launchBillingFlow(activity, purchaseParams);
        });
    }

    @Override
    public void finishTransaction(Transaction transaction) {
        // Finishing a transaction means consuming its purchase token on Google Play, with one
        // retry.
        consumeTransaction(transaction.getToken(), true);
    }

    /**
     * The token is recorded as consumed before the asynchronous consume call, whatever its
     * outcome; a null or empty token is only logged and nothing is consumed.
     */
    private void consumeTransaction(String purchaseToken, boolean attemptRetry) {
        if ((purchaseToken != null) && (purchaseToken.length() != 0)) {
            addConsumedToken(purchaseToken);

            executeServiceRequest(() -> {
                billingClient.consumeAsync(purchaseToken, (responseCode, outToken) -> {
                    if (responseCode == 0) {
                        Log.d(TAG, "Transaction consuming was successful!");
                    } else {
                        if (attemptRetry) {
                            // Something went wrong. Retry once.
                            Log.e(TAG, "Transaction consuming failed with code " + responseCode + "! Retry...");
                            // Passing false means a second failure is only logged.
                            consumeTransaction(purchaseToken, false);
                        } else {
                            Log.e(TAG, "Transaction consuming failed with code " + responseCode);
                        }
                    }
                });
            });
        } else {
            Log.e(TAG, "Transaction consuming failed due to empty purchase token!");
        }
    }

    /**
     * Each check re-reads the preferences, so tokens saved in earlier sessions count too.
     */
    private boolean hasConsumedToken(String token) {
        Set<String> tokens = getConsumedTokens();
        return tokens.contains(token);
    }

    /**
     * Reads a copy of the stored set, adds the token and writes the whole set back synchronously
     * with commit; without an activity nothing is saved.
     */
    private void addConsumedToken(String token) {
        Set<String> tokens = getConsumedTokens();
        tokens.add(token);

        SharedPreferences prefs = getSharedPrefs();
        if (prefs != null) {
            prefs.edit().putStringSet(BILLING_TOKENS_KEY, tokens).commit();
        } else {
            Log.e(TAG, "Couldn't save token because of empty activity!");
        }
    }

    /**
     * Returns an empty set when there is no activity or nothing stored under the key.
     */
    private Set<String> getConsumedTokens() {
        Set<String> result = null;

        SharedPreferences prefs = getSharedPrefs();
        if (prefs != null) {
            result = prefs.getStringSet(BILLING_TOKENS_KEY, null);
        }

        // Copy, since the set returned by SharedPreferences must not be modified.
        return (result != null) ? new HashSet<>(result) : new HashSet<>();
    }

    /**
     * Uses the same scheme as the consumed set under its own key; completePurchase relies on it so
     * onPurchaseSuccess fires at most once per token.
     */
    private boolean isSuccessfulToken(String token) {
        Set<String> tokens = getSuccessfulTokens();
        return tokens.contains(token);
    }

    private void addSuccessfulToken(String token) {
        Set<String> tokens = getSuccessfulTokens();
        tokens.add(token);

        SharedPreferences prefs = getSharedPrefs();
        if (prefs != null) {
            prefs.edit().putStringSet(SUCCESSFUL_TOKENS_KEY, tokens).commit();
        } else {
            Log.e(TAG, "Couldn't save token because of empty activity!");
        }
    }

    private Set<String> getSuccessfulTokens() {
        Set<String> result = null;

        SharedPreferences prefs = getSharedPrefs();
        if (prefs != null) {
            result = prefs.getStringSet(SUCCESSFUL_TOKENS_KEY, null);
        }

        // Copy, since the set returned by SharedPreferences must not be modified.
        return (result != null) ? new HashSet<>(result) : new HashSet<>();
    }

    /**
     * The preferences file is named after the app package with a .prefs suffix and opened in
     * private mode; null when no activity is set.
     */
    private SharedPreferences getSharedPrefs() {
        return (activity != null) ? activity.getSharedPreferences(activity.getPackageName() + ".prefs", Context.MODE_PRIVATE) : null;
    }

    /**
     * Reports a purchase as successful at most once per token, then consumes it when it is a
     * consumable and auto-finish is on. Without auto-verify, or for a test product, this happens
     * at once; otherwise verifyTransaction decides, and a false result with no error becomes a
     * TRANSACTION_VERIFICATION_FAILED error sent to every observer.
     */
    private void completePurchase(Transaction transaction) {
        Product product = transaction.getProduct();
        if (!autoVerifyTransactions || TestProducts.isTestProduct(product)) {
            // No transaction validation required. Or posssibly a test product. We'll complete the transaction immediately.
            if (!isSuccessfulToken(transaction.getToken())) {
                addSuccessfulToken(transaction.getToken());
                for (BillingObserver observer : billingObservers) {
                    observer.onPurchaseSuccess(transaction);
                }
            } else {
                Log.w(TAG, "Purchase has already been successfully returned! Not returning it again!");
            }
            // Consumption runs even when the success was reported earlier, so a repeated
            // consumable still gets consumed.
            if (autoFinishTransactions && (product.getType() == ProductType.CONSUMABLE)) {
                finishTransaction(transaction);
            }
        } else {
            // Validate the transaction before completing it.
            verifyTransaction(transaction, (transaction1, result, error) -> {
                // Success requires both no error and a true verification result.
                if ((error == null) && result) {
                    if (!isSuccessfulToken(transaction1.getToken())) {
                        addSuccessfulToken(transaction1.getToken());
                        for (BillingObserver observer : billingObservers) {
                            observer.onPurchaseSuccess(transaction1);
                        }
                    } else {
                        Log.w(TAG, "Purchase has already been successfully returned! Not returning it again!");
                    }
                    if (autoFinishTransactions && (product.getType() == ProductType.CONSUMABLE)) {
                        finishTransaction(transaction);
                    }
                } else {
                    if (error == null) {
                        error = new BillingError(BillingError.ErrorType.TRANSACTION_VERIFICATION_FAILED, "Transaction could not be verified!");
                    }
                    for (BillingObserver observer : billingObservers) {
                        observer.onPurchaseError(transaction, error);
                    }
                }
            });
        }
    }

    /**
     * Receives results of launched purchase flows. On code 0, each purchase with a known product
     * is consumed directly if it is a consumable whose token was already consumed, and otherwise
     * goes to completePurchase. Code 1 reports cancel; any other code reports an error to every
     * observer.
     */
    @Override
    public void onPurchasesUpdated(final int responseCode, final List<Purchase> purchases) {
        if (responseCode == 0) {
            // The purchase has completed successfully.
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    Transaction transaction = convertPurchaseToTransaction(purchase);
                    if (transaction.getProduct() == null) continue;

                    // Check if this is a consumable that has been handled before.

                    if ((transaction.getProduct().getType() == ProductType.CONSUMABLE) && hasConsumedToken(transaction.getToken())) {
                        // It's a consumable that has already been consumed before, so we simply finish it.
                        finishTransaction(transaction);
                    } else {
                        // It's not a consumable that has been handled before.
                        completePurchase(transaction);
                    }
                }
            } else {
                // Hm. No purchases in the list. Doesn't make sense to end up here, but just in case...
                for (BillingObserver observer : billingObservers) {
                    observer.onPurchaseError(null, new BillingError("Purchases updated with no purchases!"));
                }
            }
        } else {
            if (responseCode == 1) {
                // Canceled, notify observers
                for (BillingObserver observer : billingObservers) {
                    observer.onPurchaseCancel();
                }
            } else {
                // Something went wrong. We were not able to purcase anything.
                Transaction transaction = null;
                // Only the first purchase is attached to the error; any others are not reported.
                if ((purchases != null) && (purchases.size() > 0)) {
                    transaction = convertPurchaseToTransaction(purchases.get(0));
                }

                // Notify the observers
                for (BillingObserver observer : billingObservers) {
                    observer.onPurchaseError(transaction, new BillingError("Purchase failed with resultCode: " + responseCode));
                }
            }
        }
    }

    /**
     * Looks up the product by Google Play id, then by generic id, so the transaction's product can
     * be null; callers skip such transactions. The receipt is the purchase's original JSON, and
     * SKU details JSON is attached once a product query has filled the map.
     */
    private Transaction convertPurchaseToTransaction(Purchase purchase) {
        String identifier = purchase.getSku();
        Product product = productCatalog.getProduct(StoreType.ANDROID_GOOGLE_PLAY, identifier);
        if (product == null) {
            product = productCatalog.getProduct(identifier);
        }
        AndroidTransaction transaction = new AndroidTransaction(product);
        transaction.setIdentifier(purchase.getOrderId());
        transaction.setDate(new Date(purchase.getPurchaseTime()));
        transaction.setReceipt(purchase.getOriginalJson());
        transaction.setSignature(purchase.getSignature());
        transaction.setToken(purchase.getPurchaseToken());
        if (skuDetails != null) {
            transaction.setSkuDetails(skuDetails.get(identifier));
        }

        return transaction;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Clearing the listener means a connection callback that arrives later reports to nobody.
        this.setupListener = null;
        // Drop the Google Play Billing Client.
        if (billingClient != null) {
            // The connection is ended and the client dropped only when the client reports it is
            // ready.
            if (billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }

    @Override
    public StoreType getType() {
        // This type selects which identifier each product supplies in requestProductData and
        // purchaseProduct.
        return StoreType.ANDROID_GOOGLE_PLAY;
    }
}
