/*
 * Connects a cross-platform Facebook service interface to the Android Facebook SDK, and only runs
 * once privacy consent is given. Every public call first runs init. On the first call with
 * consent, init registers activity-result forwarding, the login and game-request callbacks and the
 * token and profile trackers; without consent, calls do nothing or return false or null. Login and
 * game-dialog results go to single listener fields through ThreadUtils.postRunnable, and each
 * field is then cleared. Graph requests are sent in a batch from the UI thread, transient errors
 * are retried, and login-recoverable errors park the request in loginRecoverRequests until a
 * recovery login finishes. Responses are converted from org.json into libGDX JsonValue by
 * writeJsonData.
 */
package com.belnotix.commons.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.ProfileTracker;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.ThreadUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.ActivityLifecycleListenerAdapter;
import org.robovm.pods.android.AndroidConfig;

/**
 * Implementing ActivityConfigurable lets the hosting layer swap the activity, which is used for
 * UI-thread hops, logins and dialogs.
 */
class AndroidFacebookService implements FacebookService, ActivityConfigurable {

    /**
     * Holds requests whose Graph call failed with a login-recoverable error. Each login callback
     * pops the most recently added one, so with several parked requests only the last is handled
     * per login outcome.
     */
    final com.badlogic.gdx.utils.Array<FacebookRequest> loginRecoverRequests = new com.badlogic.gdx.utils.Array<FacebookRequest>();

    Activity activity;

    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private GameRequestDialog requestDialog;
    private CallbackManager callbackManager;

    /**
     * At most one login is pending at a time: the login methods set this field, and the first
     * login callback that delivers to it clears it.
     */
    FacebookLoginListener loginListener;
    /**
     * Each requestGameDialog call replaces this listener, and it is cleared once a result is
     * delivered, so only the latest dialog's listener hears back.
     */
    FacebookGameRequestListener gameRequestListener;

    /**
     * Starts bound to the launch activity; setActivity can replace it later.
     */
    AndroidFacebookService() {
        setActivity(AndroidConfig.getLaunchActivity());
    }

