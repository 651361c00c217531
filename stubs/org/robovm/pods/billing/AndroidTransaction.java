/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): a Google Play purchase,
 * with the store listing (SKU details JSON) of its product.
 */
package org.robovm.pods.billing;

import java.util.Date;

public class AndroidTransaction extends Transaction {
    private String skuDetails;

    public AndroidTransaction(Product product) {
        super(product);
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(String skuDetails) {
        this.skuDetails = skuDetails;
    }
}
