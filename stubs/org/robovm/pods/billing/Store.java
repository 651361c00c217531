/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): the app's store. The
 * Builder collects the catalogue, the observers and the verification, and builds the platform's
 * store: Google Play on Android, handed the launch activity; elsewhere the headless store.
 */
package org.robovm.pods.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;
import org.robovm.pods.android.AndroidConfig;

public interface Store {
    void setup(StoreSetupListener listener);

    boolean isAvailable();

    ProductCatalog getProductCatalog();

    void requestProductData();

    boolean isRequestingProductData();

    void restoreTransactions();

    boolean isRestoringTransactions();

    void purchaseProduct(Product product);

    void finishTransaction(Transaction transaction);

    void dispose();

    StoreType getType();

    class Builder {
        ProductCatalog productCatalog;
        final List<BillingObserver> billingObservers = new ArrayList<>();
        boolean autoFinishTransactions;
        boolean autoVerifyTransactions;
        TransactionVerificator transactionVerificator;

        public Builder setAutoFinishTransactions(boolean autoFinishTransactions) {
            this.autoFinishTransactions = autoFinishTransactions;
            return this;
        }

        public Builder setProductCatalog(ProductCatalog productCatalog) {
            this.productCatalog = productCatalog;
            return this;
        }

        public Builder setTransactionVerificator(TransactionVerificator verificator, boolean autoVerify) {
            this.transactionVerificator = verificator;
            this.autoVerifyTransactions = autoVerify;
            return this;
        }

        public Builder addBillingObserver(BillingObserver observer) {
            billingObservers.add(observer);
            return this;
        }

        public Store build() {
            if (Platform.getType() != PlatformType.Android) {
                return new HeadlessStore(this);
            }
            AndroidStoreImpl store = new GooglePlayStore(this);
            // Nothing else hands the store an activity; without one, setup fails.
            Activity activity = AndroidConfig.getActivity(store);
            if (activity != null) {
                store.setActivity(activity);
            }
            return store;
        }
    }
}
