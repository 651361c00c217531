/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): the store a product id
 * belongs to.
 */
package org.robovm.pods.billing;

public enum StoreType {
    ANDROID_GOOGLE_PLAY
}
