/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): the products the app
 * knows; the store updates them in place.
 */
package org.robovm.pods.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductCatalog {
    private final List<Product> products;

    private ProductCatalog(List<Product> products) {
        this.products = Collections.unmodifiableList(products);
    }

    public List<Product> getProducts() {
        return products;
    }

    public Product getProduct(String identifier) {
        for (Product product : products) {
            if (product.getIdentifier().equals(identifier)) {
                return product;
            }
        }
        return null;
    }

    public Product getProduct(StoreType storeType, String storeIdentifier) {
        for (Product product : products) {
            if (storeIdentifier.equals(product.getIdentifier(storeType))) {
                return product;
            }
        }
        return null;
    }

    /**
     * Each setter applies to the product the last newProduct started.
     */
    public static class Builder {
        private final List<Product> products = new ArrayList<>();
        private Product product;

        public Builder newProduct(String identifier) {
            product = new Product(identifier);
            products.add(product);
            return this;
        }

        public Builder setTitle(String title) {
            product.setTitle(title);
            return this;
        }

        public Builder setPrice(double price, String currencyCode) {
            product.setPrice(price, currencyCode);
            return this;
        }

        public Builder setType(ProductType type) {
            product.setType(type);
            return this;
        }

        public ProductCatalog build() {
            return new ProductCatalog(new ArrayList<>(products));
        }
    }
}
