package com.belnotix.commons.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.belnotix.commons.graphics.AppSkin;

/**
 * A Button with a centred Label in its style's label style, tinted with the style's font colour
 * and fitted into the box the style gives as fractions of the button (see TextButtonStyle).
 */
public class TextButton extends Button {
    private final Label label;

    /** The text may be null for an empty label. */
    public TextButton(String text, String styleName) {
        super(AppSkin.getInstance().get(styleName, TextButtonStyle.class));
        // The style passed to super is a TextButtonStyle, so this cast holds.
        label = new Label(text, ((TextButtonStyle) style).labelStyle);
        label.setAlignment(Align.center);
        addActor(label);
    }

    public Label getLabel() {
        return label;
    }

    public void setText(String text) {
        label.setText(text);
    }

    /** Takes a TextButtonStyle; the label takes on its label style. */
    @Override
    public void setStyle(ButtonStyle style) {
        super.setStyle(style);
        // The label is null if this runs during the superclass constructor; it gets its style in
        // the constructor then.
        if (label == null) return;
        label.setStyle(((TextButtonStyle) style).labelStyle);
        invalidate();
    }

    @Override
    public void layout() {
        super.layout();
        TextButtonStyle style = (TextButtonStyle) this.style;
        float left = 0, right = 0, bottom = 0;
        if (style.padding) {
            left = style.left;
            right = style.right;
            bottom = style.bottom;
        }
        // Example: a 200 by 80 button gets a 160 by 40 label box.
        label.setSize(getWidth() * style.fontWidth, getHeight() * style.fontHeight);
        // Example: left 0.1 and right 0.3 put the centre at 0.4 of the width. There is no top
        // padding: bottom 0.2 puts it at 0.6 of the height.
        label.setPosition(getWidth() * (left + 1 - right) / 2, getHeight() * (bottom + 1) / 2, Align.center);
    }

    /** The style's font colour is applied each frame, as pressed-state code changes it in place. */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color fontColor = ((TextButtonStyle) style).fontColor;
        // Without a font colour the label keeps its own colour.
        if (fontColor != null) label.setColor(fontColor);
        super.draw(batch, parentAlpha);
    }

    /**
     * The look of a TextButton. The label's box is fontWidth by fontHeight of the button, centred
     * in the button; with padding set, centred in what the left, right and bottom paddings (also
     * fractions of the button) leave.
     */
    public static class TextButtonStyle extends ButtonStyle {
        /** Optional: tints the label. */
        public Color fontColor;
        public Label.LabelStyle labelStyle;
        public boolean padding;
        public float fontWidth = 0.8f, fontHeight = 0.5f;
        public float left, right, bottom;

        public TextButtonStyle() {
        }

        /** A copy whose font colour and label style (with its shadow) are copies too. */
        public TextButtonStyle(TextButtonStyle style) {
            // ButtonStyle's fields are copied one by one, so a field added to ButtonStyle must be
            // added here too.
            up = style.up;
            down = style.down;
            disabled = style.disabled;
            pressedOffsetX = style.pressedOffsetX;
            pressedOffsetY = style.pressedOffsetY;
            unpressedOffsetX = style.unpressedOffsetX;
            unpressedOffsetY = style.unpressedOffsetY;
            disabledOffsetX = style.disabledOffsetX;
            disabledOffsetY = style.disabledOffsetY;
            // A null font colour stays null.
            if (style.fontColor != null) fontColor = new Color(style.fontColor);
            labelStyle = new Label.LabelStyle(style.labelStyle);
            padding = style.padding;
            fontWidth = style.fontWidth;
            fontHeight = style.fontHeight;
            left = style.left;
            right = style.right;
            bottom = style.bottom;
        }
    }
}
