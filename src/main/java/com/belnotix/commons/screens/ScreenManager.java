/*
 * Singleton that owns one instance of each registered screen, a history stack of ScreenGraphAction
 * entries, and an overlay stage that holds the navigation bar. Change, push and pop all go through
 * graphAction. It edits the stack, has the Transitioner animate from the old top to the new one,
 * and then shows or hides the navigation bar and back button for the screen now on top.
 * setScreenHandler must run first, because it builds the overlay stage that every screen's input
 * chain includes, and it also creates the Transitioner. The overlay stage is resized, rendered,
 * localized and disposed together with the screens.
 */
package com.belnotix.commons.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.belnotix.commons.Manager;
import com.belnotix.commons.graphics.AppBatch;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localizable;

import java.util.Iterator;

public class ScreenManager extends Manager implements Localizable {

    /**
     * One stack entry: the screen plus the transition and duration it was entered with, which are
     * replayed when popping back. A duration of -1 is passed through as the default.
     */
    public static class ScreenGraphAction {
        public AbstractScreen screen;
        public Transition transition;
        public float duration;

        public ScreenGraphAction(Class<? extends AbstractScreen> screenClass, Transition transition) {
            this(screenClass, transition, -1);
        }

        /**
         * Looks the screen up among the registered ones, so an unregistered class gives an entry
         * with a null screen.
         */
        public ScreenGraphAction(Class<? extends AbstractScreen> screenClass, Transition transition, float duration) {
            this(getInstance().getScreen(screenClass), transition, duration);
        }

        public ScreenGraphAction(AbstractScreen screen, Transition transition) {
            this(screen, transition, -1);
        }

        public ScreenGraphAction(AbstractScreen screen, Transition transition, float duration) {
            this.screen = screen;
            this.transition = transition;
            this.duration = duration;
        }
    }

    enum GraphActionType {
        CHANGE, PUSH, POP,
    }

    private static ScreenManager instance;

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * Holds one instance per screen class, created by registerScreen and reused on every visit.
     */
    private final ObjectMap<Class<? extends AbstractScreen>, AbstractScreen> screens;
    /**
     * Navigation history; the last element is the screen on top.
     */
    private final Array<ScreenGraphAction> graph;
    private Game screenHandler;
    private Stage stage;
    private Transitioner transitioner;

    private ScreenManager() {
        screens = new ObjectMap<>();
        graph = new Array<>();
    }

