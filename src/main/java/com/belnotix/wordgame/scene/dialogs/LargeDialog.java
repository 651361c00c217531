/*
 * A base for large framed dialogs: setup picks a dialog size that keeps the background drawable's
 * aspect ratio within 95% of screen width and 75% of screen height, and adds a wooden close
 * button, a top decoration sprite and a title banner. layout places the decoration, banner and
 * close button relative to the dialog's current size, and drawBackground paints the decoration
 * before the background. Showing and hiding play open and close sounds. A language change
 * refreshes the banner from getTitle, which LeaderboardDialog overrides before building its own
 * content after super.setup.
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

public abstract class LargeDialog extends Dialog {

    Title title;
    private Sprite decorTop;
    private float width;
    private float height;

    public LargeDialog() {
        super("large");
    }

    @Override
    protected void setup() {
        titleLabel.setVisible(false);

        // Width is fitted first and height follows the background's ratio. E.g. on a 1000x1000
        // screen with a 400x300 background, width 950 gives height 712.5, which is within 750 and
        // kept. With a 400x400 background the height would be 950, so it is clamped to 750 and the
        // width shrinks to 750 to keep the square shape.
        width = Gdx.graphics.getWidth() * 0.95f;
        height = width / getBackground().getMinWidth() * getBackground().getMinHeight();

        if (height > Gdx.graphics.getHeight() * 0.75f) {
            height = Gdx.graphics.getHeight() * 0.75f;
            width = height / getBackground().getMinHeight() * getBackground().getMinWidth();
        }

        setCloseButton(new AnimatedImageButton("dialog-close-icon", "wood"));

        decorTop = new Sprite(AppSkin.getInstance().getRegion("dialog-decor-top"));
        addActor(title = new Title());
        // Must run after the banner exists, because updateTitle writes straight into it.
        updateTitle();
    }

    private void updateTitle() {
        String titleText = getTitle();
        // A null title hides the banner instead of showing an empty one.
        title.setVisible(titleText != null);
        title.setText(titleText);
    }

    @Override
    public void layout() {
        super.layout();

        float w = getWidth() * 0.62f;
        // The decoration spans 62% of the dialog width, and its height keeps the region's own
        // ratio.
        float h = w / decorTop.getRegionWidth() * decorTop.getRegionHeight();
        decorTop.setSize(w, h);
        // The bottom edge sits at 99.5% of the dialog height, so the decoration rises above the
        // top edge and overlaps it by a thin strip.
        decorTop.setPosition(getWidth() * 0.5f - w / 2f, getHeight() * 0.995f);

        title.setSizeX(0.8f, -1f);
        title.setPositionX(0.5f, 0.92f, Align.bottom);
        
        // The button's top is 35% of its own height above the dialog's top. toFront keeps it drawn
        // over the banner and over any content a subclass adds later.
        close.setPosition(getWidth() * 0.94f, getHeight() + close.getHeight() * 0.35f, Align.top);
        close.toFront();
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // Drawn first, so the background paints over whatever strip of the decoration overlaps the
        // dialog.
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
    protected void sizeChanged() {
        super.sizeChanged();
        // Keeps the dialog horizontally centred and slightly below the vertical middle after every
        // resize.
        setPositionX(0.5f, 0.47f, Align.center);
    }

    @Override
    public float getDialogWidth() {
        // Returns the size computed in setup; it stays zero until setup has run.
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
     * Banner drawn from the "dialog-title" drawable, with a centred label whose shadow offsets are
     * changed.
     */
    static class Title extends BaseWidgetGroup {

        private Label label;

        public Title() {
            setBackground("dialog-title");

            label = new Label(Align.center, "popup");
            addActor(label);

            // Builds a new style from the label's current one and changes only the two offsets.
            Label.ShadowStyle shadowStyle = new Label.ShadowStyle(label.getShadowStyle());
            shadowStyle.offsetX = 0.1f;
            shadowStyle.offsetY = -0.1f;
            label.setShadowStyle(shadowStyle);
        }

        public void setText(String text) {
            label.setText(text);
        }

        @Override
        public void layout() {
            super.layout();

            label.setSizeX(0.7f, 0.4f);
            label.setPositionX(0.5f, 0.57f, Align.center);
        }
    }
}
