/*
 * Stand-in for org.robovm.pods (outside cross-platform library): a one-argument callback.
 */
package org.robovm.pods;

public interface Callback1<T> {
    void invoke(T value);
}
