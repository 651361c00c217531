/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): how a banner appears and goes.
 */
package org.robovm.pods.ads;

public enum BannerTransitionType {
    NONE
}
