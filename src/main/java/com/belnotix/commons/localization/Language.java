package com.belnotix.commons.localization;

import java.util.Locale;

/**
 * The languages of the game and its texts. The constant names are stored in saved data, so they
 * must not change.
 */
public enum Language {
    BE("be", "Беларуская", "by"),
    BG("bg", "Български", "bg"),
    BS("bs", "Bosanski", "ba"),
    CS("cs", "Čeština", "cz"),
    DA("da", "Dansk", "dk"),
    DE("de", "Deutsch", "de", "at", "ch"),
    EL("el", "Ελληνικά", "gr"),
    EN("en", "English", "gb", "us"),
    ES("es", "Español", "es"),
    ET("et", "Eesti", "ee"),
    FI("fi", "Suomi", "fi"),
    FR("fr", "Français", "fr"),
    HR("hr", "Hrvatski", "hr"),
    HU("hu", "Magyar", "hu"),
    /**
     * Keeps "in" because file names use it; fromLocale maps "id" to it.
     */
    IN("in", "Bahasa Indonesia", "id"),
    IS("is", "Íslenska", "is"),
    IT("it", "Italiano", "it"),
    LT("lt", "Lietuvių", "lt"),
    LV("lv", "Latviešu", "lv"),
    NL("nl", "Nederlands", "nl"),
    NO("no", "Norsk", "no"),
    PL("pl", "Polski", "pl"),
    PT("pt", "Português", "pt", "br"),
    RO("ro", "Română", "ro"),
    RU("ru", "Русский", "ru"),
    SK("sk", "Slovenčina", "sk"),
    SL("sl", "Slovenščina", "si"),
    SR("sr", "Српски", "rs"),
    SV("sv", "Svenska", "se"),
    TR("tr", "Türkçe", "tr"),
    UK("uk", "Українська", "ua");

    private final String code;
    private final String localizedName;
    private final String[] countryCodes;

    /**
     * The first country code given is the one used for the flag.
     */
    Language(String code, String localizedName, String... countryCodes) {
        this.code = code;
        this.localizedName = localizedName;
        this.countryCodes = countryCodes;
    }

    /** The lower-case ISO 639-1 code, as in file names and locales ("in" for Indonesian). */
    public String getCode() {
        return code;
    }

    /** The language's name in itself. */
    public String getLocalizedName() {
        return localizedName;
    }

    /** Lower-case ISO 3166 codes of the countries speaking it; the first names its flag. */
    public String[] getCountryCodes() {
        return countryCodes;
    }

    /** The language of the code, or null if the game has none. */
    public static Language fromLanguageCode(String code) {
        for (Language language : values()) {
            // Exact match only: case matters, so "EN" or "en_US" find nothing.
            if (language.code.equals(code)) return language;
        }
        return null;
    }

    /** The language of the locale, or null if the game has none. Java gives Indonesian as "id". */
    public static Language fromLocale(Locale locale) {
        String code = locale.getLanguage();
        // Example: the locale "id_ID" gives IN, "en_US" gives EN, and "ja" gives null.
        return fromLanguageCode(code.equals("id") ? "in" : code);
    }
}
