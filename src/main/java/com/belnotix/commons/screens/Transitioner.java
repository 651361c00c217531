/*
 * Shows itself as the active screen while a Transition animates between two screens, drawing both
 * each frame in an order the transition chooses, then hands over to the target screen when the
 * transition calls back. A transition call records the pair, fires willHide and willShow, notifies
 * listeners, sends input to the target and starts the transition with the completion runnable.
 * That runnable fires didHide and didShow and sets the target on the Game. setScreenHandler must
 * be called first, since both steps use the Game.
 */
package com.belnotix.commons.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

public class Transitioner extends AbstractScreen {
    AbstractScreen from, to;

    private boolean transitioning;

    private Game screenHandler;
    /**
     * With a reversed draw order the source is drawn first and the target over it; otherwise the
     * target is drawn first and the source on top.
     */
    AbstractScreen drawFirst, drawSecond;
    private float defaultDuration = .7f;

    private Array<TransitionListener> listeners = new Array<>();

    public void setScreenHandler(Game screenHandler) {
        this.screenHandler = screenHandler;
    }

    public void setDefaultDuration(float defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    public void transition(AbstractScreen from, AbstractScreen to, Transition transition) {
        transition(from, to, transition, defaultDuration, false);
    }

    public void transition(AbstractScreen from, AbstractScreen to, Transition transition, float duration) {
        transition(from, to, transition, duration, false);
    }

    public void transition(AbstractScreen from, AbstractScreen to, Transition transition, boolean reversed) {
        transition(from, to, transition, defaultDuration, reversed);
    }

    public void transition(AbstractScreen from, AbstractScreen to, Transition transition, float duration, boolean reversed) {
        // A repeat request for the target already being entered is ignored, while any other target
        // restarts in the middle of a transition.
        if (transitioning && this.to == to) {
            return;
        }

        // Clears actions still on the previous pair's stage roots, so an interrupted transition
        // stops moving those stages before the new one starts.
        if (this.from != null) {
            this.from.stage.getRoot().clearActions();
        }

        if (this.to != null) {
            this.to.stage.getRoot().clearActions();
        }

        this.from = from;
        this.to = to;

        if (transition.hasReversedDrawOrder()) {
            drawFirst = from;
            drawSecond = to;
        } else {
            drawFirst = to;
            drawSecond = from;
        }

        // For example, -1 falls back to the default, which is 0.7 unless changed.
        if (duration < 0) {
            duration = this.defaultDuration;
        }

        transitioning = true;

        from.willHide();

        // show this transitioner, which draws both screens while the transition runs
        screenHandler.setScreen(this);

        to.willShow();

        if (to.stage.getWidth() != Gdx.graphics.getWidth() || to.stage.getHeight() != Gdx.graphics.getHeight()) {
            to.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }

        for (TransitionListener listener : listeners) {
            listener.onTransition(from, to, transition, duration, reversed);
        }

        // Input goes to the target at once, so the outgoing screen gets no input during the
        // animation.
        Gdx.input.setInputProcessor(to.input);
        Gdx.input.setCatchBackKey(true);

        transition.reset(from, to, reversed);

        transition.transition(from, to, duration, completion, reversed);
    }

    public void addListener(TransitionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setupStage() {
    }

    @Override
    public void render(float delta) {
        drawFirst.render(delta);
        drawSecond.render(delta);
    }

    /**
     * Clears the flag before the callbacks, so isTransitioning reads false inside them;
     * setScreen(to) comes last and replaces this transitioner.
     */
    private Runnable completion = () -> {
        transitioning = false;

        from.didHide();
        to.didShow();

        screenHandler.setScreen(to);
    };

    public boolean isTransitioning() {
        return transitioning;
    }
}
