/*
 * Stand-in for the Facebook SDK's LoginManager. There is no Facebook login screen here: a login
 * ends on the main looper with an activity result (request code 64206) handed to the activity, so
 * it reaches the registered callback through the app's CallbackManager. It signs in one local user
 * (an id made at the first login, the name "Local User"), who grants every requested permission
 * and public_profile — except those a test made the user decline (testDecline) — and is given a
 * new token valid for 60 days; the token and the profile become current. A test can cancel the
 * next login (testCancelNextLogin). Logging out clears the current token and profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final String USER_NAME = "Local User";

    private static LoginManager instance;
    private static String userId;
    private static final Set<String> declining = new HashSet<>();
    private static boolean cancelNextLogin;

    /** The result of the login that ended last, and the activity-result data that carries it. */
    private static Intent resultData;
    private static LoginResult result;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Signs in again for a login-recoverable Graph error, asking for the permissions held so far.
     */
    public void resolveError(Activity activity, GraphResponse response) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        logIn(activity, token != null ? token.getPermissions() : Collections.<String>emptySet());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        boolean cancelled = cancelNextLogin;
        cancelNextLogin = false;
        Set<String> requested = new LinkedHashSet<>(permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent data = new Intent();
            result = cancelled ? null : grant(requested);
            resultData = data;
            CallbackManager.deliverResult(activity, REQUEST_CODE, cancelled ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        });
    }

    /**
     * The local user's answer: a new token keeping what the user's current token held, with each
     * requested permission granted or, if the user declines it, declined.
     */
    private LoginResult grant(Set<String> requested) {
        if (userId == null) {
            userId = String.valueOf(ThreadLocalRandom.current().nextLong(100000000000000L, 1000000000000000L));
        }
        Set<String> granted = new LinkedHashSet<>();
        Set<String> declined = new LinkedHashSet<>();
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && userId.equals(current.getUserId())) {
            granted.addAll(current.getPermissions());
            declined.addAll(current.getDeclinedPermissions());
        }
        granted.add("public_profile");
        Set<String> denied = new LinkedHashSet<>();
        for (String permission : requested) {
            if (declining.contains(permission) && !granted.contains(permission)) {
                denied.add(permission);
            } else {
                granted.add(permission);
            }
        }
        declined.addAll(denied);
        declined.removeAll(granted);
        Date expires = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId, granted, declined, expires);
        return new LoginResult(token, denied);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data == null || data != resultData) {
            return false;
        }
        // onError is never called here, unlike the SDK: a login only succeeds or is cancelled.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return true;
        }
        AccessToken.setCurrentAccessToken(result.getAccessToken());
        Profile profile = Profile.getCurrentProfile();
        if (profile == null || !profile.getId().equals(userId)) {
            Profile.setCurrentProfile(new Profile(userId, USER_NAME, null));
        }
        callback.onSuccess(result);
        return true;
    }

    /** Test hook: the local user declines this permission in every later login. */
    public static void testDecline(String permission) {
        declining.add(permission);
    }

    /** Test hook: the user cancels the next login. */
    public static void testCancelNextLogin() {
        cancelNextLogin = true;
    }

    /**
     * Test hook: forgets the whole Facebook stand-in — the local user and what it declines, its
     * friends, the current token and profile and their trackers, a pending login's result.
     */
    public static void testReset() {
        resultData = null;
        result = null;
        userId = null;
        declining.clear();
        cancelNextLogin = false;
        AccessToken.testReset();
        Profile.testReset();
        GraphRequest.testReset();
    }
}
