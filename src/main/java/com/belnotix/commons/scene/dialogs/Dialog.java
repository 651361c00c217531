package com.belnotix.commons.scene.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Button;
import com.belnotix.commons.scene.Label;

/**
 * A modal panel that DialogManager shows over the screens: the style's background, a title label
 * showing getTitle() from willShow on, and a close button once a subclass sets one. The
 * constructor runs setup() after the style is in place, then sizes the dialog with
 * getDialogWidth/Height; it stays centred on the screen. While loading, the dialog takes no
 * touches and no Back key.
 */
public abstract class Dialog extends BaseWidgetGroup {
    /** The close button's width, of the dialog's; its height follows its background. */
    private static final float CLOSE_WIDTH = 0.12f;

    protected Label titleLabel;
    protected Button close;
    private boolean shown;

    /** With the style named "default". */
    public Dialog() {
        this("default");
    }

    public Dialog(String styleName) {
        DialogStyle style = AppSkin.getInstance().get(styleName, DialogStyle.class);
        setBackground(style.background);
        titleLabel = new Label(null, style.titleStyle);
        titleLabel.setAlignment(Align.center);
        addActor(titleLabel);
        // Runs from this constructor, before a subclass's field initialisers have run, so setup
        // must not rely on them.
        setup();
        // After setup, so sizes that depend on what setup built are right; sizeChanged then
        // centres the dialog.
        setSize(getDialogWidth(), getDialogHeight());
    }

    /** Run from the constructor once the style is in place. */
    protected void setup() {
    }

    /** The title; null shows none. */
    public abstract String getTitle();

    /**
     * The close button hides the dialog when clicked, and is hidden while isCloseEnabled() is
     * false; subclasses place it.
     */
    protected void setCloseButton(Button button) {
        if (close != null) close.remove();
        close = button;
        // A previous close button is removed first, so only one is ever a child.
        addActor(close);
        close.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Hidden through DialogManager, so its willHide and didHide calls run.
                DialogManager.getInstance().hideDialog(Dialog.this);
            }
        });
    }

    /** The background's minimum width. */
    public float getDialogWidth() {
        Drawable background = getBackground();
        return background == null ? 0 : background.getMinWidth();
    }

    /** The background's minimum height. */
    public float getDialogHeight() {
        Drawable background = getBackground();
        return background == null ? 0 : background.getMinHeight();
    }

    protected boolean isCloseEnabled() {
        return true;
    }

    /** Whether the Back (or Escape) key hides the dialog. */
    protected boolean canHideByKey() {
        return true;
    }

    public boolean isShown() {
        return shown;
    }

    /** Blocks the dialog's input until endLoading. */
    protected void startLoading() {
        setTouchable(Touchable.disabled);
    }

    protected void endLoading() {
        setTouchable(Touchable.enabled);
    }

    boolean isLoading() {
        // Loading is just the touchable state, so disabling touches elsewhere also counts as
        // loading.
        return getTouchable() == Touchable.disabled;
    }

    /** Run by DialogManager before the dialog appears. */
    protected void willShow() {
        // Visibility is decided anew at each showing.
        if (close != null) close.setVisible(isCloseEnabled());
        titleLabel.setText(getTitle());
    }

    /** Run by DialogManager before the dialog goes. */
    protected void willHide() {
    }

    /** Run by DialogManager once the dialog is gone. */
    protected void didHide() {
    }

    void setShown(boolean shown) {
        this.shown = shown;
    }

    @Override
    public void layout() {
        super.layout();
        // Fractions of the dialog: the title is 0.8 wide and 0.08 high, centred at 0.94 of the
        // height.
        titleLabel.setSizeX(0.8f, 0.08f);
        titleLabel.setPositionX(0.5f, 0.94f, Align.center);
        // -1 is the value of RelativeLayout.AUTO, so the height is derived from the width.
        if (close != null) close.setSizeX(CLOSE_WIDTH, -1);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Centred in the parent, or on the screen while there is no parent.
        setPositionX(0.5f, 0.5f, Align.center);
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        // The title is read again in the new language.
        titleLabel.setText(getTitle());
    }

    /** The look of a Dialog: its background (whose minimum size is the dialog's) and the title's label style. */
    public static class DialogStyle {
        public Drawable background;
        public Label.LabelStyle titleStyle;
    }
}
