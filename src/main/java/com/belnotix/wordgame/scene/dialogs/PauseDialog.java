package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.facebook.FacebookLoginListener;
import com.belnotix.commons.facebook.FacebookManager;
import com.belnotix.commons.facebook.FacebookUserProfile;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Button;
import com.belnotix.commons.scene.Image;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.Table;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.screens.Transition;
import com.belnotix.commons.scene.actions.Actions;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.localization.L;
import com.belnotix.wordgame.scene.AnimatedImageButton;
import com.belnotix.wordgame.screens.menu.MainMenuScreen;

import java.util.Set;

public class PauseDialog extends DefaultDialog {
    
    /**
     * Holds the rows, one per table line; its expand() defaults let each cell take a share of
     * spare space.
     */
    private Table container;
    /**
     * Tracks the rows apart from the table so layout can count and size them.
     */
    private com.badlogic.gdx.utils.Array<Row> rows;
    
    private AnimatedImageButton homeButton;
    /**
     * Created empty; it gets its text only in onLanguageChanged, like languageLabel.
     */
    private Label homeLabel;
    private AnimatedImageButton languageButton;
    private Label languageLabel;
    
    private Label copyright;
    private Label version;
    
    @Override
    protected void setup() {
        super.setup();
        
        rows = new com.badlogic.gdx.utils.Array<>();
        
        addActor(container = new Table());
        container.defaults().expand();
        setupRows();
        
        setupButtons();
        
        setupInfo();
    }
    
