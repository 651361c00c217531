/*
 * Stand-in for Firebase Authentication's FirebaseAuthRecentLoginRequiredException: the user must
 * sign in again before this operation.
 */
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends Exception {
    FirebaseAuthRecentLoginRequiredException(String message) {
        super(message);
    }
}
