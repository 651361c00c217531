/*
 * Enumerates the push notification kinds, each carrying a string id; findById maps an id back to
 * its kind and returns null when no id matches exactly.
 */
package com.belnotix.wordgame.notifications;

public enum PushNotification {
    BONUS("bonus"),
    GAME("game"),
    VIDEO("video");

    public String id;

    private PushNotification(String id) {
        this.id = id;
    }

    public static PushNotification findById(String id) {
        for(PushNotification notification : values()) {
            if(notification.id.equals(id)) {
                return notification;
            }
        }
        return null;
    }
}
