/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): where a banner sits.
 */
package org.robovm.pods.ads;

public enum BannerPosition {
    Top, Bottom
}
