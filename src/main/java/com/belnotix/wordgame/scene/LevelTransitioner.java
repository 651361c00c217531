/*
 * Covers the screen with a black wipe, loads the next level on GameScreen at the midpoint of the
 * wipe, then uncovers the screen. transitionToLevel stores either a level number or a Level
 * object, and transition picks an effect: the CircleEffect, or the StripeEffect tilted by +45 or
 * -45 degrees. Each effect calls loadCustomLevel or loadLevel from an action. A stored level
 * number of 0 is resolved to the player's saved progress, and an interstitial ad may follow a
 * numbered level. Both effects read and update the outer class's nextLevel and nextLevelData.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.scene.BaseWidget;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.level.Level;
import com.belnotix.wordgame.screens.game.GameScreen;
import com.belnotix.wordgame.status.PlayerStatus;

public class LevelTransitioner extends BaseWidgetGroup {
    /**
     * These drawables are looked up once, when the class is first initialised, so the skin must
     * already hold them by then.
     */
    private static final Drawable FILL = AppSkin.getInstance().getDrawable("fill");
    private static final Drawable CIRCLE = AppSkin.getInstance().getDrawable("transition-circle");

    /**
     * Stripe images are borrowed from a shared pool and handed back when their shrink ends.
     */
    private Pool<Image> imagePool;
    private Drawable stripeDrawable;
    private StripeEffect stripeEffect;
    private CircleEffect circleEffect;

    private int nextLevel;
    private Level nextLevelData;

    public LevelTransitioner() {
        imagePool = Pools.get(Image.class);
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        setTouchable(Touchable.disabled);
        stripeDrawable = AppSkin.getInstance().getDrawable("transition-stripe");
        stripeEffect = new StripeEffect();
        addActor(stripeEffect);
        circleEffect = new CircleEffect();
        addActor(circleEffect);
    }

    public void transitionToLevel(int level) {
        // nextLevelData is not touched here; CircleEffect clears it after loading a custom level,
        // and only then does a stored number take effect.
        nextLevel = level;
        transition();
    }

    public void transitionToLevel(Level level) {
        nextLevelData = level;
        transition();
    }

    private void transition() {
        toFront();
        layout();
        // Custom levels always use the circle effect; otherwise pick one at random
        int type = nextLevelData != null ? 0 : com.badlogic.gdx.math.MathUtils.random(0, 2);
        switch (type) {
            case 1:
                stripeEffect.setRotation(45);
                stripeEffect.startEffect(10);
                break;
            case 2:
                stripeEffect.setRotation(-45);
                stripeEffect.startEffect(10);
                break;
            default:
                circleEffect.startEffect();
                break;
        }
    }

    @Override
    public void layout() {
        super.layout();
        // The band is three group widths wide and one group high. It is centred with a centred
        // origin, so the ±45-degree rotation turns it about the middle.
        stripeEffect.setSizeX(getWidth() * 3, getHeight());
        stripeEffect.setPositionX(0.5f, 0.5f, Align.center);
        stripeEffect.setOrigin(Align.center);
    }

    class StripeEffect extends BaseWidgetGroup {
        public StripeEffect() {
            setTransform(true);
            setColor(Color.BLACK);
        }

        public void startEffect(int totalStripes) {
            // totalStripes must exceed 2, since 2 divides by zero. With 10 stripes on a 1600-high
            // group, stripeHeight is 1600/8 = 200, and stripes sit at y = -200, 0, …, 1600, so one
            // stripe overhangs each edge. Each stripe is 203 high, so neighbours overlap by 3.
            final float width = getWidth(), stripeHeight = getHeight() / (totalStripes - 2);

            for (int i = 0; i < totalStripes; i++) {
                final int index = i;
                Image image = imagePool.obtain();
                image.setDrawable(stripeDrawable);
                image.setColor(Color.BLACK);
                image.setSize(width, 3 + stripeHeight);
                image.setPosition(0, (i - 1) * stripeHeight);
                // Zero vertical scale keeps the stripe invisible until its grow action runs.
                image.setScale(1, 0);
                image.setOrigin(0);
                addActor(image);

                // Grow the stripe; once the screen is covered, load the next level
                image.addAction(Actions.sequence(
                        Actions.delay(i * 0.07f),
                        Actions.scaleTo(1, 1, 0.25f),
                        Actions.run(() -> {
                            // Only stripe totalStripes-2 (index 8 of 10) loads the level, when it
                            // finishes growing at 8 × 0.07 + 0.25 = 0.81 s; the last stripe
                            // finishes later, at 0.88 s.
                            if (index == totalStripes - 2) {
                                GameScreen gameScreen = ScreenManager.getInstance().getScreen(GameScreen.class);
                                if (nextLevelData != null) {
                                    gameScreen.loadCustomLevel(nextLevelData);
                                } else {
                                    // 0 means no explicit level: the saved progress level is used
                                    // and written back into nextLevel.
                                    if (nextLevel == 0) {
                                        nextLevel = PlayerStatus.getInstance().getLevelProgress().level();
                                    }
                                    gameScreen.loadLevel(nextLevel);
                                    // The ad check uses the resolved level number, after the level
                                    // has loaded.
                                    if (AdManager.getInstance().shouldShowInterstitial(nextLevel)) {
                                        AdManager.getInstance().showInterstitial();
                                    }
                                }
                            }
                        })
                ));
                // Each stripe starts shrinking 0.81 s after it started growing, once the level has
                // loaded, and is then removed and returned to the pool, so reused images need every
                // property reset above.
                image.addAction(Actions.sequence(
                        Actions.delay(0.81f + i * 0.07f),
                        Actions.origin(Align.topLeft),
                        Actions.scaleTo(1, 0, 0.25f),
                        Actions.run(() -> {
                            // The shrink above uses a top-left origin, so each stripe collapses
                            // toward its top edge. The image is removed from the group before it
                            // returns to the pool, so it is detached when obtained again.
                            image.remove();
                            imagePool.free(image);
                        })
                ));
            }
        }
    }

    class CircleEffect extends BaseWidget {
        public CircleEffect() {
            setVisible(false);
            setColor(Color.BLACK);
        }

        public void startEffect() {
            // The size is 1.5 times the longer screen side, e.g. 2880 on 1080x1920. A centred
            // square of that size contains the whole screen, because a screen's diagonal is at
            // most √2 ≈ 1.41 times its longer side.
            float maxSize = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) * 1.5f;
            setSizeX(maxSize, maxSize);
            setPositionX(0.5f, 0.5f, Align.center);
            setVisible(true);

            // The timeline shrinks to zero about the centre in 0.5 s, loads the level, pauses 0.1
            // s, grows back to full size in 0.5 s, then hides; the load happens at 0.5 s.
            addAction(Actions.sequence(
                    Actions.sizeToAligned(0, 0, Align.center, 0.5f, com.badlogic.gdx.math.Interpolation.sineOut),
                    Actions.run(() -> {
                        GameScreen gameScreen = ScreenManager.getInstance().getScreen(GameScreen.class);
                        if (nextLevelData != null) {
                            gameScreen.loadCustomLevel(nextLevelData);
                            // Clearing it lets a later numbered transition take the random effect
                            // and the loadLevel path.
                            nextLevelData = null;
                        } else {
                            if (nextLevel == 0) {
                                nextLevel = PlayerStatus.getInstance().getLevelProgress().level();
                            }
                            gameScreen.loadLevel(nextLevel);
                            if (AdManager.getInstance().shouldShowInterstitial(nextLevel)) {
                                AdManager.getInstance().showInterstitial();
                            }
                        }
                    }),
                    Actions.delay(0.1f),
                    Actions.sizeToAligned(maxSize, maxSize, Align.center, 0.5f, com.badlogic.gdx.math.Interpolation.sineIn),
                    Actions.visible(false)
            ));
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            if (isVisible()) {
                batch.setColor(getColor());

                final float screenWidth = Gdx.graphics.getWidth(), screenHeight = Gdx.graphics.getHeight(),
                        x = getX(), y = getY(), width = getWidth(), height = getHeight();
                // At zero size, the end of the shrink, the drawable is skipped and the whole
                // screen is filled.
                if (width > 0 && height > 0) {
                    // Draw circle
                    CIRCLE.draw(batch, x, y, width, height);

                    // Draw fill
                    if (width < screenWidth || height < screenHeight) {
                        // Four rectangles cover everything outside the drawable's box: below,
                        // above, left and right of it, each padded by 7 on every side so the edges
                        // overlap. For example, on 1080x1920 with a 200 box at (440, 860), the
                        // bottom rectangle is 1094 wide and 874 high.
                        FILL.draw(batch, -7, -7, screenWidth + 14, y + 14);
                        FILL.draw(batch, -7, y + height - 7, screenWidth + 14, screenHeight - y - height + 14);
                        FILL.draw(batch, -7, -7, x + 14, screenHeight + 14);
                        FILL.draw(batch, x + width - 7, -7, screenWidth - x - width + 14, screenHeight + 14);
                    }
                } else {
                    FILL.draw(batch, -7, -7, screenWidth + 14, screenHeight + 14);
                }
            }
        }
    }
}
