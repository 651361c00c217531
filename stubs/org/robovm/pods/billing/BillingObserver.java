/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): receives the store's
 * purchase, product and restore events.
 */
package org.robovm.pods.billing;

import java.util.List;

public interface BillingObserver {
    void onPurchaseSuccess(Transaction transaction);

    void onPurchaseCancel();

    void onPurchaseError(Transaction transaction, BillingError error);

    void onProductsRequestSuccess(List<Product> products);

    void onProductsRequestCancel();

    void onProductsRequestError(BillingError error);

    void onRestoreSuccess(List<Transaction> transactions);

    void onRestoreCancel();

    void onRestoreError(BillingError error);
}
