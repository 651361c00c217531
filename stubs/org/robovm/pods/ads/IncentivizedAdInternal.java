/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): the platform side of the
 * IncentivizedAd facade (rewarded ads).
 */
package org.robovm.pods.ads;

interface IncentivizedAdInternal extends AdInternal {
}
