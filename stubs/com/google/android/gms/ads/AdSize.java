/*
 * Stand-in for the Google Mobile Ads SDK's AdSize: a banner's size in dp; the smart banner spans
 * the width of its container and is 50 dp high.
 */
package com.google.android.gms.ads;

public final class AdSize {
    static final int FULL_WIDTH = -1;

    /**
     * Always 50 dp; the SDK's smart banner is 32, 50 or 90 dp high, by screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
