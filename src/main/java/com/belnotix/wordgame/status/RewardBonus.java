/*
 * Daily bonus: once a full day has passed since the last collection the player may draw a random
 * credit amount. Collecting stamps the time, saves, and reschedules the bonus push notification
 * for a day later.
 */
package com.belnotix.wordgame.status;

import com.badlogic.gdx.math.MathUtils;
import com.belnotix.wordgame.events.Events;
import com.belnotix.wordgame.notifications.PushNotification;
import com.belnotix.wordgame.notifications.PushNotifications;

public class RewardBonus {
	/**
	 * One day in milliseconds.
	 */
	public static final long COLLECT_BONUS_TIME = 1000 * 60 * 60 * 24;
	private static final int[] BONUS_VALUES = {85, 20, 60, 50, 100, 70, 80, 45, 35, 300, 45, 15, 125, 150, 55, 30};
	
	/**
	 * Epoch milliseconds of the last collection; zero means never collected.
	 */
	private long lastCollect;
	
	public boolean isBonusReady() {
		return getRemainingBonusTime() == 0;
	}
	
	public boolean hasNeverCollected() {
		return lastCollect == 0;
	}
	
	public int collectBonus() {
		// The rare draw comes first (3%: 150 to 250), then medium (a 9% draw made beforehand: 100
		// to 149), else 30 to 99; medium therefore hits about 0.97 × 0.09 ≈ 8.7% overall.
		boolean medium = MathUtils.randomBoolean(0.09f);
		int value;
		if (MathUtils.randomBoolean(0.03f)) {
			value = MathUtils.random(150,250);
		} else if (medium) {
			value = MathUtils.random(100, 149);
		} else {
			value = MathUtils.random(30,99);
		}
		lastCollect = System.currentTimeMillis();
		store();
		
		PushNotifications.cancelNotification(PushNotification.BONUS);
		PushNotifications.scheduleNotification(PushNotification.BONUS, MathUtils.random(1, 3), 86400f);
		
		Events.bonusCollected(value);
		
		return value;
	}
	
	public long getRemainingBonusTime() {
		// Negative elapsed time, from a clock set back, counts as zero, so the wait never exceeds
		// one day.
		long remainingMillis = COLLECT_BONUS_TIME - Math.max(0, System.currentTimeMillis() - lastCollect);
		return Math.max(0, remainingMillis);
	}
	
	public void scheduleBonusNotification() {
		long remaining = getRemainingBonusTime();
		float remainingSeconds = remaining / 1000f;
		if (remainingSeconds > 0) {
			PushNotifications.scheduleNotification(PushNotification.BONUS, MathUtils.random(1, 3), remainingSeconds);
		}
	}
	
	public int[] getBonusValues() {
		return BONUS_VALUES;
	}
	
	private void store() {
		PlayerStatus.getInstance().store();
	}

	public void reset() {
		// Sets the last collection to now, so the next bonus is a full day away.
		lastCollect = System.currentTimeMillis();
	}
}
