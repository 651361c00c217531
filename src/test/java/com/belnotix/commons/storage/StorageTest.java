/*
 * Checks that a Storage subclass written with store() is read back after a simulated restart. The
 * first StandInDevice run fills and stores a Progress; then the StorageManager singleton is
 * cleared and a second run loads a new instance. The plain int and the Language-keyed map survive,
 * while the transient field comes back 0. A local JSON file and the plain preferences are then
 * read through the same manager.
 */
package com.belnotix.commons.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.localization.Language;
import com.belnotix.wordgame.StandInDevice;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class StorageTest {
    /**
     * Because the constructor is private, instances come from StorageManager.get, not from new.
     */
    public static class Progress extends Storage<Progress> {
        int level;
        Map<Language, Integer> levels = new HashMap<>();
        transient int shown;

        private Progress() {
        }
    }

    @After
    public void tearDown() {
        CommonsTestSupport.reset();
    }

    @Test
    public void storedObjectSurvivesARestart() {
        CommonsTestSupport.android();
        StandInDevice device = StandInDevice.start(new ApplicationAdapter() { });
        Progress progress = StorageManager.getInstance().get(Progress.class);
        progress.level = 7;
        progress.levels.put(Language.DE, 3);
        progress.shown = 2;
        progress.store();
        device.frames(1);
        device.close();

        // Nulling the singleton makes the second run load from storage instead of returning the
        // cached object, which assertNotSame confirms.
        ReflectionHelpers.setStaticField(StorageManager.class, "instance", null);
        device = StandInDevice.start(new ApplicationAdapter() { });
        Progress restored = StorageManager.getInstance().get(Progress.class);
        assertNotSame(progress, restored);
        assertEquals(7, restored.level);
        assertEquals(Map.of(Language.DE, 3), restored.levels);
        assertEquals(0, restored.shown);

        // Asset files are read the same way; the plain preferences answer null and false for what they lack.
        FileHandle file = Gdx.files.local("progress.json");
        file.writeString("{\"level\":4}", false);
        // The file gives level 4 whatever was stored before, so this overload reads from the
        // handle it is given.
        assertEquals(4, StorageManager.getInstance().get(Progress.class, file).level);
        assertNull(StorageManager.getInstance().getPreferences().getString("appUserAttributedToNetwork"));
        assertFalse(StorageManager.getInstance().getPreferences().getBoolean("appInstallTracked"));
        device.close();
    }
}
