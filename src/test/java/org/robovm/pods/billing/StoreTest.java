/*
 * Tests the billing Store on Android against BillingClient's test hooks. setUp registers three
 * SKUs with store data. newStore builds a catalogue from ids, a verificator that records each
 * transaction and answers valid at once or later, and a Recorder observer that writes each
 * callback as a string into events, then calls setup. Purchases cancel until testMarkPaid marks a
 * SKU paid. owned() asks BillingClient directly which purchases are still held, which shows what
 * was consumed.
 */
package org.robovm.pods.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robovm.pods.android.AndroidConfig;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final List<String> events = new ArrayList<>();
    private final List<Transaction> verified = new ArrayList<>();
    /**
     * Answers held back when verifyLater is true; running them afterwards lets a test finish
     * verification after other calls have been made.
     */
    private final List<Runnable> pendingVerifications = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AndroidConfig.setApplication(RuntimeEnvironment.getApplication());
        AndroidConfig.setLaunchActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // price_amount_micros is in millionths, so 990000 becomes the price 0.99 checked later.
        BillingClient.testAddSku("{\"productId\":\"coins\",\"type\":\"inapp\",\"title\":\"Coins\",\"description\":\"100 coins\","
                + "\"price\":\"€0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"EUR\"}");
        BillingClient.testAddSku("{\"productId\":\"noads\",\"type\":\"inapp\",\"title\":\"No Ads\",\"price\":\"€1.99\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\"}");
        // retired has no price data, so only its id, type and title are known to the billing
        // client.
        BillingClient.testAddSku("{\"productId\":\"retired\",\"type\":\"inapp\",\"title\":\"Old\"}");
    }

    @After
    public void tearDown() {
        BillingClient.testReset();
        AndroidConfig.reset();
        AndroidConfig.setApplication(null);
    }

    private Store newStore(boolean verifyLater, String... ids) {
        ProductCatalog.Builder catalog = new ProductCatalog.Builder();
        for (String id : ids) {
            catalog.newProduct(id).setTitle("Catalogue " + id).setPrice(1, "EUR")
                    .setType(id.equals("noads") || id.equals("retired") ? ProductType.NON_CONSUMABLE : ProductType.CONSUMABLE);
        }
        // Auto-finishing lets the store finish verified purchases itself, which is why bought
        // coins vanish from owned() while noads stays.
        Store store = new Store.Builder().setAutoFinishTransactions(true).setProductCatalog(catalog.build())
                .setTransactionVerificator((transaction, callback) -> {
                    verified.add(transaction);
                    Runnable answer = () -> callback.onVerified(transaction, true, null);
                    if (verifyLater) pendingVerifications.add(answer); else answer.run();
                }, true).addBillingObserver(new Recorder()).build();
        store.setup(new StoreSetupListener() {
            @Override
            public void onSuccess() {
                events.add("setup");
            }

            @Override
            public void onError(BillingError error) {
                events.add("setup error " + error.getErrorType());
            }
        });
        return store;
    }

    private static List<String> owned() {
        List<String> skus = new ArrayList<>();
        // A second client reads the shared test purchase state and lists the inapp SKUs still
        // owned.
        BillingClient.newBuilder(null).build().queryPurchases("inapp").getPurchasesList().forEach(p -> skus.add(p.getSku()));
        return skus;
    }

    @Test
    public void buildsGooglePlayConnectsAndTakesProductDataFromTheStore() {
        Store store = newStore(false, "coins", "gems");
        assertTrue(store instanceof GooglePlayStore);
        assertTrue(store.isAvailable());
        // The product request answers synchronously here, so the catalogue is already updated on
        // the next line.
        store.requestProductData();

        Product coins = store.getProductCatalog().getProduct("coins");
        assertEquals("Coins", coins.getTitle());
        assertEquals(0.99, coins.getPrice(), 1e-9);
        assertEquals("€0.99", coins.getFormattedPrice());
        assertTrue(coins.isAvailable());
        // Play does not know gems: it keeps the catalogue's data.
        Product gems = store.getProductCatalog().getProduct("gems");
        assertFalse(gems.isAvailable());
        assertEquals("Catalogue gems", gems.getTitle());
        // Setup success comes first, then the product request.
        assertEquals(List.of("setup", "products"), events);
    }

    @Test
    public void setupNeedsTheLaunchActivity() {
        AndroidConfig.reset();
        // Without a launch activity, setup throws a NullPointerException whose message is
        // "activity".
        assertEquals("activity", assertThrows(NullPointerException.class, () -> newStore(false, "coins")).getMessage());
    }

    @Test
    public void unpaidPurchaseIsCancelledAndPaidOneIsVerifiedReportedAndConsumed() {
        Store store = newStore(false, "coins");
        store.requestProductData();
        Product coins = store.getProductCatalog().getProduct("coins");
        store.purchaseProduct(coins);
        // Events 0 and 1 are setup and products, so the first purchase's outcome is at index 2; an
        // unpaid SKU cancels and nothing reaches verification.
        assertEquals("cancel", events.get(2));
        assertTrue(verified.isEmpty());

        BillingClient.testMarkPaid("coins");
        store.purchaseProduct(coins);
        assertEquals("success coins", events.get(3));
        // The verificator receives an AndroidTransaction carrying both the purchase JSON and the
        // SKU JSON.
        AndroidTransaction transaction = (AndroidTransaction) verified.get(0);
        assertTrue(transaction.getReceipt().contains("\"productId\":\"coins\""));
        assertTrue(transaction.getSkuDetails().contains("\"title\":\"Coins\""));
        // The verified consumable has been consumed, so nothing remains owned.
        assertEquals(List.of(), owned());
    }

    @Test
    public void restoreListsOwnedProductsAndSkipsOnesMissingFromTheCatalogue() {
        // A store whose catalogue lists only retired buys it, so the player owns a product the
        // second store does not list.
        Store old = newStore(false, "retired");
        BillingClient.testMarkPaid("retired");
        old.purchaseProduct(old.getProductCatalog().getProduct("retired"));
        Store store = newStore(false, "coins", "noads");
        BillingClient.testMarkPaid("noads");
        store.purchaseProduct(store.getProductCatalog().getProduct("noads"));
        events.clear();

        store.restoreTransactions();
        // Restore reports only noads, because retired is owned but missing from this catalogue.
        assertEquals(List.of("restore [noads]"), events);
        // Non-consumables stay owned after purchase.
        assertEquals(List.of("retired", "noads"), owned());
    }

    @Test
    public void purchaseCompletedTwiceIsReportedAndConsumedOnce() {
        Store store = newStore(true, "coins");
        BillingClient.testMarkPaid("coins");
        store.purchaseProduct(store.getProductCatalog().getProduct("coins"));
        // The startup restore meets the same purchase while its verification is still running.
        store.restoreTransactions();
        // The purchase and the restore each sent the same purchase to verification before either
        // answered.
        assertEquals(2, verified.size());
        pendingVerifications.forEach(Runnable::run);

        // Restore reports an empty list, and although two verifications answer, success is
        // reported once and the purchase is consumed once.
        assertEquals(List.of("setup", "restore []", "success coins"), events);
        assertEquals(List.of(), owned());
    }

    @Test
    public void purchaseOfAProductPlayDoesNotKnowFails() {
        Store store = newStore(false, "gems");
        store.purchaseProduct(store.getProductCatalog().getProduct("gems"));
        // No product request was made, so index 1 follows setup; a SKU the billing client does not
        // know gives an error with a null transaction.
        assertEquals("error null Purchase failed with resultCode: 4", events.get(1));
    }

    @Test
    public void afterADisconnectTheNextRequestReconnects() {
        Store store = newStore(false, "coins");
        BillingClient.testDisconnect();
        // After testDisconnect the store reports unavailable until the next request reconnects it.
        assertFalse(store.isAvailable());

        store.requestProductData();
        assertTrue(store.isAvailable());
        assertEquals(List.of("setup", "products"), events);
    }

    /**
     * Each BillingObserver callback becomes one string in events, the form the tests compare
     * against.
     */
    private class Recorder implements BillingObserver {
        @Override
        public void onPurchaseSuccess(Transaction transaction) {
            events.add("success " + transaction.getProduct().getIdentifier());
        }

        @Override
        public void onPurchaseCancel() {
            events.add("cancel");
        }

        @Override
        public void onPurchaseError(Transaction transaction, BillingError error) {
            events.add("error " + transaction + " " + error.getMessage());
        }

        @Override
        public void onProductsRequestSuccess(List<Product> products) {
            events.add("products");
        }

        @Override
        public void onProductsRequestCancel() {
            events.add("products cancel");
        }

        @Override
        public void onProductsRequestError(BillingError error) {
            events.add("products error");
        }

        @Override
        public void onRestoreSuccess(List<Transaction> transactions) {
            List<String> ids = new ArrayList<>();
            transactions.forEach(t -> ids.add(t.getProduct().getIdentifier()));
            events.add("restore " + ids);
        }

        @Override
        public void onRestoreCancel() {
            events.add("restore cancel");
        }

        @Override
        public void onRestoreError(BillingError error) {
            events.add("restore error");
        }
    }
}
