/*
 * Checks that AppSkin reads styles, colours, fonts and sprites from the shipped skin file, and
 * that Assets loads what the asset list names. Each test runs on a newly started device. stop
 * closes the device and clears the AppSkin and Assets singletons so the next test loads them
 * again.
 */
package com.belnotix.commons.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.belnotix.commons.scene.Button;
import com.belnotix.commons.scene.Label;
import com.belnotix.wordgame.StandInDevice;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class GraphicsTest {
    private StandInDevice device;

    @Before
    public void start() {
        device = StandInDevice.start(new ApplicationAdapter() { });
    }

    @After
    public void stop() {
        device.close();
        ReflectionHelpers.setStaticField(AppSkin.class, "instance", null);
        ReflectionHelpers.setStaticField(Assets.class, "instance", null);
    }

    @Test
    public void skinAnswersStylesColoursFontsAndSprites() throws Exception {
        AppSkin skin = AppSkin.getInstance();
        skin.setup(Gdx.files.internal("img/skin.xml"));

        assertTrue(skin.isSetup());
        Label.LabelStyle popup = skin.get("popup", Label.LabelStyle.class);
        // The style holds its font by name, which is compared here as text.
        assertEquals("latin-font", popup.font);
        assertEquals(skin.getColor("white"), popup.fontColor);
        // The shadow colour is given as RGBA hex including its alpha byte, and its y offset is
        // -0.08.
        assertEquals(Color.valueOf("2b1a0eb0"), popup.shadowStyle.color);
        assertEquals(-0.08f, popup.shadowStyle.offsetY, 0);
        // get without a name answers the style named default. There is no default ButtonStyle, so
        // get returns null for it.
        assertSame(skin.get("default", Label.LabelStyle.class), skin.get(Label.LabelStyle.class));
        assertNull(skin.get(Button.ButtonStyle.class));
        // The skin defines nine label styles, so adding or removing one changes this count.
        assertEquals(9, skin.getAll(Label.LabelStyle.class).size);
        // Each font has a glyph for every character of the shipped texts, Play's € and the pause dialog's ©.
        StringBuilder texts = new StringBuilder("€©");
        for (String file : new String[] {"loc/text.properties", "loc/text_de.properties", "privacy/privacy-v1.properties", "privacy/privacy-v1_de.properties"}) {
            Properties properties = new Properties();
            properties.load(Gdx.files.internal(file).reader("UTF-8"));
            properties.values().forEach(texts::append);
        }
        for (String font : new String[] {"latin-font", "non-latin-font", "letter-font"}) {
            // Whitespace is removed first so no glyph is demanded for it; the failure message
            // names the font and the missing character.
            for (char c : texts.toString().replaceAll("\\s", "").toCharArray()) {
                assertNotNull(font + " " + c, skin.getFont(font).getData().getGlyph(c));
            }
        }
        Sprite fill = skin.getSprite("fill");
        // The fill sprite is a 4 by 4 pixel region on a texture 4 pixels high.
        assertEquals(4, fill.getRegionWidth());
        assertEquals(4, fill.getTexture().getHeight());
    }

    @Test
    public void assetsLoadWhatTheListNames() {
        Assets assets = Assets.getInstance();
        assets.load(Gdx.files.internal("assets.xml"));
        // load only queues the listed assets; they can be fetched only after finishLoading.
        assertFalse(assets.isLoaded("snd/click.wav"));
        assets.finishLoading();
        assertNotNull(assets.get("snd/click.wav", Sound.class));
    }
}
