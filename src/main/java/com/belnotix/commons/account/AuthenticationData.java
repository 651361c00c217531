package com.belnotix.commons.account;

import com.belnotix.commons.storage.Storage;
import com.belnotix.commons.storage.StorageManager;

/**
 * Credentials and session of the player's account, kept in device storage: the generated email and
 * password are saved once and reused for every login; the user id and token are replaced at each
 * sign-in. Also whether the account was registered with Facebook.
 */
public class AuthenticationData extends Storage<AuthenticationData> {

    private static AuthenticationData instance;

    private String userId;
    private String userToken;
    private String email;
    private String password;
    private String username;
    /**
     * Package-private so AccountManager can set it and then call store() itself.
     */
    boolean registeredWithFacebook;

    /**
     * Private: the only instance comes from StorageManager through getInstance().
     */
    private AuthenticationData() {
    }

    public static AuthenticationData getInstance() {
        if (instance == null) {
            // Loaded from storage once, then cached for the life of the process.
            instance = StorageManager.getInstance().get(AuthenticationData.class);
        }
        return instance;
    }

    /**
     * Null before the first sign-in.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Each setter stores the whole object at once, so setting several fields writes several times.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        store();
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
        store();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        store();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        store();
    }

    public void setUsername(String username) {
        this.username = username;
        store();
    }
}
