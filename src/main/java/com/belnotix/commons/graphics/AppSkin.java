package com.belnotix.commons.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;

/**
 * The game's skin, a libGDX Skin filled from an XML description (img/skin.xml). Files are named
 * relative to it; each entry can use the ones before it:
 * <pre>
 * &lt;skin&gt;
 *     &lt;atlas file="skin.atlas"/&gt;                        its regions, by name
 *     &lt;font name="latin-font" file="fonts/latin-font.fnt"/&gt;  a BitmapFont (.fnt and its page image)
 *     &lt;color name="white" hex="ffffffff"/&gt;
 *     &lt;style class="com.belnotix.commons.scene.Label$LabelStyle" name="default" font="latin-font" fontColor="white"&gt;
 *         &lt;shadowStyle color="000000ff" offsetX="0.1" offsetY="-0.1"/&gt;
 *     &lt;/style&gt;
 * &lt;/skin&gt;
 * </pre>
 * A style is an object of the named class (public no-argument constructor) whose public fields are
 * set from the attributes by their type: String as written; float, int, boolean parsed; Color a
 * colour of the skin or a hex value; any other type (Drawable, TextureRegion, BitmapFont, another
 * style) the skin's entry of that name. A child element named after a field makes a new object of
 * the field's type, filled the same way.
 */
public class AppSkin extends Skin {
    private static AppSkin instance;

    private boolean setup;

    public static AppSkin getInstance() {
        if (instance == null) {
            instance = new AppSkin();
        }
        return instance;
    }

    public void setup(FileHandle skinXml) {
        XmlReader.Element skin = new XmlReader().parse(skinXml);
        FileHandle folder = skinXml.parent();
        // Atlases come first, then fonts, colours and styles, so a style may name any of these,
        // and other styles only if they come before it.
        for (XmlReader.Element atlas : skin.getChildrenByName("atlas")) {
            TextureAtlas textureAtlas = loaded(folder.child(atlas.get("file")), TextureAtlas.class);
            // The atlas is added under its file name, and each of its regions under the region's
            // name.
            add(atlas.get("file"), textureAtlas);
            addRegions(textureAtlas);
        }
        for (XmlReader.Element font : skin.getChildrenByName("font")) {
            // Loaded through Assets, so a font already queued by assets.xml is not loaded twice.
            add(font.get("name"), loaded(folder.child(font.get("file")), BitmapFont.class));
        }
        for (XmlReader.Element color : skin.getChildrenByName("color")) {
            // Color.valueOf takes RRGGBB or RRGGBBAA hex, with or without a leading #.
            add(color.get("name"), Color.valueOf(color.get("hex")));
        }
        for (XmlReader.Element style : skin.getChildrenByName("style")) {
            try {
                Class<?> type = ClassReflection.forName(style.get("class"));
                // Registered under the exact class it was made as, so lookups must use that class.
                add(style.get("name"), read(style, type), type);
            } catch (ReflectionException e) {
                throw new GdxRuntimeException("Cannot read the style " + style.get("name") + " of " + skinXml, e);
            }
        }
        // Set only after every entry has been read. An exception partway leaves it false.
        setup = true;
    }

    /** The file as Assets has it (assets.xml queues the skin's atlas and fonts at start), loaded now if not yet. */
    private static <T> T loaded(FileHandle file, Class<T> type) {
        Assets assets = Assets.getInstance();
        if (!assets.isLoaded(file.path(), type)) {
            assets.load(file.path(), type);
            // Blocks until this one file has loaded.
            assets.finishLoadingAsset(file.path());
        }
        return assets.get(file.path(), type);
    }

    public boolean isSetup() {
        return setup;
    }

    /** The style named "default" of the type, or null if the skin has none. */
    @Override
    public <T> T get(Class<T> type) {
        // optional returns null for a missing entry instead of throwing as Skin.get does.
        return optional("default", type);
    }

    private Object read(XmlReader.Element element, Class<?> type) throws ReflectionException {
        Object object = ClassReflection.newInstance(type);
        ObjectMap<String, String> attributes = element.getAttributes();
        if (attributes != null) {
            for (ObjectMap.Entry<String, String> attribute : attributes) {
                // class and name identify the style itself; they are not fields.
                if (attribute.key.equals("class") || attribute.key.equals("name")) continue;
                // An attribute with no public field of that name throws ReflectionException.
                Field field = ClassReflection.getField(type, attribute.key);
                field.set(object, value(attribute.value, field.getType()));
            }
        }
        for (int i = 0; i < element.getChildCount(); i++) {
            XmlReader.Element child = element.getChild(i);
            Field field = ClassReflection.getField(type, child.getName());
            // A child element fills a new object of the field's type, recursively, from its own
            // attributes and children.
            field.set(object, read(child, field.getType()));
        }
        return object;
    }

    private Object value(String text, Class<?> type) {
        if (type == String.class) return text;
        if (type == float.class) return Float.parseFloat(text);
        if (type == int.class) return Integer.parseInt(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        // A skin colour of that name wins over reading the text as hex.
        if (type == Color.class && !has(text, Color.class)) return Color.valueOf(text);
        // Any other type is looked up in the skin by name, and Skin.get throws if it is missing.
        return get(text, type);
    }
}
