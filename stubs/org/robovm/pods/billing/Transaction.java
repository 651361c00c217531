/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): one purchase as the app
 * sees it.
 */
package org.robovm.pods.billing;

import java.util.Date;

public class Transaction {
    protected final Product product;
    protected String identifier;
    protected Date date;
    protected String receipt;
    protected String signature;
    protected String token;

    protected Transaction(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }

    public String getToken() {
        return token;
    }
}
