package com.belnotix.wordgame.billing;

import com.belnotix.wordgame.AppConfig;
import com.belnotix.wordgame.account.AccountData;
import com.belnotix.wordgame.status.PlayerStatus;

/**
 * The ways to earn free credits. The constant names are also keys of AppConfig's rewards.
 */
public enum Earnable {
    /**
     * Renaming a constant changes the AppConfig key it is rewarded under.
     */
    StarLetter,
    Invite,
    Fanpage,
    Rate,
    Share,
    Video,
    OfferWall;

    /**
     * The credits this source gives, from AppConfig; 0 for the offerwall, whose credits come from
     * the ad network.
     */
    public int getReward() {
        return AppConfig.getInstance().getReward(this);
    }

    /**
     * Adds the reward to the player's credits and to the account's earned credits, and returns
     * it. Rating earns nothing in a language AppConfig does not reward rating in (RateDialog
     * promises the reward only there).
     */
    public int earn() {
        // Rate is the only source checked against the language; every other source gives its
        // configured reward.
        int reward = this == Rate && !AppConfig.getInstance().shouldRewardRate() ? 0 : getReward();
        // A reward of 0 or less, such as OfferWall's, changes neither the credits nor the account.
        if (reward > 0) {
            PlayerStatus.getInstance().addCredits(reward);
            AccountData.getInstance().earnedCredits(reward);
        }
        return reward;
    }
}
