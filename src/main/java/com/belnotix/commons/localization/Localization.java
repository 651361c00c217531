package com.belnotix.commons.localization;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.util.GdxReflectiveHelper;

import java.util.Locale;

/**
 * The current language and the game's texts. The language is the one last chosen (kept in the
 * preferences "&lt;packageName&gt;.localization"), else the device's when the game supports it, else
 * EN; it is known before the texts are set up. The texts are a libGDX I18NBundle
 * (&lt;base&gt;.properties for the base language, &lt;base&gt;_&lt;code&gt;.properties for the others,
 * {0}-style arguments).
 */
public final class Localization {

    private static final String LANGUAGE_KEY = "language";

    private static Localization instance;

    private final Array<Localizable> localizables = new Array<>();
    private final Preferences preferences;
    private Language language;
    private FileHandle bundleBase;
    private I18NBundle bundle;

    private Localization() {
        // The code allows a null result; then the choice is neither read nor kept.
        preferences = GdxReflectiveHelper.getPreferences(CommonsConfig.getInstance().getPackageName() + ".localization");
        String stored = preferences == null ? "" : preferences.getString(LANGUAGE_KEY, "");
        // A stored value is a Language name, as setLanguage writes it; nothing stored means the
        // device's language.
        language = stored.isEmpty() ? Language.fromLocale(Locale.getDefault()) : Language.valueOf(stored);
        boolean supported = false;
        // A stored or device language the game does not support falls back to EN.
        for (Language each : CommonsConfig.getInstance().getSupportedLanguages()) {
            supported |= each == language;
        }
        if (!supported) {
            language = Language.EN;
        }
    }

    public static Localization getInstance() {
        if (instance == null) {
            instance = new Localization();
        }
        return instance;
    }

    public Language getLanguage() {
        return language;
    }

    /**
     * Keeps the choice, reloads the texts and tells the registered Localizables, the screens, the
     * dialogs and the privacy texts.
     */
    public void setLanguage(Language language) {
        this.language = language;
        if (preferences != null) {
            preferences.putString(LANGUAGE_KEY, language.name());
            preferences.flush();
        }
        // Before setup there is no bundle base; setup loads the language chosen by then.
        if (isSetup()) {
            loadBundle();
        }
        tellLanguage();
    }

    private void tellLanguage() {
        // Iterates a copy, so a listener that registers another during the call does not disturb
        // the loop.
        for (Localizable localizable : new Array<>(localizables)) {
            localizable.onLanguageChanged(language);
        }
        // The screens are told only once their stage exists.
        if (ScreenManager.getInstance().getStage() != null) {
            ScreenManager.getInstance().onLanguageChanged(language);
        }
        DialogManager.getInstance().onLanguageChanged(language);
        PrivacyManager.getInstance().onLanguageChanged(language);
    }

    /**
     * The device's country (ISO 3166 code, may be empty).
     */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public boolean isSetup() {
        return bundle != null;
    }

    /**
     * Loads the texts of the current language from the bundle files with this base (e.g.
     * loc/text), and tells the language to all that setLanguage tells (their texts come with it).
     */
    public void setup(FileHandle bundleBase) {
        this.bundleBase = bundleBase;
        loadBundle();
        // The Localizables are told again so the texts they built before setup get refilled.
        tellLanguage();
    }

    private void loadBundle() {
        bundle = I18NBundle.createBundle(bundleBase, getLocale());
        // I18NBundle falls back to the device's language when this one has no file of its own;
        // the base file holds the base language then.
        String loaded = bundle.getLocale().getLanguage();
        // An empty language means the base file was loaded. Example: language DE with no _de file
        // on a FR device with a _fr file loads FR, so this reloads the base file.
        if (!loaded.isEmpty() && !loaded.equals(getLocale().getLanguage())) {
            bundle = I18NBundle.createBundle(bundleBase, Locale.ROOT);
        }
    }

    private Locale getLocale() {
        return new Locale(language.getCode());
    }

    /**
     * Only after setup; before it the bundle is null.
     */
    public String get(String key) {
        return bundle.get(key);
    }

    /**
     * The text with its {0}, {1}... replaced by the arguments (none when args is null).
     */
    public String get(String key, Object... args) {
        // A null args comes from passing an explicit null array.
        return args == null ? bundle.get(key) : bundle.format(key, args);
    }

    public String getUpperCase(String key) {
        // Uses the game language's locale, not the device's, so case rules such as the Turkish
        // dotted i follow the text.
        return get(key).toUpperCase(getLocale());
    }

    public String getUpperCase(String key, Object... args) {
        return get(key, args).toUpperCase(getLocale());
    }

    public void registerLocalizable(Localizable localizable) {
        // By identity; a second registration has no effect.
        if (!localizables.contains(localizable, true)) {
            localizables.add(localizable);
        }
    }
}
