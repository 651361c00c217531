/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): the ad networks the app uses;
 * the name is also the suffix of a network's implementation.
 */
package org.robovm.pods.ads;

public enum AdNetwork {
    AdMob, Tapjoy
}
