/*
 * Runs a one-time daily bonus spin on a three-reel slot machine and then pays out the result. A
 * tap on the button or on the machine first spins: the reward is collected from the player status,
 * padded to three digits, and each reel is sent to stop on one digit. When the third reel stops,
 * the machine brings the music back, bursts pooled coins across the dialog and turns the button
 * into a collect button. The next tap plays the credits animation from the machine's centre, hides
 * the dialog and shows an interstitial. The spinned and spinning flags keep these steps in order,
 * and willShow resets them for each showing.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.util.SizeUtils;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedTextButton;
import com.belnotix.wordgame.scene.StatusBar;
import com.belnotix.wordgame.status.PlayerStatus;

import java.util.Locale;

public class DailyBonusDialog extends DefaultDialog {
    private static final int EXPLOSION_ANIMATION_COIN_COUNT = 50;
    /**
     * Maps each digit from 0 to 9 to the drawable name of its reel symbol; Symbol.setNumber looks
     * names up here.
     */
    private static final IntMap<String> SYMBOL_NAMES = new IntMap<>();

    static {
        for (int i = 0; i <= 9; i++) {
            SYMBOL_NAMES.put(i, "daily-bonus-nr-" + i);
        }
    }

    private SlotMachine slotMachine;
    private AnimatedTextButton button;
    /**
     * Set on the first accepted tap so that the next accepted tap collects instead of spinning
     * again; cleared in willShow.
     */
    private boolean spinned;
    /**
     * Amount taken from the bonus in SlotMachine.spin, handed to the credits animation on collect
     * and then zeroed.
     */
    private int reward;

    /**
     * Coins are recycled: each Coin frees itself back here once it has fallen off screen, so
     * repeated bursts reuse the same objects. newObject reads the field only when obtain runs
     * short, by which time the field is assigned.
     */
    private Pool<Coin> coinPool = new Pool<Coin>() {
        @Override
        protected Coin newObject() {
            return new Coin(coinPool);
        }
    };

    @Override
    protected void setup() {
        super.setup();

        addActor(slotMachine = new SlotMachine());
        addActor(button = new AnimatedTextButton(null, "green"));
        // Taps on the button and on the slot machine itself both go through buttonTap.
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                buttonTap();
            }
        });
    }

    /**
     * Ignored while the reels turn. On the first tap it spins and locks the button until
     * SlotMachine.finishSpinning unlocks it; on a later tap it pays out and closes.
     */
    private void buttonTap() {
        if (!slotMachine.spinning) {
            if (!spinned) {
                spinned = true;
                slotMachine.spin();
                button.setTouchable(Touchable.disabled);
            } else {
                // Converts the machine's centre to stage coordinates so the credits animation
                // starts where the digits were shown.
                Vector2 collectPosition = slotMachine.localToStageCoordinates(new Vector2(slotMachine.getWidth() / 2, slotMachine
                        .getHeight() / 2));
                StatusBar.getInstance().showEarnCreditsAnimation(reward, collectPosition);
                reward = 0;
                DialogManager.getInstance().hideDialog(this);

                AdManager.getInstance().showInterstitial();
            }
        }
    }

    @Override
    protected void willShow() {
        super.willShow();
        spinned = false;
        // Clears spinning and puts each reel back on a 7 with no pending actions.
        slotMachine.reset();
        button.setText(L.locU("bonus.spin"));
    }

    @Override
    public void layout() {
        // Runs before the overrides below, so the 0.8 title width set here replaces the 0.7 that
        // DefaultDialog.layout sets.
        super.layout();

        title.setSizeX(0.8f, -1f);
        title.setPositionX(0.5f, 0.88f, Align.bottom);

        slotMachine.setSizeX(0.95f, -1f);
        slotMachine.setPositionX(0.5f, 0.57f, Align.center);

        button.setSizeX(-1f, 0.2f);
        button.setPositionX(0.5f, 0.17f, Align.center);

        // Stage origin expressed in dialog coordinates; coins compare their local y against it to
        // tell when they have dropped below the bottom of the stage. The field is static and
        // shared, so it is refreshed on every layout.
        Coin.bottomY = stageToLocalCoordinates(new Vector2()).y;
    }

    @Override
    public String getTitle() {
        return L.loc("bonus.title");
    }

    @Override
    protected boolean isCloseEnabled() {
        return false;
    }

    @Override
    protected boolean canHideByKey() {
        return false;
    }

    @Override
    public float getDialogWidth() {
        return Gdx.graphics.getWidth() * 0.8f;
    }

    @Override
    public float getDialogHeight() {
        // Keeps the background's aspect ratio at 80% of the screen width: a screen 1000 wide gives
        // 800, and a 400×500 background then gives 800 / 400 × 500 = 1000 high.
        return getDialogWidth() / getBackground().getMinWidth() * getBackground().getMinHeight();
    }

    /**
     * Spawns 50 pooled coins at the dialog centre; each gets its own random launch velocity and
     * removes itself once it falls past bottomY.
     */
    private void startCoinExplosionEffect() {
        for (int i = 0; i < EXPLOSION_ANIMATION_COIN_COUNT; i++) {
            Coin coin = coinPool.obtain();
            addActor(coin);
            coin.setSizeX(-1f, 0.13f);
            coin.setOrigin(Align.center);
            coin.setPositionX(0.5f, 0.5f, Align.center);
            coin.animateExplosion();
        }
    }

    /**
     * Coin image with simple ballistic motion: velocities are fractions of the screen size per
     * second, so the burst covers the same share of the screen at any resolution.
     */
    private static class Coin extends Image {
        /**
         * Downward acceleration in screen heights per second squared; it is also the fall speed
         * beyond which acceleration stops.
         */
        private static final float GRAVITY = 3;
        private static float bottomY;

        private Pool<Coin> pool;
        private float vx;
        private float vy;
        private boolean affectedByGravity;

        public Coin(Pool<Coin> pool) {
            super("credits-icon");
            this.pool = pool;
        }

        public void animateExplosion() {
            // Horizontal speed lies in [-0.75, 0.75] and upward speed in [0.7, 1.5] screen units
            // per second; at 1.5 upward the coin peaks after 1.5 / 3 = 0.5 s.
            float velocityX = com.badlogic.gdx.math.MathUtils.random(-0.75f, 0.75f);
            float velocityY = 0.7f + com.badlogic.gdx.math.MathUtils.random(0.8f);
            applyForce(velocityX, velocityY);
        }

        private void applyForce(float velocityX, float velocityY) {
            // In landscape a horizontal speed of 0.6 becomes 0.3, and an upward speed of 1.0
            // becomes 1.05.
            if (SizeUtils.isLandscape()) {
                velocityX *= 0.5f;
                velocityY *= 1.05f;
            }

            this.affectedByGravity = true;
            this.vx = velocityX;
            this.vy = velocityY;
            // Brings the coin in front of the dialog's other children, including the slot machine
            // and the button.
            toFront();
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            if (affectedByGravity) {
                // Accelerates only until vy reaches -GRAVITY, so the fall speed levels off near 3
                // screen heights per second; a single frame may step slightly past that.
                if (vy > -GRAVITY) {
                    vy += -GRAVITY * delta;
                }

                // Rotation in degrees follows horizontal speed, so a coin drifting left turns the
                // opposite way to one drifting right.
                this.rotateBy(Gdx.graphics.getWidth() * vx * delta * 1.0f);
                this.moveBy(Gdx.graphics.getWidth() * vx * delta, Gdx.graphics.getHeight() * vy * delta);

                // Fallen below the bottom edge of the screen: return to the pool
                if (getY() < bottomY - getHeight()) {
                    // Clearing the flag before freeing stops any further motion while the coin
                    // waits in the pool; the next applyForce sets it again.
                    affectedByGravity = false;
                    remove();
                    pool.free(this);
                }
            }
        }
    }

    /**
     * Inner class so that it can read and write the dialog's reward, button and coin effect
     * directly. It owns the three reels inside a clipped table and reports back through
     * finishSpinning when the third reel stops.
     */
    class SlotMachine extends BaseWidgetGroup {
        private boolean spinning;
        private Table slots;
        private Reel reel1;
        private Reel reel2;
        private Reel reel3;

        public SlotMachine() {
            setBackground("daily-bonus-slotmachine");

            slots = new Table();
            // Clipping hides the symbol parked above each reel window and the one that has
            // scrolled out below it.
            slots.setClip(true);
            {
                reel1 = new Reel(this, 1);
                slots.addActor(reel1);

                reel2 = new Reel(this, 2);
                slots.addActor(reel2);

                reel3 = new Reel(this, 3);
                slots.addActor(reel3);
            }
            addActor(slots);

            // Makes the whole machine a second tap target for the same spin and collect flow.
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    buttonTap();
                }
            });
        }

        @Override
        public void reset() {
            spinning = false;

            reel1.resetReel();
            reel2.resetReel();
            reel3.resetReel();
        }

        public void spin() {
            if (!spinning) {
                // Set before anything else so that extra taps during the spin fall through both
                // here and in buttonTap.
                spinning = true;

                // The main music is paused rather than stopped and is resumed in finishSpinning;
                // the bonus track plays in the meantime.
                AudioManager.getInstance().getMusic(GameAudioTrack.MUSIC).pause();
                AudioManager.getInstance().playMusic(GameAudioTrack.BONUS_START, true);

                // collectBonus is called once per spin; its value is both the target for the reels
                // and the later payout.
                reward = PlayerStatus.getInstance().getRewardStatus().getBonus().collectBonus();
                // Zero-padded to three digits, so a reward of 45 gives "045" and the reels stop on
                // 0, 4 and 5; charAt(n) - '0' turns each digit character into its int value.
                String rewardText = String.format(Locale.US, "%03d", reward);

                // Each reel stops on one digit of the reward
                reel1.spin(0, rewardText.charAt(0) - '0');
                // Starts are staggered by 0.1 s per reel, so the reels move out of step.
                reel2.spin(0.1f, rewardText.charAt(1) - '0');
                reel3.spin(0.2f, rewardText.charAt(2) - '0');
            }
        }

        /**
         * Called only from the third reel's endSpinning, and that reel stops last: it starts 0.2 s
         * late and has the most rotations.
         */
        private void finishSpinning() {
            AudioManager.getInstance().playSound(GameAudioTrack.BONUS_END);

            AudioManager.getInstance().getMusic(GameAudioTrack.BONUS_START).stop();
            // The main music resumes after a 0.8 s delay, so until then the stop sound plays on
            // its own.
            this.addAction(Actions.delay(0.8f, Actions.run(() -> {
                AudioManager.getInstance().playMusic(GameAudioTrack.MUSIC);
            })));

            startCoinExplosionEffect();

            // Cleared only after the reels finish; from here buttonTap accepts the collect tap,
            // and the re-enabled button carries the collect text.
            spinning = false;
            button.setText(L.locU("bonus.collect"));
            button.setTouchable(Touchable.enabled);
        }

        @Override
        public void layout() {
            super.layout();

            slots.setSizeX(0.59f, 0.45f);
            slots.setPositionX(0.493f, 0.438f, Align.center);

            // The three reels are anchored to the left, centre and right of the clipped window.
            reel1.setSizeX(0.31f, 1f);
            reel1.setPositionX(0, 0, Align.bottomLeft);

            reel2.setSizeX(0.31f, 1f);
            reel2.setPositionX(0.5f, 0, Align.bottom);

            reel3.setSizeX(0.31f, 1f);
            reel3.setPositionX(1, 0, Align.bottomRight);
        }

        /**
         * One digit tile of a reel; each reel holds two tiles and swaps them as they scroll.
         */
        private class Symbol extends BaseWidgetGroup {
            private Image image;

            public Symbol() {
                // Starts on the 7 symbol, matching the 7 that resetReel shows at rest.
                image = new Image("daily-bonus-nr-7");
                addActor(image);
            }

            public void setNumber(int number) {
                image.setDrawable(SYMBOL_NAMES.get(number));
            }

            public void setRandomNumber() {
                setNumber(com.badlogic.gdx.math.MathUtils.random(0, 9));
            }

            @Override
            public void layout() {
                super.layout();

                image.setSizeX(0.8f, -1f);
                image.setPositionX(0.5f, 0.48f, Align.center);
            }
        }

        /**
         * One column that scrolls two Symbols down by its own height per step and moves whichever
         * one has left the window back on top with a new digit.
         */
        class Reel extends BaseWidgetGroup {
            private static final float SPIN_SPEED = 0.06f;
            /**
             * Base step count; resetReel adds 2 per reel index, which gives 34, 36 and 38 steps
             * for reels 1 to 3.
             */
            private static final int ROTATIONS = 32;

            private Symbol symbol1;
            private Symbol symbol2;

            private SlotMachine slotMachine;
            private int index;
            /**
             * Steps left; nextIteration counts it down and lands on lastNumber when it reaches
             * zero.
             */
            private int rotations;
            private int lastNumber;

            public Reel(SlotMachine slotMachine, int index) {
                this.slotMachine = slotMachine;
                this.index = index;

                symbol1 = new Symbol();
                symbol2 = new Symbol();
                addActors(symbol1, symbol2);
            }

            public void spin(float delayBeforeStart, int lastNumber) {
                this.lastNumber = lastNumber;

                // Resets before animating, so every spin starts from the 7 at rest with a fresh
                // rotation count.
                resetReel();

                animateStart(delayBeforeStart);
            }

            private void resetReel() {
                rotations = ROTATIONS + (index * 2);

                symbol1.clearActions();
                symbol2.clearActions();

                symbol1.setY(0);
                // The second symbol waits one reel height above the window; before the first
                // layout getHeight is zero, and layout corrects this while the reel is idle.
                symbol2.setY(getHeight());

                symbol1.setNumber(7);
                symbol2.setRandomNumber();
            }

            /**
             * The first step takes twice SPIN_SPEED (0.12 s) with swingIn, after which the steps
             * run at a constant 0.06 s.
             */
            private void animateStart(float delayBeforeStart) {
                final float height = getHeight();

                // Only symbol1's sequence calls nextIteration, so each step advances once per
                // reel; symbol2 gets the same move and duration and stays exactly one reel height
                // above or below.
                symbol1.addAction(Actions.sequence(
                        Actions.delay(delayBeforeStart),
                        Actions.moveBy(0, -height, SPIN_SPEED * 2, com.badlogic.gdx.math.Interpolation.swingIn),
                        Actions.run(this::nextIteration)
                ));
                symbol2.addAction(Actions.sequence(
                        Actions.delay(delayBeforeStart),
                        Actions.moveBy(0, -height, SPIN_SPEED * 2, com.badlogic.gdx.math.Interpolation.swingIn)
                ));
            }

            /**
             * Trace for reel 1: after the start step rotations is 34, and the calls take it from
             * 33 down to 0. On the call that reaches 0 the recycled symbol receives lastNumber,
             * and the final swingOut move slides it into the window.
             */
            final void nextIteration() {
                final float height = getHeight();

                rotations--;

                // The symbol that scrolled out below goes back on top with a new number
                if (symbol1.getY() < symbol2.getY()) {
                    symbol1.setY(getHeight());

                    if (rotations == 0) {
                        symbol1.setNumber(lastNumber);
                    } else {
                        symbol1.setRandomNumber();
                    }
                } else if (symbol2.getY() < symbol1.getY()) {
                    symbol2.setY(getHeight());

                    if (rotations == 0) {
                        symbol2.setNumber(lastNumber);
                    } else {
                        symbol2.setRandomNumber();
                    }
                }

                symbol1.clearActions();
                symbol2.clearActions();

                if (rotations > 0) {
                    symbol1.addAction(Actions.sequence(
                            Actions.moveBy(0, -height, SPIN_SPEED),
                            Actions.run(this::nextIteration)
                    ));
                    symbol2.addAction(Actions.moveBy(0, -height, SPIN_SPEED));
                } else {
                    // The last step plays the stop sound, eases out over 0.12 s and then calls
                    // endSpinning.
                    symbol1.addAction(Actions.sequence(
                            Actions.playSound(GameAudioTrack.REEL_STOP),
                            Actions.moveBy(0, -height, SPIN_SPEED * 2, com.badlogic.gdx.math.Interpolation.swingOut),
                            Actions.run(this::endSpinning)
                    ));
                    symbol2.addAction(Actions.moveBy(0, -height, SPIN_SPEED * 2, com.badlogic.gdx.math.Interpolation.swingOut));
                }
            }

            /**
             * Only reel 3 reports, because it is the last to stop.
             */
            final void endSpinning() {
                if (index == 3) {
                    slotMachine.finishSpinning();
                }
            }

            @Override
            public void layout() {
                super.layout();

                symbol1.setSizeX(1, 1);
                symbol2.setSizeX(1, 1);

                // During a spin the actions own the symbol positions; re-laying them out here
                // would make the reel jump. At rest the symbol in the window stays there.
                if (!slotMachine.spinning) {
                    // At rest the symbol nearer to y = 0 counts as the visible one. After a spin
                    // the landed symbol sits at 0 and the other at -height, so the other is moved
                    // back to the top.
                    Symbol shown = Math.abs(symbol2.getY()) < Math.abs(symbol1.getY()) ? symbol2 : symbol1;
                    shown.setY(0);
                    (shown == symbol1 ? symbol2 : symbol1).setY(getHeight());
                }
            }
        }
    }
}
