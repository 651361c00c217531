/*
 * Base for the game's dialogs. It sizes the dialog to its background's aspect ratio, swaps the
 * stock title label for a styled Title widget, adds a wooden close button and a decoration sprite
 * above the top edge, and plays sounds on open and close. Subclasses supply the title text through
 * getTitle, and the title is refreshed whenever the language changes.
 */
package com.belnotix.wordgame.scene.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.scene.BaseWidgetGroup;
import com.belnotix.commons.scene.Label;
import com.belnotix.commons.scene.dialogs.Dialog;
import com.belnotix.wordgame.audio.GameAudioTrack;
import com.belnotix.wordgame.scene.AnimatedImageButton;

public abstract class DefaultDialog extends Dialog {

    Title title;
    private Sprite decorTop;
    private float width;
    private float height;

    @Override
    protected void setup() {
        titleLabel.setVisible(false);

        // Fits the background's aspect ratio to 95% of the screen width and falls back to 70% of
        // the screen height if that is too tall. A 1080×1920 screen with a 600×800 background
        // gives 1026×1368; 1368 exceeds 1344, so the result is 1008×1344.
        width = Gdx.graphics.getWidth() * .95f;
        height = width / getBackground().getMinWidth() * getBackground().getMinHeight();
        if (height > Gdx.graphics.getHeight() * 0.7f) {
            height = Gdx.graphics.getHeight() * 0.7f;
            width = height / getBackground().getMinHeight() * getBackground().getMinWidth();
        }

        setCloseButton(new AnimatedImageButton("dialog-close-icon", "wood"));

        decorTop = new Sprite(AppSkin.getInstance().getRegion("dialog-decor-top"));

        addActor(title = new Title());
        updateTitle();
    }

    /**
     * A null title hides the Title widget instead of showing empty text.
     */
    void updateTitle() {
        String title = getTitle();
        this.title.setVisible(title != null);
        this.title.setText(title);
    }

    @Override
    public void layout() {
        super.layout();

        // The decoration is 62% of the dialog width with its region's aspect ratio, centred, and
        // starts at 99.5% of the height, so it sticks out above the dialog.
        float decorTopWidth = getWidth() * .62f;
        float decorTopHeight = decorTopWidth / decorTop.getRegionWidth() * decorTop.getRegionHeight();
        decorTop.setSize(decorTopWidth, decorTopHeight);
        decorTop.setPosition(getWidth() * .5f - decorTopWidth / 2, getHeight() * .995f);

        title.setSizeX(0.7f, -1f);
        title.setPositionX(0.5f, 0.88f, Align.bottom);

        // The close button hangs over the top-right corner, rising 35% of its own height above the
        // top edge; toFront keeps it over children added earlier, such as the title.
        close.setPosition(getWidth() * 0.94f, getHeight() + close.getHeight() * 0.35f, Align.top);
        close.toFront();
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // Drawing the decoration first lets the background cover the thin strip where the two
        // overlap.
        decorTop.draw(batch, parentAlpha);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    @Override
    protected void willShow() {
        super.willShow();

        AudioManager.getInstance().playSound(GameAudioTrack.DIALOG_OPEN);
    }

    @Override
    protected void willHide() {
        super.willHide();

        AudioManager.getInstance().playSound(GameAudioTrack.DIALOG_CLOSE);
    }

    @Override
    public float getDialogWidth() {
        return width;
    }

    @Override
    public float getDialogHeight() {
        return height;
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);

        updateTitle();
    }

    /**
     * Title plate: the dialog-title background with a centred, shadowed popup-style label.
     */
    static class Title extends BaseWidgetGroup {
        private Label label;

        public Title() {
            setBackground("dialog-title");

            label = new Label(Align.center, "popup");
            addActor(label);

            Label.ShadowStyle shadowStyle = new Label.ShadowStyle(label.getShadowStyle());
            shadowStyle.offsetX = 0.1f;
            shadowStyle.offsetY = -0.1f;
            label.setShadowStyle(shadowStyle);
        }

        public void setText(String text) {
            label.setText(text);
        }

        public Label getLabel() {
            return label;
        }

        @Override
        public void layout() {
            super.layout();

            label.setSizeX(0.7f, 0.38f);
            label.setPositionX(0.5f, 0.57f, Align.center);
        }
    }
}
