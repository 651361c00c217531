/*
 * Shows a grid of flag buttons, one for each supported language, with the system language moved
 * near the front. Tapping a flag fades in a dark full-screen overlay with a spinning loading
 * image. Once faded in, it switches the app language, queues a reload of the current game level,
 * fades back out, disables touches on the overlay and hides the dialog. The Foreground overlay is
 * added after the buttons, and each tap brings it to the front again.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.localization.GraphicsLocalizer;
import com.belnotix.wordgame.screens.game.GameScreen;

import java.util.Locale;

public class LanguageSelectDialog extends DefaultDialog {

    private Array<LanguageButton> buttons;
    private Table container;
    Foreground foreground;

    @Override
    protected void setup() {
        super.setup();

        buttons = new Array<>();
        container = new Table();
        container.defaults().expand();

        addActor(container);
        populate();
        addActor(foreground = new Foreground());
    }

    private void populate() {
        // The reordering below works on this new Array.
        Array<Language> availableLanguages = new Array<>(CommonsConfig.getInstance().getSupportedLanguages());

        // Move the system language to the second slot, right after the first entry
        Language systemLanguage = Language.fromLocale(Locale.getDefault());
        // When the system language is EN or not supported, the configured order stays unchanged.
        if (systemLanguage != Language.EN && availableLanguages.contains(systemLanguage, true)) {
            availableLanguages.removeValue(systemLanguage, true);
            availableLanguages.insert(1, systemLanguage);
        }

        for (int i=0; i<availableLanguages.size; i++) {
            Language language = availableLanguages.get(i);
            LanguageButton button = new LanguageButton(language);
            buttons.add(button);
            container.add(button);

            // A row ends after indices 4, 9, 14 and so on, giving five flags per row.
            if (i > 0 && (i % 5) == 4)
                container.row();
        }
    }

    @Override
    public void layout() {
        super.layout();

        container.setSizeX(0.9f, 0.81f);
        container.setPositionX(0.5f, 0.5f, Align.center);

        // Walking backwards means buttons[0] gets toFront last. Earlier flags therefore draw above
        // later ones where their oversized flags overlap.
        for (int i=buttons.size-1; i>=0; i--) {
            buttons.get(i).setSizeX(-1, 0.14f);
            buttons.get(i).toFront();
        }
    }

    @Override
    public String getTitle() {
        // A null title leaves the dialog without a title text.
        return null;
    }

    class LanguageButton extends BaseWidgetGroup {

        private Image flag;

        public LanguageButton(Language language) {
            setTouchable(Touchable.enabled);

            // The flag image name is taken from the language's first country code.
            flag = new Image("flag-" + language.getCountryCodes()[0]);

            addActor(flag);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);

                    // The overlay takes the touches until the dialog hides, so a second tap
                    // starts no second change.
                    foreground.setTouchable(Touchable.enabled);
                    foreground.addAction(Actions.sequence(
                            Actions.fadeIn(0.2f),
                            Actions.run(() -> {
                                GraphicsLocalizer.changeLanguage(language);
                                // postRunnable defers the level reload to a later frame on the
                                // render thread, after the language change has run.
                                Gdx.app.postRunnable(() -> ScreenManager.getInstance().getScreen(GameScreen.class).loadCurrentLevel());
                            }),
                            Actions.fadeOut(0.2f),
                            Actions.touchable(Touchable.disabled),
                            Actions.run(() -> DialogManager.getInstance().hideDialog(LanguageSelectDialog.this))
                    ));
                    // Needed at tap time because layout calls toFront on every button, which can
                    // place them above the overlay.
                    foreground.toFront();
                }
            });
        }

        /**
         * The button's auto size follows the flag's aspect ratio, so the table sizes each cell to
         * its flag.
         */
        @Override
        public float getAutoWidth(float height) {
            return flag.getAutoWidth(height);
        }

        @Override
        public float getAutoHeight(float width) {
            return flag.getAutoHeight(width);
        }

        @Override
        public void layout() {
            super.layout();

            // The flag is 1.2 times the button's height, so it extends past the button's bounds.
            flag.setSizeX(-1, 1.2f);
            flag.setPositionX(0.5f, 0.5f, Align.center);
        }
    }

    static class Foreground extends BaseWidgetGroup {

        private Image loading;

        public Foreground() {
            setBackground("fill");
            setColor(new Color(0x3a170aff));

            // Starts invisible and lets touches pass through until a flag is tapped.
            setAlpha(0);
            setTouchable(Touchable.disabled);

            loading = new Image("dialog-loading");
            addActor(loading);

            // Spins one full turn every 0.8 seconds for as long as the overlay exists.
            loading.addAction(Actions.forever(Actions.rotateBy(-360, 0.8f)));
        }

        @Override
        public void layout() {
            super.layout();

            // Sized from 1.5 times the screen width first. If that height is under 1.5 times the
            // screen height, it is sized from the height instead. Centered, it then covers the
            // whole screen wherever the dialog sits.
            setSizeX(Gdx.graphics.getWidth() * 1.5f, -1);
            if (getHeight() < Gdx.graphics.getHeight() * 1.5f)
                setSizeX(-1, Gdx.graphics.getHeight() * 1.5f);
            setPositionX(0.5f, 0.5f, Align.center);

            loading.setSizeX(0.05f, -1);
            loading.setPositionX(0.5f, 0.5f, Align.center);
            // A centered origin makes the rotation turn the image about its middle. It is set
            // after sizing, so it uses the current size.
            loading.setOrigin(Align.center);
        }
    }
}