    public void setScreenHandler(Game screenHandler) {
        this.screenHandler = screenHandler;
        this.stage = new Stage(new com.badlogic.gdx.utils.viewport.ExtendViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), AppBatch.getInstance());
        resizeStage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.transitioner = new Transitioner();
        this.transitioner.setScreenHandler(screenHandler);
    }

    @SafeVarargs public final void registerScreens(Class<? extends AbstractScreen>... screens) {
        for (Class<? extends AbstractScreen> screen : screens) {
            registerScreen(screen);
        }
    }

    /**
     * Returns the existing instance if the class is already registered. Otherwise the class needs
     * an accessible no-argument constructor; if creating it fails, the stack trace is printed,
     * nothing is stored, and null is returned.
     */
    public <T extends AbstractScreen> T registerScreen(Class<T> screenClass) {
        AbstractScreen screen = getScreen(screenClass);
        if (screen == null) {
            try {
                screen = screenClass.newInstance();
                this.screens.put(screenClass, screen);
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return (T) screen;
    }

    public <T extends AbstractScreen> T changeScreen(Class<T> screenClass) {
        return changeScreen(screenClass, Transition.swipeLeft);
    }

    public <T extends AbstractScreen> T changeScreen(Class<T> screenClass, Transition transition) {
        return changeScreen(screenClass, transition, -1);
    }

    public <T extends AbstractScreen> T changeScreen(Class<T> screenClass, Transition transition, float duration) {
        return (T) graphAction(GraphActionType.CHANGE, screenClass, transition, duration);
    }

    public <T extends AbstractScreen> T pushScreen(Class<T> screenClass) {
        return pushScreen(screenClass, Transition.swipeLeft);
    }

    public <T extends AbstractScreen> T pushScreen(Class<T> screenClass, Transition transition) {
        return pushScreen(screenClass, transition, -1);
    }

    public <T extends AbstractScreen> T pushScreen(Class<T> screenClass, Transition transition, float duration) {
        return (T) graphAction(GraphActionType.PUSH, screenClass, transition, duration);
    }

    public <T extends AbstractScreen> T popScreen() {
        // A null transition makes the pop replay the popped entry's own transition in reverse.
        return popScreen(null);
    }

    public <T extends AbstractScreen> T popScreen(Transition transition) {
        return popScreen(transition, -1);
    }

    public <T extends AbstractScreen> T popScreen(Transition transition, float duration) {
        return graphAction(GraphActionType.POP, null, transition, duration);
    }

    private <T extends AbstractScreen> T graphAction(GraphActionType actionType, Class<T> screenClass, Transition transition, float duration) {
        // An unregistered screenClass makes screen null and turns the whole call into a no-op that
        // returns null. POP passes no class and still goes through, so popScreen always returns
        // null.
        AbstractScreen screen = screenClass != null ? getScreen(screenClass) : null;
        if (screen != null || screenClass == null) {
            // Popping with one entry or none would leave nothing to show, so iOS gets an exception
            // and other platforms quit the app.
            if (actionType == GraphActionType.POP && graph.size <= 1) {
                if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.iOS) {
                    throw new UnsupportedOperationException("Cannot popScreen screen when there are no more screens in the graph!");
                } else {
                    Gdx.app.exit();
                }
            } else {
                // The first navigation of any kind just records the screen and shows it directly,
                // with no animation.
                if (graph.size == 0) {
                    graph.add(new ScreenGraphAction(screen, transition, duration));
                    screenHandler.setScreen(screen);
                } else {
                    ScreenGraphAction lastAction = graph.peek();

                    switch (actionType) {
                        case CHANGE:
                            // Change wipes the history so the new screen is the only entry. The
                            // entry stores the previous top's transition, while the transition
                            // passed in animates this switch.
                            graph.clear();
                            graph.add(new ScreenGraphAction(screen, lastAction.transition, duration));
                            transitioner.transition(lastAction.screen, screen, transition, duration);
                            break;
                        case PUSH:
                            // Pushing the screen already on top leaves the stack alone, but the
                            // navigation bar update below still runs.
                            if (lastAction.screen == screen) break;
                            graph.add(new ScreenGraphAction(screen, transition, duration));
                            transitioner.transition(lastAction.screen, screen, transition, duration);
                            break;
                        case POP:
                            graph.pop();
                            // With no transition given, the popped entry's own transition and
                            // duration are replayed with reversed set to true. For example, after
                            // pushing B over A with swipeLeft, popScreen() moves B off to the
                            // right and brings A back in from the left.
                            transitioner.transition(lastAction.screen, graph.peek().screen, transition != null ? transition : lastAction.transition, transition != null ? duration : lastAction.duration, transition == null);
                            break;
                    }
                }

                // After a pop, the shown screen is the new top; otherwise it is the target screen.
                AbstractScreen shownScreen = actionType == GraphActionType.POP ? graph.peek().screen : screen;

                if (shownScreen != null) {
                    Navigation navigation = Navigation.getInstance();
                    if (shownScreen.displaysNavigationBar()) {
                        navigation.show();
                        // With a single entry there is nothing beneath to go back to, so the back
                        // button is hidden.
                        if (graph.size <= 1) {
                            navigation.hideBackButton();
                        } else {
                            navigation.showBackButton();
                        }
                    } else {
                        navigation.hide();
                    }
                }
            }
        }
        return (T) screen;
    }

    /**
     * Switches at once, with no transition and no navigation-bar update, and resets the history to
     * this one screen. An unregistered class does nothing and returns null.
     */
    public <T extends AbstractScreen> T setActiveScreen(Class<T> screenClass) {
        AbstractScreen screen = getScreen(screenClass);
        if (screen != null) {
            screenHandler.setScreen(screen);
            graph.clear();
            graph.add(new ScreenGraphAction(screen, Transition.none, -1));
        }
        return (T) screen;
    }

    public <T extends AbstractScreen> T getActiveScreen() {
        // While a transition runs, the destination counts as active; with an empty history this
        // returns null.
        return transitioner != null && transitioner.isTransitioning() && transitioner.to != null ?
                (T) transitioner.to : graph.size > 0 ? (T) graph.peek().screen : null;
    }

    public <T extends AbstractScreen> T getScreen(Class<T> screenClass) {
        return (T) screens.get(screenClass);
    }

    /**
     * Builds every registered screen's stage and lays it out at the current window size, then adds
     * the navigation bar to the overlay stage. The bar must already be set on Navigation. The
     * order across screens follows ObjectMap iteration, which is not guaranteed.
     */
    public void setupStages() {
        int screenWidth = Gdx.graphics.getWidth();
        int screenHeight = Gdx.graphics.getHeight();

        Iterator<? extends AbstractScreen> it = screens.values().iterator();
        while (it.hasNext()) {
            AbstractScreen screen = it.next();
            screen.setupStage();
            screen.layout(screenWidth, screenHeight);
        }

        setupStage();
        layout(screenWidth, screenHeight);
    }

    /**
     * Rebuilds one registered screen; layout() uses the current window size.
     */
    public <T extends AbstractScreen> void setupStage(Class<T> cls) {
        AbstractScreen screen = getScreen(cls);
        if (screen != null) {
            screen.setupStage();
            screen.layout();
        }
    }

    private void setupStage() {
        this.stage.addActor(Navigation.getInstance().getNavigationBar());
    }

    /**
     * Lays out the navigation bar again, if one is set.
     */
    private void layout(int screenWidth, int screenHeight) {
        if (Navigation.getInstance().getNavigationBar() != null) {
            Navigation.getInstance().getNavigationBar().layout();
        }
    }

    public void registerTransitionListener(TransitionListener listener) {
        transitioner.addListener(listener);
    }

    @Override
    public void onLanguageChanged(Language language) {
        // Every registered screen is notified, shown or not, and then the overlay's own actor
        // tree.
        Iterator<? extends AbstractScreen> iterator = screens.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().onLanguageChanged(language);
        }
        notifyLanguageChanged(stage.getRoot(), language);
    }

    private void notifyLanguageChanged(Actor actor, Language language) {
        if (actor instanceof Localizable) {
            ((Localizable) actor).onLanguageChanged(language);
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                notifyLanguageChanged(child, language);
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // Uses the same sizing as AbstractScreen: the root matches the window, culling reaches
        // half a screen past each edge, and one world unit stays one pixel.
        if (stage != null) {
            resizeStage(width, height);
            layout(width, height);

            com.badlogic.gdx.utils.viewport.ExtendViewport viewport = (com.badlogic.gdx.utils.viewport.ExtendViewport) stage.getViewport();
            viewport.setMinWorldWidth(width);
            viewport.setMinWorldHeight(height);
            viewport.update(width, height, true);
        }
    }

    private void resizeStage(int width, int height) {
        stage.getRoot().setSize(width, height);
        stage.getRoot().setCullingArea(new Rectangle(-width*0.5f, -height*0.5f, width*2f, height*2f));
    }

    @Override
    public void render(float delta) {
        // Unlike the screens, the overlay keeps acting while a dialog is open.
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void dispose() {
        // Disposes each registered screen and then the overlay stage; the instances stay in the
        // map.
        Iterator<? extends AbstractScreen> it = screens.values().iterator();
        while (it.hasNext()) {
            it.next().dispose();
        }
        stage.dispose();
    }

    /**
     * Returns the live history array, so changing it changes navigation directly.
     */
    public Array<ScreenGraphAction> getGraph() {
        return graph;
    }

    public Stage getStage() {
        return stage;
    }

    public void enableInput() {
        // Routes input to the active screen's multiplexer; at least one screen must be in history,
        // or getActiveScreen gives null and this throws.
        Gdx.input.setInputProcessor(getActiveScreen().input);
    }

    public void disableInput() {
        // With a null processor, libGDX delivers input to nothing.
        Gdx.input.setInputProcessor(null);
    }
}
