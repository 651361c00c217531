/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): the platform side of the
 * InterstitialAd facade.
 */
package org.robovm.pods.ads;

interface InterstitialAdInternal extends AdInternal {
}
