/*
 * Shows an AdMob smart banner on Android by adding its AdView to the activity's content view, and
 * hides it by removing the view from its parent. The ad unit id can be fixed only once, by setTag
 * or load, and load sends a request built by AdMobUtil. When an ad arrives, the load callback
 * shows or hides the banner according to the last show or hide call. Visibility flags change on
 * the calling thread, while the view changes are posted to the UI thread.
 */
package org.robovm.pods.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.robovm.pods.Platform;
import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.AndroidConfig;

final class AndroidBannerAdAdMob implements BannerAdInternal, ActivityConfigurable {

    private AdView banner;
    private Activity activity;
    private BannerPosition position = BannerPosition.Bottom;
    private DirectPopupContainer popupContainer;

    private boolean available;
    private boolean shown;
    /**
     * Remembers the last requested visibility so that an ad finishing its load later respects it;
     * it starts true, so a loaded banner appears unless hide was called first.
     */
    private boolean shouldShow = true;
    /**
     * Set once an id has been applied to the AdView; after that every later tag, including the
     * debug test id, is ignored.
     */
    private boolean tagSet;
    private String tag;
    private AdListener listener;

    private static final int POSITION_TOP = Gravity.TOP;
    private static final int POSITION_BOTTOM = Gravity.BOTTOM;

    AndroidBannerAdAdMob(BannerAd owner) {
        this.activity = AndroidConfig.getActivity(owner);
        setup(AdNetwork.AdMob);
        // Marked ready from construction onward, so isReady does not depend on whether an ad has
        // loaded.
        available = true;
    }

    @Override
    public void setup(AdNetwork network) {
        banner = new AdView(activity);
        banner.setAdSize(AdSize.SMART_BANNER);
        popupContainer = new DirectPopupContainer();
        // Each loaded ad runs show or hide again, but those fire listener events only when the
        // visible state actually changes.
        banner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if (shouldShow) {
                    show();
                } else {
                    hide();
                }                
                if (listener != null) {
                    listener.onLoad(AdNetwork.AdMob, tag);
                }
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                AdMobUtil.printLoadError("Banner", errorCode);
                if (listener != null) {
                    listener.onLoadError(AdNetwork.AdMob, tag);
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onClick(AdNetwork.AdMob, tag);
                }
            }
        });
    }

    @Override
    public void setTag(String tag) {
        if (tag != null && !tagSet) {
            this.tag = tag;
            if (banner != null) {
                tagSet = true;
                banner.setAdUnitId(tag);
            }
        }
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPosition(BannerPosition position) {
        this.position = position;
    }

    @Override
    public void load(AdNetwork network, String tag) {
        AdRequest adRequest = AdMobUtil.newAdRequest();
        // In debug mode the test unit replaces the caller's tag, but it takes effect only if no id
        // has been applied yet.
        if (AdNetworkSetup.isDebug()) {
            // Override tag with test banner
            tag = AdMobUtil.TEST_BANNER;
        }
        if (tag != null && !tagSet) {
            this.tag = tag;
            if (banner != null) {
                tagSet = true;
                banner.setAdUnitId(tag);
            }
        }
        if (banner != null) {
            banner.loadAd(adRequest);
        }
    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        return available;
    }

    @Override
    public void show() {
        show(BannerTransitionType.NONE);
    }

    @Override
    public void show(BannerTransitionType transitionType) {
    	// shouldShow is updated even when the banner is already shown, so a pending load callback
    	// sees the latest request.
    	shouldShow = true;
        // The shown flag makes repeated show calls add the view only once; adding the same AdView
        // again while it still has a parent would throw.
        if (!shown) {
            shown = true;
            showInternal();
            if (listener != null) {
                listener.onShow(AdNetwork.AdMob, tag);
            }
        }
    }

    private void showInternal() {
        Platform.getPlatform().runOnUIThread(() -> {
            if (popupContainer != null) {
                popupContainer.show();
            }
        });
    }

    @Override
    public void hide() {
        hide(BannerTransitionType.NONE);
    }

    @Override
    public void hide(BannerTransitionType transitionType) {
    	shouldShow = false;
        if (shown) {
            shown = false;
            hideInternal();
            if (listener != null) {
                listener.onHide(AdNetwork.AdMob, tag);
            }
        }
    }

    private void hideInternal() {
        Platform.getPlatform().runOnUIThread(() -> {
            if (popupContainer != null) {
                popupContainer.hide();
            }
        });
    }

    @Override
    public double getWidth() {
        return banner != null ? banner.getWidth() : 0;
    }

    @Override
    public double getHeight() {
        return banner != null ? banner.getHeight() : 0;
    }

    private class DirectPopupContainer {
        public void show() {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Any position other than Top places the banner at the bottom, always centred
            // horizontally.
            int gravity = position == BannerPosition.Top ? POSITION_TOP : POSITION_BOTTOM;
            params.gravity = Gravity.CENTER_HORIZONTAL | gravity;
            // Uses the activity current when this runs, but the AdView itself was built with the
            // activity held at construction.
            activity.addContentView(banner, params);
        }

        public void hide() {
            // Detaches the view from whatever parent holds it, and does nothing if it is not
            // attached.
            ViewParent bannerParent = banner.getParent();
            if (bannerParent != null) {
                ViewGroup parentGroup = (ViewGroup) bannerParent;
                if (parentGroup != null) {
                    parentGroup.removeView(banner);
                }
            }
        }
    }

}
