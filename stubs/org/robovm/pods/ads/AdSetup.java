/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): a platform's start of an ad
 * network's SDK.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Callback1;

public interface AdSetup {
    void setup(AdNetwork network, Callback1<Boolean> completion, String... keys);

    void test();

    void setAppMuted(boolean muted);
}
