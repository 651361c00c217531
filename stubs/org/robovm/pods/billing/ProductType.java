/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): the kind of a store
 * product.
 */
package org.robovm.pods.billing;

public enum ProductType {
    CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION
}
