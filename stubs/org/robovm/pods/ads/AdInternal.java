/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): what a platform does for a
 * full-screen ad facade (AdFacade).
 */
package org.robovm.pods.ads;

interface AdInternal {
    void setup(AdNetwork network);

    void load(AdNetwork network, String tag);

    boolean isReady(AdNetwork network, String tag);

    void show(AdNetwork network, String tag);
}
