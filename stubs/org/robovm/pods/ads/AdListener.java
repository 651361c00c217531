/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): an ad's lifecycle, per network
 * and placement tag.
 */
package org.robovm.pods.ads;

public interface AdListener {
    void onLoad(AdNetwork network, String tag);

    void onLoadError(AdNetwork network, String tag);

    void onShow(AdNetwork network, String tag);

    void onShowError(AdNetwork network, String tag);

    void onHide(AdNetwork network, String tag);

    void onClick(AdNetwork network, String tag);
}
