/*
 * Holds tunable game values such as ad frequencies and delays, hint prices, rewards and
 * per-language lists, with defaults set in field initializers. Instances come from
 * ServerConfig.getInstance, and the private constructor keeps creation out of other classes. Hint
 * cost, share reward and the rate and invite checks all resolve against the current Localization
 * language. Hint cost and share reward fall back to the "en" entry, then to the static default
 * maps.
 */
package com.belnotix.wordgame;

import com.belnotix.commons.ServerConfig;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.wordgame.billing.Earnable;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.robovm.pods.ads.AdNetwork;

public final class AppConfig extends ServerConfig {
    /**
     * Keys are language codes as returned by Language.getCode; the "en" entry is the last fallback
     * in getHintCost, so it must stay.
     */
    private static final Map<String, Double> DEFAULT_HINT_PRICES = new HashMap<>();
    /**
     * Only "en" is set, so every language without its own shareRewards entry gets the "en" value.
     */
    private static final Map<String, Double> DEFAULT_SHARE_REWARDS = new HashMap<>();

    static {
        DEFAULT_HINT_PRICES.put("en", 120.0);
        DEFAULT_HINT_PRICES.put("be", 90.0);
        DEFAULT_HINT_PRICES.put("bg", 90.0);
        DEFAULT_HINT_PRICES.put("bs", 90.0);
        DEFAULT_HINT_PRICES.put("cs", 90.0);
        DEFAULT_HINT_PRICES.put("el", 90.0);
        DEFAULT_HINT_PRICES.put("et", 90.0);
        DEFAULT_HINT_PRICES.put("hr", 90.0);
        DEFAULT_HINT_PRICES.put("hu", 90.0);
        DEFAULT_HINT_PRICES.put("in", 90.0);
        DEFAULT_HINT_PRICES.put("lt", 90.0);
        DEFAULT_HINT_PRICES.put("lv", 90.0);
        DEFAULT_HINT_PRICES.put("pl", 90.0);
        DEFAULT_HINT_PRICES.put("ro", 90.0);
        DEFAULT_HINT_PRICES.put("ru", 90.0);
        DEFAULT_HINT_PRICES.put("sk", 90.0);
        DEFAULT_HINT_PRICES.put("sl", 90.0);
        DEFAULT_HINT_PRICES.put("sr", 90.0);
        DEFAULT_HINT_PRICES.put("tr", 90.0);
        DEFAULT_HINT_PRICES.put("uk", 90.0);

        DEFAULT_SHARE_REWARDS.put("en", 50.0);
    }

