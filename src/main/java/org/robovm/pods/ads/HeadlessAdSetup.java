/*
 * An AdSetup that does nothing for headless runs. setup never calls its completion callback, so
 * any caller that waits for it will never be notified.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Callback1;

public class HeadlessAdSetup implements AdSetup {
    @Override
    public void setup(AdNetwork network, Callback1<Boolean> completion, String... keys) {

    }

    @Override
    public void test() {

    }

    @Override
    public void setAppMuted(boolean muted) {

    }
}
