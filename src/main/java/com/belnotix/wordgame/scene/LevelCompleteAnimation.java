/*
 * Plays the level-complete celebration over the screen and then hands off to LevelTransitioner.
 * One of the two show overloads stores either a Level object or a level number, then runs the
 * private show. That method resets every child through hide, blocks screen input and starts timed
 * actions: a darkening shadow, three stars that pop in, a turning shine and a rising banner. At
 * 1.3 s startNextLevel passes the stored target to the transitioner, and 0.62 s later hide
 * restores input and fades the shadow out.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.level.Level;

public class LevelCompleteAnimation extends BaseWidgetGroup {
    private LevelTransitioner levelTransitioner;
    /**
     * The target of the next transition is either a Level, or a level number where 0 makes
     * LevelTransitioner fall back to the player's saved progress; each show overload clears the
     * other field.
     */
    private Level nextLevelData;
    private int nextLevel;

    private Image shadow;
    private Image shine;
    private Image star1;
    private Image star2;
    private Image star3;
    private Banner banner;

    public LevelCompleteAnimation(LevelTransitioner levelTransitioner) {
        this.levelTransitioner = levelTransitioner;

        shadow = new Image("fill");
        shadow.setColor(0, 0, 0, 0);
        shadow.setTouchable(Touchable.enabled);
        shadow.addListener(new ClickListener());

        shine = new Image("level-shine");
        star1 = new Image("level-star");
        star2 = new Image("level-star");
        star3 = new Image("level-star");
        banner = new Banner();
        // The add order sets the draw order: the shadow at the back, the shine behind the banner,
        // and the stars in front of the banner.
        addActors(shadow, shine, banner, star1, star2, star3);

        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        setTouchable(Touchable.disabled);
        // hide leaves every child hidden and also calls enableInput, so building this widget turns
        // screen input on.
        hide();
    }

    public void show(Level nextLevel) {
        this.nextLevelData = nextLevel;
        this.nextLevel = 0;
        show();
    }

    public void show(int nextLevel) {
        this.nextLevel = nextLevel;
        this.nextLevelData = null;
        show();
    }

    private void show() {
        // layout places the children for the current size and hide clears leftover actions from an
        // earlier run; disableInput has to come after hide, because hide turns input back on.
        layout();
        hide();
        ScreenManager.getInstance().disableInput();
        AudioManager.getInstance().playSound(GameAudioTrack.LEVEL_COMPLETE);

        // Configure shadow
        shadow.clearActions();
        // The clearActions just above drops the fade-out that hide queued, so it cannot pull the
        // alpha back to 0 while the fade-in runs.
        shadow.setVisible(true);
        shadow.setAlpha(0);
        shadow.addAction(Actions.alpha(0.6f, 0.4f));

        // Configure star 1
        star1.setVisible(true);
        star1.setScale(0);
        // The stars pop in one after another. Their delays of 0.4, 0.6 and 0.8 s plus 0.5 s of
        // swingOut scaling mean the last star finishes at 1.3 s, the same moment startNextLevel
        // runs.
        star1.addAction(Actions.delay(0.4f, Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut)));

        // Configure star 2
        star2.setVisible(true);
        star2.setScale(0);
        star2.addAction(Actions.delay(0.6f, Actions.scaleTo(1, 1 , 0.5f, Interpolation.swingOut)));

        // Configure star 3
        star3.setVisible(true);
        star3.setScale(0);
        star3.addAction(Actions.delay(0.8f, Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut)));

        // Configure shine
        shine.setVisible(true);
        shine.setAlpha(0);
        shine.setRotation(0);
        // This is a slow 20-degree turn over 8 s, but hide stops it at about 1.92 s (1.3 + 0.62).
        shine.addAction(Actions.rotateBy(-20, 8));
        shine.addAction(Actions.sequence(Actions.delay(0.2f), Actions.alpha(0.89f, 0.5f)));

        // Configure banner
        banner.setVisible(true);
        // Transform must be on for the banner's scale to apply to its children when drawn.
        banner.setTransform(true);
        banner.setPositionX(0.5f, 0.5f, Align.center);
        banner.setScale(0);
        // Over 0.5 s the banner grows from scale 0 while it rises from the centre to the 0.63
        // height mark.
        banner.addAction(Actions.parallel(
                Actions.relative(Actions.moveToAligned(0.5f, 0.63f, Align.center, 0.5f, Interpolation.pow2Out), getParent()),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut)
        ));

        // The action is queued on the group itself, so the clearActions calls that hide makes on
        // the children do not cancel it.
        addAction(Actions.delay(1.3f, Actions.run(() -> startNextLevel())));

        toFront();
    }

    final void hide() {
        ScreenManager.getInstance().enableInput();

        // Animate shadow
        shadow.clearActions();
        shadow.addAction(
                Actions.sequence(
                        Actions.fadeOut(0.3f),
                        Actions.visible(false)
                )
        );

        // Hide shine
        shine.clearActions();
        shine.setVisible(false);

        // Hide stars
        star1.clearActions();
        star1.setVisible(false);
        star2.clearActions();
        star2.setVisible(false);
        star3.clearActions();
        star3.setVisible(false);

        // Hide banner
        banner.clearActions();
        banner.setVisible(false);
    }

    final void startNextLevel() {
        // A non-null Level always wins; otherwise the number is passed on, where 0 means the saved
        // progress level.
        if (nextLevelData != null) {
            levelTransitioner.transitionToLevel(nextLevelData);
        } else {
            levelTransitioner.transitionToLevel(nextLevel);
        }

        // hide runs 0.62 s after the transition starts, which is 1.92 s after show began; it
        // re-enables input and fades the shadow over 0.3 s.
        addAction(Actions.delay(0.62f, Actions.run(() -> hide())));
    }

    @Override
    public void layout() {
        super.layout();
        // The shadow is sized 1.1 on both axes and centred, so it overhangs each side by 0.05.
        shadow.setSizeX(1.1f, 1.1f);
        shadow.setPositionX(0.5f, 0.5f, Align.center);
        shine.setSizeX(1, -1);
        shine.setPositionX(0.5f, 0.58f, Align.bottom);
        // Centred origins make the scale and rotation actions grow and spin each image about its
        // middle.
        shine.setOrigin(Align.center);
        star1.setSizeX(0.31f, -1);
        star1.setPositionX(0.26f, 0.46f, Align.center);
        star1.setOrigin(Align.center);
        star2.setSizeX(0.44f, -1);
        star2.setPositionX(0.5f, 0.42f, Align.center);
        star2.setOrigin(Align.center);
        star3.setSizeX(0.31f, -1);
        star3.setPositionX(0.74f, 0.46f, Align.center);
        star3.setOrigin(Align.center);
        banner.setSizeX(0.9f, -1);
        banner.setOrigin(Align.center);
    }

    private static class Banner extends BaseWidgetGroup {
        private Image text;

        public Banner() {
            setBackground("level-banner");
            text = new Image();
            addActor(text);
            updateTitle();
        }

        @Override
        public void layout() {
            super.layout();
            text.setSizeX(0.73f, -1);
            text.setPositionX(0.5f, 0.33f, Align.center);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            // This swaps the banner's text image whenever the language changes.
            updateTitle();
        }

        private void updateTitle() {
            // The texture name comes from the language code: for example, code "de" gives
            // level-text-de. If the skin has no TextureRegion by that name, level-text-en is used
            // instead.
            String name = "level-text-" + Localization.getInstance().getLanguage().getCode();
            name = AppSkin.getInstance().has(name, TextureRegion.class) ? name : "level-text-en";
            text.setDrawable(name);
        }
    }
}
