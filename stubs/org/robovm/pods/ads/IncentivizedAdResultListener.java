/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): the reward of a rewarded ad or
 * an offerwall.
 */
package org.robovm.pods.ads;

public interface IncentivizedAdResultListener {
    void onFinished(AdNetwork network, String tag, boolean success, int amount);
}
