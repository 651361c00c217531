/*
 * Holds the game's first-install time and a registered flag in device storage. The shared instance
 * is fetched lazily from StorageManager, and each change is saved at once through store().
 */
package com.belnotix.commons;

import com.belnotix.commons.storage.Storage;
import com.belnotix.commons.storage.StorageManager;

/**
 * Common game data kept in device storage.
 */
public class CommonsData extends Storage<CommonsData> {
	
	private static CommonsData instance;
	
	private long gameInstallTime;
	
	private boolean registered;
	
	private CommonsData() {
	}
	
	public static CommonsData getInstance() {
		if (instance == null)
			instance = StorageManager.getInstance().get(CommonsData.class);
		return instance;
	}
	
	static void install() {
		CommonsData instance = getInstance();
		// Zero marks "not yet recorded", so only the first call sets the time and saves it; later
		// calls keep the original value.
		if (instance.gameInstallTime == 0) {
			instance.gameInstallTime = System.currentTimeMillis();
			instance.store();
		}
	}
	
	public long getGameInstallTime() {
		return gameInstallTime;
	}
	
	public boolean isRegistered() {
		return registered;
	}
	
	public void setRegistered() {
		// Saves on every call, even when the flag is already true.
		this.registered = true;
		this.store();
	}
}
