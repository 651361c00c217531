/*
 * Shortcuts that forward to the AppNotification singleton, filling in a three-second duration and
 * no click action when the caller gives none.
 */
package com.belnotix.commons.notifications;

import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.AppNotification;

/**
 * Shortcuts to the in-game notice (AppNotification).
 */
public final class NotificationUtils {

    /** Seconds a notice stays on screen unless the caller says otherwise. */
    private static final float DEFAULT_DURATION = 3f;

    private NotificationUtils() {
    }

    public static void showNotification(AppNotification.NotificationType type, String message) {
        showNotification(type, message, null, DEFAULT_DURATION);
    }

    public static void showNotification(AppNotification.NotificationType type, String message, Runnable onClick, float seconds) {
        AppNotification.getInstance().show(type, message, onClick, seconds);
    }

    /**
     * Exactly one credit takes the singular text; any other count, zero included, takes the plural
     * text with the count as its {0} argument, e.g. 5 credits.
     */
    public static void showCreditsNotification(int credits) {
        showNotification(AppNotification.NotificationType.Credits, credits == 1
                ? Localization.getInstance().get("notification.shop.incentive.earn.single")
                : Localization.getInstance().get("notification.shop.incentive.earn.multiple", credits));
    }
}
