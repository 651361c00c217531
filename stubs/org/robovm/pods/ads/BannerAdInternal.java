/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): a platform's banner behind
 * BannerAd.
 */
package org.robovm.pods.ads;

interface BannerAdInternal {
    void setup(AdNetwork network);

    void setTag(String tag);

    void setListener(AdListener listener);

    void setPosition(BannerPosition position);

    void load(AdNetwork network, String tag);

    boolean isReady(AdNetwork network, String tag);

    void show();

    void show(BannerTransitionType type);

    void hide();

    void hide(BannerTransitionType type);

    double getWidth();

    double getHeight();
}
