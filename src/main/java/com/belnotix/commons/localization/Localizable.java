package com.belnotix.commons.localization;

/**
 * Something that shows language-dependent texts, fonts or images and reloads them when the
 * language changes.
 */
public interface Localizable {
    /**
     * Called after the texts of the new language are loaded, once they are set up.
     */
    void onLanguageChanged(Language language);
}
