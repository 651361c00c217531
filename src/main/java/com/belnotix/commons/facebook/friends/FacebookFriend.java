/*
 * Holds one friend entry parsed from a Graph API JSON object: its id, its name and whether the
 * friend has the app installed.
 */
package com.belnotix.commons.facebook.friends;

import com.badlogic.gdx.utils.JsonValue;

public class FacebookFriend {
    private String id;
    private String name;
    /**
     * Defaults to true, so an entry with no usable "installed" value counts as an app user.
     */
    private boolean installed = true;

    private FacebookFriend() { }

    protected FacebookFriend(JsonValue json) {
        name = json.getString("name", null);
        id = json.getString("id", null);

        JsonValue installedEntry = json.get("installed");

        if (installedEntry != null) {
            // A number counts as installed only when it equals 1; other value types keep the
            // default.
            if (installedEntry.isNumber()) {
                installed = installedEntry.asInt() == 1;
            } else if (installedEntry.isBoolean()) {
                installed = installedEntry.asBoolean();
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAppUser() {
        return installed;
    }
}
