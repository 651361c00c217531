package com.belnotix.commons.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarms of NotificationManager.scheduleNotification and shows each as a
 * notification with the app's icon; a tap opens the launcher with the notification's id in the
 * extra "notification_id". The app's subclass is declared in the manifest as a receiver of ACTION.
 */
public abstract class CommonsAlarm extends BroadcastReceiver {
    /**
     * Must match the action in the receiver's manifest declaration and in AndroidNotifications'
     * intent.
     */
    public static final String ACTION = "com.belnotix.commons.notifications.ALARM";

    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    /** The notifications are told apart by their tag, the notification's id. */
    static final int NOTIFICATION_ID = 1;

    private static final String CHANNEL = "notifications";

    public abstract int getIcon();

    public abstract Class<?> getLauncherClass();

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra(EXTRA_ID);
        // NEW_TASK is needed to start an activity from a receiver's context.
        Intent launch = new Intent(context, getLauncherClass()).putExtra("notification_id", id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code per id keeps each notification's own id extra; FLAG_UPDATE_CURRENT
        // refreshes it.
        PendingIntent open = PendingIntent.getActivity(context, id.hashCode(), launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        android.app.NotificationManager notifications = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels are required from Android O; creating an existing one again keeps the user's
        // settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), android.app.NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        notifications.notify(id, NOTIFICATION_ID, builder.setSmallIcon(getIcon())
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
