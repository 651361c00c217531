/*
 * Stand-in for Firebase Authentication's AuthResult: what a sign-in or link task yields, the user.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
