/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): the store off Android (the
 * desktop). It is set up at once, knows no product beyond the catalogue and owns nothing; every
 * purchase ends unpaid (reported as cancelled).
 */
package org.robovm.pods.billing;

import java.util.ArrayList;
import java.util.List;

class HeadlessStore implements Store {
    private final ProductCatalog productCatalog;
    private final List<BillingObserver> billingObservers;

    HeadlessStore(Store.Builder builder) {
        productCatalog = builder.productCatalog;
        billingObservers = new ArrayList<>(builder.billingObservers);
    }

    @Override
    public void setup(StoreSetupListener listener) {
        listener.onSuccess();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public ProductCatalog getProductCatalog() {
        return productCatalog;
    }

    /**
     * The store answers no product of its own: the catalogue's stay as they are.
     */
    @Override
    public void requestProductData() {
        for (BillingObserver observer : new ArrayList<>(billingObservers)) {
            observer.onProductsRequestSuccess(productCatalog.getProducts());
        }
    }

    @Override
    public boolean isRequestingProductData() {
        return false;
    }

    @Override
    public void restoreTransactions() {
        for (BillingObserver observer : new ArrayList<>(billingObservers)) {
            observer.onRestoreSuccess(new ArrayList<>());
        }
    }

    @Override
    public boolean isRestoringTransactions() {
        return false;
    }

    @Override
    public void purchaseProduct(Product product) {
        for (BillingObserver observer : new ArrayList<>(billingObservers)) {
            observer.onPurchaseCancel();
        }
    }

    /**
     * Nothing is ever bought here, so there is nothing to finish.
     */
    @Override
    public void finishTransaction(Transaction transaction) {
    }

    @Override
    public void dispose() {
        billingObservers.clear();
    }

    /**
     * Not a store of any StoreType.
     */
    @Override
    public StoreType getType() {
        return null;
    }
}
