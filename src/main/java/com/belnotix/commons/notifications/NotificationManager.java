package com.belnotix.commons.notifications;

import org.robovm.pods.Callback1;
import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;

import java.util.List;

/**
 * Local notifications (Android alarms that CommonsAlarm shows; a tap opens the launcher, which
 * hands the id back through receivedNotification) and the device's registration for push
 * notifications (Firebase Messaging topics). Off Android nothing is scheduled and (un)registering
 * succeeds at once.
 */
public class NotificationManager {
    private static NotificationManager instance;

    private Callback1<String> notificationHandler;

    private NotificationManager() {
    }

    public static NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    /** Gets the id of each notification the player opened the app with. */
    public void setNotificationHandler(Callback1<String> handler) {
        notificationHandler = handler;
    }

    /**
     * The launcher calls this with the id of the tapped notification; without a handler the id is
     * dropped.
     */
    public void receivedNotification(String notificationId) {
        if (notificationHandler != null) {
            notificationHandler.invoke(notificationId);
        }
    }

    /** Shows the notification after the delay in seconds; it replaces one scheduled under the same id. */
    public void scheduleNotification(String id, String title, String message, float delaySeconds) {
        if (isAndroid()) {
            // Example: a delay of 3600 shows it one hour later. Scheduling an id again moves its
            // time and text.
            AndroidNotifications.schedule(id, title, message, delaySeconds);
        }
    }

    /** Cancels the notification of this id, scheduled or shown. */
    public void cancelNotification(String id) {
        if (isAndroid()) {
            AndroidNotifications.cancel(id);
        }
    }

    public void cancelAllNotifications() {
        if (isAndroid()) {
            // Covers only ids scheduled through this class, as kept in the preferences.
            AndroidNotifications.cancelAll();
        }
    }

    /** Subscribes the device to the push topics; the listener hears the result on the render thread. */
    public void registerDevice(List<String> topics, NotificationRegistrationListener listener) {
        if (isAndroid()) {
            AndroidNotifications.subscribe(topics, true, listener);
        } else {
            // Off Android the listener is called at once on the calling thread, not posted.
            listener.onSuccess();
        }
    }

    /** Unsubscribes the device from every push topic it was registered for. */
    public void unregisterDevice(NotificationRegistrationListener listener) {
        if (isAndroid()) {
            // Uses the stored topics; with none stored the listener hears onSuccess straight away.
            AndroidNotifications.subscribe(AndroidNotifications.topics(), false, listener);
        } else {
            listener.onSuccess();
        }
    }

    private static boolean isAndroid() {
        return Platform.getType() == PlatformType.Android;
    }
}
