/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): Google's reserved test
 * SKUs, which skip verification.
 */
package org.robovm.pods.billing;

public final class TestProducts {
    private TestProducts() {
    }

    public static boolean isTestProduct(Product product) {
        return product.getIdentifier(StoreType.ANDROID_GOOGLE_PLAY).startsWith("android.test.");
    }
}
