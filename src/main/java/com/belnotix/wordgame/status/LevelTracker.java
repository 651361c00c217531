/*
 * Plain record of one level attempt: its language, level, duration, hints, shuffles and credit
 * counts; PlayerStatus passes the current one from Settings to Events.levelEnded when a level
 * completes.
 */
package com.belnotix.wordgame.status;

import com.belnotix.commons.localization.Language;

public class LevelTracker {
	public Language language;
	public int level;
	public float duration;
	public int hintsUsed;
	public int shuffles;
	public int startCredits;
	public int endCredits;
	public int creditsUsed;
	
	public LevelTracker() {
	}
	
	public LevelTracker(int level, Language language, int startCredits) {
		this.level = level;
		this.language = language;
		this.startCredits = startCredits;
	}
}
