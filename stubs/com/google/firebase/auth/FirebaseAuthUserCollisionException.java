/*
 * Stand-in for Firebase Authentication's FirebaseAuthUserCollisionException: the email address or
 * credential already belongs to another user.
 */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
