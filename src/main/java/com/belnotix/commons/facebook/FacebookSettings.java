/*
 * Persisted singleton, loaded through the storage manager, holding the registration flag, profile,
 * use flag, friend count and lists, and invited friends. Each setter writes its field and then
 * calls store. Reading the profile first refreshes it from the live session, at most once per ten
 * minutes.
 */
package com.belnotix.commons.facebook;

import com.belnotix.commons.facebook.friends.FacebookFriend;
import com.belnotix.commons.storage.Storage;
import com.belnotix.commons.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class FacebookSettings extends Storage<FacebookSettings> {
	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private static final long PROFILE_FETCH_MIN_INTERVAL = 10 * 60 * 1000;

	private boolean registered;
	private FacebookUserProfile userProfile;
	private boolean isUsingFacebook;
	private int totalFriends;
	private List<FacebookFriend> friends = new ArrayList<FacebookFriend>();
	private List<String> invitedFriends = new ArrayList<String>();

	/**
	 * Set only when a live profile was actually returned, so while there is no session every
	 * profile read tries the fetch again.
	 */
	private transient long lastProfileFetched;

	private static FacebookSettings instance;

	private FacebookSettings() {
	}

	public static FacebookSettings getInstance() {
		if (instance == null) {
			instance = StorageManager.getInstance()
					.get(FacebookSettings.class);
		}
		return instance;
	}

	protected void fetchUserProfile() {
		// Example: after a fetch at time t, the next fetch happens only once the clock passes t +
		// 600000 ms.
		if (lastProfileFetched
				+ PROFILE_FETCH_MIN_INTERVAL < System.currentTimeMillis()) {
			FacebookUserProfile userProfile = FacebookManager.getInstance()
					.getCurrentProfile();
			if (userProfile != null) {
				lastProfileFetched = System.currentTimeMillis();
				setUserProfile(userProfile);
			}
		}
	}

	public FacebookUserProfile getUserProfile() {
		fetchUserProfile();
		// Returns a fresh empty profile instead of null when none is stored; that placeholder is
		// not kept or stored.
		return userProfile == null ? new FacebookUserProfile() : userProfile;
	}

	public void setUserProfile(FacebookUserProfile userProfile) {
		this.userProfile = userProfile;
		store();
	}

	public boolean isUsingFacebook() {
		return isUsingFacebook;
	}

	public void setUseFacebook(boolean isUsingFacebook) {
		this.isUsingFacebook = isUsingFacebook;
		store();
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered() {
		registered = true;
		store();
	}

	public int getTotalFriends() {
		return totalFriends;
	}

	public void setTotalFriends(int totalFriends) {
		this.totalFriends = totalFriends;
		store();
	}

	public List<FacebookFriend> getFriends() {
		return friends;
	}

	public void setFriends(List<FacebookFriend> friends) {
		// A null list leaves the current list in place, but store still runs.
		if (friends != null) {
			this.friends = friends;
		}
		store();
	}

	public List<String> getInvitedFriends() {
		return invitedFriends;
	}

	public void setInvitedFriends(List<String> invitedFriends) {
		// Same rule as setFriends: null keeps the current list, and the settings are stored either
		// way.
		if (invitedFriends != null) {
			this.invitedFriends = invitedFriends;
		}
		store();
	}

}
