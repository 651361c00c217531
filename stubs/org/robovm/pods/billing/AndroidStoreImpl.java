/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): the state an Android store
 * takes from Store.Builder, and its verification of purchases.
 */
package org.robovm.pods.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.robovm.pods.android.ActivityConfigurable;

public abstract class AndroidStoreImpl implements Store, ActivityConfigurable {
    protected Activity activity;
    protected ProductCatalog productCatalog;
    protected List<BillingObserver> billingObservers;
    protected boolean autoFinishTransactions;
    protected boolean autoVerifyTransactions;
    private final TransactionVerificator transactionVerificator;

    protected AndroidStoreImpl(Store.Builder builder) {
        productCatalog = builder.productCatalog;
        billingObservers = new ArrayList<>(builder.billingObservers);
        autoFinishTransactions = builder.autoFinishTransactions;
        autoVerifyTransactions = builder.autoVerifyTransactions;
        transactionVerificator = builder.transactionVerificator;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ProductCatalog getProductCatalog() {
        return productCatalog;
    }

    /**
     * A disposed store reports to no one.
     */
    @Override
    public void dispose() {
        billingObservers.clear();
    }

    protected void verifyTransaction(Transaction transaction, VerificationCallback callback) {
        transactionVerificator.verify(transaction, callback);
    }
}
