/*
 * Stand-in for org.robovm.pods.dialog (outside cross-platform library): one button of a native dialog.
 */
package org.robovm.pods.dialog;

public class DialogButton {
    public interface ClickListener {
        void onClick(AlertDialog dialog, DialogButton button);
    }

    final String title;
    final DialogButtonStyle style;
    final ClickListener listener;

    public DialogButton(String title, DialogButtonStyle style, ClickListener listener) {
        this.title = title;
        this.style = style;
        this.listener = listener;
    }
}
