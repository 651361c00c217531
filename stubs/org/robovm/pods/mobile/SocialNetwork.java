/*
 * Stand-in for org.robovm.pods.mobile (outside cross-platform library): a share target.
 */
package org.robovm.pods.mobile;

public enum SocialNetwork {
    Facebook, Twitter, WhatsApp, SMS, Other
}
