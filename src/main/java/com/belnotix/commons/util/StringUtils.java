/*
 * Makes random strings from a given alphabet with SecureRandom, and treats null as empty.
 */
package com.belnotix.commons.util;

import java.security.SecureRandom;

public final class StringUtils {
    private static final SecureRandom random = new SecureRandom();

    /**
     * A string of the given length, each character drawn from the alphabet.
     */
    public static String generateRandomString(String alphabet, int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is picked by a uniform index, and an empty alphabet makes nextInt
            // throw.
            builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return builder.toString();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
