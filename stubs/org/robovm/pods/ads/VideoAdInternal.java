/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): the platform side of the
 * VideoAd facade.
 */
package org.robovm.pods.ads;

interface VideoAdInternal extends AdInternal {
}
