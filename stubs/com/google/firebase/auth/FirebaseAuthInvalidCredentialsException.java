/*
 * Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException: an unknown email
 * or a wrong password.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends Exception {
    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
