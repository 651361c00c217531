package com.belnotix.commons.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.belnotix.commons.Manager;
import com.belnotix.commons.graphics.Assets;

/**
 * Plays sounds and music tracks, several at once, and keeps the sound and music switches in the
 * preferences. Nothing plays while its switch is off: music started then, or playing when music is
 * switched off, plays when it is switched on again. Sounds are loaded through Assets (so assets.xml
 * can preload them); every music track has its own player.
 */
public class AudioManager extends Manager {
    /** The file type of every sound and music file. */
    private static final String EXTENSION = ".wav";
    private static final String SOUND_ON = "soundOn";
    private static final String MUSIC_ON = "musicOn";

    private static AudioManager instance;

    private final Preferences preferences;
    private final ObjectMap<AudioTrack, Music> music = new ObjectMap<>();
    /**
     * Players waiting for music to be switched on. Being a set, a track held twice plays once.
     */
    private final ObjectSet<Music> held = new ObjectSet<>();
    private boolean soundOn;
    private boolean musicOn;

    private AudioManager() {
        preferences = Gdx.app.getPreferences("com.belnotix.commons.audio");
        // Both switches default to on until the player's first choice is stored.
        soundOn = preferences.getBoolean(SOUND_ON, true);
        musicOn = preferences.getBoolean(MUSIC_ON, true);
    }

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public void playSound(AudioTrack track) {
        playSound(track, 1f);
    }

    public void playSound(AudioTrack track, float volume) {
        // With sound off, the sound is not even loaded.
        if (soundOn) getSound(track.getPath()).play(volume);
    }

    public void playMusic(AudioTrack track) {
        playMusic(track, false);
    }

    public void playMusic(AudioTrack track, boolean loop) {
        playMusic(track, 1f, loop);
    }

    public void playMusic(AudioTrack track, float volume, boolean loop) {
        // Volume and looping are set even while the player is held, so it starts with them later.
        Music music = getMusic(track);
        music.setVolume(volume);
        music.setLooping(loop);
        if (musicOn) {
            music.play();
        } else {
            held.add(music);
        }
    }

    /** The track's player, made on first use. */
    public Music getMusic(AudioTrack track) {
        Music music = this.music.get(track);
        if (music == null) {
            // One player per track, kept until dispose(). Playing a track again reuses the same
            // player.
            music = Gdx.audio.newMusic(Gdx.files.internal(track.getPath() + EXTENSION));
            this.music.put(track, music);
        }
        return music;
    }

    /** The sound of the path (without extension), loaded on first use. */
    public Sound getSound(String path) {
        String file = path + EXTENSION;
        Assets assets = Assets.getInstance();
        if (!assets.isLoaded(file, Sound.class)) {
            assets.load(file, Sound.class);
            // Blocks until this one sound has loaded, so the first play of a sound not preloaded
            // can stall the frame.
            assets.finishLoadingAsset(file);
        }
        return assets.get(file, Sound.class);
    }

    /** A variant of the track: the file of that name in the track's folder. */
    public Sound getSound(AudioTrack track, String variant) {
        String path = track.getPath();
        // Example: the track "snd/ui/click" with variant "pop" gives "snd/ui/pop". A path with no
        // slash gives just the variant.
        return getSound(path.substring(0, path.lastIndexOf('/') + 1) + variant);
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
        preferences.putBoolean(SOUND_ON, on).flush();
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setMusicOn(boolean on) {
        // If nothing changes, the preferences are not written.
        if (on == musicOn) return;
        musicOn = on;
        preferences.putBoolean(MUSIC_ON, on).flush();
        if (on) {
            for (Music music : held) music.play();
            held.clear();
        } else {
            for (Music music : this.music.values()) {
                // Only playing players are held. Stopped or finished ones stay stopped when music
                // is switched back on.
                if (music.isPlaying()) {
                    music.pause();
                    held.add(music);
                }
            }
        }
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    @Override
    public void dispose() {
        // Sounds belong to Assets and are not disposed here.
        for (Music music : this.music.values()) music.dispose();
        music.clear();
        held.clear();
    }
}
