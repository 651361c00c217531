/*
 * Holds one leaderboard row whose level is stored per language, written and read for the current
 * Localization language; entries order by level, highest first.
 */
package com.belnotix.wordgame.social;

import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;

import java.util.HashMap;
import java.util.Map;

public final class LeaderboardEntry implements Comparable<LeaderboardEntry> {
	
	public String facebookId;
	public String name;
	public String userId;
	
	private Map<Language, Integer> level;
	
	public void setLevel(int level) {
		if (this.level == null)
			this.level = new HashMap<>();
		this.level.put(Localization.getInstance().getLanguage(), level);
	}
	public int getLevel() {
		if (level == null || level.size() == 0)
			return 1;
		Language currentLanguage = Localization.getInstance().getLanguage();
		// Without an entry for the current language, this falls back to whichever level HashMap
		// iteration yields first; a null or empty map yields 1.
		if (level.containsKey(currentLanguage))
			return level.get(currentLanguage);
		else
			return level.values().iterator().next(); // return first available
	}
	@Override
	public String toString() {
		return String.format("%d: %s (%s, %s)", getLevel(), name, userId, facebookId);
	}
	@Override
	public int compareTo(LeaderboardEntry o) {
		return o.getLevel() - getLevel();
	}
}
