/*
 * Records, per social network, the time of the last rewarded share and enforces a cooldown from
 * AppConfig before the next one. Times are epoch milliseconds and stay zero until the first share.
 * share stamps the current time and persists the whole player status.
 */
package com.belnotix.wordgame.status;

import com.belnotix.wordgame.AppConfig;

import org.robovm.pods.mobile.SocialNetwork;

public class IncentiveShareTimes {
	private long facebook;
	private long twitter;
	private long whatsapp;
	private long sms;
	
	public boolean canShare(SocialNetwork socialNetwork) {
		long lastShareTime = getLastShareTime(socialNetwork);
		long cooldown = AppConfig.getInstance().getShareWaitTime();
		return (lastShareTime + cooldown) <= System.currentTimeMillis();
	}
	
	public long getLastShareTime(SocialNetwork socialNetwork) {
		long lastTime;
		switch (socialNetwork) {
		case Facebook:
			lastTime = facebook;
			break;
		case Twitter:
			lastTime = twitter;
			break;
		case WhatsApp:
			lastTime = whatsapp;
			break;
		case SMS:
			lastTime = sms;
			break;
		default:
			// Networks without a field report -1.
			lastTime = -1;
			break;
		}
		
		return lastTime;
	}
	
	public long getRemainingWaitTime(SocialNetwork socialNetwork) {
		long lastShareTime = getLastShareTime(socialNetwork);
		long cooldown = AppConfig.getInstance().getShareWaitTime();
		long now = System.currentTimeMillis();
		// Example: a cooldown of 3600000 ms and a share 1000000 ms ago leave 2600000 ms; once the
		// cooldown has passed this goes negative and is clamped to 0.
		long remaining = cooldown - (now - lastShareTime);
		return Math.max(0, remaining);
	}
	
	public void share(SocialNetwork socialNetwork) {
		switch (socialNetwork) {
		case Facebook:
			facebook = System.currentTimeMillis();
			break;
		case Twitter:
			twitter = System.currentTimeMillis();
			break;
		case WhatsApp:
			whatsapp = System.currentTimeMillis();
			break;
		case SMS:
			sms = System.currentTimeMillis();
			break;
		default:
			// Do nothing
			break;
		}
		
		PlayerStatus.getInstance().store();
	}
}
