/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): the app's check of a
 * purchase, set on Store.Builder.
 */
package org.robovm.pods.billing;

public interface TransactionVerificator {
    void verify(Transaction transaction, VerificationCallback callback);
}
