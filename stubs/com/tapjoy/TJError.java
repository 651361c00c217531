/*
 * Stand-in for the Tapjoy SDK's TJError: why a request failed.
 */
package com.tapjoy;

public class TJError {
    public final String message;

    public TJError(String message) {
        this.message = message;
    }
}
