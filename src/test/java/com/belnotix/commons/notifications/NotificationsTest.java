/*
 * Exercises the notification code on a Robolectric Android runtime in three ways. It schedules a
 * system notification through NotificationManager, fires its alarm with the Alarm receiver below
 * and reads back the shown notification. It cancels single and all scheduled notifications,
 * including from a freshly built manager instance. It queues in-game notices through
 * NotificationUtils into the recording Popup while a StandInDevice runs frames. The shadowed alarm
 * and notification services in the fields are where the code under test leaves its results, and
 * tearDown resets the account manager class, the commons singletons and Gdx.app so each test
 * starts from scratch.
 */
package com.belnotix.commons.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.belnotix.commons.CommonsTest;
import com.belnotix.commons.CommonsTestSupport;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.AppNotificationPopup;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.R;
import com.belnotix.wordgame.StandInDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class NotificationsTest {
    /** The game's alarm receiver: its icon, opening this launcher. */
    public static class Alarm extends CommonsAlarm {
        @Override
        public int getIcon() {
            return R.drawable.icon;
        }

        @Override
        public Class<?> getLauncherClass() {
            return Activity.class;
        }
    }

    /** A popup that shows each notice for its duration. */
    static class Popup extends BaseWidgetGroup implements AppNotificationPopup {
        /**
         * Texts of the notices in the order show was called, so the queue order can be asserted.
         */
        final List<String> shown = new ArrayList<>();

        @Override
        public void show(AppNotification.NotificationData data, Runnable disposer) {
            shown.add(data.text);
            // Runs the disposer only once the notice's duration has passed on this group's
            // actions, which is why the second notice appears only after further frames; the
            // actions advance only while the group is on an acting stage.
            addAction(Actions.sequence(Actions.delay(data.duration), Actions.run(disposer)));
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the system services the notification code uses; the tests read scheduled alarms
     * and active notifications from them.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final android.app.NotificationManager notifications = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() {
        // Puts back the Firebase account manager class name that
        // inGameNoticesQueueAndShowOneAtATime replaces, before the shared singletons are reset.
        ReflectionHelpers.setStaticField(AccountManager.class, "managerClass",
                "com.belnotix.commons.account.firebase.database.FirebaseDatabaseAccountManager");
        CommonsTestSupport.reset();
        Gdx.app = null;
    }

    @Test
    public void scheduledNotificationFiresAndOpensTheLauncherWithItsId() {
        CommonsTestSupport.app(Application.ApplicationType.Android);
        long now = System.currentTimeMillis();
        NotificationManager.getInstance().scheduleNotification("bonus1", "Word Game", "Your bonus is ready", 60f);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 60f seconds becomes 60000 ms after now, e.g. a now of 1000 gives 61000; the one-second
        // tolerance absorbs the time spent scheduling.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);
        // The intent the alarm's pending intent would send when it fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The manifest's receiver gets it.
        assertEquals("com.belnotix.wordgame.AlarmReceiver", context.getPackageManager().queryBroadcastReceivers(fired, 0).get(0).activityInfo.name);

        // Delivers that intent directly, as the system would when the alarm goes off.
        new Alarm().onReceive(context, fired);
        Notification shown = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("Your bonus is ready", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent must start the launcher class from Alarm and carry the
        // scheduled id as its notification_id extra.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("bonus1", opened.getStringExtra("notification_id"));
    }

    @Test
    public void cancellingRemovesTheAlarmAndTheShownNotification() {
        CommonsTestSupport.app(Application.ApplicationType.Android);
        NotificationManager manager = NotificationManager.getInstance();
        // Three alarms, all with the same 100-second delay.
        for (String id : new String[] {"game1", "game2", "bonus1"}) {
            manager.scheduleNotification(id, "Word Game", id, 100f);
        }
        // Fires the next scheduled alarm so that one notification is active before anything is
        // cancelled.
        new Alarm().onReceive(context, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        manager.cancelNotification("game1");
        // Cancelling game1 leaves the other two alarms and no active notification.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.getActiveNotifications().length);

        // The scheduled ids outlive the manager.
        ReflectionHelpers.setStaticField(NotificationManager.class, "instance", null);
        // cancelAllNotifications on the rebuilt instance leaves no alarm scheduled.
        NotificationManager.getInstance().cancelAllNotifications();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void inGameNoticesQueueAndShowOneAtATime() {
        CommonsTestSupport.android();
        // Selects CommonsTest.LoggingAccounts as the account manager class before the game starts;
        // tearDown restores the Firebase one.
        ReflectionHelpers.setStaticField(AccountManager.class, "managerClass", CommonsTest.LoggingAccounts.class.getName());
        StandInDevice device = StandInDevice.start(new CommonsTest.SmallGame());
        Popup popup = new Popup();
        // Routes in-game notices to the recording popup.
        AppNotification.getInstance().setPopup(popup);
        // Each notice lasts 0.05 seconds.
        NotificationUtils.showNotification(AppNotification.NotificationType.Info, "first", null, 0.05f);
        NotificationUtils.showNotification(AppNotification.NotificationType.Credits, "second", null, 0.05f);
        // A copy of the last one within a second is dropped.
        NotificationUtils.showNotification(AppNotification.NotificationType.Credits, "second", null, 0.05f);
        // After two frames only the first notice has been shown; the second is still waiting.
        device.frames(2);
        assertEquals(List.of("first"), popup.shown);
        // Ten more frames outlast the first notice's 0.05 seconds, its disposer runs and the
        // second notice is shown; the dropped duplicate never appears.
        device.frames(10);
        assertEquals(List.of("first", "second"), popup.shown);
        // The popup is placed on the dialog manager's stage.
        assertSame(DialogManager.getInstance().getStage(), popup.getStage());
        device.close();
    }
}
