/*
 * Collects the player's free-credit reward state: the daily bonus, share cooldowns, one-time
 * Facebook rewards, invite rewards, rate-app prompts and daily video watch counts. Each setter
 * here persists immediately through PlayerStatus. The nested bonus and share objects are returned
 * by getters and store on their own.
 */
package com.belnotix.wordgame.status;

import com.belnotix.commons.localization.Language;
import com.belnotix.wordgame.AppConfig;
import com.belnotix.wordgame.scene.dialogs.RateDialog;

import java.util.ArrayList;
import java.util.List;

import org.robovm.pods.mobile.SocialNetwork;

public class RewardStatus {
	private RewardBonus bonus = new RewardBonus();
	private IncentiveShareTimes shareTimes = new IncentiveShareTimes();
	private boolean facebookFanPageLiked;
	private boolean facebookSignUpRewarded;
	/**
	 * Invite ids already rewarded; null until the first one, so readers treat null as empty.
	 */
	private List<String> rewardedFacebookInvites;
	/**
	 * Prompts left; -1 marks the app as rated and stops all prompts.
	 */
	private int remainingRateAppShows = 3;
	private boolean appRated;
	/**
	 * Videos watched on lastVideoWatchDay; this class never compares the two values itself, it
	 * only stores them.
	 */
	private int todaysVideoWatches;
	private long lastVideoWatchDay;

	public IncentiveShareTimes getShareTimes() {
		return shareTimes;
	}

	public int getTodaysVideoWatches() {
		return todaysVideoWatches;
	}

	public void setTodaysVideoWatches(int todaysVideoWatches) {
		this.todaysVideoWatches = todaysVideoWatches;
		store();
	}

	public long getLastVideoWatchDay() {
		return lastVideoWatchDay;
	}

	public void setLastVideoWatchDay(long lastVideoWatchDay) {
		this.lastVideoWatchDay = lastVideoWatchDay;
		store();
	}

	public boolean shouldShowRateApp(Language language, int level) {
		int rateLevel = 7;
		
		if (language != null) {
			switch (language) {
			case EN:
			case DA:
			case DE:
			case FI:
			case FR:
			case NL:
			case SV:
			case NO:
				rateLevel = 9;
				break;
			default:
				break;
			}
		}
		
		// The prompt shows at level 9 for the listed languages or level 7 otherwise, then at
		// levels 14, 24, 34 and so on, while shows remain.
		return remainingRateAppShows > 0 && (level == rateLevel || (level >= 10 && (level % 10) == 4));
	}

	public void showRateAppDialog(boolean manual) {
		setShowedRateApp();
		RateDialog.rateApp(manual);
	}
	
	private void setShowedRateApp() {
		// Counts down once per shown prompt; at zero shouldShowRateApp stops returning true.
		remainingRateAppShows--;
		store();
	}

	public void setAppRated() {
		remainingRateAppShows = -1;
		appRated = true;
		store();
	}

	public boolean hasRatedApp() {
		return appRated;
	}

	public boolean isFacebookFanPageLiked() {
		return facebookFanPageLiked;
	}

	public void setFacebookFanPageLiked() {
		facebookFanPageLiked = true;
		store();
	}

	public boolean isFacebookSignUpRewarded() {
		return facebookSignUpRewarded;
	}

	public void setFacebookSignUpRewarded() {
		facebookSignUpRewarded = true;
		store();
	}

	public void addRewardedFacebookInvite(String id) {
		if (rewardedFacebookInvites == null) {
			rewardedFacebookInvites = new ArrayList<String>();
		}

		// Duplicates are ignored, so one invite pays only once.
		if (!rewardedFacebookInvites.contains(id)) {
			rewardedFacebookInvites.add(id);
			store();
		}
	}
	
	public boolean isFacebookInviteRewarded(String id) {
		return rewardedFacebookInvites != null && rewardedFacebookInvites.contains(id);
	}
	
	public int getRewardedFacebookInvites() {
		return rewardedFacebookInvites == null ? 0 : rewardedFacebookInvites.size();
	}

	/**
	 * Marks every free-credit source as used: the bonus timer and all share cooldowns restart from
	 * now, one-time rewards are flagged, prompts stop and the video count is set one below the
	 * daily maximum. Invites are left as they are.
	 */
	public void setAllFreeCreditsEarned() {
		bonus.reset();
		for (SocialNetwork network : SocialNetwork.values()) {
			shareTimes.share(network);
		}
		facebookFanPageLiked = true;
		remainingRateAppShows = -1;
		appRated = true;
		todaysVideoWatches = AppConfig.getInstance().getMaxVideoWatchesPerDay() - 1;
		facebookSignUpRewarded = true;
		
		store();
	}

	public RewardBonus getBonus() {
		return bonus;
	}
	
	private void store() {
		PlayerStatus.getInstance().store();
	}

	/**
	 * Restores defaults for a player reset; the Facebook sign-up flag and rewarded invites are
	 * kept.
	 */
	protected void reset() {
		bonus.reset();
		shareTimes = new IncentiveShareTimes();
		remainingRateAppShows = 3;
		appRated = false;
		facebookFanPageLiked = false;
		todaysVideoWatches = 0;
		lastVideoWatchDay = 0;
	}

}
