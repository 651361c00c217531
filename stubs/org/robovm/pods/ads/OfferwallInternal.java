/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): the platform side of the
 * Offerwall facade.
 */
package org.robovm.pods.ads;

interface OfferwallInternal extends AdInternal {
    void requestRewards(AdNetwork network, String tag);
}
