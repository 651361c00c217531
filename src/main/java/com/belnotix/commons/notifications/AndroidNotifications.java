/*
 * Schedules and cancels per-id alarm broadcasts and (un)subscribes Firebase Messaging topics,
 * recording every scheduled id and every topic whose change succeeded in a string set in the
 * shared preferences, so cancelAll and topics can read them back on a later run. schedule and
 * cancel rebuild the same intent and request code from the id, which lets a later call find the
 * pending alarm again. Each entry point takes its context from AndroidConfig.getApplication().
 */
package com.belnotix.commons.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belnotix.commons.util.ThreadUtils;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robovm.pods.android.AndroidConfig;

/**
 * NotificationManager's Android side: alarms for the app's CommonsAlarm receiver (the manifest
 * gives it CommonsAlarm.ACTION), and Firebase Messaging topics. The scheduled ids and the
 * subscribed topics are kept in the preferences <package>.notifications, as both outlive the app.
 */
final class AndroidNotifications {
    private static final String IDS = "ids";
    private static final String TOPICS = "topics";

    private AndroidNotifications() {
    }

    static void schedule(String id, String title, String message, float delaySeconds) {
        Context context = AndroidConfig.getApplication();
        Intent intent = alarmIntent(context, id).putExtra(CommonsAlarm.EXTRA_TITLE, title).putExtra(CommonsAlarm.EXTRA_MESSAGE, message);
        // The request code is the id's hash, and FLAG_UPDATE_CURRENT makes a second schedule of
        // one id reuse that PendingIntent with the new title and message.
        PendingIntent alarm = PendingIntent.getBroadcast(context, id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The delay is added to the wall clock in milliseconds, e.g. 1.5 seconds gives now + 1500;
        // RTC_WAKEUP wakes the device when it falls due.
        alarms(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long) (delaySeconds * 1000), alarm);
        keep(context, IDS, id, true);
    }

    static void cancel(String id) {
        Context context = AndroidConfig.getApplication();
        // FLAG_NO_CREATE yields null when no alarm of this id is pending, so only an existing one
        // is cancelled.
        PendingIntent alarm = PendingIntent.getBroadcast(context, id.hashCode(), alarmIntent(context, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarm != null) {
            alarms(context).cancel(alarm);
            alarm.cancel();
        }
        ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id, CommonsAlarm.NOTIFICATION_ID);
        keep(context, IDS, id, false);
    }

    static void cancelAll() {
        // cancel removes each id through keep, which writes a new set, so the set being iterated
        // is not changed underneath.
        for (String id : preferences(AndroidConfig.getApplication()).getStringSet(IDS, new HashSet<>())) {
            cancel(id);
        }
    }

    static Set<String> topics() {
        return preferences(AndroidConfig.getApplication()).getStringSet(TOPICS, new HashSet<>());
    }

    /** (Un)subscribes each topic; the listener hears onSuccess once all succeeded, else onError. */
    static void subscribe(Collection<String> topics, boolean subscribe, NotificationRegistrationListener listener) {
        Context context = AndroidConfig.getApplication();
        // A copy, so completions can tick topics off without touching the caller's collection;
        // failed is an array because the lambda can only capture effectively final locals.
        List<String> pending = new ArrayList<>(topics);
        boolean[] failed = {false};
        // No topics means no completion callbacks, so success has to be posted here.
        if (pending.isEmpty()) {
            ThreadUtils.postRunnable(listener::onSuccess);
        }
        for (String topic : topics) {
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            (subscribe ? messaging.subscribeToTopic(topic) : messaging.unsubscribeFromTopic(topic)).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    keep(context, TOPICS, topic, subscribe);
                } else {
                    failed[0] = true;
                }
                // The listener is called once, after the last topic completes; e.g. for a and b
                // where a fails, only b is stored and onError follows.
                pending.remove(topic);
                if (pending.isEmpty()) {
                    ThreadUtils.postRunnable(failed[0] ? listener::onError : listener::onSuccess);
                }
            });
        }
    }

    /** The broadcast for the app's receiver of CommonsAlarm.ACTION; alarms of one id are equal. */
    private static Intent alarmIntent(Context context, String id) {
        return new Intent(CommonsAlarm.ACTION).setPackage(context.getPackageName()).putExtra(CommonsAlarm.EXTRA_ID, id);
    }

    private static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + ".notifications", Context.MODE_PRIVATE);
    }

    private static void keep(Context context, String key, String value, boolean add) {
        // The set from getStringSet is copied because Android requires that the returned set not
        // be modified; the write happens only if add or remove changed it.
        Set<String> values = new HashSet<>(preferences(context).getStringSet(key, new HashSet<>()));
        if (add ? values.add(value) : values.remove(value)) {
            preferences(context).edit().putStringSet(key, values).apply();
        }
    }
}
