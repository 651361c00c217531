/*
 * Switches the game's graphics to a chosen language and answers questions about per-language
 * assets. changeLanguage runs the steps in a fixed order. First it unloads the old atlas and logo,
 * which are found through the language still stored in Localization. Then it swaps label fonts and
 * loads the new atlas and logo. Only after that does it record the new language and register the
 * new atlas regions in the shared AppSkin. Assets, AppSkin and Localization are the singletons
 * these methods share.
 */
package com.belnotix.wordgame.localization;

import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.graphics.Assets;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.screens.menu.MainMenuScreen;

import java.util.Iterator;

/**
 * Holds only static methods and no state of its own; every piece of state it touches lives in the
 * Assets, AppSkin, Localization and ScreenManager singletons.
 */
public final class GraphicsLocalizer {

    /**
     * Does nothing when lang is already current. unloadLocalizedTextures must run before
     * setLanguage, because it reads the current language to find which atlas and logo to drop.
     * addLocalizedTexturesToSkin runs last, after loading, because it only registers an atlas that
     * Assets reports as loaded.
     */
    public static void changeLanguage(Language lang) {
        if (Localization.getInstance().getLanguage() != lang) {
            unloadLocalizedTextures();
            updateFonts(lang);
            loadLocalizedTextures(lang);
            Localization.getInstance().setLanguage(lang);
            addLocalizedTexturesToSkin(lang);
        }
    }

    /**
     * Czech and Slovak share one atlas, and so do Bosnian and Croatian. For example, SK gives
     * "img/texts-csk.atlas", while any other language uses its own code. Returns null when no such
     * internal file exists, and callers then skip atlas work.
     */
    public static String getLocalizedTextureAtlasPath(Language lang) {
        String code = lang.getCode();

        if (lang == Language.CS || lang == Language.SK)
            code = "csk";

        else if (lang == Language.BS || lang == Language.HR)
            code = "bshr";

        FileHandle handle = Gdx.files.internal(String.format("img/texts-%s.atlas", code));

        return handle.exists() ? handle.path() : null;
    }

    /**
     * Only Bosnian and Croatian share a logo here; Czech and Slovak keep separate codes. A missing
     * file falls back to the English logo, so this never returns null.
     */
    public static String getLocalizedAppLogoPath(Language lang) {
        String code = lang.getCode();

        if (lang == Language.BS || lang == Language.HR)
            code = "bshr";

        String path = String.format("img/splash/logo-%s.png", code);

        return Gdx.files.internal(path).exists() ? path : "img/splash/logo-en.png";
    }

    /**
     * Both loads call finishLoading, so they block until done and the assets can be used right
     * after.
     */
    private static void loadLocalizedTextures(Language lang) {
        Assets assets = Assets.getInstance();

        String textureAtlas = getLocalizedTextureAtlasPath(lang);

        if (textureAtlas != null && !assets.isLoaded(textureAtlas)) {
            assets.load(textureAtlas, TextureAtlas.class);
            assets.finishLoading();
        }

        String appLogo = getLocalizedAppLogoPath(lang);

        // getLocalizedAppLogoPath never returns null, so this block runs on every call.
        if (appLogo != null) {
            TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
            // Linear filtering in both directions makes the logo scale smoothly when drawn at
            // sizes other than its pixel size.
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;

            assets.load(appLogo, Texture.class, parameter);
            assets.finishLoading();

            // Replaces the main menu's logo with a drawable that wraps the whole texture just
            // loaded.
            MainMenuScreen menu = ScreenManager.getInstance().getScreen(MainMenuScreen.class);
            menu.setLogoDrawable(new TextureRegionDrawable(new TextureRegion(assets.get(appLogo, Texture.class))));
        }
    }

    private static void unloadLocalizedTextures() {
        Language lang = Localization.getInstance().getLanguage();

        Assets assets = Assets.getInstance();

        String textureAtlas = getLocalizedTextureAtlasPath(lang);

        // Each region's skin entries are removed before the atlas is unloaded, so the skin keeps
        // no regions or drawables whose textures are gone. Both the TextureRegion and the Drawable
        // entry are cleared for each name.
        if (textureAtlas != null && assets.isLoaded(textureAtlas)) {
            AppSkin appSkin = AppSkin.getInstance();

            TextureAtlas atlas = assets.get(textureAtlas, TextureAtlas.class);
            com.badlogic.gdx.utils.Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();
            int count = regions.size;

            for (int i = 0; i < count; i++) {
                TextureAtlas.AtlasRegion region = regions.get(i);
                String regionName = region.name;

                // indexed regions are registered in the skin as "name_index"
                if (region.index != -1)
                    regionName += '_' + String.valueOf(region.index);

                appSkin.remove(regionName, TextureRegion.class);
                appSkin.remove(regionName, Drawable.class);
            }

            assets.unload(textureAtlas);
        }

        String appLogo = getLocalizedAppLogoPath(lang);

        if (appLogo != null && assets.isLoaded(appLogo))
            assets.unload(appLogo);
    }

    /**
     * Public so that it can also register the atlas of a language already set without a change. It
     * does nothing when the language has no atlas or the atlas is not loaded yet.
     */
    public static void addLocalizedTexturesToSkin(Language lang) {
        Assets assets = Assets.getInstance();

        String textureAtlas = getLocalizedTextureAtlasPath(lang);

        if (textureAtlas != null && assets.isLoaded(textureAtlas)) {
            AppSkin appSkin = AppSkin.getInstance();
            TextureAtlas atlas = assets.get(textureAtlas, TextureAtlas.class);
            appSkin.addRegions(atlas);
        }
    }

    /**
     * Exactly six languages count as non-Latin; any language not listed, including ones added to
     * the enum later, is treated as Latin.
     */
    public static boolean isLatin(Language lang) {
        switch (lang) {
            case BE:
            case BG:
            case EL:
            case RU:
            case SR:
            case UK:
                return false;

            default:
                return true;
        }
    }

    /**
     * Rewrites the font name of every LabelStyle in the skin in place. For a non-Latin language,
     * every style gets "non-latin-font". Otherwise "letter" is checked before "bold": a style
     * named "bold-letter" gets "letter-font", a "bold-title" style gets "non-latin-font", and the
     * rest get "latin-font".
     */
    public static void updateFonts(Language lang) {
        Iterator<ObjectMap.Entry<String, Label.LabelStyle>> it;
        ObjectMap.Entry<String, Label.LabelStyle> entry;
        String name;

        ObjectMap<String, Label.LabelStyle> styles = AppSkin.getInstance().getAll(Label.LabelStyle.class);

        boolean nonLatin = !isLatin(lang);

        for (it = styles.entries().iterator(); it.hasNext();) {
            entry = it.next();
            name = entry.key;
            Label.LabelStyle style = entry.value;

            if (nonLatin)
                style.font = "non-latin-font";
            else if (name.contains("letter"))
                style.font = "letter-font";
            else if (name.contains("bold"))
                style.font = "non-latin-font";
            else
                style.font = "latin-font";
        }
    }
}
