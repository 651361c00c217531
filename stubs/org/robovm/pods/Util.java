/*
 * Stand-in for org.robovm.pods (outside cross-platform library): argument checks.
 */
package org.robovm.pods;

public final class Util {
    private Util() {
    }

    public static void requireNonNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
