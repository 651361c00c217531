/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): the Tapjoy offerwall on
 * Android. Each tag names a Tapjoy placement; its events go to Offerwall's listener, and currency
 * earned on the offerwall is spent and reported to Offerwall's result listener.
 */
package org.robovm.pods.ads;

import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Log;

final class AndroidOfferwallTapjoy {
    private static final Map<String, TJPlacement> placements = new HashMap<>();

    private AndroidOfferwallTapjoy() {
    }

    /**
     * Tapjoy is ready once AdNetworkSetup connected it; placements are made per tag on load.
     */
    static void setup() {
    }

    static void load(String tag) {
        TJPlacement placement = Tapjoy.getPlacement(tag, new TJPlacementListener() {
            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {
                Log.err("Offerwall failed to load: " + error.message);
                if (listener() != null) listener().onLoadError(AdNetwork.Tapjoy, tag);
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                if (listener() != null) listener().onLoad(AdNetwork.Tapjoy, tag);
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                if (listener() != null) listener().onShow(AdNetwork.Tapjoy, tag);
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                if (listener() != null) listener().onHide(AdNetwork.Tapjoy, tag);
            }
        });
        placements.put(tag, placement);
        placement.requestContent();
    }

    static boolean isReady(String tag) {
        TJPlacement placement = placements.get(tag);
        return placement != null && placement.isContentReady();
    }

    static void show(String tag) {
        if (isReady(tag)) {
            placements.get(tag).showContent();
        } else if (listener() != null) {
            listener().onShowError(AdNetwork.Tapjoy, tag);
        }
    }

    static void requestRewards(String tag) {
        Tapjoy.getCurrencyBalance((currencyName, balance) -> {
            if (balance > 0) {
                Tapjoy.spendCurrency(balance, (spentCurrencyName, remaining) -> {
                    IncentivizedAdResultListener resultListener = Offerwall.getIncentivizedResultListener();
                    if (resultListener != null) resultListener.onFinished(AdNetwork.Tapjoy, tag, true, balance);
                });
            }
        });
    }

    private static AdListener listener() {
        return Offerwall.getListener();
    }
}
