/*
 * Stand-in for org.robovm.pods (outside cross-platform library): the kind of platform the code runs on.
 */
package org.robovm.pods;

public enum PlatformType {
    Android, iOS, Headless
}
