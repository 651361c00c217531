/*
 * Stand-in for org.robovm.pods.dialog (outside cross-platform library): a native alert, shown as
 * android.app.AlertDialog over the launch activity on Android, and written to the log elsewhere.
 */
package org.robovm.pods.dialog;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.robovm.pods.Log;
import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;
import org.robovm.pods.android.AndroidConfig;

public class AlertDialog {
    private final String title;
    private final String message;
    private final boolean closeable;
    private final List<DialogButton> buttons;

    private AlertDialog(Builder builder) {
        title = builder.title;
        message = builder.message;
        closeable = builder.closeable;
        buttons = new ArrayList<>(builder.buttons);
    }

    public void show() {
        if (Platform.getType() != PlatformType.Android) {
            Log.log("Alert: " + title + " - " + message);
            return;
        }
        Platform.getPlatform().runOnUIThread(() -> OnAndroid.show(this));
    }

    /**
     * Apart, so that the dialog loads where Android's classes are missing (the desktop).
     */
    private static final class OnAndroid {
        static void show(AlertDialog dialog) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AndroidConfig.getLaunchActivity())
                    .setTitle(dialog.title)
                    .setMessage(dialog.message)
                    .setCancelable(dialog.closeable);
            // Android has three button places: a Cancel button takes the negative one, the others
            // fill positive, neutral and negative in the order they were added.
            List<Integer> places = new ArrayList<>(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE));
            for (DialogButton button : dialog.buttons) {
                Integer place = button.style == DialogButtonStyle.Cancel && places.contains(DialogInterface.BUTTON_NEGATIVE)
                        ? Integer.valueOf(DialogInterface.BUTTON_NEGATIVE) : places.get(0);
                places.remove(place);
                DialogInterface.OnClickListener onClick = (androidDialog, which) -> button.listener.onClick(dialog, button);
                if (place == DialogInterface.BUTTON_POSITIVE) {
                    builder.setPositiveButton(button.title, onClick);
                } else if (place == DialogInterface.BUTTON_NEUTRAL) {
                    builder.setNeutralButton(button.title, onClick);
                } else {
                    builder.setNegativeButton(button.title, onClick);
                }
            }
            builder.show();
        }
    }

    public static class Builder {
        private String title;
        private String message;
        private boolean closeable;
        private final List<DialogButton> buttons = new ArrayList<>();

        public Builder setCloseable(boolean closeable) {
            this.closeable = closeable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder addButton(DialogButton button) {
            buttons.add(button);
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog(this);
        }
    }
}
