/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): the result of
 * AdNetworkSetup.setup.
 */
package org.robovm.pods.ads;

public interface AdNetworkSetupListener {
    void onSuccess(AdNetwork network);

    void onFail(AdNetwork network);
}