    /**
     * Returns false without privacy consent, which turns every public method into a no-op or a
     * false or null result. With consent, the setup below runs only while callbackManager is still
     * null, so it runs once, and true is returned from then on.
     */
    private boolean init() {
        if (!PrivacyManager.getInstance().hasConsent()) {
            return false;
        } else if (callbackManager == null) {

            // Forwarding onActivityResult to the callback manager is how the SDK delivers login
            // and dialog results to the callbacks registered below. The listener reads
            // callbackManager when it is called, not when it is registered.
            AndroidConfig.registerActivityLifecycleListener(new ActivityLifecycleListenerAdapter() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void onDestroy() {
                    // Stops the token and profile trackers when the activity is destroyed.
                    AndroidFacebookService.this.dispose();
                }
            });

            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {

                @Override
                public void onSuccess(com.facebook.login.LoginResult loginResult) {
                    if (loginListener != null) {
                        // The listener is checked again inside the runnable because another
                        // callback may have delivered to it and cleared it before this runnable
                        // runs. Clearing it frees the slot for the next login.
                        ThreadUtils.postRunnable(() -> {
                            if (loginListener != null) {
                                loginListener.onSuccess(getCurrentProfile(), loginResult.getRecentlyDeniedPermissions());
                                loginListener = null;
                            }
                        });
                    } else if (loginRecoverRequests.size > 0) {
                        // login was started to recover a failed request, so send it again
                        FacebookRequest request = loginRecoverRequests.pop();
                        if (request != null) {
                            request(request);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (loginListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (loginListener != null) {
                                loginListener.onCancel();
                                loginListener = null;
                            }
                        });
                    } else if (loginRecoverRequests.size > 0) {
                        // A cancelled recovery login does not resend the parked request; the
                        // request's listener gets onCancel instead.
                        FacebookRequest request = loginRecoverRequests.pop();
                        if (request != null && request.getListener() != null) {
                            ThreadUtils.postRunnable(() -> {
                                request.getListener().onCancel();
                            });
                        }
                    }
                }

                @Override
                public void onError(FacebookException exception) {
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    if (loginListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (loginListener != null) {
                                loginListener.onError();
                                loginListener = null;
                            }
                        });
                    } else if (loginRecoverRequests.size > 0) {
                        // A failed recovery login likewise fails the parked request with onError
                        // instead of resending it.
                        FacebookRequest request = loginRecoverRequests.pop();
                        if (request != null && request.getListener() != null) {
                            ThreadUtils.postRunnable(() -> {
                                request.getListener().onError();
                            });
                        }
                    }
                }
            });

            // Token changes are only logged here; nothing is refreshed.
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    Debug.log("Facebook", "Access token changed.");
                }
            };

            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // A null profile, as after logout, leaves the profile stored in
                    // FacebookManager unchanged.
                    if (currentProfile != null) {
                        FacebookManager.getInstance().setUserProfile(getUserProfile(currentProfile));
                    }
                }
            };

            // The dialog is bound to whichever activity is current at the first successful init.
            requestDialog = new GameRequestDialog(activity);
            requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    if (gameRequestListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (gameRequestListener != null) {
                                String requestId = result.getRequestId();
                                List<String> recipients = result.getRequestRecipients();
                                // The result is written as {"request": id, "to": [recipients]}.
                                // For example, id "r1" with recipients "a" and "b" gives
                                // {"request":"r1","to":["a","b"]}.
                                StringWriter out = new StringWriter();
                                JsonWriter json = new JsonWriter(out);

                                try {
                                    json
                                            .object()
                                            .set("request", requestId)
                                            .array("to");

                                    for (String recipient : recipients) {
                                        json.value(recipient);
                                    }
                                    // The first pop closes the "to" array and the second closes
                                    // the outer object, so the text is complete before it is
                                    // parsed.
                                    json.pop().pop();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    StreamUtils.closeQuietly(json);
                                }

                                // The written text is parsed back into the JsonValue that the
                                // listener receives.
                                gameRequestListener.onSuccess(new JsonReader().parse(out.toString()));
                                gameRequestListener = null;
                            }
                        });
                    }
                }

                @Override
                public void onCancel() {
                    if (gameRequestListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (gameRequestListener != null) {
                                gameRequestListener.onCancel();
                                gameRequestListener = null;
                            }
                        });
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (gameRequestListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (gameRequestListener != null) {
                                gameRequestListener.onError();
                                gameRequestListener = null;
                            }
                        });
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void loginWithReadPermissions(List<String> permissions, FacebookLoginListener listener) {
        // Without consent nothing happens at all, and the listener is never called.
        if (init()) {
            // When a login is already pending, the new caller is answered at once with onCancel,
            // and the pending listener is kept. The second login is
            // not started.
            if (loginListener != null) {
                listener.onCancel();
            } else {
                loginListener = listener;
                // When already logged in, the listener is answered synchronously on the calling
                // thread with null denied permissions, and no login UI is shown.
                if (isLoggedIn()) {
                    loginListener.onSuccess(getCurrentProfile(), null);
                    loginListener = null;

                } else {
                    // The SDK login is started on the UI thread. Its result comes back through
                    // onActivityResult into the callback registered in init.
                    activity.runOnUiThread(() -> LoginManager.getInstance().logInWithReadPermissions(activity, permissions));
                }
            }
        }
    }

    @Override
    public void loginWithPublishPermissions(List<String> permissions, FacebookLoginListener listener) {
        // Same flow as the read-permission login, but it asks for publish permissions.
        if (init()) {
            if (loginListener != null) {
                listener.onCancel();
            } else {
                loginListener = listener;
                if (isLoggedIn()) {
                    loginListener.onSuccess(getCurrentProfile(), null);
                    loginListener = null;

                } else {
                    activity.runOnUiThread(() -> LoginManager.getInstance().logInWithPublishPermissions(activity, permissions));
                }
            }
        }
    }

    @Override
    public void logout() {
        if (init()) {
            // Only the SDK session is cleared; loginListener and parked requests are left as they
            // are.
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Calling this also triggers the one-time init. It is true only with consent and a current
        // access token.
        return init() && AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public FacebookUserProfile getCurrentProfile() {
        // Returns null without consent; otherwise the result comes from getUserProfile, which can
        // also be null.
        return init() ? getUserProfile(Profile.getCurrentProfile()) : null;
    }

    /**
     * Returns null when there is no access token, even if a Profile exists. The id comes from the
     * token and falls back to the profile's id only when the token has none. Name, link and a
     * 50x50 picture URI come from the profile when one is present.
     */
    private FacebookUserProfile getUserProfile(Profile profile) {
        FacebookUserProfile userProfile = new FacebookUserProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            userProfile = null;
        } else {
            userProfile.setId(accessToken.getUserId());
            userProfile.setAccessToken(accessToken.getToken(), formatDate(accessToken.getExpires()));
            if (profile != null) {
                if (userProfile.getId() == null) {
                    userProfile.setId(profile.getId());
                }
                userProfile.setName(profile.getName());
                Uri link = profile.getLinkUri();
                if (link != null) {
                    userProfile.setLink(link.toString());
                }
                userProfile.setImagePath(profile.getProfilePictureUri(50, 50).toString());
            }
        }
        return userProfile;
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(Date date) {
        // The quoted 'Z' is appended as literal text, and the fields are formatted in the
        // formatter's default time zone. A new formatter is built on each call, so no
        // SimpleDateFormat instance is shared.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return dateFormat.format(date);
    }

    @Override
    public void request(FacebookRequest... requests) {
        if (init()) {
            // Requests are built and executed on the UI thread, and each uses whatever access
            // token is current at that moment.
            activity.runOnUiThread(() -> {
                GraphRequestBatch requestBatch = new GraphRequestBatch();
                for (FacebookRequest request : requests) {
                    // The HTTP method string is matched against "GET", "POST" and "DELETE"; any
                    // other string maps to null.
                    final GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), request.getPath(), convertStringMapToBundle(request.getParameters()), convertToHttpMethod(request.getHttpMethod()));
                    graphRequest.setCallback(new GraphRequest.Callback() {
                        // The count is kept per callback, so each request in the batch counts its
                        // own retries.
                        private int retryCount = 0;

                        @Override
                        public void onCompleted(GraphResponse response) {
                            // When a request has no listener, its response is ignored entirely,
                            // including any retry or login recovery.
                            if (request.getListener() != null) {
                                ThreadUtils.postRunnable(() -> {
                                    if (response.getError() != null) {
                                        FacebookRequestError error = response.getError();
                                        FacebookRequestError.Category category = error.getCategory();
                                        // transient errors are retried a few times
                                        if (retryCount < 3 && category == FacebookRequestError.Category.TRANSIENT) {
                                            retryCount++;
                                            graphRequest.executeAsync();
                                        } else if (category == FacebookRequestError.Category.LOGIN_RECOVERABLE) {
                                            // Starts the SDK's error-recovery login and parks the
                                            // request, so the login callback in init can resend it
                                            // or fail it.
                                            LoginManager.getInstance().resolveError(activity, response);
                                            loginRecoverRequests.add(request);
                                        } else {
                                            if (error.getErrorUserTitle() == null && error.getErrorUserMessage() == null) {
                                                error.getErrorMessage();
                                            }
                                            if(request.getListener() != null) {
                                                request.getListener().onError();
                                            }
                                        }
                                    } else {
                                        // A response body is either an object or an array; when
                                        // neither is present, the listener gets onSuccess(null).
                                        Object data = response.getJSONObject();
                                        if (data == null) {
                                            data = response.getJSONArray();
                                        }
                                        if (request.getListener() != null) {
                                            request.getListener().onSuccess(data != null ? convertObjectDataToJson(data) : null);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    requestBatch.add(graphRequest);
                }
                // The batch is sent as one call, and each request's own callback handles its part
                // of the result.
                requestBatch.executeAsync();
            });
        }
    }

    @Override
    public void requestGameDialog(FacebookGameRequest request) {
        if (init()) {
            activity.runOnUiThread(() -> {
                // Set on the UI thread, so it replaces any earlier dialog's listener before this
                // dialog is shown.
                gameRequestListener = request.getListener();
                GameRequestContent content = convertGameRequestDataToContent(request);
                if (requestDialog.canShow(content)) {
                    requestDialog.show(content);
                } else if (gameRequestListener != null) {
                    ThreadUtils.postRunnable(() -> {
                        if (gameRequestListener != null) {
                            gameRequestListener.onError();
                            gameRequestListener = null;
                        }
                    });
                }
            });
        }
    }

    private GameRequestContent convertGameRequestDataToContent(FacebookGameRequest data) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        // the first constant of the own enums means "not set"; the rest map in order onto the SDK enums
        int actionType = data.getActionType().ordinal();
        if (actionType > 0) {
            // For example, an own ordinal of 2 selects SDK ActionType.values()[1], and ordinal 0
            // leaves the action type unset. Filters map the same way.
            builder.setActionType(GameRequestContent.ActionType.values()[actionType - 1]);
        }
        builder.setData(data.getData());
        int filter = data.getFilter().ordinal();
        if (filter > 0) {
            builder.setFilters(GameRequestContent.Filters.values()[filter - 1]);
        }
        builder.setMessage(data.getMessage());
        builder.setObjectId(data.getObjectID());
        if (data.getRecipients() != null && data.getRecipients().size() > 0) {
            // Only the first recipient is passed through setTo; the rest are not sent.
            builder.setTo(data.getRecipients().get(0));
        }
        if (data.getSuggestions() != null) {
            // The suggestions are copied into a new ArrayList before they are handed to the
            // builder.
            builder.setSuggestions(new ArrayList<String>(data.getSuggestions()));
        }
        builder.setTitle(data.getTitle());
        return builder.build();
    }

    private HttpMethod convertToHttpMethod(String method) {
        HttpMethod httpMethod = null;
        switch (method) {
            case "GET":
                httpMethod = HttpMethod.GET;
                break;
            case "POST":
                httpMethod = HttpMethod.POST;
                break;
            case "DELETE":
                httpMethod = HttpMethod.DELETE;
                break;
        }
        return httpMethod;
    }

    /**
     * Keys and values go through String.valueOf, so a null value becomes the text "null" rather
     * than being skipped. A null map gives an empty Bundle.
     */
    private Bundle convertStringMapToBundle(Map<String, String> map) {
        Bundle data = new Bundle();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                data.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return data;
    }

    /**
     * Copies org.json data into the writer. Array elements of any type are copied.
     */
    private void writeJsonData(Object data, JsonWriter json) throws IOException, JSONException {
        // Holds the name of the grouped array that is currently open while an object's keys are
        // written. It is local to each call, so grouping never spans nested objects.
        String arrayName = null;
        if (data instanceof JSONArray) {
            json.array();
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                writeJsonData(array.get(i), json);
            }
            json.pop();

        } else if (data instanceof JSONObject) {
            json.object();
            JSONObject jsonObject = (JSONObject) data;
            // keys like "name[0]", "name[1]" are written as one array named "name"
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = String.valueOf(iterator.next());
                // For example, keys "ids[0]", "ids[1]" and "next" give "ids":[v0,v1],"next":v.
                // Grouping depends on keys() returning the bracketed keys next to each other.
                if (arrayName == null && key.contains("[") && key.contains("]")) {
                    arrayName = key.substring(0, key.indexOf('['));
                    json.name(arrayName);
                    json.array();
                    writeJsonData(jsonObject.get(key), json);
                } else if (arrayName != null) {
                    // A bracketed key continues the group only if it contains the current name as
                    // a substring. Any other key closes the array with pop and is written as a
                    // normal field.
                    if (key.contains("[") && key.contains("]") && key.contains(arrayName)) {
                        writeJsonData(jsonObject.get(key), json);
                    } else {
                        arrayName = null;
                        json.pop();
                        json.name(key);
                        writeJsonData(jsonObject.get(key), json);
                    }
                } else {
                    json.name(key);
                    writeJsonData(jsonObject.get(key), json);
                }
            }
            json.pop();

        } else if (data instanceof String) {
            String str = (String) data;
            // A string that contains both braces and parses as JSON is written raw and is not
            // quoted; other text is quoted.
            if (str.contains("{") && str.contains("}")) {
                try {
                    new JsonReader().parse(str);
                    // For example, "{\"a\":1}" is embedded as an object, while "a{b}" fails to
                    // parse and is written as a quoted string. The libGDX JsonReader signals bad
                    // input with a RuntimeException.
                    json.json(str);
                } catch (RuntimeException notJson) {
                    json.value(str);
                }
            } else {
                json.value(str);
            }
        } else if (data instanceof Number) {
            // Every number, ints and longs included, is written as a double.
            json.value(Double.valueOf(((Number) data).doubleValue()));
        } else {
            // Any other value, such as a Boolean or the org.json null marker, is written as its
            // String.valueOf text.
            json.value(String.valueOf(data));
        }
    }

    /**
     * Writes with minimal output and then parses the text back into a JsonValue for the request
     * listeners.
     */
    final JsonValue convertObjectDataToJson(Object data) {
        StringWriter out = new StringWriter();
        JsonWriter json = new JsonWriter(out);
        json.setOutputType(JsonWriter.OutputType.minimal);
        try {
            writeJsonData(data, json);
        } catch (IOException | JSONException e) {
            // After a write error the stack trace is printed, and whatever was already written is
            // still parsed below.
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(json);
        }
        return new JsonReader().parse(out.toString());
    }

    /**
     * Runs from the onDestroy listener that init registers.
     */
    public void dispose() {
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    @Override
    public void setActivity(Activity activity) {
        // Only this field changes; the dialog built in init keeps the activity it was given.
        this.activity = activity;
    }
}
