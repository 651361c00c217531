/*
 * Stand-in for the Facebook SDK's GraphRequest. There is no Graph API here: a request is answered
 * on the main looper from what the stand-in holds — the access token (user id, granted and
 * declined permissions), the current Profile (name) and the friends a test added (testAddFriend;
 * none otherwise). Answered: GET "me" (fields id, name; the local user shares no e-mail),
 * "me/permissions" and "me/friends" (needs user_friends; lists the friends who use the app, with
 * summary.total_count counting all). No token, an expired token (code 190, login recoverable) or
 * another path is answered with a Graph error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** The local user's friends: {"id", "name", "installed"}. */
    private static final List<JSONObject> friends = new ArrayList<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        // The answer is built on the main looper too, unlike the SDK, which runs the request on a
        // background thread.
        new Handler(Looper.getMainLooper()).post(this::complete);
    }

    void complete() {
        GraphResponse response;
        try {
            response = answer();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    private GraphResponse answer() throws JSONException {
        if (accessToken == null) {
            return error(2500, "An active access token must be used to query information about the current user.");
        } else if (accessToken.isExpired()) {
            return error(190, "Error validating access token: Session has expired.");
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        if (httpMethod == HttpMethod.GET && path.equals("me")) {
            JSONObject me = new JSONObject().put("id", accessToken.getUserId());
            Profile profile = Profile.getCurrentProfile();
            if (profile != null && profile.getId().equals(accessToken.getUserId())) {
                me.put("name", profile.getName());
            }
            return new GraphResponse(select(me), null);

        } else if (httpMethod == HttpMethod.GET && path.equals("me/permissions")) {
            JSONArray data = new JSONArray();
            for (String permission : accessToken.getPermissions()) {
                data.put(new JSONObject().put("permission", permission).put("status", "granted"));
            }
            for (String permission : accessToken.getDeclinedPermissions()) {
                data.put(new JSONObject().put("permission", permission).put("status", "declined"));
            }
            return new GraphResponse(new JSONObject().put("data", data), null);

        } else if (httpMethod == HttpMethod.GET && path.equals("me/friends")) {
            if (!accessToken.getPermissions().contains("user_friends")) {
                return error(200, "(#200) Requires user_friends permission");
            }
            JSONArray data = new JSONArray();
            for (JSONObject friend : friends) {
                if (friend.getBoolean("installed")) {
                    data.put(select(friend));
                }
            }
            JSONObject summary = new JSONObject().put("total_count", friends.size());
            return new GraphResponse(new JSONObject().put("data", data).put("summary", summary), null);
        }
        return error(100, "Unknown path components: /" + path);
    }

    /** The node's id and the requested fields it holds (id and name when none are requested). */
    private JSONObject select(JSONObject node) throws JSONException {
        Set<String> fields = new LinkedHashSet<>();
        fields.add("id");
        String requested = parameters.getString("fields");
        if (requested == null) {
            fields.add("name");
        } else {
            for (String field : requested.split(",")) {
                fields.add(field.trim());
            }
        }
        JSONObject selected = new JSONObject();
        for (String field : fields) {
            if (node.has(field)) {
                selected.put(field, node.get(field));
            }
        }
        return selected;
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }

    /** Test hook: gives the local user a friend, who uses the app or not; returns the friend's id. */
    public static String testAddFriend(String name, boolean usesApp) {
        String id = String.valueOf(ThreadLocalRandom.current().nextLong(100000000000000L, 1000000000000000L));
        try {
            friends.add(new JSONObject().put("id", id).put("name", name).put("installed", usesApp));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /** Test hook: the local user has no friends. */
    public static void testReset() {
        friends.clear();
    }
}
