/*
 * Shows a large dialog with a completion message and an OK button that closes it. The label and
 * button are created with no text. Their localized strings are filled in only by
 * onLanguageChanged, so that method must run before the dialog shows meaningful content.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.TextButton;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.wordgame.localization.L;

public class GameCompletionDialog extends LargeDialog {

    private Label message;
    private TextButton button;

    @Override
    protected void setup() {
        super.setup();
        message = new Label(null, Align.center, "popup");
        message.setWrap(true);

        button = new TextButton(null, "green");
        // A change event on the button is the only way this dialog closes itself.
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                DialogManager.getInstance().hideDialog(GameCompletionDialog.this);
            }
        });

        addActors(message, button);
    }

    @Override
    public void layout() {
        super.layout();

        message.setSizeX(0.85f, 0.5f);
        message.setLineHeight(0.3f);
        message.setPositionX(0.5f, 0.6f, Align.center);

        // Width is 36% of the dialog; the -1 height is passed through to setSizeX.
        button.setSizeX(0.36f, -1);
        button.setPositionX(0.5f, 0.07f, Align.bottom);
    }

    @Override
    public void onLanguageChanged(Language newLanguage) {
        super.onLanguageChanged(newLanguage);
        // Text is assigned here rather than in setup, so a language switch updates both the
        // message and the button.
        message.setText(L.loc("game.complete.message"));
        button.setText(L.loc("dialog.ok"));
    }

    @Override
    public String getTitle() {
        return L.loc("game.complete.title");
    }

}
