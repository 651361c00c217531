/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): what the static ad facades
 * share. It finds the platform's implementation through Platform, sets each network up once (also
 * on the first load, since nothing else sets video ads up), and keeps the facade's listeners for
 * the platform classes to call. Where a platform has no implementation, nothing is ever ready.
 */
package org.robovm.pods.ads;

import java.util.EnumSet;
import java.util.Set;

import org.robovm.pods.Platform;

final class AdFacade<T extends AdInternal> {
    private final Class<T> type;
    private final Set<AdNetwork> setUp = EnumSet.noneOf(AdNetwork.class);
    private T internal;
    AdListener listener;
    IncentivizedAdResultListener resultListener;

    AdFacade(Class<T> type) {
        this.type = type;
    }

    T internal() {
        if (internal == null) {
            internal = Platform.getPlatform().getInstance(type);
        }
        return internal;
    }

    void setup(AdNetwork network) {
        if (internal() != null && setUp.add(network)) {
            internal.setup(network);
        }
    }

    void load(AdNetwork network, String tag) {
        setup(network);
        if (internal() != null) {
            internal.load(network, tag);
        }
    }

    boolean isReady(AdNetwork network, String tag) {
        return internal() != null && internal.isReady(network, tag);
    }

    void show(AdNetwork network, String tag) {
        if (internal() != null) {
            internal.show(network, tag);
        }
    }
}
