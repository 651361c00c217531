/*
 * Stand-in for the Facebook SDK's FacebookRequestError: the error the GraphRequest stand-in
 * answers, with the SDK's category of its Graph error code (190: login recoverable).
 */
package com.facebook;

public final class FacebookRequestError {

    public enum Category {
        LOGIN_RECOVERABLE, OTHER, TRANSIENT
    }

    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public Category getCategory() {
        // Unlike the SDK, codes but 190 are OTHER.
        return errorCode == 190 ? Category.LOGIN_RECOVERABLE : Category.OTHER;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The Graph errors answered here carry no text meant for the user. */
    public String getErrorUserTitle() {
        return null;
    }

    public String getErrorUserMessage() {
        return null;
    }
}
