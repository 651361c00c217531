/*
 * Stand-in for Firebase Authentication's FirebaseAuth. There is no auth server: the users live in
 * memory for the process, email/password users by email and users signed in with a Facebook access
 * token by that token, with the signed-in user. Creating a user or signing in makes that user the
 * current one with a fresh ID token. Failures come as the SDK's exceptions: an email already in use
 * (FirebaseAuthUserCollisionException); an unknown email or a wrong password
 * (FirebaseAuthInvalidCredentialsException, as the backend answers both with email enumeration
 * protection); linking a Facebook token more than five minutes after signing in
 * (FirebaseAuthRecentLoginRequiredException) or one that belongs to another user
 * (FirebaseAuthUserCollisionException). Tasks finish at once; auth state listeners are told on
 * the main looper when they are added and whenever the signed-in user changes.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    /** How long after signing in a user may still link a credential without signing in again. */
    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000;

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private static final Map<String, FirebaseUser> usersByFacebookToken = new HashMap<>();
    private static final List<AuthStateListener> listeners = new ArrayList<>();
    private static FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (usersByEmail.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "The email address is already in use by another account."));
        }
        // Any password is accepted; the real service rejects one under six characters
        // (FirebaseAuthWeakPasswordException).
        FirebaseUser user = new FirebaseUser(email, password);
        usersByEmail.put(email, user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = usersByEmail.get(email);
        if (user == null || !user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The supplied auth credential is incorrect."));
        }
        return signIn(user);
    }

    /**
     * Signs in the user the Facebook access token was used or linked for, or a new user.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Any token is accepted and users are told apart by token, whereas the real service
        // verifies it and keys on the Facebook account; here a new token for that account gives a
        // new user.
        FirebaseUser user = usersByFacebookToken.computeIfAbsent(credential.accessToken,
                token -> new FirebaseUser(null, null));
        return signIn(user);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    /**
     * Links the Facebook access token to user; the user must have signed in within the last five
     * minutes, and the token must not belong to another user.
     */
    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (SystemClock.elapsedRealtime() - user.signInTime > RECENT_LOGIN_MILLIS) {
            return Tasks.forException(new FirebaseAuthRecentLoginRequiredException(
                    "This operation is sensitive and requires recent authentication. Log in again before retrying this request."));
        }
        FirebaseUser owner = usersByFacebookToken.get(credential.accessToken);
        if (owner != null && owner != user) {
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "This credential is already associated with a different user account."));
        }
        usersByFacebookToken.put(credential.accessToken, user);
        return Tasks.forResult(() -> user);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        user.signInTime = SystemClock.elapsedRealtime();
        user.refreshToken();
        setCurrentUser(user);
        return Tasks.forResult(() -> user);
    }

    private void setCurrentUser(FirebaseUser user) {
        if (currentUser != user) {
            currentUser = user;
            Handler handler = new Handler(Looper.getMainLooper());
            for (AuthStateListener listener : new ArrayList<>(listeners)) {
                handler.post(() -> listener.onAuthStateChanged(this));
            }
        }
    }

    /** Test hook: forgets all users, the signed-in user and the auth state listeners. */
    public static void testReset() {
        usersByEmail.clear();
        usersByFacebookToken.clear();
        listeners.clear();
        currentUser = null;
    }
}
