/*
 * Exercises the ad wrappers on Android: AdNetworkSetup, InterstitialAd, VideoAd, IncentivizedAd,
 * Offerwall and BannerAd. Most tests set up the AdMob and Tapjoy networks and register the shared
 * recorder, which writes each callback as a string into events. They then load and show ads,
 * idling the main looper so posted work and callbacks finish. The expected event lists pin down
 * callback order. The listeners are set through static setters, so tearDown clears each of them.
 */
package org.robovm.pods.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robovm.pods.android.AndroidConfig;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Load callbacks record the network and the tag, and the others record only the tag; the
     * expected strings follow that form.
     */
    private final AdListener recorder = new AdListener() {
        @Override
        public void onLoad(AdNetwork network, String tag) {
            events.add("load " + network + " " + tag);
        }

        @Override
        public void onLoadError(AdNetwork network, String tag) {
            events.add("load error " + tag);
        }

        @Override
        public void onShow(AdNetwork network, String tag) {
            events.add("show " + tag);
        }

        @Override
        public void onShowError(AdNetwork network, String tag) {
            events.add("show error " + tag);
        }

        @Override
        public void onHide(AdNetwork network, String tag) {
            events.add("hide " + tag);
        }

        @Override
        public void onClick(AdNetwork network, String tag) {
            events.add("click " + tag);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        AndroidConfig.setApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidConfig.setLaunchActivity(activity);
    }

    @After
    public void tearDown() {
        // These listeners are set statically, so leaving them set would let one test's recorder
        // receive another test's events.
        AdNetworkSetup.setListener(null);
        InterstitialAd.setListener(null);
        VideoAd.setListener(null);
        IncentivizedAd.setListener(null);
        IncentivizedAd.setIncentivizedResultListener(null);
        Offerwall.setListener(null);
        AndroidConfig.reset();
        AndroidConfig.setApplication(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both networks are set up in order, and the looper is idled so their setup callbacks arrive
     * before the test goes on.
     */
    private void setUpNetworks() {
        AdNetworkSetup.setup(AdNetwork.AdMob, "ca-app-pub-test~1", null);
        AdNetworkSetup.setup(AdNetwork.Tapjoy, "tapjoy-key", null);
        idle();
    }

    @Test
    public void networkSetupReachesThePlatformAndTellsTheListener() {
        AdNetworkSetup.setListener(new AdNetworkSetupListener() {
            @Override
            public void onSuccess(AdNetwork network) {
                events.add("ok " + network);
            }

            @Override
            public void onFail(AdNetwork network) {
                events.add("fail " + network);
            }
        });
        setUpNetworks();
        // Success arrives in setup order, AdMob before Tapjoy.
        assertEquals(List.of("ok AdMob", "ok Tapjoy"), events);
        assertTrue(AdNetworkSetup.isSetup(AdNetwork.Tapjoy));
    }

    @Test
    public void interstitialAndVideoLoadAndShow() {
        setUpNetworks();
        InterstitialAd.setListener(recorder);
        VideoAd.setListener(recorder);
        InterstitialAd.load(AdNetwork.AdMob, "unit-i");
        // Nothing else sets video ads up: the first load does.
        VideoAd.load(AdNetwork.AdMob, "unit-v");
        idle();
        assertTrue(InterstitialAd.isReady(AdNetwork.AdMob, "unit-i"));
        InterstitialAd.show(AdNetwork.AdMob, "unit-i");
        VideoAd.show(AdNetwork.AdMob, "unit-v");
        idle();
        // Showing the video ad uses it up, so it is no longer ready afterwards.
        assertFalse(VideoAd.isReady(AdNetwork.AdMob, "unit-v"));
        // Loads report in the order they were requested, and each ad's hide follows its show
        // before the next show begins.
        assertEquals(List.of("load AdMob unit-i", "load AdMob unit-v", "show unit-i", "hide unit-i", "show unit-v", "hide unit-v"), events);
    }

    @Test
    public void rewardedVideoReportsItsReward() {
        setUpNetworks();
        IncentivizedAd.setListener(recorder);
        IncentivizedAd.setIncentivizedResultListener((network, tag, success, amount) -> events.add("reward " + success + " " + amount));
        IncentivizedAd.load(AdNetwork.AdMob, "unit-r");
        idle();
        IncentivizedAd.show(AdNetwork.AdMob, "unit-r");
        idle();
        // The reward of 1 reaches the result listener between show and hide.
        assertEquals(List.of("load AdMob unit-r", "show unit-r", "reward true 1", "hide unit-r"), events);
    }

    @Test
    public void offerwallLoadsAndShowsATapjoyPlacement() {
        setUpNetworks();
        Offerwall.setListener(recorder);
        // Showing before any load fails with a show error; it does not load on demand.
        Offerwall.show(AdNetwork.Tapjoy, "wall");
        idle();
        Offerwall.load(AdNetwork.Tapjoy, "wall");
        // The load readies the placement without idling, and its load event is recorded before the
        // second show.
        assertTrue(Offerwall.isReady(AdNetwork.Tapjoy, "wall"));
        Offerwall.show(AdNetwork.Tapjoy, "wall");
        idle();
        assertEquals(List.of("show error wall", "load Tapjoy wall", "show wall", "hide wall"), events);
    }

    @Test
    public void bannerIsAddedToTheActivityAndRemovedAgain() {
        setUpNetworks();
        BannerAd banner = new BannerAd(AdNetwork.AdMob, "unit-b");
        banner.setListener(recorder);
        banner.load();
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected as the last child of the content view, that is, added on top of
        // the activity's own views.
        View view = content.getChildAt(content.getChildCount() - 1);
        assertTrue(view instanceof AdView);
        banner.hide();
        idle();
        assertNull(view.getParent());
        // The banner reports show before load, and hide removes its view from its parent.
        assertEquals(List.of("show unit-b", "load AdMob unit-b", "hide unit-b"), events);
    }
}
