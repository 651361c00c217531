package org.robovm.pods.ads;

import org.robovm.pods.Callback1;

/**
 * No-op setup for headless runs. The callback is never invoked, so callers waiting on it never get
 * a result.
 */
public class HeadlessAdSetup implements AdSetup {
    @Override
    public void setup(AdNetwork adNetwork, Callback1<Boolean> callback1, String... strings) {

    }

    @Override
    public void test() {

    }

    @Override
    public void setAppMuted(boolean muted) {

    }
}
