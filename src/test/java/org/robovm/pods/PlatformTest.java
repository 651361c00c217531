/*
 * Exercises Platform and AndroidConfig under Robolectric. setUp registers the Robolectric
 * application and a started Activity as launch activity, which makes Platform report Android;
 * clearing the application makes it report Headless. The classes at the end of the file are what
 * getInstance finds for the running platform: a ProbeInternal request yields AndroidProbe or
 * HeadlessProbe, and the "Named" variant yields AndroidProbeNamed. runOnUIThread posts to the main
 * looper on Android but runs inline when headless. Other tests cover lifecycle forwarding, the
 * native alert dialog, and the intents started for mail and sharing.
 */
package org.robovm.pods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robovm.pods.android.ActivityLifecycleListenerAdapter;
import org.robovm.pods.android.AndroidConfig;
import org.robovm.pods.dialog.DialogButton;
import org.robovm.pods.dialog.DialogButtonStyle;
import org.robovm.pods.mobile.ItemSharer;
import org.robovm.pods.mobile.MailComposer;
import org.robovm.pods.mobile.ShareItem;
import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // Gdx.app is static and may be left set by another test, so it is cleared before the
        // platform type is read.
        Gdx.app = null;
        AndroidConfig.setApplication(RuntimeEnvironment.getApplication());
        // setup() drives the activity through create, start and resume, so it is live when
        // registered as launch activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        AndroidConfig.setLaunchActivity(activity);
    }

    @After
    public void tearDown() {
        // reset drops the launch activity; the application is cleared separately.
        AndroidConfig.reset();
        AndroidConfig.setApplication(null);
    }

    @Test
    public void picksTheImplementationForTheRunningPlatform() {
        assertEquals(PlatformType.Android, Platform.getType());
        assertTrue(Platform.getPlatform().getInstance(ProbeInternal.class) instanceof AndroidProbe);
        // The extra Activity argument selects AndroidProbeNamed's constructor, which is reached
        // even though it is private.
        AndroidProbeNamed named = (AndroidProbeNamed) Platform.getPlatform().getInstance("Named", ProbeInternal.class, activity);
        assertEquals(activity, named.owner);

        List<String> ran = new ArrayList<>();
        Platform.getPlatform().runOnUIThread(() -> ran.add("posted"));
        // On Android the runnable is posted, so nothing runs until the main looper is idled.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("posted"), ran);

        // Without an application the type falls to Headless, and runOnUIThread then runs the
        // runnable before returning.
        AndroidConfig.setApplication(null);
        assertEquals(PlatformType.Headless, Platform.getType());
        assertTrue(Platform.getPlatform().getInstance(ProbeInternal.class) instanceof HeadlessProbe);
        Platform.getPlatform().runOnUIThread(() -> ran.add("inline"));
        assertEquals(List.of("posted", "inline"), ran);
    }

    @Test
    public void answersNullWithoutImplementationOrMatchingConstructor() {
        // No class answers MissingInternal, and a String argument matches no AndroidProbeNamed
        // constructor, so both calls return null rather than throwing.
        assertNull(Platform.getPlatform().getInstance(MissingInternal.class));
        assertNull(Platform.getPlatform().getInstance("Named", ProbeInternal.class, "not an activity"));
    }

    @Test
    public void androidConfigHandsTheLaunchActivityAndLifecycleOn() {
        List<String> events = new ArrayList<>();
        AndroidConfig.registerActivityLifecycleListener(new ActivityLifecycleListenerAdapter() {
            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode);
            }
        });
        // getActivity returns the launch activity when asked with this test's class.
        assertEquals(activity, AndroidConfig.getActivity(PlatformTest.class));

        // Pausing the activity through its controller reaches the listener as "pause", so
        // AndroidConfig follows the activity's lifecycle.
        controller.pause();
        AndroidConfig.onActivityResult(998, Activity.RESULT_OK, null);
        // After reset the launch activity is gone, yet the listener registered earlier still
        // receives onResume.
        AndroidConfig.reset();
        assertNull(AndroidConfig.getLaunchActivity());
        AndroidConfig.onResume();
        assertEquals(List.of("pause", "result 998", "resume"), events);
    }

    @Test
    public void nativeAlertShowsItsButtonsAndRunsTheTappedOne() {
        List<String> clicked = new ArrayList<>();
        // The fully qualified name keeps this dialog builder apart from the
        // android.app.AlertDialog imported above.
        new org.robovm.pods.dialog.AlertDialog.Builder()
                .setCloseable(true)
                .setTitle("Privacy")
                .setMessage("Choose")
                .addButton(new DialogButton("Confirm", DialogButtonStyle.Default, (dialog, button) -> clicked.add("confirm")))
                .addButton(new DialogButton("Decline", DialogButtonStyle.Cancel, (dialog, button) -> clicked.add("decline")))
                .build().show();
        // The Android dialog is looked up only after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        assertEquals("Choose", shadowOf(shown).getMessage().toString());
        // The Cancel-style button takes the negative slot, and the Default one takes the positive
        // slot that is clicked next.
        assertEquals("Decline", shown.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("confirm"), clicked);
    }

    @Test
    public void mailAndSharesStartTheirIntents() {
        // All three are started before the looper is idled, and the assertions then read them back
        // from the activity's shadow.
        new MailComposer().setTo("privacy@example.com").setSubject("Request").setMessage("Body").show();
        List<ShareResult> results = new ArrayList<>();
        new ItemSharer().share(new ShareItem().setSubject("Game").setMessage("Play").setUrl("https://example.com"), SocialNetwork.Twitter, results::add);
        new ItemSharer().share(new ShareItem().setMessage("Hi"), SocialNetwork.SMS, results::add);
        shadowOf(Looper.getMainLooper()).idle();

        // The shadow hands the started intents back newest first.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Hi", sms.getStringExtra("sms_body"));
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        // The Twitter share targets that app's package and joins message and url with a space.
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("Play https://example.com", tweet.getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:privacy@example.com", mail.getDataString());
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of(ShareResult.Done, ShareResult.Done), results);

        // Without an application, SocialNetwork.Other reports Failed at once, with no idling, and
        // starts no activity.
        AndroidConfig.setApplication(null);
        new ItemSharer().share(new ShareItem().setMessage("Hi"), SocialNetwork.Other, results::add);
        assertEquals(ShareResult.Failed, results.get(2));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

interface ProbeInternal {
}

interface MissingInternal {
}

class AndroidProbe implements ProbeInternal {
}

class HeadlessProbe implements ProbeInternal {
}

class AndroidProbeNamed implements ProbeInternal {
    final Activity owner;

    private AndroidProbeNamed(Activity owner) {
        this.owner = owner;
    }
}
