/*
 * Stand-in for the Facebook SDK's GameRequestDialog. There is no Facebook dialog here: showing it
 * ends on the main looper with an activity result (request code 64210) handed to its activity, so
 * it reaches the registered callback through the app's CallbackManager. The request goes to the
 * recipients the content gives (to, or else all suggestions) under a new request id; with none
 * given the user picks in the friend selector the friends a test named (testPick), else no one,
 * and the dialog is cancelled.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 64210;

    /** The friends the user picks in the next friend selector. */
    private static final List<String> picks = new ArrayList<>();

    private final Activity activity;
    /** The result of the dialog that ended last (null: cancelled), and the data that carries it. */
    private Intent resultData;
    private Result result;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            // Only the Intent this dialog delivered last is answered, and onError is never called,
            // unlike the SDK.
            if (data == null || data != resultData) {
                return false;
            }
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(result);
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    /** The web dialog can show any content. */
    public boolean canShow(GameRequestContent content) {
        return true;
    }

    public void show(GameRequestContent content) {
        List<String> recipients = new ArrayList<>(content.getTo().isEmpty() ? content.getSuggestions() : content.getTo());
        if (recipients.isEmpty()) {
            recipients.addAll(picks);
        }
        picks.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent data = new Intent();
            String requestId = String.valueOf(ThreadLocalRandom.current().nextLong(100000000000000L, 1000000000000000L));
            result = recipients.isEmpty() ? null : new Result(requestId, recipients);
            resultData = data;
            CallbackManager.deliverResult(activity, REQUEST_CODE, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        });
    }

    /** Test hook: the user picks these friends in the next friend selector that names none. */
    public static void testPick(String... ids) {
        picks.clear();
        picks.addAll(java.util.Arrays.asList(ids));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        private Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
