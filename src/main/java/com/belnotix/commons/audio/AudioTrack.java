package com.belnotix.commons.audio;

/**
 * A sound or music file, named by its path without extension (AudioManager adds it).
 */
public interface AudioTrack {
    /** The commons' own button click. */
    AudioTrack DEFAULT_CLICK_AUDIO_TRACK = () -> "snd/click";

    /**
     * The path without extension, for example "snd/click" for snd/click.wav.
     */
    String getPath();
}
