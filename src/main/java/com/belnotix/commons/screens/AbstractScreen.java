/*
 * Base for every app screen. It owns a scene2d Stage drawn with the shared batch, plus an input
 * chain, and works with ScreenManager and Navigation. ScreenManager calls setupStage and then
 * layout after construction, and resize runs layout again whenever the window size changes. All
 * labels go into one LabelDrawLayer that is created on first use and that willShow raises to the
 * front. Key input handles back/escape navigation and some debug shortcuts, and language changes
 * are passed down the whole actor tree.
 */
package com.belnotix.commons.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnotix.commons.graphics.AppBatch;
import com.belnotix.commons.graphics.Assets;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localizable;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.LabelDrawLayer;
import com.belnotix.commons.scene.SingleTouchInputProcessor;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.util.Debug;

import java.util.Iterator;

import org.robovm.pods.Log;

public abstract class AbstractScreen implements Localizable, Transitioning, InputProcessor, Screen {

    /**
     * These come from shared singletons, so every screen holds the same Assets object and the same
     * batch.
     */
    public final Assets assets;
    public final com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    protected LabelDrawLayer labelDrawLayer;

    public final Stage stage;
    public final InputMultiplexer input;

    public AbstractScreen() {
        assets = Assets.getInstance();
        batch = AppBatch.getInstance();
        // The viewport starts at the window size in pixels, so one world unit is one pixel, and
        // resize keeps it that way.
        stage = new Stage(new ExtendViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), batch);
        resizeStage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // With transform off, the root skips matrix changes when it draws, so it must not be
        // rotated or scaled; moving its position, as transitions do, still works.
        stage.getRoot().setTransform(false);
        // InputMultiplexer offers each event to these processors in order and stops at the first
        // that returns true: the single-touch processor, open dialogs, the ScreenManager overlay
        // with the navigation bar, this screen's key handling, then this screen's stage.
        // ScreenManager.getStage() is null until setScreenHandler has run, so that call must come
        // before any screen is built.
        input = new InputMultiplexer(new SingleTouchInputProcessor(), DialogManager.getInstance().getStage(), ScreenManager.getInstance().getStage(), this, stage);
    }

    /**
     * Subclasses must implement this method to set up the displayed stage,
     * adding actors and what not.
     */
    public abstract void setupStage();

    /**
     * Called in the process of laying out actors.
     */
    public void layout() {
        // Lays out at the current window size; subclasses override the two-argument form.
        layout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Hook for positioning actors, empty by default. resize calls it with the new size, and
     * ScreenManager calls it right after setupStage.
     */
    public void layout(int screenWidth, int screenHeight) {
    }

    public void addActor(Actor actor) {
        stage.addActor(actor);
    }

    public void addActors(Actor... actors) {
        for (Actor actor : actors) {
            stage.addActor(actor);
        }
    }

    /**
     * The draw layer is created and added on first use, so a screen with no labels never has one.
     * It becomes a stage actor at whatever place in the stage order exists at that moment.
     */
    protected Label addLabel(Label label) {
        if (labelDrawLayer == null) {
            labelDrawLayer = new LabelDrawLayer();
            addActor(labelDrawLayer);
        }
        labelDrawLayer.addLabel(label);
        return label;
    }

    /**
     * With no draw layer yet, this does nothing and just returns the label.
     */
    protected Label removeLabel(Label label) {
        if (labelDrawLayer != null) {
            labelDrawLayer.removeLabel(label);
        }
        return label;
    }

    @Override
    public void resize(int screenWidth, int screenHeight) {
        if (stage != null) {
            resizeStage(screenWidth, screenHeight);
            // Subclass layout runs first. After that, only the direct children of the root that
            // implement Layout are laid out again; nested widgets are left to their parents.
            layout(screenWidth, screenHeight);

            for (Actor child : stage.getRoot().getChildren()) {
                if (child instanceof com.badlogic.gdx.scenes.scene2d.utils.Layout) {
                    ((com.badlogic.gdx.scenes.scene2d.utils.Layout) child).layout();
                }
            }

            // Keeping the min world size equal to the window keeps one unit per pixel, and passing
            // true to update recenters the camera so world (0,0) is the bottom-left corner.
            ExtendViewport viewport = (ExtendViewport) stage.getViewport();
            viewport.setMinWorldWidth(screenWidth);
            viewport.setMinWorldHeight(screenHeight);
            viewport.update(screenWidth, screenHeight, true);
        }
    }

    private void resizeStage(int screenWidth, int screenHeight) {
        stage.getRoot().setSize(screenWidth, screenHeight);
        // The culling area reaches half a screen past each edge. For 800x600 it starts at
        // (-400,-300) and is 1600x1200, so actors sliding in or out during a transition are still
        // drawn.
        stage.getRoot().setCullingArea(new com.badlogic.gdx.math.Rectangle(-screenWidth*0.5f, -screenHeight*0.5f, screenWidth*2f, screenHeight*2f));
    }

    @Override
    public void render(float delta) {
        // While a dialog is open, the stage is frozen: actions and actor updates stop, but the
        // last state is still drawn every frame.
        if (!DialogManager.getInstance().isDialogShown()) {
            stage.act(delta);
        }

        stage.draw();
    }

    public void dispose() {
        // The stage was given an outside batch, so disposing it leaves the shared AppBatch in
        // place.
        stage.dispose();
    }

    @Override
    public void willShow() {
        // Ensure that label is rendered on top of everything
        if (labelDrawLayer != null) {
            labelDrawLayer.toFront();
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void didShow() {
    }

    @Override
    public void willHide() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void didHide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * ScreenManager reads this after each navigation to show or hide the navigation bar; override
     * it to return false on screens that should hide the bar.
     */
    public boolean displaysNavigationBar() {
        return true;
    }

    public boolean hasBannerAd() {
        return false;
    }

    /**
     * The pointer and scroll handlers return false, so those events pass on to this screen's
     * stage, which comes next in the multiplexer.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // 4 = back, 111 = escape
        if (Navigation.getInstance().isInputEnabled() && (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE)) {
            // Back pops only when the navigation bar is touchable and no dialog is open. When it
            // does match, the debug branch is skipped for this key.
            if (!DialogManager.getInstance().isDialogShown()) {
                ScreenManager.getInstance().popScreen();
            }
        } else if (Debug.isDebugMode()) {
            if (keycode == Input.Keys.L) {
                // Refresh all application parents. Debug method!
                // Useful when troubleshooting layouts and draw properties.
                layoutActors(stage.getActors());
                Navigation.getInstance().getNavigationBar().layout();
                layoutActors(Navigation.getInstance().getNavigationBar().getChildren());
                Debug.log("Refreshed layout!");
            } else if (keycode == Input.Keys.D) {
                // Passing true applies the debug flag to all descendants as well, on the screen
                // root and on the navigation bar.
                stage.getRoot().setDebug(!stage.getRoot().getDebug(), true);
                Navigation.getInstance().getNavigationBar().setDebug(!Navigation.getInstance().getNavigationBar().getDebug(), true);
                Debug.log("Debug drawing toggled!");
            } else if (keycode == Input.Keys.I) {
                Log.log("Screen size: %dx%d", Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Log.log("Density: %f", Gdx.graphics.getDensity());

                long javaHeap = Gdx.app.getJavaHeap();
                long nativeHeap = Gdx.app.getNativeHeap();

                // Bytes become megabytes by dividing by 1024 twice: 5,242,880 bytes prints as 5.00
                // MB.
                Log.log("Java Heap: %.2f MB (%d bytes)", (float) javaHeap / 1024.f / 1024.f, javaHeap);
                Log.log("Native Heap: %.2f MB (%d bytes)", (float) nativeHeap / 1024.f / 1024.f, nativeHeap);
            }
        }
        // This always returns false, so key events also reach the stage after this handler.
        return false;
    }

    /**
     * Walks the tree depth first and lays out a group's children before the group itself.
     */
    private void layoutActors(com.badlogic.gdx.utils.Array<Actor> actors) {
        for (Actor actor : actors) {
            if (actor instanceof Group) {
                layoutActors(((Group) actor).getChildren());
            }

            if (actor instanceof com.badlogic.gdx.scenes.scene2d.utils.Layout) {
                ((com.badlogic.gdx.scenes.scene2d.utils.Layout) actor).layout();
            }
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public void onLanguageChanged(Language language) {
        // Starting at the root means every Localizable actor on this screen is told of the change,
        // not only the direct children.
        notifyLanguageChanged(stage.getRoot(), language);
    }

    /**
     * A Localizable group is notified before its children are visited.
     */
    private void notifyLanguageChanged(Actor actor, Language language) {
        if (actor instanceof Localizable) {
            ((Localizable) actor).onLanguageChanged(language);
        }
        if (actor instanceof Group) {
            Iterator<Actor> iterator = ((Group) actor).getChildren().iterator();
            while (iterator.hasNext()) {
                notifyLanguageChanged(iterator.next(), language);
            }
        }
    }

    @Override
    public String toString() {
        // Gives the concrete subclass name, which is useful when logging screens or the screen
        // graph.
        return getClass().getName();
    }
}
