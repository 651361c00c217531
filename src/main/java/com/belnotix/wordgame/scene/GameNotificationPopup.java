/*
 * Shows a timed banner near the middle of its parent. show() upper-cases the text, using Turkish
 * casing rules when the app language is TR. It makes the popup clickable only when the data
 * carries a click action, fades the background and label in, holds them for data.duration, and
 * fades them out. After the fade it disables touch and calls onDismiss.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.scene.AppNotification;
import com.belnotix.commons.scene.AppNotificationPopup;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.actions.Actions;

import java.util.Locale;

public class GameNotificationPopup extends BaseWidgetGroup implements AppNotificationPopup {

  private Image background;
  private Label label;

  public GameNotificationPopup() {
    // Touch starts off, so a banner without a click action never blocks input beneath it.
    setTouchable(Touchable.disabled);

    background = new Image("rounded-rect");
    addActor(background);
    background.setColor(0, 0, 0, 0);

    label = new Label(Align.center, new Color(-387989505));
    addActor(label);
    label.setWrap(true);
    label.setAlpha(0);
  }

  @Override
  public void show(AppNotification.NotificationData data, Runnable onDismiss) {
    Locale locale = Locale.ENGLISH;
    // Turkish casing maps dotted and dotless i correctly, which the English locale does not.
    if (Localization.getInstance().getLanguage() == Language.TR) {
      locale = new Locale("tr");
    }

    label.setText(data.text.toUpperCase(locale));

    // Removes the click listener from any earlier show, so an old action cannot fire on a new
    // message.
    clearListeners();
    if (data.clickAction != null) {
      setTouchable(Touchable.enabled);

      addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
          data.clickAction.run();
        }
      });
    }

    toFront();

    // The background's sequence drives dismissal: with a duration of 2 seconds, onDismiss runs
    // after 0.2 + 2 + 0.5 = 2.7 seconds, once touch is turned off again.
    background.addAction(Actions.sequence(
        Actions.alpha(0.85f, 0.2f),
        Actions.delay(data.duration),
        Actions.fadeOut(0.5f),
        Actions.addAction(Actions.touchable(Touchable.disabled), this),
        Actions.run(onDismiss)
    ));

    label.addAction(Actions.sequence(
        Actions.fadeIn(0.2f),
        Actions.delay(data.duration),
        Actions.fadeOut(0.5f)
    ));
  }

  @Override
  public void layout() {
    super.layout();

    // The popup sizes and places itself as a strip 75% wide and 5.5% high, centered at 45% of the
    // parent's height.
    setSizeX(0.75f, 0.055f);
    setPositionX(0.5f, 0.45f, Align.center);

    background.setSizeX(1, 1);

    label.setSizeX(0.7f, 0.75f);
    label.setLineHeight(0.55f);
    label.setPositionX(0.5f, 0.5f, Align.center);
  }
}
