/*
 * Static helpers that schedule, cancel and handle taps on device notifications through the shared
 * NotificationManager, gated by the notifications flag kept in Settings. Each scheduled id is a
 * kind id followed by an hour number from 1 to 4, and the tap handler strips that trailing number
 * to recover the kind. Turning notifications on registers the device and, only on success, stores
 * the flag and schedules reminders. Turning them off unregisters and, on success, clears the flag
 * and cancels everything. Scheduling waits until localization is set up, since every title and
 * message comes from localized keys.
 */
package com.belnotix.wordgame.notifications;

import com.badlogic.gdx.utils.IntArray;
import com.belnotix.commons.events.EventManager;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.notifications.NotificationManager;
import com.belnotix.commons.notifications.NotificationRegistrationListener;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.dialogs.AlertDialog;
import com.belnotix.wordgame.scene.dialogs.DailyBonusDialog;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;

import java.util.Collections;

public final class PushNotifications {

    /**
     * Delay step in seconds: the reminder at shuffled position i fires after (i + 1) times this,
     * so 233280, 466560, 699840 and 933120 seconds.
     */
    private static final float GAME_NOTIF_TIME = 233280f;

    public static void registerNotificationHandler() {
        NotificationManager.getInstance().setNotificationHandler((id) -> {
            // Ids end in the hour digit, e.g. "game3", so trailing digits are removed before the
            // lookup; ids of unknown kinds are ignored.
            PushNotification pushNotification = PushNotification.findById(id.replaceAll("\\d+$", ""));
            if(pushNotification != null) {
                Runnable dialogRunnable = null;
                // GAME and BONUS taps both lead to the daily bonus dialog, shown only in debug
                // mode or when the bonus is ready; other kinds leave dialogRunnable null.
                switch (pushNotification) {
                    case GAME:
                    case BONUS:
                        dialogRunnable = () -> {
                            if(Debug.isDebugMode() || PlayerStatus.getInstance().getRewardStatus().getBonus().isBonusReady()) {
                                DialogManager.getInstance().showDialog(DailyBonusDialog.class);
                            }
                        };
                        break;
                }
                // The dialog check is handed to EventManager as a start action instead of running
                // here, so bonus readiness is tested when that action runs.
                EventManager.getInstance().registerStartAction(dialogRunnable);
            }
        });
    }

    /**
     * Does nothing while notifications are off. The id and hour are joined, e.g. GAME with hour 2
     * gives key notification.game2 and scheduled id game2, which is the form cancelNotification
     * and the tap handler expect.
     */
    public static void scheduleNotification(PushNotification pushNotification, int hour, float delaySeconds) {
        if(areNotificationsOn()) {
            String message = L.loc(String.format("notification.%s%d", pushNotification.id, hour));
            NotificationManager.getInstance().scheduleNotification(pushNotification.id + hour, L.loc("app.name"), message, delaySeconds);
        }
    }

    /**
     * Cancels the id with every hour suffix used when scheduling (1 to 4).
     */
    public static void cancelNotification(PushNotification pushNotification) {
        for(int hour = 1; hour <= 4; hour++) {
            NotificationManager.getInstance().cancelNotification(pushNotification.id + hour);
        }
    }

    /**
     * Cancels everything pending first, so a rerun replaces earlier reminders, then schedules four
     * game reminders with hours 1 to 4 in random order, so which text appears at each delay
     * changes between runs, and finally lets the bonus schedule its own notification.
     */
    public static void scheduleNotifications() {
        if(Localization.getInstance().isSetup()) {
            cancelAllNotifications();
            IntArray notifHours = new IntArray();
            notifHours.addAll(1, 2, 3, 4);
            notifHours.shuffle();
            for(int i = 0; i < notifHours.size; i++) {
                int hour = notifHours.get(i);
                // The delay grows with the position i, not with the hour: i = 0 waits one step, i
                // = 3 waits four.
                scheduleNotification(PushNotification.GAME, hour, GAME_NOTIF_TIME * (i + 1));
            }
            PlayerStatus.getInstance().getRewardStatus().getBonus().scheduleBonusNotification();
        }
    }

    public static void cancelAllNotifications() {
        NotificationManager.getInstance().cancelAllNotifications();
    }

    public static void askForNotifications() {
        // Prompts at most once: the asked flag is stored before the dialog shows, so answering no
        // or dismissing never brings it back.
        if(!areNotificationsOn() && !Settings.getInstance().hasAskedForNotifications()) {
            Settings.getInstance().setAskedForNotifications();
            AlertDialog.show(L.loc("dialog.notification.enable.title"), L.loc("dialog.notification.enable.message"), L.loc("dialog.no"), null, L.loc("dialog.yes"), () -> setNotificationsOn(true));
        }
    }

    public static void setNotificationsOn(boolean on) {
        // Acts only when the requested state differs from the stored one; the flag changes only in
        // onSuccess, so an error or cancel leaves Settings as it was.
        if(on && !Settings.getInstance().areNotificationsOn()) {
            NotificationManager.getInstance().registerDevice(Collections.singletonList("default"), new NotificationRegistrationListener() {
                @Override
                public void onSuccess() {
                    Settings.getInstance().setNotificationsOn(true);
                    scheduleNotifications();
                }

                @Override
                public void onError() {

                }

                @Override
                public void onCancel() {

                }
            });
        } else if(!on && Settings.getInstance().areNotificationsOn()) {
            NotificationManager.getInstance().unregisterDevice(new NotificationRegistrationListener() {
                @Override
                public void onSuccess() {
                    Settings.getInstance().setNotificationsOn(false);
                    cancelAllNotifications();
                }

                @Override
                public void onError() {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    public static boolean areNotificationsOn() {
        return Settings.getInstance().areNotificationsOn();
    }
}
