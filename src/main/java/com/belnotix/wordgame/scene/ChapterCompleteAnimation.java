/*
 * Plays a full-screen overlay when a chapter is finished. show(nextLevel) dims the screen, pops in
 * a framed chapter arc, then fades and slides in the chapter reward, a share button showing its
 * own bonus, and a continue button, while lowering the music for 2.8 seconds. Tapping continue, or
 * a share whose result is Done, runs startNextLevel. That method pays the credits through the
 * status bar, asks the LevelTransitioner for nextLevel after 0.4 seconds, and calls hide() 0.62
 * seconds later. hide() stops every child's actions and hides the group itself only once the
 * shadow's fade-out ends.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.scene.TextButton;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.level.Chapters;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.screens.menu.GardenBackground;
import com.belnotix.wordgame.social.SocialManager;

import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public class ChapterCompleteAnimation extends BaseWidgetGroup {

  /**
   * Used only by transitionToNextLevel to move on to nextLevel.
   */
  private LevelTransitioner levelTransitioner;

  private Image shadow;
  private ChapterArc arc;
  private RewardSection rewardSection;
  private ShareButton shareButton;
  private AnimatedTextButton continueButton;

  private int nextLevel;
  private int completedChapter;
  /**
   * Reset to false by show and set by startNextLevel, so a second tap or a late share callback
   * cannot pay twice.
   */
  private boolean leaving;

  public ChapterCompleteAnimation(LevelTransitioner levelTransitioner) {
    this.levelTransitioner = levelTransitioner;

    shadow = new Image("fill");
    shadow.setColor(0, 0, 0, 0);
    // With touch enabled and a listener attached, taps on the dimmed area hit the shadow rather
    // than the actors underneath.
    shadow.setTouchable(Touchable.enabled);
    shadow.addListener(new ClickListener());
    rewardSection = new RewardSection();
    shareButton = new ShareButton();
    continueButton = new AnimatedTextButton(L.loc("dialog.continue"), "green");
    arc = new ChapterArc();

    // Children are drawn in this order, so the shadow stays behind and the continue button on top.
    addActors(shadow, arc, rewardSection, shareButton, continueButton);

    setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    setTouchable(Touchable.enabled);

    hide();
    // hide() only queues the shadow fade, which has not run yet at construction, so the group is
    // hidden at once here.
    setVisible(false);

    shareButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeListener.ChangeEvent event, Actor actor) {
        ChapterCompleteAnimation.this.share();
      }
    });
    continueButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeListener.ChangeEvent event, Actor actor) {
        ChapterCompleteAnimation.this.startNextLevel(false);
      }
    });
  }

  public void show(int nextLevel) {
    this.nextLevel = nextLevel;
    leaving = false;
    // The chapter comes from the level just played: for nextLevel 31 it is the chapter of level
    // 30.
    this.completedChapter = Chapters.getChapterForLevel(nextLevel - 1);

    // Sizes are laid out before positions and animations are set, and hide() clears actions left
    // over from a previous showing.
    layout();
    hide();

    setVisible(true);

    // Lower music, play sound
    AudioManager.getInstance().getMusic(GameAudioTrack.MUSIC).setVolume(0.6f);
    AudioManager.getInstance().playSound(GameAudioTrack.CHAPTER_COMPLETE);
    // This action is on the group, not a child, so the clearActions calls in hide() do not cancel
    // the volume reset.
    addAction(Actions.delay(2.8f, Actions.run(() -> resetMusicVolume())));

    // Cancels the fade-out queued by hide() just above, which would otherwise make the whole group
    // invisible 0.3 seconds in.
    shadow.clearActions();
    shadow.setVisible(true);
    shadow.setAlpha(0);
    shadow.addAction(Actions.alpha(0.6f, 0.4f));

    arc.setVisible(true);
    // Transform must be on for the scale animation to affect the arc's children; it starts at the
    // center, scaled to zero.
    arc.setTransform(true);
    arc.setPositionX(0.5f, 0.5f, Align.center);
    arc.setScale(0);
    // Within 0.5 seconds the arc rises to 67% of the parent's height and grows to full size with a
    // swing overshoot.
    arc.addAction(Actions.parallel(
        Actions.relative(Actions.moveToAligned(0.5f, 0.67f, Align.center, 0.5f, Interpolation.pow2Out), getParent()),
        Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut)
    ));

    rewardSection.setReward(Chapters.getChapterCompleteReward(completedChapter));
    rewardSection.setVisible(true);
    rewardSection.setAlpha(0);
    // Starts fading in as the arc's entrance ends at 0.5 seconds.
    rewardSection.addAction(Actions.delay(0.5f, Actions.fadeIn(0.5f)));

    shareButton.getRewardSection().setReward(getShareReward());
    shareButton.setVisible(true);
    shareButton.setAlpha(0);
    shareButton.setPositionX(0.5f, 0.23f, Align.center);
    // After 0.7 seconds it drifts up from 23% to 24% of the height over 0.8 seconds; its fade-in
    // starts 0.1 seconds later.
    shareButton.addAction(Actions.delay(0.7f, Actions.parallel(
        Actions.delay(0.1f, Actions.fadeIn(0.5f)),
        Actions.relative(Actions.moveToAligned(0.5f, 0.24f, Align.center, 0.8f, Interpolation.sineOut), this)
    )));

    continueButton.setVisible(true);
    continueButton.setAlpha(0);
    continueButton.setPositionX(0.5f, 0.08f, Align.center);
    // Same timing as the share button, rising from 8% to 13% of the height.
    continueButton.addAction(Actions.delay(0.7f, Actions.parallel(
        Actions.delay(0.1f, Actions.fadeIn(0.5f)),
        Actions.relative(Actions.moveToAligned(0.5f, 0.13f, Align.center, 0.8f, Interpolation.sineOut), this)
    )));

    toFront();
  }

  /**
   * Hides the content
   */
  final void hide() {
    shadow.clearActions();
    shadow.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.visible(false),
        Actions.run(() -> setVisible(false))));

    arc.clearActions();
    arc.setVisible(false);

    rewardSection.clearActions();
    rewardSection.setVisible(false);

    shareButton.clearActions();
    shareButton.setVisible(false);

    continueButton.clearActions();
    continueButton.setVisible(false);
  }

  /**
   * The same value labels the share button and is added to the payout, so the shown and paid
   * bonuses match.
   */
  private int getShareReward() {
    return 20;
  }

  private void startNextLevel(boolean withShare) {
    // Only the first tap (or finished share) pays and moves on; the buttons stay up until hide().
    if (leaving) return;
    leaving = true;
    int reward = Chapters.getChapterCompleteReward(completedChapter);
    // With a chapter reward of 50, a finished share pays 50 + 20 = 70.
    if (withShare) reward += getShareReward();

    rewardSection.addAction(Actions.fadeOut(0.3f));

    // The credit animation starts from the reward section's center, converted to stage
    // coordinates.
    StatusBar.getInstance().showEarnCreditsAnimation(reward,
        rewardSection.localToStageCoordinates(new Vector2(rewardSection.getWidth() / 2, rewardSection.getHeight() / 2)));

    // The level transition starts at 0.4 seconds and hide() runs at 1.02 seconds; leaving stays
    // true until the next show.
    addAction(Actions.sequence(
        Actions.delay(0.4f),
        Actions.run(() -> transitionToNextLevel()),
        Actions.delay(0.62f),
        Actions.run(() -> hide())));
  }

  private void share() {
    if (leaving) return;
    // Only a Done result pays and leaves; any other result keeps the overlay up with both buttons
    // usable.
    SocialManager.getInstance().share(SocialNetwork.Facebook, L.loc("share.message"), false, result -> {
      if (result == ShareResult.Done) startNextLevel(true);
    });
  }

  final void transitionToNextLevel() {
    levelTransitioner.transitionToLevel(nextLevel);
  }

  final void resetMusicVolume() {
    AudioManager.getInstance().getMusic(GameAudioTrack.MUSIC).setVolume(1);
  }

  @Override
  public void layout() {
    super.layout();

    // The shadow is 110% of the group in each direction and centered, so it overhangs every edge.
    shadow.setSizeX(1.1f, 1.1f);
    shadow.setPositionX(0.5f, 0.5f, Align.center);

    arc.setSizeX(1.08f, -1);
    // A centered origin makes the scale-in grow from the arc's middle.
    arc.setOrigin(Align.center);

    rewardSection.setSizeX(0.3f, 0.05f);
    rewardSection.setPositionX(0.5f, 0.38f, Align.center);

    shareButton.setSizeX(-1, 0.15f);

    continueButton.setSizeX(-1, 0.09f);
  }

  @Override
  public void onLanguageChanged(Language language) {
    super.onLanguageChanged(language);

    continueButton.setText(L.loc("dialog.continue"));
  }

  /**
   * A share button that carries its own reward display as a child, so the bonus moves and fades
   * along with the button.
   */
  private static class ShareButton extends AnimatedTextButton {

    private RewardSection rewardSection;

    public ShareButton() {
      super(L.loc("game.win.chapter.share"), "facebook");

      // The padding and text placement are changed on a new style object, not on the one returned
      // by getStyle().
      TextButton.TextButtonStyle style = new TextButton.TextButtonStyle((TextButton.TextButtonStyle)getStyle());
      style.padding = true;
      style.bottom = 0.57f;
      style.fontHeight = 0.16f;
      setStyle(style);

      rewardSection = new RewardSection();
      addActor(rewardSection);
    }

    @Override
    public void layout() {
      super.layout();
      rewardSection.setSizeX(0.4f, 0.22f);
      rewardSection.setPositionX(0.4f, 0.45f, Align.bottom);
    }

    public RewardSection getRewardSection() {
      return rewardSection;
    }

    @Override
    public void onLanguageChanged(Language language) {
      super.onLanguageChanged(language);
      setText(L.loc("game.win.chapter.share"));
    }
  }

  /**
   * Shows a garden background clipped to a box inside a frame image, with a banner image matching
   * the current language; its auto size follows the frame.
   */
  private static class ChapterArc extends BaseWidgetGroup {

    private Table clip;
    private GardenBackground gardenBackground;
    private Image frame;
    private Image bannerText;

    public ChapterArc() {
      clip = new Table();
      // Clipping keeps the garden background visible only inside the clip table's box.
      clip.setClip(true);

      gardenBackground = new GardenBackground(false);
      clip.addActor(new Image(gardenBackground));

      frame = new Image("chapter-bg");

      bannerText = new Image();
      updateTitle();

      addActors(clip, frame, bannerText);
    }

    @Override
    public void layout() {
      super.layout();

      clip.setSizeX(0.35f, 0.45f);
      clip.setPositionX(0.5f, 0.5f, Align.center);

      frame.setSizeX(1, 1);

      bannerText.setSizeX(0.73f, -1);
      bannerText.setPositionX(0.5f, 0.2f, Align.center);
    }

    @Override
    public void onLanguageChanged(Language language) {
      super.onLanguageChanged(language);
      updateTitle();
    }

    @Override
    protected void positionChanged() {
      super.positionChanged();
      // Keeps the garden background centered at 58% across and 54% up the arc whenever the arc
      // moves: an arc at x 100 with width 400 puts it at x 332.
      gardenBackground.setPosition(
          getX() + getWidth() * 0.58f,
          getY() + getHeight() * 0.54f,
          Align.center
      );
    }

    private void updateTitle() {
      String currentLocale = Localization.getInstance().getLanguage().getCode();
      String titleDrawable = "chapter-text-" + currentLocale;

      // Falls back to the English banner when the skin has no region for the current language
      // code.
      if (!AppSkin.getInstance().has(titleDrawable, TextureRegion.class)) {
        titleDrawable = "chapter-text-en";
      }

      bannerText.setDrawable(titleDrawable);
    }

    @Override
    public float getAutoWidth(float h) {
      return frame.getAutoWidth(h);
    }

    @Override
    public float getAutoHeight(float w) {
      return frame.getAutoHeight(w);
    }
  }

  /**
   * Shows the credits icon at the right edge, with the plus-signed amount in a right-aligned label
   * to its left.
   */
  private static class RewardSection extends BaseWidgetGroup {

    private Image creditsIcon;
    private Label credits;

    public RewardSection() {
      creditsIcon = new Image("credits-icon");
      addActor(creditsIcon);

      credits = new Label(Align.right, Color.WHITE);
      addActor(credits);

      credits.setShadowStyle(new Label.ShadowStyle(new Color(2440), 0, -0.080f));
    }

    public void setReward(int reward) {
      credits.setText('+', reward);
    }

    @Override
    public void layout() {
      super.layout();

      creditsIcon.setSizeX(-1, 1);
      creditsIcon.setPositionX(1, 0.45f, Align.right);

      // The label gets the width left beside the icon, and its right edge sits at 90% of the
      // icon's x: an icon at x 100 puts the label's edge at 90.
      credits.setSizeX(getWidth() - creditsIcon.getWidth(), 0.7f);
      credits.setPositionX(creditsIcon.getX() * 0.9f, 0.5f, Align.right);
    }
  }
}
