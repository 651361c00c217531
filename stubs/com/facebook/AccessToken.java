/*
 * Stand-in for the Facebook SDK's AccessToken: a token the LoginManager stand-in issues for the
 * local user, and the current token, whose changes are posted to the AccessTokenTrackers on the
 * main looper (the SDK broadcasts them).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    static final List<AccessTokenTracker> trackers = new ArrayList<>();

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Date expires;

    /**
     * Unlike the SDK, an empty token or user id is not refused here.
     */
    public AccessToken(String token, String userId, Collection<String> permissions, Collection<String> declinedPermissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(declinedPermissions));
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept in memory only, and trackers hear any new object, even an equal token; the SDK also
     * caches it and skips equal tokens.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        if (old != accessToken) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (AccessTokenTracker tracker : new ArrayList<>(trackers)) {
                    tracker.onCurrentAccessTokenChanged(old, accessToken);
                }
            });
        }
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    /** Test hook: no current token and no trackers. */
    public static void testReset() {
        current = null;
        trackers.clear();
    }
}
