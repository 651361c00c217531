/*
 * Stand-in for org.robovm.pods (outside cross-platform library): a two-argument callback.
 */
package org.robovm.pods;

public interface Callback2<A, B> {
    void invoke(A a, B b);
}
