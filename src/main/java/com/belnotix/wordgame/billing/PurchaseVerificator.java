package com.belnotix.wordgame.billing;

import com.belnotix.commons.server.firebase.FirebaseCloudFunctions;
import com.belnotix.wordgame.AppConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.Transaction;
import org.robovm.pods.billing.VerificationCallback;

/**
 * ShopManager's transaction verificator. When AppConfig asks for it, the purchase's receipt is
 * checked by the cloud function verifyPurchase, which answers whether it is valid; otherwise every
 * purchase the store reports is accepted. It only judges purchases the store reported: it never
 * makes one.
 */
final class PurchaseVerificator {

    /**
     * The cloud function's name on the server; both sides must match.
     */
    static final String FUNCTION = "verifyPurchase";

    /**
     * How often each purchase token was handed here in this run (TransactionList uses it to leave
     * a purchase to the store when the store completes it again).
     */
    private static final Map<String, Integer> verifications = new HashMap<>();

    private PurchaseVerificator() {
    }

    /**
     * The callback gets (transaction, valid, null) for the server's answer, and (transaction,
     * false, error) when the server could not be asked: a NETWORK error when it was not reached
     * (ShopManager keeps the purchase in TransactionList then), else TRANSACTION_VERIFICATION_FAILED.
     */
    static void verifyTransaction(Transaction transaction, VerificationCallback callback) {
        // Counted before the configuration check, so a purchase accepted without the server still
        // counts for TransactionList.
        countVerification(transaction.getToken());
        if (!AppConfig.getInstance().shouldVerifyTransactions()) {
            // Here the callback runs before this method returns, on the caller's thread.
            callback.onVerified(transaction, true, null);
            return;
        }

        FirebaseCloudFunctions.getInstance().postFunction(FUNCTION, new Request(transaction), Response.class, (response, error) -> {
            if (error == null) {
                // An answer without a body counts as invalid, not as an error, so the purchase is
                // not kept for a retry.
                callback.onVerified(transaction, response != null && response.valid, null);
            } else {
                // Only an IOException means the server was not reached; any other failure is final
                // for this purchase.
                BillingError.ErrorType type = error instanceof IOException
                        ? BillingError.ErrorType.NETWORK : BillingError.ErrorType.TRANSACTION_VERIFICATION_FAILED;
                callback.onVerified(transaction, false, new BillingError(type, "Could not verify the purchase: " + error));
            }
        });
    }

    /**
     * Synchronized because the map is a plain HashMap. String.valueOf gives every null token the
     * one key "null", so such purchases share a count.
     */
    private static synchronized void countVerification(String token) {
        verifications.merge(String.valueOf(token), 1, Integer::sum);
    }

    static synchronized int getVerifications(String token) {
        return verifications.getOrDefault(String.valueOf(token), 0);
    }

    /**
     * The purchase as the function gets it: the store's receipt with its signature, and the ids.
     */
    static final class Request {
        final String productId;
        final String orderId;
        final String token;
        final String receipt;
        final String signature;

        Request(Transaction transaction) {
            productId = transaction.getProduct().getIdentifier();
            orderId = transaction.getIdentifier();
            token = transaction.getToken();
            receipt = transaction.getReceipt();
            signature = transaction.getSignature();
        }
    }

    static final class Response {
        /**
         * False by default, so an answer lacking the field counts as invalid.
         */
        boolean valid;
    }
}
