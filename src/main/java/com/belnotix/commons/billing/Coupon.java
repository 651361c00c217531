package com.belnotix.commons.billing;

/**
 * A redeemed coupon: what it gives (type, e.g. "credits" or "level"), how much, and how the amount
 * applies (operation "i" increases the current value, "s" sets it). bundleId, if set, names the
 * only app it is good for.
 */
public class Coupon {
    private String type;
    private long amount;
    private String operation;
    private String bundleId;

    public Coupon(String type, long amount, String operation, String bundleId) {
        this.type = type;
        this.amount = amount;
        this.operation = operation;
        this.bundleId = bundleId;
    }

    public String getType() {
        return type;
    }

    public String getBundleId() {
        return bundleId;
    }

    public long getNewValue(long currentValue) {
        // Any operation other than "s", null included, adds the amount. Example: with current 50
        // and amount 20, "i" gives 70 and "s" gives 20.
        return "s".equals(operation) ? amount : currentValue + amount;
    }
}
