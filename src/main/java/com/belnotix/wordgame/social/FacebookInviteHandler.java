package com.belnotix.wordgame.social;

import com.belnotix.commons.facebook.FacebookGameRequest;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookSettings;
import com.belnotix.commons.facebook.friends.FacebookFriend;
import com.belnotix.commons.facebook.friends.FacebookFriendsRequestListener;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.util.ThreadUtils;
import com.belnotix.wordgame.account.AccountData;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.RewardStatus;

import java.util.List;

/**
 * Rewards Facebook invites that turned into players: a friend the player invited who now plays
 * the game (is among the Facebook friends using the app) pays once, by a reward that grows with
 * the number of friends won so far (the tiers of InviteDialog's thermometer). The first Facebook
 * sign-up pays once too.
 */
public final class FacebookInviteHandler {

    /** Friends won up to each tier, and the credits each friend of the tier pays. */
    private static final int[] TIER_FRIENDS = {5, 10, 20, 30};
    private static final int[] TIER_REWARDS = {50, 75, 100, 150};
    static final int SIGN_UP_REWARD = 100;

    private FacebookInviteHandler() {
    }

    /**
     * The credits the friends-th invited friend who starts playing pays; past the last tier, the
     * last tier's reward.
     */
    public static int getInviteReward(int friends) {
        // The tiers are checked from the lowest, so the first bound at or above friends wins.
        // Friends 1 to 5 pay 50, 6 to 10 pay 75, 11 to 20 pay 100 and 21 to 30 pay 150. Zero or a
        // negative count also falls in the first tier.
        for (int i = 0; i < TIER_FRIENDS.length; i++) {
            if (friends <= TIER_FRIENDS[i]) {
                return TIER_REWARDS[i];
            }
        }
        // From the 31st friend on, every friend pays 150.
        return TIER_REWARDS[TIER_REWARDS.length - 1];
    }

    /**
     * The credits the next invited friend who starts playing pays.
     */
    public static int getCurrentInviteReward() {
        // The count is of friends already rewarded, so the next friend is the count plus one.
        return getInviteReward(PlayerStatus.getInstance().getRewardStatus().getRewardedFacebookInvites() + 1);
    }

    /**
     * Asks Facebook for the friends who play (logged in only) and pays for each invited one not
     * rewarded yet.
     */
    public static void rewardAppInvites() {
        if (!FacebookManager.getInstance().isLoggedIn()) {
            return;
        }
        FacebookManager.getInstance().getFriendsManager().requestFriends(FacebookGameRequest.Filter.AppUsers, new FacebookFriendsRequestListener() {
            @Override
            public void onSuccess(List<FacebookFriend> friends) {
                // The list is handled in a posted runnable, the same way handleRequests pays the
                // sign-up reward.
                ThreadUtils.postRunnable(() -> rewardInvitedFriends(friends));
            }

            // An error or a cancel pays nothing; the next call asks Facebook again.
            @Override
            public void onError() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * After a new Facebook sign-up: pays the sign-up reward once (not after an account restore,
     * which marks it earned), then the invites.
     */
    public static void handleRequests() {
        ThreadUtils.postRunnable(() -> {
            RewardStatus rewardStatus = PlayerStatus.getInstance().getRewardStatus();
            if (!rewardStatus.isFacebookSignUpRewarded()) {
                // The flag is set before paying, so a second call never pays the sign-up reward
                // again.
                rewardStatus.setFacebookSignUpRewarded();
                pay(SIGN_UP_REWARD);
            }
        });
        rewardAppInvites();
    }

    static void rewardInvitedFriends(List<FacebookFriend> friends) {
        RewardStatus rewardStatus = PlayerStatus.getInstance().getRewardStatus();
        List<String> invitedFriends = FacebookSettings.getInstance().getInvitedFriends();
        int credits = 0;
        for (FacebookFriend friend : friends) {
            String id = friend.getId();
            // A null id, a friend never invited, or a friend rewarded in an earlier call pays
            // nothing.
            if (id != null && invitedFriends.contains(id) && !rewardStatus.isFacebookInviteRewarded(id)) {
                // The friend is counted before the reward is looked up, so the reward is the tier
                // of the new count. With 4 already rewarded and 3 new friends, the counts are 5, 6
                // and 7, which pays 50 + 75 + 75 = 200.
                rewardStatus.addRewardedFacebookInvite(id);
                credits += getInviteReward(rewardStatus.getRewardedFacebookInvites());
            }
        }
        // All friends of one call are paid and notified together.
        pay(credits);
    }

    private static void pay(int credits) {
        // Nothing qualified, so there is no credit and no notification of zero.
        if (credits > 0) {
            PlayerStatus.getInstance().addCredits(credits);
            AccountData.getInstance().earnedCredits(credits);
            NotificationUtils.showCreditsNotification(credits);
        }
    }
}
