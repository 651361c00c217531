/*
 * Throws a NullPointerException whose message names the argument when a required value is null.
 */
package com.belnotix.commons.util;

/**
 * Argument checks.
 */
public final class Objects {
    public static void requireNonNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
