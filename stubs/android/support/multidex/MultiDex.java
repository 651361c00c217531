/*
 * Stand-in for the Android support library's MultiDex: the JVM has no dex method limit, so
 * installing it does nothing.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
