package com.belnotix.commons.localization;

/**
 * The framework's own text lookup in the game's text bundle.
 */
public final class CL {

    private CL() {
    }

    public static String loc(String key) {
        // The game's text bundle, so the framework's keys must be present in it.
        return Localization.getInstance().get(key);
    }
}
