/*
 * Stand-in for Firebase Authentication's FirebaseUser: a user FirebaseAuth keeps in memory, with a
 * generated uid and an ID token made anew on each sign-in and on a forced refresh. There are no
 * profiles here: a user has no display name (a Facebook access token tells the stand-in no name),
 * and a user signed in with Facebook has no email.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private final String email;
    final String password;
    long signInTime;
    private String idToken;

    FirebaseUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return null;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh) {
            refreshToken();
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    void refreshToken() {
        // A random UUID; the real ID token is a signed JWT.
        idToken = UUID.randomUUID().toString();
    }
}
