package com.belnotix.commons.screens;

import com.badlogic.gdx.f;
import com.badlogic.gdx.g;
import com.badlogic.gdx.math.l;
import com.badlogic.gdx.scenes.scene2d.b_2;
import com.badlogic.gdx.scenes.scene2d.e;
import com.badlogic.gdx.scenes.scene2d.h;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.aa;
import com.belnotix.commons.Manager;
import com.belnotix.commons.graphics.AppBatch;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localizable;

import java.util.Iterator;

/**
 * Singleton that owns one instance per registered screen class, a stack of shown screens, and a
 * shared overlay stage holding the navigation bar.
 */
public class ScreenManager extends Manager implements Localizable {

    /**
     * One stack entry: the screen plus the transition and duration used to reach it, reused when
     * popping back; a duration of -1 is used when none is given.
     */
    public static class ScreenGraphAction {
        public AbstractScreen screen;
        public Transition transition;
        public float duration;

        public ScreenGraphAction(Class<? extends AbstractScreen> screenClass, Transition transition) {
            this(screenClass, transition, -1);
        }

        public ScreenGraphAction(Class<? extends AbstractScreen> screenClass, Transition transition, float duration) {
            // Resolves the class through the registry, so an unregistered class leaves screen
            // null.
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

    private final aa<Class<? extends AbstractScreen>, AbstractScreen> screens;
    private final a_2<ScreenGraphAction> graph;
    private f screenHandler;
    private h stage;
    private Transitioner transitioner;

    private ScreenManager() {
        screens = new aa<>();
        graph = new a_2<>();
    }

    /**
     * Must run before any screen change, since it creates the stage and the transitioner that
     * navigation and resize use.
     */
    public void setScreenHandler(f screenHandler) {
        this.screenHandler = screenHandler;
        this.stage = new h(new com.badlogic.gdx.utils.c.a_2(g.graphics.a(), g.graphics.b()), AppBatch.getInstance());
        resizeStage(g.graphics.a(), g.graphics.b());
        this.transitioner = new Transitioner();
        this.transitioner.setScreenHandler(screenHandler);
    }

    @SafeVarargs public final void registerScreens(Class<? extends AbstractScreen>... screens) {
        for (Class<? extends AbstractScreen> screen : screens) {
            registerScreen(screen);
        }
    }

    /**
     * Registering twice returns the existing instance; on a failed instantiation the error is
     * printed and null is returned.
     */
    public <T extends AbstractScreen> T registerScreen(Class<T> screenClass) {
        AbstractScreen screen = getScreen(screenClass);
        if (screen == null) {
            try {
                screen = screenClass.newInstance();
                this.screens.a(screenClass, screen);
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
        return popScreen(null);
    }

    public <T extends AbstractScreen> T popScreen(Transition transition) {
        return popScreen(transition, -1);
    }

    public <T extends AbstractScreen> T popScreen(Transition transition, float duration) {
        return graphAction(GraphActionType.POP, null, transition, duration);
    }

    /**
     * Unregistered classes make every action a no-op that returns null; pop passes a null class
     * and always proceeds.
     */
    private <T extends AbstractScreen> T graphAction(GraphActionType actionType, Class<T> screenClass, Transition transition, float duration) {
        AbstractScreen screen = screenClass != null ? getScreen(screenClass) : null;
        if (screen != null || screenClass == null) {
            // Popping the last screen throws on iOS and asks the app to exit elsewhere.
            if (actionType == GraphActionType.POP && graph.b <= 1) {
                if (g.app.getType() == com.badlogic.gdx.a_2.a_3.iOS) {
                    throw new UnsupportedOperationException("Cannot popScreen screen when there are no more screens in the graph!");
                } else {
                    g.app.exit();
                }
            } else {
                // The first screen is set directly with no transition, whatever the action type.
                if (graph.b == 0) {
                    graph.a(new ScreenGraphAction(screen, transition, duration));
                    screenHandler.setScreen(screen);
                } else {
                    ScreenGraphAction lastAction = graph.b();

                    switch (actionType) {
                        case CHANGE:
                            // Change replaces the top entry but keeps the replaced entry's
                            // transition, so a later pop back to here reverses that transition
                            // rather than the one passed now.
                            graph.d();
                            graph.a(new ScreenGraphAction(screen, lastAction.transition, duration));
                            transitioner.transition(lastAction.screen, screen, transition, duration);
                            break;
                        case PUSH:
                            graph.a(new ScreenGraphAction(screen, transition, duration));
                            transitioner.transition(lastAction.screen, screen, transition, duration);
                            break;
                        case POP:
                            graph.a();
                            // With no transition given, pop replays the transition and duration
                            // used to show the popped screen, reversed; an explicit transition
                            // runs forward.
                            transitioner.transition(lastAction.screen, graph.b().screen, transition != null ? transition : lastAction.transition, transition != null ? duration : lastAction.duration, transition == null);
                            break;
                    }
                }

                // For pop the returned screen stays null; the shown screen is the new top.
                AbstractScreen shownScreen = actionType == GraphActionType.POP ? graph.b().screen : screen;

                if (shownScreen != null) {
                    Navigation navigation = Navigation.getInstance();
                    if (shownScreen.displaysNavigationBar()) {
                        navigation.show();
                        // The back button appears only when there is a screen below to return to.
                        if (graph.b <= 1) {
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
     * Jumps to a screen without a transition, replacing only the top stack entry.
     */
    public <T extends AbstractScreen> T setActiveScreen(Class<T> screenClass) {
        AbstractScreen screen = getScreen(screenClass);
        if (screen != null) {
            screenHandler.setScreen(screen);
            graph.d();
            graph.a(new ScreenGraphAction(screen, Transition.none, -1));
        }
        return (T) screen;
    }

    public <T extends AbstractScreen> T getActiveScreen() {
        // During a transition the target counts as active, before it is on top of the stack.
        return transitioner != null && transitioner.isTransitioning() && transitioner.to != null ?
                (T) transitioner.to : graph.b > 0 ? (T) graph.b().screen : null;
    }

    public <T extends AbstractScreen> T getScreen(Class<T> screenClass) {
        return (T) screens.a(screenClass);
    }

    /**
     * Sets up every registered screen at current display size, then adds the navigation bar to the
     * shared stage.
     */
    public void setupStages() {
        int screenWidth = g.graphics.a();
        int screenHeight = g.graphics.b();

        Iterator<? extends AbstractScreen> it = screens.d().a();
        while (it.hasNext()) {
            AbstractScreen screen = it.next();
            screen.setupStage();
            screen.layout(screenWidth, screenHeight);
        }

        setupStage();
        layout(screenWidth, screenHeight);
    }

    public <T extends AbstractScreen> void setupStage(Class<T> cls) {
        AbstractScreen screen = getScreen(cls);
        if (screen != null) {
            screen.setupStage();
            screen.layout();
        }
    }

    private void setupStage() {
        this.stage.b(Navigation.getInstance().getNavigationBar());
    }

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
        Iterator<? extends AbstractScreen> iterator = screens.d().a();
        while (iterator.hasNext()) {
            iterator.next().onLanguageChanged(language);
        }
        notifLanguageChanged(stage.j(), language);
    }

    private void notifLanguageChanged(b_2 actor, Language language) {
        if (actor instanceof Localizable) {
            ((Localizable) actor).onLanguageChanged(language);
        }
        if (actor instanceof e) {
            for (b_2 child : ((e) actor).getChildren()) {
                notifLanguageChanged(child, language);
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        if (stage != null) {
            resizeStage(width, height);
            layout(width, height);

            com.badlogic.gdx.utils.c.a_2 viewport = (com.badlogic.gdx.utils.c.a_2) stage.f();
            viewport.a(width);
            viewport.b(height);
            viewport.a(width, height, true);
        }
    }

    private void resizeStage(int width, int height) {
        stage.j().setSize(width, height);
        stage.j().setCullingArea(new l(-width*0.5f, -height*0.5f, width*2f, height*2f));
    }

    @Override
    public void render(float delta) {
        stage.a(delta);
        stage.a();
    }

    @Override
    public void dispose() {
        Iterator<? extends AbstractScreen> it = screens.d().a();
        while (it.hasNext()) {
            it.next().dispose();
        }
        stage.dispose();
    }

    public a_2<ScreenGraphAction> getGraph() {
        return graph;
    }

    public h getStage() {
        return stage;
    }

    public void enableInput() {
        // Fails with a null reference when no screen is active.
        g.input.a(getActiveScreen().input);
    }

    public void disableInput() {
        g.input.a(null);
    }
}
