/*
 * Stand-in for org.robovm.pods.billing (outside cross-platform library): the error of a billing
 * operation, with its kind.
 */
package org.robovm.pods.billing;

public class BillingError extends Exception {
    public enum ErrorType {
        UNKNOWN, DISCONNECT, ALREADY_REQUESTING_PRODUCTS, ALREADY_RESTORING, TRANSACTION_VERIFICATION_FAILED,
        PRODUCTS_NOT_REQUESTED, NETWORK, PRODUCT_ALREADY_OWNED, UNKNOWN_PRODUCT_IDENTIFIER
    }

    private final ErrorType errorType;

    public BillingError(String message) {
        this(ErrorType.UNKNOWN, message);
    }

    public BillingError(ErrorType errorType) {
        this(errorType, errorType.name());
    }

    public BillingError(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
