/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): the result of Store.setup.
 */
package org.robovm.pods.billing;

public interface StoreSetupListener {
    void onSuccess();

    void onError(BillingError error);
}
