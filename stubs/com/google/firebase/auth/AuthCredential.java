/*
 * Stand-in for Firebase Authentication's AuthCredential. Facebook is the only provider used, so a
 * credential is a Facebook access token.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String accessToken;

    AuthCredential(String accessToken) {
        this.accessToken = accessToken;
    }
}
