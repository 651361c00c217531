package com.belnotix.commons.scene.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnotix.commons.Manager;
import com.belnotix.commons.graphics.AppBatch;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localizable;
import com.belnotix.commons.scene.AppNotification;

/**
 * Holds one instance of each registered dialog and shows them on its own stage, drawn over the
 * screens. Shown dialogs stack, the last on top. While one is shown, every touch and the Back (or
 * Escape) key end on this stage, so the screen gets none; Back hides the top dialog if it allows.
 */
public class DialogManager extends Manager implements Localizable {
    /**
     * Made on the first getInstance call; the constructor reads Gdx.graphics, so it must not run
     * before the app has started.
     */
    private static DialogManager instance;

    private final Stage stage;
    private final ObjectMap<Class<? extends Dialog>, Dialog> dialogs = new ObjectMap<>();
    /**
     * In showing order: peek() is the top dialog, the one Back hides.
     */
    private final Array<Dialog> shown = new Array<>();

    private DialogManager() {
        // The world is as large as the screen in pixels, so one world unit is one pixel; resize
        // keeps it so.
        stage = new Stage(new ExtendViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), AppBatch.getInstance());
        // The root covers the whole screen, so a touch outside every dialog still hits it and
        // reaches the listener below.
        stage.getRoot().setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        stage.getRoot().addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // True marks the event handled, so Stage.touchDown reports it and the screen
                // behind gets nothing; with no dialog shown the touch passes on.
                return !shown.isEmpty();
            }

            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // && binds first: the key passes on when nothing is shown or it is neither Back
                // nor Escape.
                if (shown.isEmpty() || keycode != Input.Keys.BACK && keycode != Input.Keys.ESCAPE) return false;
                Dialog dialog = shown.peek();
                // Back is taken even when the top dialog refuses to hide or is loading, so the
                // screen never sees it while a dialog is up.
                if (dialog.canHideByKey() && !dialog.isLoading()) hideDialog(dialog);
                return true;
            }
        });
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /** Makes one instance of each class (its public no-argument constructor); the skin must be set up. */
    @SafeVarargs
    public final void registerDialogs(Class<? extends Dialog>... dialogClasses) {
        for (Class<? extends Dialog> dialogClass : dialogClasses) {
            try {
                // Registering a class again replaces its kept instance.
                dialogs.put(dialogClass, ClassReflection.newInstance(dialogClass));
            } catch (ReflectionException e) {
                // Thrown for an abstract class, a missing public no-argument constructor or a
                // constructor that throws.
                throw new IllegalArgumentException("Cannot make the dialog " + dialogClass.getName(), e);
            }
        }
    }

    /** The registered dialog of the class, or null. */
    public <T extends Dialog> T getDialog(Class<T> dialogClass) {
        // Looked up by exact class: a dialog registered as a subclass is not found under its
        // superclass.
        return dialogClass.cast(dialogs.get(dialogClass));
    }

    /** Shows the registered dialog of the class on top (willShow runs first) and returns it; null if none is registered. */
    public <T extends Dialog> T showDialog(Class<T> dialogClass) {
        T dialog = getDialog(dialogClass);
        // A dialog already shown stays where it is; willShow does not run again and it is not
        // moved on top.
        if (dialog == null || dialog.isShown()) return dialog;
        dialog.willShow();
        dialog.setShown(true);
        shown.add(dialog);
        // Added last, so it draws over the earlier dialogs and is hit first.
        stage.addActor(dialog);
        // Laid out at once, so that what the caller sets up next finds the dialog's parts sized.
        dialog.validate();
        return dialog;
    }

    public void hideDialog(Class<? extends Dialog> dialogClass) {
        hideDialog(getDialog(dialogClass));
    }

    /** Hides the dialog if it is shown: willHide, then it goes, then didHide. */
    public void hideDialog(Dialog dialog) {
        // Null or hidden is a no-op, so hiding twice does nothing.
        if (dialog == null || !dialog.isShown()) return;
        dialog.willHide();
        dialog.setShown(false);
        shown.removeValue(dialog, true);
        // didHide runs last, with the dialog off the stack and the stage, so it may show this or
        // another dialog.
        dialog.remove();
        dialog.didHide();
    }

    /** Hides the top dialog, if any. */
    public void hideDialog() {
        if (!shown.isEmpty()) hideDialog(shown.peek());
    }

    public boolean isDialogShown() {
        return !shown.isEmpty();
    }

    /** The dialogs' stage: an input processor of every screen, and the stage over them. */
    public Stage getStage() {
        return stage;
    }

    /** Tells every dialog's actors of the new language, whether it is shown or not. */
    @Override
    public void onLanguageChanged(Language language) {
        // Hidden dialogs are kept and shown again, so they get the new language too.
        for (Dialog dialog : dialogs.values()) {
            notifyLanguageChanged(dialog, language);
        }
    }

    /**
     * Depth first; a Localizable group is told and its children as well.
     */
    private void notifyLanguageChanged(Actor actor, Language language) {
        if (actor instanceof Localizable) ((Localizable) actor).onLanguageChanged(language);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) notifyLanguageChanged(child, language);
        }
    }

    /** The in-game notices (AppNotification) show on this stage too: the next one is taken each frame. */
    @Override
    public void render(float delta) {
        AppNotification.getInstance().update();
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getRoot().setSize(width, height);
        ExtendViewport viewport = (ExtendViewport) stage.getViewport();
        // Example: a resize to 1080 x 1920 gives a world of 1080 x 1920 units.
        viewport.setMinWorldWidth(width);
        viewport.setMinWorldHeight(height);
        // true puts the camera so that world (0, 0) is the bottom-left corner.
        viewport.update(width, height, true);
    }

    @Override
    public void dispose() {
        // The AppBatch was passed in, so Stage.dispose leaves it undisposed.
        stage.dispose();
    }
}
