package com.belnotix.commons.facebook;

/**
 * The Facebook user's profile and access token as last known; kept in FacebookSettings. An empty
 * profile (all null) stands for nobody.
 */
public class FacebookUserProfile {
    private String id;
    private String name;
    private String mail;
    private String link;
    private String imagePath;
    private String accessToken;
    private String accessTokenExpirationDate;

    /**
     * A public no-argument constructor, so it can be read back from FacebookSettings.
     */
    public FacebookUserProfile() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /** The address of the user's profile picture. */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The token and its expiry are always set together, so they never come from different grants.
     */
    public void setAccessToken(String accessToken, String expirationDate) {
        this.accessToken = accessToken;
        this.accessTokenExpirationDate = expirationDate;
    }
}
