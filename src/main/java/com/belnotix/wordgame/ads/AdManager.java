package com.belnotix.wordgame.ads;

import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.Manager;
import com.belnotix.commons.notifications.NotificationUtils;
import com.belnotix.commons.privacy.ConsentStatus;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.AbstractScreen;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.storage.SecurePreferences;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.ThreadUtils;
import com.belnotix.wordgame.AppConfig;
import com.belnotix.wordgame.account.AccountData;
import com.belnotix.wordgame.billing.Earnable;
import com.belnotix.wordgame.billing.ShopManager;
import com.belnotix.wordgame.scene.dialogs.AdOptionsDialog;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.RewardStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.robovm.pods.Callback1;
import org.robovm.pods.ads.AdListener;
import org.robovm.pods.ads.AdNetwork;
import org.robovm.pods.ads.AdNetworkSetup;
import org.robovm.pods.ads.AdNetworkSetupListener;
import org.robovm.pods.ads.BannerAd;
import org.robovm.pods.ads.BannerPosition;
import org.robovm.pods.ads.IncentivizedAd;
import org.robovm.pods.ads.InterstitialAd;
import org.robovm.pods.ads.Offerwall;
import org.robovm.pods.ads.VideoAd;

/**
 * The game's ads. After consent (setup) AdMob and Tapjoy are set up with app-config.json's keys;
 * AdMob brings the banner, the interstitials (a static and a video one) and the rewarded videos,
 * Tapjoy the offerwall. While ads are on (the account is not premium) the banner shows on screens
 * that have one, and interstitials show by AppConfig's level frequencies, never twice within its
 * minimum delay, and on a return after a pause of at least its resume pause time. Rewarded videos
 * pay Earnable.Video up to AppConfig's daily maximum; offerwall credits come from the network.
 * The ad SDKs answer on the UI thread; game state changes on the render thread.
 */
