/*
 * Shows a reusable alert with a title, a wrapped message and one or two buttons, optionally
 * running a callback for the pressed button or for the close button. The static show methods fill
 * in defaults, get the dialog instance from the dialog manager and then call setContent, so
 * content is always applied after showDialog returns. With two buttons, the first goes on the blue
 * left button and the second on the green right one. With one button, the green button is centred
 * and the blue one hidden.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedTextButton;

public class AlertDialog extends DefaultDialog {
    
    private AnimatedTextButton leftButton;
    /**
     * Kept so that getTitle returns the title passed to setContent.
     */
    private String titleText;
    private Runnable left;
    private Runnable right;
    /**
     * Package-private, so code in the same package can reach the message label; it sits inside the
     * content panel, not directly in the dialog.
     */
    Label message;
    private AnimatedTextButton rightButton;
    /**
     * Unlike the button callbacks, this is not cleared after it runs, so it stays in place until
     * the next setContent.
     */
    private Runnable closeCallback;
    private BaseWidgetGroup content;

    @Override
    protected void setup() {
        super.setup();

        this.content = new BaseWidgetGroup();
        this.content.setBackground("dialog-content");
        this.message = new Label(null, Align.center, "popup-content");
        this.message.setWrap(true);

        this.content.addActor(this.message);

        this.leftButton = new AnimatedTextButton(null, "blue");
        this.leftButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                // The callback is cleared and the dialog hidden before it runs, so a reused dialog
                // cannot run it again and a callback may show this dialog again with new content.
                // The dialog hides whether or not a callback was set.
                Runnable left = AlertDialog.this.left;
                AlertDialog.this.left = null;
                DialogManager.getInstance().hideDialog(AlertDialog.this);
                if (left != null) {
                    left.run();
                }
            }
        });
        this.rightButton = new AnimatedTextButton(null, "green");
        this.rightButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                // Same one-shot handling as the left button: read, clear, hide, then run.
                Runnable right = AlertDialog.this.right;
                AlertDialog.this.right = null;
                DialogManager.getInstance().hideDialog(AlertDialog.this);
                if (right != null) {
                    right.run();
                }
            }
        });
        addActors(this.content, this.leftButton, this.rightButton);

        // close is inherited from the base dialog; this listener only adds the optional callback
        // and does nothing when none was set.
        this.close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (AlertDialog.this.closeCallback != null) {
                    AlertDialog.this.closeCallback.run();
                }
            }
        });
    }

    @Override
    public void layout() {
        super.layout();

        this.content.setSizeX(0.99f, -1.0f);
        // The content panel hangs from its top edge below the title; the message inside it is
        // sized and centred on its own.
        this.content.setPositionX(0.5f, 0.81f, Align.top);
        
        this.title.setSizeX(0.8f, -1.0f);
        this.title.setPositionX(0.5f, 0.9f, Align.center);

        this.message.setSizeX(0.8f, 0.65f);
        this.message.setLineHeight(0.19f);
        this.message.setPositionX(0.5f, 0.48f, Align.center);
    }

    public void setContent(String title, String message, String oneButtonTitle, Runnable oneButtonRun,
            String twoButtonTitle, Runnable twoButtonRun, Runnable closeCallback) {

        this.titleText = title;
        this.titleLabel.setText(title);

        this.message.setText(message);
        this.closeCallback = closeCallback;

        // A null second title selects the single-button form, and twoButtonRun is then ignored.
        // For example, show(t, m, "OK", r) passes null for twoButtonTitle, so r runs from the
        // centred green button.
        if (twoButtonTitle != null) {

            this.leftButton.setText(oneButtonTitle);
            this.left = oneButtonRun;
            this.rightButton.setText(twoButtonTitle);
            this.right = twoButtonRun;

            this.leftButton.setVisible(true);
            // Both buttons share one baseline and are split around the centre, with a gap between
            // 0.48 and 0.52.
            this.leftButton.setSizeX(0.36f, -1.0f);
            this.leftButton.setPositionX(0.48f, 0.10f, Align.bottomRight);
            this.rightButton.setVisible(true);
            this.rightButton.setSizeX(0.36f, -1.0f);
            this.rightButton.setPositionX(0.52f, 0.10f, Align.bottomLeft);
        }
        else {

            this.rightButton.setText(oneButtonTitle);
            this.right = oneButtonRun;

            this.rightButton.setSizeX(0.36f, -1.0f);
            this.rightButton.setPositionX(0.5f, 0.10f, Align.bottom);
            this.leftButton.setVisible(false);
        }

        // Runs last, once titleText holds the new title that getTitle returns.
        updateTitle();
    }

    @Override
    public String getTitle() {
        return this.titleText;
    }

    public static void show(String title, String message) {

        // Defaults to a single localized OK button with no callback.
        show(title, message, L.loc("dialog.ok"));
    }

    public static void show(String title, String message, String onebuttonTitle) {

        show(title, message, onebuttonTitle, null);
    }

    public static void show(String title, String message, String onebuttonTitle, Runnable oneButtonRun) {

        show(title, message, onebuttonTitle, oneButtonRun, null, null);
    }

    public static void show(String title, String message, String oneButtonTitle, Runnable oneButtonRun,
            String twoButtonTitle, Runnable twoButtonRun) {

        show(title, message, oneButtonTitle, oneButtonRun, twoButtonTitle, twoButtonRun, null);
    }

    public static void show(String title, String message, String oneButtonTitle, Runnable oneButtonRun,
            String twoButtonTitle, Runnable twoButtonRun, Runnable closeCallback) {

        DialogManager manager = DialogManager.getInstance();

        // The instance comes from the dialog manager, so all text and callbacks reach it through
        // setContent rather than a constructor.
        AlertDialog dialog = manager.showDialog(AlertDialog.class);

        dialog.setContent(title, message, oneButtonTitle, oneButtonRun, twoButtonTitle, twoButtonRun, closeCallback);
    }
}
