/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): the answer of a
 * TransactionVerificator.
 */
package org.robovm.pods.billing;

public interface VerificationCallback {
    void onVerified(Transaction transaction, boolean valid, BillingError error);
}
