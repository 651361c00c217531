/*
 * Stand-in for org.robovm.pods.mobile (outside cross-platform library): the outcome of a share.
 */
package org.robovm.pods.mobile;

public enum ShareResult {
    Done, Cancelled, Failed
}
