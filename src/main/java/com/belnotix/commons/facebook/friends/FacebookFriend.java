package com.belnotix.commons.facebook.friends;

import com.badlogic.gdx.utils.t;

public class FacebookFriend {
    private String id;
    private String name;
    /**
     * Defaults to true when the entry has no "installed" field.
     */
    private boolean installed = true;

    private FacebookFriend() { }

    protected FacebookFriend(t json) {
        name = json.a("name", null);
        id = json.a("id", null);

        // "installed" may come as a number, where 1 means true, or as a boolean; other types leave
        // the default.
        t installedEntry = json.a("installed");

        if (installedEntry != null) {
            if (installedEntry.o()) {
                installed = installedEntry.e() == 1;
            } else if (installedEntry.r()) {
                installed = installedEntry.f();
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
