package com.belnotix.wordgame.billing;

import com.belnotix.commons.storage.Storage;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.ProductType;
import org.robovm.pods.billing.Transaction;

/**
 * Purchases whose verification failed because the server could not be reached. They are kept in
 * storage and verified again once the store is set up (start); a valid one is finished and
 * rewarded, an invalid one dropped, one still unreachable kept for the next start.
 */
public class TransactionList extends Storage<TransactionList> {
    private static final String TAG = TransactionList.class.getSimpleName();

    private static TransactionList instance;

    /**
     * Written as a whole by store() after every change.
     */
    private List<Transaction> transactions = new ArrayList<>();

    private TransactionList() {
    }

    /**
     * Loaded from storage on first use, then kept.
     */
    public static TransactionList getInstance() {
        if (instance == null) {
            instance = StorageManager.getInstance().get(TransactionList.class);
        }
        return instance;
    }

    /**
     * Runs on the render thread, after the store's own restore has begun: a purchase the store
     * hands back by itself has been verified again there already.
     */
    public static void start() {
        // Posted so that retry runs on the render thread, as every answer it asks for does.
        ThreadUtils.postRunnable(() -> getInstance().retry());
    }

    public void addUnverifiedTransaction(Transaction transaction) {
        // Tokens identify purchases (Objects.equals, so null matches null): a purchase reported
        // twice is kept once.
        if (find(transaction.getToken()) == null) {
            transactions.add(transaction);
            store();
        }
    }

    private void retry() {
        // Iterates over a copy because remove changes the list during the loop.
        for (Transaction transaction : new ArrayList<>(transactions)) {
            if (PurchaseVerificator.getVerifications(transaction.getToken()) > 0) {
                // The store completes it again itself (Google Play hands back unfinished purchases).
                remove(transaction);
            } else {
                PurchaseVerificator.verifyTransaction(transaction, (verified, valid, error) ->
                        ThreadUtils.postRunnable(() -> verified(verified, valid, error)));
            }
        }
    }

    private void verified(Transaction transaction, boolean valid, BillingError error) {
        // Kept for the next start; retry runs only from start.
        if (error != null && error.getErrorType() == BillingError.ErrorType.NETWORK) {
            Debug.err(TAG, "Purchase still not verified: " + error.getMessage());
            return;
        }
        // Dropped for good on any other outcome: valid, invalid, or a non-network error.
        remove(transaction);
        // Rewarded here only if the store has not verified it again meanwhile (then it completes
        // the purchase itself); finishing it first keeps a later restore from completing it again.
        if (valid && PurchaseVerificator.getVerifications(transaction.getToken()) == 1) {
            ShopManager shopManager = ShopManager.getInstance();
            // Only consumables are finished here; any other product is rewarded unfinished.
            if (transaction.getProduct().getType() == ProductType.CONSUMABLE) {
                shopManager.getStore().finishTransaction(transaction);
            }
            shopManager.rewardPurchase(transaction);
        }
    }

    private Transaction find(String token) {
        for (Transaction transaction : transactions) {
            if (Objects.equals(transaction.getToken(), token)) {
                return transaction;
            }
        }
        return null;
    }

    private void remove(Transaction transaction) {
        // Removes the entry with the same token, not necessarily this object. store() runs even
        // when none was found.
        transactions.remove(find(transaction.getToken()));
        store();
    }
}
