package com.belnotix.commons.graphics;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

/**
 * The game's asset manager over internal files. It also queues the assets an XML list names, as
 * in assets.xml, each by its path and the class it loads as:
 * <pre>
 * &lt;assets&gt;
 *     &lt;asset file="snd/click.wav" type="com.badlogic.gdx.audio.Sound"/&gt;
 * &lt;/assets&gt;
 * </pre>
 */
public class Assets extends AssetManager {
    private static Assets instance;

    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
        }
        return instance;
    }

    /** Queues every asset of the list; update() or finishLoading() load them. */
    public void load(FileHandle assetList) {
        // Every asset element needs both file and type. An unknown type stops the list with
        // GdxRuntimeException, and the assets before it stay queued.
        for (XmlReader.Element asset : new XmlReader().parse(assetList).getChildrenByName("asset")) {
            try {
                // Paths resolve as internal files, giving the same key as AudioManager's path plus
                // ".wav".
                load(asset.get("file"), ClassReflection.forName(asset.get("type")));
            } catch (ReflectionException e) {
                throw new GdxRuntimeException("Unknown asset type in " + assetList + ": " + asset.get("type"), e);
            }
        }
    }
}
