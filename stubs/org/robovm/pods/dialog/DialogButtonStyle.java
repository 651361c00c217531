/*
 * Stand-in for org.robovm.pods.dialog (outside cross-platform library): a native dialog button's role.
 */
package org.robovm.pods.dialog;

public enum DialogButtonStyle {
    Default, Cancel
}
