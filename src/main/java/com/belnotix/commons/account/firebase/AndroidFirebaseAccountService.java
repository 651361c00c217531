/*
 * Connects the Firebase Authentication SDK to the FirebaseAccountService callbacks. Each
 * registration, sign-in or Facebook link starts a Firebase task. When that task succeeds,
 * getUserData reads the new current user and requests its ID token, and only after that does
 * onSuccess get a filled FirebaseUserData. Task failures pass through exceptionToServerError to
 * become a ServerError carrying a FirebaseAuthErrorCode value. Exceptions thrown while starting a
 * call reach onError unchanged. All session state lives in the FirebaseAuth singleton, so
 * getUserData depends on the task before it having set the current user.
 */
package com.belnotix.commons.account.firebase;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belnotix.commons.server.ServerError;
import com.belnotix.commons.util.Debug;

import org.robovm.pods.Callback1;

public class AndroidFirebaseAccountService implements FirebaseAccountService {

    private static final String TAG = AndroidFirebaseAccountService.class.getSimpleName();

    @Override
    public void registerWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> onSuccess, Callback1<Throwable> onError) {
        // The try covers only starting the request. The listener lambda runs later, so its
        // exceptions are not caught here, and task failures arrive through task.isSuccessful
        // instead.
        try {
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // At this point the account exists and is signed in, but onSuccess
                            // still waits for a second asynchronous step, the token fetch.
                            getUserData(onSuccess, onError);
                        } else {
                            Debug.err(TAG, "Failed to create user with email and password: " + task.getException());
                            // Callers can branch on the numeric code; for example, an email that
                            // is already registered gives EMAIL_ALREADY_IN_USE.
                            onError.invoke(exceptionToServerError(task.getException()));
                        }
                    });
        } catch (Throwable e) {
            Debug.err(TAG, "Failed to register with email: " + e.getMessage());
            e.printStackTrace();
            // Failures thrown synchronously, such as from FirebaseAuth.getInstance, are passed on
            // as the raw Throwable, not as a ServerError.
            onError.invoke(e);
        }
    }

    @Override
    public void loginWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> onSuccess, Callback1<Throwable> onError) {
        try {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            getUserData(onSuccess, onError);
                        } else {
                            Debug.err(TAG, "Failed to signIn user with email and password: " + task.getException());
                            onError.invoke(exceptionToServerError(task.getException()));
                        }
                    });
        } catch (Throwable e) {
            Debug.err(TAG, "Failed to login with email: " + e.getMessage());
            e.printStackTrace();
            onError.invoke(e);
        }
    }

    @Override
    public void linkWithFacebook(String accessToken, Callback1<FirebaseUserData> onSuccess, Callback1<Throwable> onError) {
        try {
            // Linking attaches the Facebook credential to whoever is signed in now, so it needs an
            // existing session.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            if (user != null) {
                user.linkWithCredential(FacebookAuthProvider.getCredential(accessToken))
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                getUserData(onSuccess, onError);
                            } else {
                                Debug.err(TAG, "Failed to link user with Facebook: " + task.getException());
                                onError.invoke(exceptionToServerError(task.getException()));
                            }
                        });
            } else {
                // When there is no current user, no task starts, and the error reuses
                // REQUIRES_RECENT_LOGIN as its code.
                onError.invoke(new ServerError("Not logged in!", FirebaseAuthErrorCode.REQUIRES_RECENT_LOGIN));
            }
        } catch (Throwable e) {
            Debug.err(TAG, "Failed to link with Facebook: " + e.getMessage());
            e.printStackTrace();
            onError.invoke(e);
        }
    }

    @Override
    public void loginWithFacebook(String accessToken, Callback1<FirebaseUserData> onSuccess, Callback1<Throwable> onError) {
        try {
            // Unlike linkWithFacebook, this needs no current user, because a successful sign-in
            // sets one.
            AuthCredential credential = FacebookAuthProvider.getCredential(accessToken);

            FirebaseAuth.getInstance().signInWithCredential(credential)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            getUserData(onSuccess, onError);
                        } else {
                            Debug.err(TAG, "Failed to signIn user with Facebook: " + task.getException());
                            onError.invoke(exceptionToServerError(task.getException()));
                        }
                    });
        } catch (Throwable e) {
            Debug.err(TAG, "Failed to login with Facebook: " + e.getMessage());
            e.printStackTrace();
            onError.invoke(e);
        }
    }

    @Override
    public void logout() {
        try {
            // Failures are only logged, because logout reports nothing back to its caller.
            FirebaseAuth.getInstance().signOut();
        } catch (Throwable e) {
            Debug.err(TAG, "Failed to logout: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAuthenticated() {
        // Starts as false so that any SDK exception reports not authenticated.
        boolean result = false;

        try {
            result = FirebaseAuth.getInstance().getCurrentUser() != null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void fetchInstanceId(Callback1<String> callback) {
        // A null callback skips the lookup entirely. If the lookup fails, the callback is answered
        // with null instead of an ID.
        if (callback != null) {
            try {
                callback.invoke(FirebaseInstanceId.getInstance().getId());
            } catch (Throwable e) {
                e.printStackTrace();
                callback.invoke(null);
            }
        }
    }

    /**
     * Returns null for a null exception, and onError then receives that null. Otherwise it keeps
     * the message and picks the code by exception type; for example,
     * FirebaseAuthInvalidCredentialsException gives INVALID_CREDENTIALS, and any type not listed
     * keeps code 0.
     */
    private ServerError exceptionToServerError(Exception exception) {
        ServerError serverError = null;

        if (exception != null) {
            int errorCode = 0;

            if (exception instanceof FirebaseAuthUserCollisionException) {
                errorCode = FirebaseAuthErrorCode.EMAIL_ALREADY_IN_USE;
            } else if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                errorCode = FirebaseAuthErrorCode.INVALID_CREDENTIALS;
            } else if (exception instanceof com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException) {
                errorCode = FirebaseAuthErrorCode.REQUIRES_RECENT_LOGIN;
            }

            serverError = new ServerError(exception.getMessage(), errorCode);
        }

        return serverError;
    }

    /**
     * Reads the current user and fetches a token; a token failure goes to onError, so the caller's
     * retry applies.
     */
    private void getUserData(Callback1<FirebaseUserData> onSuccess, Callback1<Throwable> onError) {
        // The user is read again here rather than passed in, so this relies on the caller's task
        // having just signed someone in.
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            if (user != null) {
                // Passing false lets Firebase return a cached, still-valid token instead of
                // forcing a refresh.
                user.getIdToken(false).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        FirebaseUserData data = new FirebaseUserData();
                        data.uid = user.getUid();
                        data.email = user.getEmail();
                        data.name = user.getDisplayName();
                        data.token = task.getResult().getToken();

                        onSuccess.invoke(data);
                    } else {
                        Debug.err(TAG, "Failed to fetch user token: " + task.getException());

                        onError.invoke(exceptionToServerError(task.getException()));
                    }
                });
            } else {
                // With no signed-in user, onError receives null rather than a ServerError.
                onError.invoke(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onError.invoke(e);
        }
    }
}