public class AdManager extends Manager {
    private static final String TAG = AdManager.class.getSimpleName();
    /** The Tapjoy placement of the offerwall. */
    static final String OFFERWALL_PLACEMENT = "offerwall";
    /**
     * Key in SecurePreferences; once true, shouldAskToRemoveAds stays false.
     */
    static final String ASKED_TO_REMOVE_ADS = "askedToRemoveAds";
    /**
     * 86 400 000 milliseconds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static AdManager instance;

    /**
     * Only networkReady adds to it, on the render thread; the wrapper guards reads from other
     * threads.
     */
    private final Set<AdNetwork> setupNetworks = Collections.synchronizedSet(EnumSet.noneOf(AdNetwork.class));
    private final List<Callback1<? super Float>> bannerHeightListeners = new ArrayList<>();
    private boolean setupStarted;
    /**
     * Written on the SDK's UI thread in createBanner and read on the render thread.
     */
    private volatile BannerAd banner;
    private boolean bannerShown;
    private float bannerHeight;
    /**
     * Starts at 0, so the minimum delay never holds back the first interstitial.
     */
    private long lastInterstitialTime;
    /**
     * 0 means no pause is pending for resume.
     */
    private long pausedAt;
    /**
     * Non-null only while a rewarded video is out; resume reads it to skip its interstitial.
     */
    private Callback1<Boolean> videoCallback;
    /**
     * Set by the result listener and read when the video is hidden.
     */
    private boolean videoRewarded;
    private Callback1<Boolean> offerwallCallback;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Sets the ad networks up once (later calls only pass on the consent's personalization).
     */
    public void setup() {
        // Passed on every call, so a later consent change still reaches the networks.
        AdNetworkSetup.setPersonalizedAds(PrivacyManager.getInstance().getConsentStatus() == ConsentStatus.PERSONALIZED_ADS);
        // Never reset, so a network that failed is not set up again by a later call.
        if (setupStarted) {
            return;
        }
        setupStarted = true;
        AdNetworkSetup.setListener(new AdNetworkSetupListener() {
            @Override
            public void onSuccess(AdNetwork network) {
                if (network == AdNetwork.AdMob) {
                    // The banner is made here on the UI thread, before networkReady runs on the
                    // render thread.
                    createBanner();
                }
                ThreadUtils.postRunnable(() -> networkReady(network));
            }

            @Override
            public void onFail(AdNetwork network) {
                Debug.err(TAG, "Could not set up " + network);
            }
        });
        InterstitialAd.setListener(new AdEvents() {
            @Override
            public void onHide(AdNetwork network, String tag) {
                ThreadUtils.postRunnable(() -> loadInterstitials());
            }
        });
        // The video interstitial shares this listener, so closing either reloads both.
        VideoAd.setListener(InterstitialAd.getListener());
        IncentivizedAd.setListener(new AdEvents() {
            @Override
            public void onShowError(AdNetwork network, String tag) {
                ThreadUtils.postRunnable(() -> endVideo(false));
            }

            @Override
            public void onHide(AdNetwork network, String tag) {
                ThreadUtils.postRunnable(() -> {
                    // The callback gets true only if the result listener marked the reward before
                    // this hide.
                    endVideo(videoRewarded);
                    // Loads the next rewarded video once this one is gone.
                    IncentivizedAd.load(AdNetwork.AdMob, admob().getRewardedAdUnitId());
                });
            }
        });
        IncentivizedAd.setIncentivizedResultListener((network, tag, success, amount) ->
                ThreadUtils.postRunnable(() -> videoWatched(success)));
        Offerwall.setListener(new AdEvents() {
            @Override
            public void onShowError(AdNetwork network, String tag) {
                ThreadUtils.postRunnable(() -> endOfferwall(false));
            }

            @Override
            public void onHide(AdNetwork network, String tag) {
                ThreadUtils.postRunnable(() -> {
                    // A closed offerwall counts as shown whether or not anything was earned;
                    // credits are asked for afterwards.
                    endOfferwall(true);
                    requestOfferwallRewards();
                    Offerwall.load(network, OFFERWALL_PLACEMENT);
                });
            }
        });
        Offerwall.setIncentivizedResultListener((network, tag, success, amount) ->
                ThreadUtils.postRunnable(() -> offerwallRewarded(success, amount)));

        CommonsConfig config = CommonsConfig.getInstance();
        // A network without a config is never set up, so isNetworkSetup stays false for it.
        if (config.getAdmobConfig() != null) {
            AdNetworkSetup.setup(AdNetwork.AdMob, config.getAdmobConfig().android.id, config.getAdmobConfig().ios.id);
        }
        if (config.getTapjoyConfig() != null) {
            AdNetworkSetup.setup(AdNetwork.Tapjoy, config.getTapjoyConfig().android.key, config.getTapjoyConfig().ios.key);
        }
    }

    /**
     * On the UI thread, where AdMob's views are made: the banner starts hidden, render shows it.
     */
    private void createBanner() {
        String adUnitId = admob().getBannerAdUnitId();
        if (adUnitId != null) {
            BannerAd bannerAd = new BannerAd(AdNetwork.AdMob, adUnitId);
            bannerAd.setPosition(BannerPosition.Bottom);
            // Hidden until render decides the active screen wants it.
            bannerAd.hide();
            bannerAd.load();
            // Published only after it is positioned, hidden and loading, so render never sees a
            // half-made banner.
            banner = bannerAd;
        }
    }

    private void networkReady(AdNetwork network) {
        setupNetworks.add(network);
        if (network == AdNetwork.AdMob) {
            loadInterstitials();
            IncentivizedAd.load(AdNetwork.AdMob, admob().getRewardedAdUnitId());
        } else {
            Offerwall.load(network, OFFERWALL_PLACEMENT);
            requestOfferwallRewards();
        }
    }

    public boolean isNetworkSetup(AdNetwork network) {
        return setupNetworks.contains(network);
    }

    /**
     * Ads are on until the player buys their removal (the account is premium).
     */
    public boolean areAdsOn() {
        return !AccountData.getInstance().isPremium();
    }

    public void removeAds() {
        AccountData.getInstance().setPremium();
    }

    //==========================================================
    //					Banner
    //==========================================================

    /**
     * The height of the banner in pixels, 0 while none shows (ads off, or a screen without one).
     */
    public float getBannerHeight() {
        // Read once into a local, since the UI thread may set the field meanwhile.
        BannerAd bannerAd = banner;
        return areAdsOn() && bannerShown && bannerAd != null ? (float) bannerAd.getHeight() : 0;
    }

    /**
     * The listener gets the new banner height (a Float) whenever it changes.
     */
    public void registerBannerHeightChangeListener(Callback1<? super Float> listener) {
        bannerHeightListeners.add(listener);
    }

    /**
     * Shows the banner while ads are on and the active screen has one, hides it otherwise, and
     * tells the listeners when its height changes.
     */
    @Override
    public void render(float delta) {
        BannerAd bannerAd = banner;
        if (bannerAd != null) {
            AbstractScreen screen = ScreenManager.getInstance().getActiveScreen();
            // With no active screen the banner is hidden.
            boolean show = areAdsOn() && screen != null && screen.hasBannerAd();
            // show and hide are only called on a change, not every frame.
            if (show != bannerShown) {
                bannerShown = show;
                if (show) {
                    bannerAd.show();
                } else {
                    bannerAd.hide();
                }
            }
        }

        float height = getBannerHeight();
        // Listeners hear only of changes, including the drop to 0 when the banner hides.
        if (height != bannerHeight) {
            bannerHeight = height;
            // A copy, so a listener may register another while being called.
            for (Callback1<? super Float> listener : new ArrayList<>(bannerHeightListeners)) {
                listener.invoke(height);
            }
        }
    }

    //==========================================================
    //					Interstitials
    //==========================================================

    /**
     * AppConfig's interstitialAdFrequencies are pairs (from level, every n levels), by rising
     * level: with {7, 3, 15, 2, 20, 1} levels 7, 10, 13, 15, 17, 19, 20, 21, 22, ... show one.
     */
    public boolean shouldShowInterstitial(int level) {
        if (!areAdsOn() || !isNetworkSetup(AdNetwork.AdMob) || !isInterstitialDelayOver()) {
            return false;
        }
        int[] frequencies = AppConfig.getInstance().getInterstitialAdFrequencies();
        int fromLevel = 0;
        int every = 0;
        // Each pair the level has reached overrides the previous, so pairs must rise by level; an
        // odd last value is ignored.
        for (int i = 0; i + 1 < frequencies.length; i += 2) {
            if (level >= frequencies[i]) {
                fromLevel = frequencies[i];
                every = frequencies[i + 1];
            }
        }
        // E.g. {7, 3, 15, 2}: level 13 gives (13 - 7) % 3 = 0, shown; level 16 gives (16 - 15) % 2
        // = 1, not. Below the first pair, or with every 0, never.
        return every > 0 && (level - fromLevel) % every == 0;
    }

    /**
     * Shows the static interstitial, else the video one, if loaded; nothing while ads are off or
     * within the minimum delay after the last one.
     */
    public void showInterstitial() {
        if (!areAdsOn() || !isNetworkSetup(AdNetwork.AdMob) || !isInterstitialDelayOver()) {
            return;
        }
        String staticAdUnitId = admob().getStaticAdUnitId();
        String videoAdUnitId = admob().getVideoAdUnitId();
        // The static interstitial is preferred over the video one.
        if (InterstitialAd.isReady(AdNetwork.AdMob, staticAdUnitId)) {
            // The delay counts from the moment an interstitial is shown.
            lastInterstitialTime = System.currentTimeMillis();
            InterstitialAd.show(AdNetwork.AdMob, staticAdUnitId);
        } else if (VideoAd.isReady(AdNetwork.AdMob, videoAdUnitId)) {
            lastInterstitialTime = System.currentTimeMillis();
            VideoAd.show(AdNetwork.AdMob, videoAdUnitId);
        } else {
            // Neither is ready: nothing shows now; both are loaded for a later call.
            loadInterstitials();
        }
    }

    private boolean isInterstitialDelayOver() {
        // The configured delay is compared with a difference in milliseconds.
        return System.currentTimeMillis() - lastInterstitialTime >= AppConfig.getInstance().getMinInterstitialDelay();
    }

    private void loadInterstitials() {
        if (admob().getStaticAdUnitId() != null) {
            InterstitialAd.load(AdNetwork.AdMob, admob().getStaticAdUnitId());
        }
        if (admob().getVideoAdUnitId() != null) {
            VideoAd.load(AdNetwork.AdMob, admob().getVideoAdUnitId());
        }
    }

    @Override
    public void pause() {
        pausedAt = System.currentTimeMillis();
    }

    /**
     * A return after a pause of at least AppConfig's resume pause time (seconds) shows an
     * interstitial, unless the pause was a rewarded video or the offerwall.
     */
    @Override
    public void resume() {
        // Pause time is in seconds; e.g. 30 means at least 30 000 ms away. pausedAt 0 means a
        // resume without a recorded pause.
        boolean longPause = pausedAt > 0 && System.currentTimeMillis() - pausedAt >= AppConfig.getInstance().getResumeAdPauseTime() * 1000;
        // Cleared so a second resume does not count the same pause.
        pausedAt = 0;
        // A rewarded video or offerwall pauses the app, and no interstitial should follow it.
        if (longPause && videoCallback == null && offerwallCallback == null) {
            showInterstitial();
        }
    }

    //==========================================================
    //					Ad options
    //==========================================================

    /**
     * Asked once, when ads are on, consent was given, the shop can sell the removal and the level
     * has reached the first one with interstitials.
     */
    public boolean shouldAskToRemoveAds(int level) {
        int[] frequencies = AppConfig.getInstance().getInterstitialAdFrequencies();
        // The length check keeps an empty frequency list from being indexed; frequencies[0] is the
        // first level with interstitials.
        return areAdsOn() && PrivacyManager.getInstance().hasConsent() && ShopManager.getInstance().isSetup()
                && frequencies.length > 0 && level >= frequencies[0]
                && !StorageManager.getInstance().getPreferences().getBoolean(ASKED_TO_REMOVE_ADS);
    }

    /**
     * Shows the ad options (buy the removal, non-personalized or personalized ads).
     */
    public void askToRemoveAds() {
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        // Flushed before the dialog shows, so the question is not asked again even if the app ends
        // with it open.
        preferences.putBoolean(ASKED_TO_REMOVE_ADS, true);
        preferences.flush();
        DialogManager.getInstance().showDialog(AdOptionsDialog.class);
    }

    //==========================================================
    //					Rewarded videos
    //==========================================================

    /**
     * False once today's rewarded videos reached AppConfig's daily maximum.
     */
    public boolean isVideoWaitingOver() {
        RewardStatus rewardStatus = PlayerStatus.getInstance().getRewardStatus();
        // The count belongs to the last watch day only, so on a new day it no longer limits.
        return rewardStatus.getLastVideoWatchDay() != today()
                || rewardStatus.getTodaysVideoWatches() < AppConfig.getInstance().getMaxVideoWatchesPerDay();
    }

    /**
     * Answers at once; a video not loaded yet is requested for a later ask.
     */
    public void isRewardedVideoAvailable(Callback1<Boolean> callback) {
        boolean setUp = isNetworkSetup(AdNetwork.AdMob);
        // The SDK is not asked before AdMob is set up.
        boolean ready = setUp && IncentivizedAd.isReady(AdNetwork.AdMob, admob().getRewardedAdUnitId());
        if (setUp && !ready) {
            IncentivizedAd.load(AdNetwork.AdMob, admob().getRewardedAdUnitId());
        }
        // Answers with the present state; a load started here is not awaited.
        callback.invoke(ready);
    }

    /**
     * The callback gets true when the video was watched to its reward (then Earnable.Video is
     * paid), false when it could not show or was left early.
     */
    public void showRewardedVideo(Callback1<Boolean> callback) {
        if (!isNetworkSetup(AdNetwork.AdMob) || !isVideoWaitingOver()
                || !IncentivizedAd.isReady(AdNetwork.AdMob, admob().getRewardedAdUnitId())) {
            callback.invoke(false);
            return;
        }
        // Replaces any earlier callback without calling it.
        videoCallback = callback;
        // Reset so a reward from an earlier video does not carry over.
        videoRewarded = false;
        IncentivizedAd.show(AdNetwork.AdMob, admob().getRewardedAdUnitId());
    }

    private void videoWatched(boolean success) {
        if (success) {
            videoRewarded = true;
            RewardStatus rewardStatus = PlayerStatus.getInstance().getRewardStatus();
            // The first reward of a new day restarts the count at 0 before adding this one.
            if (rewardStatus.getLastVideoWatchDay() != today()) {
                rewardStatus.setLastVideoWatchDay(today());
                rewardStatus.setTodaysVideoWatches(0);
            }
            rewardStatus.setTodaysVideoWatches(rewardStatus.getTodaysVideoWatches() + 1);
            NotificationUtils.showCreditsNotification(Earnable.Video.earn());
        }
    }

    private void endVideo(boolean rewarded) {
        Callback1<Boolean> callback = videoCallback;
        // Cleared before the call, so the callback may start another video.
        videoCallback = null;
        if (callback != null) {
            callback.invoke(rewarded);
        }
    }

    /**
     * The local calendar day, counted from the epoch.
     */
    private static long today() {
        long now = System.currentTimeMillis();
        // Local milliseconds divided by a day; e.g. with a +2 h offset, 23:00 UTC already counts
        // as the next day.
        return (now + TimeZone.getDefault().getOffset(now)) / DAY;
    }

    //==========================================================
    //					Offerwall
    //==========================================================

    /**
     * Answers at once whether the network's offerwall is loaded; one not loaded is requested.
     */
    public void isIncentiveAdAvailable(AdNetwork network, Callback1<Boolean> callback) {
        boolean setUp = isNetworkSetup(network);
        boolean ready = setUp && Offerwall.isReady(network, OFFERWALL_PLACEMENT);
        // Like the rewarded video: answers now, loads for a later ask.
        if (setUp && !ready) {
            Offerwall.load(network, OFFERWALL_PLACEMENT);
        }
        callback.invoke(ready);
    }

    /**
     * Shows the network's offerwall; the callback gets true once it is closed, false if it could
     * not show. Its credits arrive through requestOfferwallRewards.
     */
    public void showIncentiveAd(AdNetwork network, Callback1<Boolean> callback) {
        if (!isNetworkSetup(network) || !Offerwall.isReady(network, OFFERWALL_PLACEMENT)) {
            callback.invoke(false);
            return;
        }
        // Replaces any earlier callback without calling it.
        offerwallCallback = callback;
        Offerwall.show(network, OFFERWALL_PLACEMENT);
    }

    /**
     * Asks each offerwall network that is set up for the credits earned there; they are added to
     * the player's credits.
     */
    public void requestOfferwallRewards() {
        // Only networks in AppConfig's offerwall priority are asked.
        for (AdNetwork network : AppConfig.getInstance().getOfferwallPriority()) {
            if (isNetworkSetup(network)) {
                Offerwall.requestRewards(network, OFFERWALL_PLACEMENT);
            }
        }
    }

    private void offerwallRewarded(boolean success, int credits) {
        // A failed or empty result pays nothing.
        if (success && credits > 0) {
            PlayerStatus.getInstance().addCredits(credits);
            // The credits go both to the player's status and to the account.
            AccountData.getInstance().earnedCredits(credits);
            NotificationUtils.showCreditsNotification(credits);
        }
    }

    private void endOfferwall(boolean shown) {
        Callback1<Boolean> callback = offerwallCallback;
        // Cleared before the call, so the callback may show the offerwall again.
        offerwallCallback = null;
        if (callback != null) {
            callback.invoke(shown);
        }
    }

    private static CommonsConfig.AdMobConfig admob() {
        // AdMob's part of app-config.json, holding its ad unit ids.
        return CommonsConfig.getInstance().getAdmobConfig();
    }

    /**
     * An ad listener that ignores every event its subclass does not take.
     */
    private static class AdEvents implements AdListener {
        @Override
        public void onLoad(AdNetwork network, String tag) {
        }

        @Override
        public void onLoadError(AdNetwork network, String tag) {
        }

        @Override
        public void onShow(AdNetwork network, String tag) {
        }

        @Override
        public void onShowError(AdNetwork network, String tag) {
        }

        @Override
        public void onHide(AdNetwork network, String tag) {
        }

        @Override
        public void onClick(AdNetwork network, String tag) {
        }
    }
}