    private int[] interstitialAdFrequencies = new int[] {7, 3, 15, 2, 20, 1};
    private int firstBannerLevel = 1;
    private AdNetwork[] offerwallPriority = new AdNetwork[] {AdNetwork.Tapjoy};
    private int maxVideoWatchesPerDay = 3;
    /**
     * Stored as float but widened to double by getResumeAdPauseTime.
     */
    private float resumeAdPauseTime = 600f;
    private long minInterstitialDelay = 50000L;
    /**
     * Copied into a new map so changes to this instance leave the static defaults intact as
     * fallbacks.
     */
    private Map<String, Double> hintPrice = new HashMap<>(DEFAULT_HINT_PRICES);
    private int starLetterReward = 5;
    private int rateReward = 160;
    private int inviteReward = 10;
    private Map<String, Double> shareRewards = new HashMap<>(DEFAULT_SHARE_REWARDS);
    private int likeFanpageReward = 100;
    private int videoReward = 5;
    private long shareWaitTime = 43200000L;
    /**
     * Empty by default, so shouldRewardRateInLanguage returns true for every language until codes
     * are added.
     */
    private String[] noRateReward = new String[0];
    /**
     * Language codes for which isMaxInviteModeInLanguage returns true; "en" is absent, so English
     * returns false by default.
     */
    private String[] maxInviteMode = new String[]{"be", "bg", "bs", "cs", "da", "el", "et", "fi", "hr", "hu", "in", "is", "lt", "lv", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sr", "sv", "tr", "uk"};
    private boolean showShareDialog = true;
    private boolean verifyTransactions = true;

    /**
     * Delegates to ServerConfig, and the result type is inferred as AppConfig from the return
     * type.
     */
    public static AppConfig getInstance() {
        return ServerConfig.getInstance();
    }

    /**
     * Private, so no code outside this class can write new AppConfig().
     */
    private AppConfig() {
    }

    public int[] getInterstitialAdFrequencies() {
        return interstitialAdFrequencies;
    }

    public int getFirstBannerLevel() {
        return firstBannerLevel;
    }

    public AdNetwork[] getOfferwallPriority() {
        return offerwallPriority;
    }

    public int getMaxVideoWatchesPerDay() {
        return maxVideoWatchesPerDay;
    }

    public double getResumeAdPauseTime() {
        return resumeAdPauseTime;
    }

    public long getMinInterstitialDelay() {
        return minInterstitialDelay;
    }

    /**
     * Price lookup in three steps: the current language's entry, then the "en" entry, then the
     * static "en" default. The result is truncated by intValue. Example: "ru" with default prices
     * gives 90.0, so 90; "de" has no entry, so the "en" 120 is used.
     */
    public int getHintCost() {
        Language language = Localization.getInstance().getLanguage();

        if (hintPrice.containsKey(language.getCode())) {
            Double price = hintPrice.get(language.getCode());
            // containsKey alone is not enough, since a key may map to null; a null price falls
            // through to the "en" lookup.
            if (price != null) {
                return price.intValue();
            }
        }

        Double price = hintPrice.get("en");
        // DEFAULT_HINT_PRICES always holds "en", so this last lookup does not return null.
        return price != null ? price.intValue() : DEFAULT_HINT_PRICES.get("en").intValue();
    }

    public long getShareWaitTime() {
        return shareWaitTime;
    }

    public boolean shouldRewardRate() {
        return shouldRewardRateInLanguage(Localization.getInstance().getLanguage());
    }

    public boolean shouldRewardRateInLanguage(Language language) {
        return !ArrayUtils.contains(noRateReward, language.getCode());
    }

    public boolean isMaxInviteMode() {
        return isMaxInviteModeInLanguage(Localization.getInstance().getLanguage());
    }

    public boolean isMaxInviteModeInLanguage(Language language) {
        return ArrayUtils.contains(maxInviteMode, language.getCode());
    }

    public int getReward(Earnable earnable) {
        int reward = 0;
        // A null earnable, or any constant not listed in the switch, yields a reward of 0.
        if (earnable != null) {
            switch (earnable) {
                case StarLetter:
                    reward = starLetterReward;
                    break;
                case Invite:
                    reward = inviteReward;
                    break;
                case Fanpage:
                    reward = likeFanpageReward;
                    break;
                case Rate:
                    reward = rateReward;
                    break;
                case Share:
                    // Share uses the same fallback as hint cost. Example: with defaults, "ru" has
                    // no entry, so the "en" value 50.0 gives 50.
                    Language language = Localization.getInstance().getLanguage();
                    if (shareRewards.containsKey(language.getCode())) {
                        Double shareReward = shareRewards.get(language.getCode());
                        if (shareReward != null) {
                            reward = shareReward.intValue();
                            // This break leaves the whole switch, skipping the "en" fallback
                            // below.
                            break;
                        }
                    }

                    Double share = shareRewards.get("en");
                    // DEFAULT_SHARE_REWARDS always holds "en", so this final lookup does not
                    // return null.
                    reward = share != null ? share.intValue() : DEFAULT_SHARE_REWARDS.get("en").intValue();
                    break;
                case Video:
                    reward = videoReward;
                    break;
            }
        }

        return reward;
    }

    public boolean shouldShowShareDialog() {
        return showShareDialog;
    }

    public boolean shouldVerifyTransactions() {
        return verifyTransactions;
    }
}
