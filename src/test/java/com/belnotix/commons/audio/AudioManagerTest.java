/*
 * Checks AudioManager's sound and music playback, and that its sound and music switches survive a
 * restart of the app. The test starts a device with an empty app, plays through the singleton, and
 * reads what the device's SoundPool played through playbacks(). stop() closes the device and
 * clears the AudioManager and Assets singletons, so the next getInstance builds them again from
 * the stored settings.
 */
package com.belnotix.commons.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.belnotix.commons.graphics.Assets;
import com.belnotix.wordgame.StandInDevice;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AudioManagerTest {
    private StandInDevice device;

    /** The sounds the device's SoundPool has played so far. */
    public static List<ShadowSoundPool.Playback> playbacks() {
        // Reads Gdx.audio's soundPool field and then the shadow's playedSounds list by reflection;
        // both field names must match those classes or the lookup fails.
        SoundPool soundPool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
        return ReflectionHelpers.getField(shadowOf(soundPool), "playedSounds");
    }

    @After
    public void stop() {
        device.close();
        // Clearing the static instances makes the next getInstance build new managers instead of
        // returning the ones made for the closed device.
        ReflectionHelpers.setStaticField(AudioManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Assets.class, "instance", null);
    }

    @Test
    public void playsSeveralTracksAndKeepsItsSwitchesAcrossARestart() {
        // Every media file reports a length of 1000 ms with no preparation delay, so the players
        // can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The two tracks share a path but are separate objects; getMusic is asked for each one and
        // both are expected to play at once.
        AudioTrack music = () -> "snd/click";
        AudioTrack ambience = () -> "snd/click";
        device = StandInDevice.start(new ApplicationAdapter() { });
        AudioManager audio = AudioManager.getInstance();

        audio.playSound(AudioTrack.DEFAULT_CLICK_AUDIO_TRACK, 0.6f);
        audio.playMusic(music, 0.9f, true);
        audio.playMusic(ambience, true);
        // The first playback carries the 0.6 given to playSound as its left volume.
        assertEquals(0.6f, playbacks().get(0).leftVolume, 0);
        assertTrue(audio.getMusic(music).isPlaying() && audio.getMusic(ambience).isPlaying());

        // The settings dialog applies the stored switch again each time it shows.
        audio.setMusicOn(false);
        // A second setMusicOn(false) must leave the music stopped, not toggle it back on.
        audio.setMusicOn(false);
        assertFalse(audio.getMusic(music).isPlaying() || audio.getMusic(ambience).isPlaying());
        audio.setMusicOn(true);
        assertTrue(audio.getMusic(music).isPlaying() && audio.getMusic(ambience).isPlaying());

        audio.setSoundOn(false);
        audio.setMusicOn(false);
        audio.playSound(AudioTrack.DEFAULT_CLICK_AUDIO_TRACK);
        // With sound off the click is not played, so the list still holds only the first playback.
        assertEquals(1, playbacks().size());

        device.close();
        ReflectionHelpers.setStaticField(AudioManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Assets.class, "instance", null);
        device = StandInDevice.start(new ApplicationAdapter() { });
        audio = AudioManager.getInstance();
        // Both switches were stored as off, so after the restart playMusic does not start the
        // track and playSound plays nothing until music is switched on again.
        assertFalse(audio.isSoundOn() || audio.isMusicOn());
        audio.playMusic(music, true);
        audio.playSound(AudioTrack.DEFAULT_CLICK_AUDIO_TRACK);
        assertFalse(audio.getMusic(music).isPlaying());
        assertEquals(0, playbacks().size());
        audio.setMusicOn(true);
        assertTrue(audio.getMusic(music).isPlaying());
    }
}
