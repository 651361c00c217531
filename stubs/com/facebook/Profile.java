/*
 * Stand-in for the Facebook SDK's Profile: the signed-in user's public profile, which the
 * LoginManager stand-in sets on login, and the current profile, whose changes are posted to the
 * ProfileTrackers on the main looper.
 */
package com.facebook;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Profile {
    private static Profile current;
    static final List<ProfileTracker> trackers = new ArrayList<>();

    private final String id;
    private final String name;
    private final Uri linkUri;

    /**
     * The SDK's constructor also takes first, middle and last names.
     */
    public Profile(String id, String name, Uri linkUri) {
        this.id = id;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (ProfileTracker tracker : new ArrayList<>(trackers)) {
                    tracker.onCurrentProfileChanged(old, profile);
                }
            });
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    /** The Graph address of the user's picture in the given size. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/").buildUpon()
                .appendPath(id)
                .appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }

    /** Test hook: no current profile and no trackers. */
    public static void testReset() {
        current = null;
        trackers.clear();
    }
}
