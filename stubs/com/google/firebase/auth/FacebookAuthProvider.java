/*
 * Stand-in for Firebase Authentication's FacebookAuthProvider: turns a Facebook access token into a
 * credential.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
