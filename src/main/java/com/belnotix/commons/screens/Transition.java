/*
 * Animations that carry one screen's stage out and another's in. For each switch, reset clears
 * leftover actions and puts both stage roots back at the origin in full white. Then transition
 * queues actions on the roots and must make onEnd run once the animation is done. The reversed
 * flag flips the direction for pops, and hasReversedDrawOrder lets a transition report a different
 * draw order to its caller.
 */
package com.belnotix.commons.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.belnotix.commons.scene.actions.Actions;

public abstract class Transition {

    enum Direction { Left, Right, Up, Down }

    public static Transition none = new Transition() {
        @Override
        protected void transition(
                AbstractScreen from,
                AbstractScreen to,
                float duration,
                Runnable onEnd,
                boolean reversed) {
            // No animation: onEnd fires at once, so the switch completes within this call.
            onEnd.run();
        }
    };

    /**
     * Fades the outgoing screen's root to transparent over the duration; the incoming screen is
     * not animated.
     */
    public static Transition fade = new Transition() {
        @Override
        protected void transition(
                AbstractScreen from,
                AbstractScreen to,
                float duration,
                Runnable onEnd,
                boolean reversed) {
            // After onEnd the color is set back to Color.WHITE, so the old screen is visible again
            // when reused.
            from.stage.addAction(Actions.sequence(
                    Actions.fadeOut(duration),
                    Actions.run(onEnd),
                    Actions.color(Color.WHITE)));
        }
    };

    /**
     * Fades the incoming screen in from fully transparent while the outgoing one stays still.
     */
    public static Transition fadeReverse = new Transition() {
        @Override
        protected void reset(AbstractScreen from, AbstractScreen to, boolean reversed) {
            super.reset(from, to, reversed);
            // Alpha is set to 0 after the base reset has set the color to white, so the fade-in
            // starts invisible.
            to.stage.getRoot().setColor(1, 1, 1, 0);
        }

        @Override
        protected void transition(
                AbstractScreen from,
                AbstractScreen to,
                float duration,
                Runnable onEnd,
                boolean reversed) {
            to.stage.addAction(Actions.sequence(
                    Actions.fadeIn(duration),
                    Actions.run(onEnd)));
        }

        @Override
        protected boolean hasReversedDrawOrder() {
            return true;
        }
    };

    /**
     * Swipes move both screens; slides move only the outgoing one, while the incoming screen stays
     * at the origin set by reset.
     */
    public static Transition swipeLeft = new Swipe(Direction.Left);
    public static Transition swipeRight = new Swipe(Direction.Right);
    public static Transition swipeUp = new Swipe(Direction.Up);
    public static Transition swipeDown = new Swipe(Direction.Down);

    public static Transition slideLeft = new Slide(Direction.Left);
    public static Transition slideRight = new Slide(Direction.Right);
    public static Transition slideUp = new Slide(Direction.Up);
    public static Transition slideDown = new Slide(Direction.Down);

    /**
     * Clearing actions stops anything left over from an interrupted transition, and restoring
     * position and color keeps a reused screen from appearing offset or faded.
     */
    protected void reset(AbstractScreen from, AbstractScreen to, boolean reversed) {
        from.stage.getRoot().clearActions();
        from.stage.getRoot().setPosition(0, 0);
        from.stage.getRoot().setColor(Color.WHITE);
        to.stage.getRoot().clearActions();
        to.stage.getRoot().setPosition(0, 0);
        to.stage.getRoot().setColor(Color.WHITE);
    }

    /**
     * Default is false; among the transitions here, only fadeReverse overrides it.
     */
    protected boolean hasReversedDrawOrder() {
        return false;
    }

    /**
     * Implementations must make onEnd run when finished; the ones shown do this through a run
     * action or a direct call.
     */
    protected abstract void transition(
            AbstractScreen from,
            AbstractScreen to,
            float duration,
            Runnable onEnd,
            boolean reversed);

    public static class Slide extends Transition {

        Direction direction;

        Slide(Direction direction) {
            this.direction = direction;
        }

        @Override
        protected void transition(
                AbstractScreen from,
                AbstractScreen to,
                float duration,
                Runnable onEnd,
                boolean reversed) {
            // At 800x600, Left moves the old screen to x=-800 and Up to y=+600. Reversed flips the
            // sign, so a reversed Left ends at x=+800.
            float dx = 0, dy = 0;
            switch (direction) {
                case Left: dx = -from.stage.getWidth(); break;
                case Right: dx = from.stage.getWidth(); break;
                case Up: dy = from.stage.getHeight(); break;
                case Down: dy = -from.stage.getHeight(); break;
            }

            if (reversed) {
                dx = -dx;
                dy = -dy;
            }

            // The motion is linear, and onEnd runs right after the move completes.
            from.stage.addAction(Actions.sequence(
                    Actions.moveTo(dx, dy, duration, Interpolation.linear),
                    Actions.run(onEnd)));
        }
    }

    public static class Swipe extends Transition {

        Direction direction;

        Swipe(Direction direction) {
            this.direction = direction;
        }

        @Override
        protected void reset(AbstractScreen from, AbstractScreen to, boolean reversed) {
            super.reset(from, to, reversed);
            // Places the incoming root one stage size away on the side it enters from. Left at 800
            // wide starts it at x=800, and reversed starts it at x=-800.
            float dx = 0, dy = 0;
            switch (direction) {
                case Left: dx = to.stage.getWidth(); break;
                case Right: dx = -to.stage.getWidth(); break;
                case Up: dy = to.stage.getHeight(); break;
                case Down: dy = -to.stage.getHeight(); break;
            }

            if (reversed) {
                dx = -dx;
                dy = -dy;
            }

            to.stage.getRoot().setPosition(dx, dy);
        }

        @Override
        protected void transition(
                AbstractScreen from,
                AbstractScreen to,
                float duration,
                Runnable onEnd,
                boolean reversed) {
            // The incoming screen moves to the origin with exp10Out, fast at first and slowing
            // into place. It carries no onEnd, so completion is signalled by the outgoing screen's
            // sequence, which has the same duration.
            to.stage.addAction(Actions.sequence(Actions.moveTo(0, 0, duration, Interpolation.exp10Out)));

            float dx = 0, dy = 0;
            // The outgoing screen moves the opposite way by one stage size: Left at 800 wide ends
            // at x=-800. With the same duration and interpolation, the two roots stay exactly 800
            // apart throughout.
            switch (direction) {
                case Left: dx = -to.stage.getWidth(); break;
                case Right: dx = to.stage.getWidth(); break;
                case Up: dy = -to.stage.getHeight(); break;
                case Down: dy = to.stage.getHeight(); break;
            }

            if (reversed) {
                dx = -dx;
                dy = -dy;
            }

            from.stage.addAction(Actions.sequence(
                    Actions.moveTo(dx, dy, duration, Interpolation.exp10Out),
                    Actions.run(onEnd)));
        }
    }
}