    private void setupRows() {
        // Detaches any earlier rows and empties both the table and the list, so calling this again
        // rebuilds four rows rather than appending duplicates.
        for (Row row : rows) row.remove();
        container.clearChildren();
        rows.clear();
        
        // Settings and help close this dialog before opening theirs; the leaderboard and privacy
        // rows below leave it open.
        addRow(new Row("menu-settings-icon", "popup-pink", "dialog.pause.settings", () -> {
            DialogManager.getInstance().hideDialog(this);
            DialogManager.getInstance().showDialog(SettingsDialog.class);
        }));
        
        addRow(new Row("menu-help-icon", "popup-blue", "dialog.pause.help", () -> {
            DialogManager.getInstance().hideDialog(this);
            DialogManager.getInstance().showDialog(TutorialDialog.class).setContent(TutorialDialog.Content.HOW_TO_PLAY);
        }));
        
        addRow(new Row("menu-leaderboard-icon", "popup-red", "dialog.pause.leaderboard", () -> {
            // A logged-out player goes through login first; the leaderboard opens only on success,
            // while cancel and error do nothing.
            if (FacebookManager.getInstance().isLoggedIn()) {
                DialogManager.getInstance().showDialog(LeaderboardDialog.class);
            } else {
                FacebookManager.getInstance().login(new FacebookLoginListener() {
                    @Override
                    public void onSuccess(FacebookUserProfile profile, Set<String> permissions) {
                        DialogManager.getInstance().showDialog(LeaderboardDialog.class);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        }));
        
        addRow(new Row("privacy-icon", "popup-blue", "dialog.pause.privacy_settings", () -> {
            PrivacyManager.getInstance().showPrivacySettingsDialog(true);
        }));
    }
    
    private void setupButtons() {
        homeButton = new AnimatedImageButton("menu-icon", "small-green");
        homeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Hides by class rather than instance; the screen change waits 0.1 s on the
                // dialogs' stage, which acts on after the dialog is hidden, so the hide can begin first.
                DialogManager.getInstance().hideDialog(PauseDialog.class);
                DialogManager.getInstance().getStage().addAction(Actions.delay(0.1f, Actions.run(() -> {
                    ScreenManager.getInstance().changeScreen(MainMenuScreen.class, Transition.fade);
                })));
            }
        });
        
        // Created with no icon; updateLanguageButton, called right after, sets the flag for the
        // current language.
        languageButton = new AnimatedImageButton(null, "small-yellow");
        languageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Hides this instance, unlike the home button, which hides by class.
                DialogManager.getInstance().hideDialog(PauseDialog.this);
                DialogManager.getInstance().showDialog(LanguageSelectDialog.class);
            }
        });
        updateLanguageButton(Localization.getInstance().getLanguage());
        
        homeLabel = new Label(Align.center, "popup-dark");
        languageLabel = new Label(Align.center, "popup-dark");
        addActors(homeButton, languageButton, homeLabel, languageLabel);
    }
    
    private void setupInfo() {
        copyright = new Label("© Example Games Ltd.", Align.left, "popup-dark");
        version = new Label("v" + CommonsConfig.getInstance().getAppVersion(), Align.right, "popup-dark");
        
        addActors(version, copyright);
    }
    
    /**
     * Adds the row to both the list and the table and ends the table line, so each row stacks
     * below the last; it returns the row with its own type.
     */
    private <T extends Row> T addRow(T row) {
        rows.add(row);
        
        container.add(row);
        container.row();
        
        return row;
    }
    
    @Override
    public void layout() {
        super.layout();
        
        container.setSizeX(0.9f, 0.64f);
        container.setPositionX(0.5f, 0.58f, Align.center);
        // Each row gets 1/(n + 0.3) of the height. With four rows that is 1/4.3 ≈ 0.233, so the
        // rows fill about 93% and the extra 0.3 share is left as spacing.
        float rowScale = 1f / (rows.size + 0.3f);
        for (Row row : rows) row.setSizeX(1, rowScale);
        
        homeButton.setSizeX(-1f, 0.16f);
        homeButton.setPositionX(0.3f, 0.09f, Align.bottom);
        homeLabel.setSizeX(0.4f, 0.028f);
        homeLabel.setPositionX(0.3f, 0.1f, Align.top);
        
        languageButton.setSizeX(-1, 0.16f);
        languageButton.setPositionX(0.7f, 0.09f, Align.bottom);
        languageLabel.setSizeX(0.4f, 0.028f);
        languageLabel.setPositionX(0.7f, 0.1f, Align.top);
        
        copyright.setSizeX(0.42f, 0.022f);
        copyright.setPositionX(0.05f, 0.02f, Align.bottomLeft);
        version.setSizeX(0.42f, 0.022f);
        version.setPositionX(0.98f, 0.02f, Align.bottomRight);
    }
    
    @Override
    public String getTitle() {
        return L.loc("dialog.pause.title");
    }
    
    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        
        homeLabel.setText(L.locU("dialog.pause.menu"));
        updateLanguageButton(language);
        languageLabel.setText(L.locU("dialog.pause.language"));
    }
    
    private void updateLanguageButton(Language language) {
        // Uses the first country code, so the language must have at least one; for a code xx it
        // requests the drawable flag-xx.
        languageButton.setDrawable(String.format("flag-%s", language.getCountryCodes()[0]));
    }
    
    /**
     * One tappable menu line with a translucent background, an icon button and a localized
     * description; its callback fires when a touch is released over it.
     */
    private static class Row extends BaseWidgetGroup {
        String descriptionKey;
        
        Image background;
        Button button;
        Label description;
        
        public Row(String icon, String color, String descriptionKey, Runnable callback) {
            this.descriptionKey = descriptionKey;
            
            background = new Image("dialog-subrow");
            background.setAlpha(0.6f);
            button = new AnimatedImageButton(icon, color);
            description = new Label(L.loc(descriptionKey), "popup");
            
            addActors(background, button, description);
            // Enabled so the group itself receives input, not only its children.
            setTouchable(Touchable.enabled);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning true claims the touch, so touchUp is later delivered to this
                    // listener.
                    return true;
                }
                
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Runs only if the release lands inside the row's local bounds, so dragging
                    // off the row cancels the tap; for example, on a row 300 wide, a release at x
                    // = 310 does nothing.
                    if (x >= 0f && x < getWidth() && y >= 0f && y < getHeight()) {
                        callback.run();
                        // The sound plays after the callback, once the tap has been accepted.
                        AudioManager.getInstance().playSound(GameAudioTrack.BUTTON);
                    }
                }
            });
        }
        
        @Override
        public void layout() {
            super.layout();
            
            background.setSizeX(1, 1);
            // A height of 1.1 lets the icon slightly overflow the row, and the description starts
            // at 0.23 so it clears the icon.
            button.setSizeX(-1, 1.1f);
            button.setPositionX(0.1f, 0.48f, Align.center);
            description.setSizeX(0.7f, 0.27f);
            description.setPositionX(0.23f, 0.5f, Align.left);
        }
        
        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            
            // Re-reads the stored key so the text follows language changes.
            description.setText(L.loc(descriptionKey));
        }
    }
    
}
