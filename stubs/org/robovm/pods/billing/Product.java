/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): a catalogue entry. Its
 * title and price come from the catalogue until the store answers with its own.
 */
package org.robovm.pods.billing;

import java.text.NumberFormat;
import java.util.Currency;

public class Product {
    private final String identifier;
    private ProductType type;
    private String title;
    private String description;
    private double price;
    private String currencyCode;
    private String formattedPrice;
    private boolean available;

    Product(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * The catalogue holds one id for every store.
     */
    public String getIdentifier(StoreType storeType) {
        return identifier;
    }

    public ProductType getType() {
        return type;
    }

    void setType(ProductType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setPrice(double price, String currencyCode) {
        this.price = price;
        this.currencyCode = currencyCode;
    }

    /**
     * The store's text once it answered, before that the catalogue price in its currency.
     */
    public String getFormattedPrice() {
        if (formattedPrice == null && currencyCode != null) {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(currencyCode));
            return format.format(price);
        }
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
