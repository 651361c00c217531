/*
 * Stand-in for Fabric: there is no Fabric service here, so starting it with its kits is accepted
 * and nothing is kept.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    /**
     * Kits and context are ignored here, whereas the real Fabric.with initializes each kit it is
     * given.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
