/*
 * Plays an audio track through the AudioManager singleton and finishes in the same act call.
 */
package com.belnotix.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.audio.AudioTrack;

/**
 * Plays a sound when the action acts.
 */
public class SoundAction extends Action {

	private AudioTrack track;
	private float volume = -1;

	@Override
	public boolean act (float delta) {
		// Only the exact sentinel -1 selects the one-argument playSound; any other value,
		// including other negatives, is passed on as the volume.
		if (volume != -1) {
			AudioManager.getInstance().playSound(track, volume);
		} else {
			AudioManager.getInstance().playSound(track);
		}
		return true;
	}

	@Override
	public void reset () {
		super.reset();
		track = null;
		// Restoring the sentinel keeps a pooled action from reusing an earlier volume.
		volume = -1;
	}

	public void setTrack(AudioTrack track) {
		this.track = track;
	}

	public AudioTrack getTrack() {
		return track;
	}

	/** -1 to play the sound without an explicit volume **/
	public void setVolume (float volume) {
		this.volume = volume;
	}

	public float getVolume() {
		return volume;
	}
}
