/*
 * Renders text from a BitmapFontCache and fits the font scale to the box the label is sized to.
 * Size or text changes call resize, which measures the text through computeFontScale and
 * scaleAndComputePrefSize and stores the fitted scale. layout() then applies that scale and any
 * custom line height to the font, places glyphs into the cache at actor-local coordinates, and
 * restores the font's previous values. draw tints and draws the cache, with shadow first and
 * decoration last, unless a LabelDrawLayer is attached; in that case draw only records the parent
 * alpha and the layer calls drawFromLayer instead.
 */
package com.belnotix.commons.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localizable;

/**
 * A Label is a text label within a scene.
 */
public class Label extends BaseWidget implements Localizable {
    /**
     * Shared by every label and loaded from the skin's "fill" sprite the first time strikethrough
     * or underline is requested.
     */
    private static Sprite stroke;
    /**
     * Static scratch colour reused by every draw call to avoid allocation; its value is only valid
     * until the next set.
     */
    private static final Color tempColor = new Color();

    /**
     * Reused for both measuring in computePrefSize and glyph placement in layout.
     */
    private final GlyphLayout layout;
    private BitmapFontCache cache;
    private LabelStyle style;
    private BitmapFont font;
    /**
     * Measured text size without background insets, written by computePrefSize; getTextBounds
     * hands out this same instance.
     */
    private final Vector2 prefSize;

    private final StringBuilder text;
    /**
     * labelAlign positions the text block inside the widget, while lineAlign (reduced to left,
     * right or center) aligns lines inside that block.
     */
    private int labelAlign;
    private int lineAlign;
    private boolean ellipsis;
    /**
     * Target box the fitted font scale aims for; set to the actor size by
     * setSize/setWidth/setHeight, or to a fraction of it by setLineWidth/setLineHeight.
     */
    private float lineWidth, lineHeight;

    private boolean wrap;
    private boolean prefSizeInvalid;
    /**
     * Last wrapped preferred height seen by layout, used to detect height changes that need the
     * parent to re-lay out.
     */
    private float lastPrefHeight;

    private ShadowStyle shadowStyle;

    private boolean strikethrough;
    private boolean underline;

    private float fontScaleX;
    private float fontScaleY;
    /**
     * Line height applied to the font only during layout; zero or less keeps the font's own value.
     */
    private float fontLineHeight;

    private LabelDrawLayer drawLayer;
    /**
     * Parent alpha captured by draw while attached to a layer, multiplied in by drawFromLayer.
     */
    private float layerParentAlpha;

    /**
     * Fields must be ready before setStyle creates the cache, and setStyle must precede setSize
     * because setSize calls resize, which measures through the cache.
     */
    public Label(final CharSequence text, final LabelStyle style) {
        layout = new GlyphLayout();
        prefSize = new Vector2();

        this.labelAlign = Align.left;
        this.lineAlign = Align.left;

        // Forces the first getPrefWidth/getPrefHeight to measure the text.
        this.prefSizeInvalid = true;
        this.fontScaleX = 1f;
        this.fontScaleY = 1f;

        this.layerParentAlpha = 1f;

        this.text = new StringBuilder();
        if (text != null) this.text.append(text);

        setStyle(style);
        // Sizes the label to its unscaled text, so lineWidth/lineHeight start equal to the natural
        // text size and the first fit yields a scale near 1.
        setSize(getPrefWidth(), getPrefHeight());

        // Labels never receive touch input.
        setTouchable(Touchable.disabled);
    }

    public Label() {
        this("");
    }

    public Label(int align) {
        this("", align);
    }

    public Label(final int align, final Color color) {
        this("", align, color);
    }

    public Label(final CharSequence text) {
        this(text, AppSkin.getInstance().get(LabelStyle.class));
    }

    public Label(final CharSequence text, final Color color) {
        this(text, AppSkin.getInstance().get(LabelStyle.class));
        setColor(color);
    }

    public Label(final CharSequence text, final int align) {
        this(text, AppSkin.getInstance().get(LabelStyle.class));
        setAlignment(align);
    }

    public Label(final CharSequence text, final int align, final String style) {
        this(text, AppSkin.getInstance().get(style, LabelStyle.class));
        setAlignment(align);
    }

    public Label(final int align, final String style) {
        this("", AppSkin.getInstance().get(style, LabelStyle.class));
        setAlignment(align);
    }

    public Label(final CharSequence text, final String style) {
        this(text, AppSkin.getInstance().get(style, LabelStyle.class));
    }

    public Label(final CharSequence text, final int align, final Color color) {
        this(text, AppSkin.getInstance().get(LabelStyle.class));
        setAlignment(align);
        setColor(color);
    }

    public Label(final CharSequence text, final int align, final Color color, final String style) {
        this(text, AppSkin.getInstance().get(style, LabelStyle.class));
        setAlignment(align);
        setColor(color);
    }

    public Label(final CharSequence text, final int align, final Color color, final LabelStyle style) {
        this(text, style);
        setAlignment(align);
        setColor(color);
    }

    public Label(final CharSequence text, final String fontName, final Color color) {
        this(text, new LabelStyle(fontName, color));
    }

    public Label(final CharSequence text, final String fontName, final String fontColor) {
        this(text, new LabelStyle(fontName, AppSkin.getInstance().getColor(fontColor)));
    }

    public void setStyle(final String style) {
        setStyle(AppSkin.getInstance().get(style, LabelStyle.class));
    }

    public void setStyle(final LabelStyle style) {
        if (style == null) throw new IllegalArgumentException("style cannot be null.");
        if (style.font == null) throw new IllegalArgumentException("Missing LabelStyle font.");

        this.style = style;
        // A style without a shadow leaves the current shadowStyle in place rather than clearing
        // it.
        if (style.shadowStyle != null) this.shadowStyle = style.shadowStyle;

        // The font is looked up in the skin by name on every call and a new cache is built,
        // discarding previously cached glyphs; onLanguageChanged relies on this to reload the
        // font.
        font = AppSkin.getInstance().getFont(style.font);
        cache = new BitmapFontCache(font, font.usesIntegerPositions());

        invalidateHierarchy();
    }

    public LabelStyle getStyle() {
        return style;
    }

    public void setText(CharSequence newText) {
        // The libGDX StringBuilder path compares with its equals; in both paths unchanged text
        // returns early, so no refit happens.
        if (newText instanceof StringBuilder) {
            if (text.equals(newText)) return;
            text.setLength(0);
            text.append((StringBuilder) newText);
        } else {
            // Null is stored as empty text.
            if (newText == null) newText = "";
            if (textEquals(newText)) return;
            text.setLength(0);
            text.append(newText);
        }

        resize();
    }

    /**
     * Concatenates every argument in order and always refits, even when the result is unchanged.
     */
    public void setText(Object... newTexts) {
        text.setLength(0);
        for (Object object : newTexts) {
            text.append(object);
        }
        resize();
    }

    public void fadeText(final CharSequence newText) {
        fadeText(newText, 0.6f, null);
    }

    public void fadeText(final CharSequence newText, final float duration) {
        fadeText(newText, duration, null);
    }

    /**
     * Compares by string value and does nothing for null or identical text. A positive duration
     * splits evenly into fade-out and fade-in, for example 0.6 gives 0.3 each, with the text swap
     * and finishAction between them; otherwise the text is set at once and finishAction is not
     * run.
     */
    public void fadeText(final CharSequence newText, final float duration, final Runnable finishAction) {
        if ((newText != null) && (!getText().toString().equals(newText.toString()))) {
            if (duration > 0) {
                addAction(Actions.sequence(
                        Actions.fadeOut(duration / 2),
                        Actions.run(
                                () -> {
                                    setText(newText);
                                    if (finishAction != null) finishAction.run();
                                }
                        ),
                        Actions.fadeIn(duration / 2))
                );
            } else {
                setText(newText);
            }
        }
    }

    /**
     * Compares directly against the builder's backing char array to avoid allocating a String;
     * differing lengths are unequal. other must be non-null.
     */
    public boolean textEquals(final CharSequence other) {
        boolean equal = false;
        int length = text.length;
        char[] currentText = text.chars;
        if (length == other.length()) {
            for (int i = 0; i < length; i++) {
                if (currentText[i] != other.charAt(i)) return equal;
            }
            equal = true;
        }
        return equal;
    }

    public StringBuilder getText() {
        return text;
    }

    public void invalidate() {
        super.invalidate();
        // Any invalidation also forces the text to be remeasured on next use.
        prefSizeInvalid = true;
    }

    /**
     * Applies the current fit scale to the font only when it differs from 1 and is not NaN,
     * measures, then puts back the scale read beforehand. The restore is skipped only when nothing
     * was applied and no wrapped measurement ran.
     */
    private void scaleAndComputePrefSize() {
        BitmapFont font = cache.getFont();

        float oldScaleX = font.getScaleX();
        float oldScaleY = font.getScaleY();
        if (fontScaleX != 1 || fontScaleY != 1) if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY)) {
            font.getData().setScale(fontScaleX, fontScaleY);
        }
        computePrefSize();
        if ((!wrap || ellipsis) && fontScaleX == 1 && fontScaleY == 1) /* NOP */ ;
        else if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY)) {
            font.getData().setScale(oldScaleX, oldScaleY);
        }
    }

    private void computePrefSize() {
        try {
            // Cleared before measuring, so a measurement that throws is not retried on every call;
            // prefSize then keeps its previous value.
            prefSizeInvalid = false;
            if (wrap && !ellipsis) {
                // Wrapped text is broken at the content width inside the background insets;
                // unwrapped text, including ellipsis mode, is measured unbounded.
                float availableWidth = getWidth();
                if (style.background != null) {
                    availableWidth = availableWidth - (style.background.getLeftWidth() + style.background.getRightWidth());
                }
                layout.setText(cache.getFont(), text, Color.WHITE, availableWidth, Align.left, true);
            } else {
                layout.setText(cache.getFont(), text);
            }

            prefSize.set(layout.width, layout.height);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Resets the scale to 1 and measures the natural size first, so results never compound from an
     * earlier fit.
     */
    private float computeFontScale() {
        float fontScale;
        String str = text.toString();

        fontScaleX = 1f;
        fontScaleY = 1f;

        scaleAndComputePrefSize();

        Vector2 prefSize = this.prefSize;
        // Wrapped labels with a real size start from lineHeight over cap height plus ascent and
        // shrink from there; all other cases take the smaller of the width and height ratios.
        if (wrap && !ellipsis && getWidth() > 0 && getHeight() > 0) {
            BitmapFont font = cache.getFont();
            float topGap = font.getCapHeight();
            float bottomGap = font.getAscent();
            float prefHeight = topGap + bottomGap;
            float scale = (lineHeight / prefHeight);
            fontScaleX = fontScaleY = scale;
            scaleAndComputePrefSize();
            fontScale = wrapScale(scale);
        } else {
            //for mult-line labels, the desired fontScale depends on the number of lines
            int lineCount = str.length() - str.replace("\n", "").length() + 1;
            float widthScale = (lineWidth / prefSize.x);
            float heightScale = ((lineCount * lineHeight) / prefSize.y);
            // Example: lineWidth 200 over measured width 100 gives 2, and one line of height 30
            // over measured 20 gives 1.5, so the scale is 1.5.
            fontScale = Math.min(widthScale, heightScale);
        }

        return fontScale;
    }

    /**
     * Shrinks by 10% and remeasures while the wrapped text is taller than the actor. For example,
     * a start of 1.0 becomes 0.9, then 0.81, until prefSize.y fits getHeight().
     */
    private float wrapScale(float scale) {
        float neededFontHeight = prefSize.y;
        if (neededFontHeight > getHeight()) {
            float fontScale = scale * 0.9f;
            fontScaleX = fontScaleY = fontScale;
            scaleAndComputePrefSize();
            scale = wrapScale(fontScale);
        }

        return scale;
    }

    public void resize() {
        float fontScale = computeFontScale();
        // A zero or NaN result, such as 0/0 when both target and measured size are zero, is
        // discarded and invalidate is not called.
        if (fontScale != 0 && !Float.isNaN(fontScale)) {
            fontScaleX = fontScale;
            fontScaleY = fontScale;
            invalidate();
        }
    }

    public float getPrefWidth() {
        float width;
        if (wrap) {
            // Wrapped labels report no preferred width so the container decides it; wrapping then
            // follows getWidth().
            width = 0;
        } else {
            if (prefSizeInvalid) scaleAndComputePrefSize();
            width = prefSize.x;
            Drawable background = style.background;
            if (background != null) width += background.getLeftWidth() + background.getRightWidth();
        }
        return width;
    }

    public float getPrefHeight() {
        if (prefSizeInvalid) scaleAndComputePrefSize();
        // BitmapFont descent is negative, so subtracting twice the scaled descent makes the
        // reported height larger than the measured text height.
        float correction = 2 * font.getDescent() * fontScaleY;
        float dy = prefSize.y - correction;
        Drawable background = style.background;
        if (background != null) dy += background.getTopHeight() + background.getBottomHeight();
        return dy;
    }

    public Vector2 getTextBounds() {
        if (prefSizeInvalid) scaleAndComputePrefSize();
        return prefSize;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
        invalidateHierarchy();
    }

    public void setAlignment(int alignment) {
        setAlignment(alignment, alignment);
    }

    public void setAlignment(int labelAlign, int lineAlign) {
        this.labelAlign = labelAlign;

        // Left wins when both horizontal bits are set; with neither bit set, lines are centered.
        if ((lineAlign & Align.left) != 0) {
            this.lineAlign = Align.left;
        } else if ((lineAlign & Align.right) != 0) {
            this.lineAlign = Align.right;
        } else {
            this.lineAlign = Align.center;
        }

        invalidate();
    }

    /**
     * draw checks strikethrough first, so it takes precedence when both flags are set.
     */
    public void strikethrough() {
        if (stroke == null) { stroke = AppSkin.getInstance().getSprite("fill"); }
        strikethrough = true;
    }

    public void underline() {
        if (stroke == null) { stroke = AppSkin.getInstance().getSprite("fill"); }
        underline = true;
    }

    public void setFontLineHeight(float fontLineHeight) {
        // Does not invalidate; the value is used from the next layout.
        this.fontLineHeight = fontLineHeight;
    }

    /**
     * The next resize (triggered by setText or any size setter) overwrites a manually set scale
     * with the fitted one.
     */
    public void setFontScale(float fontScale) {
        fontScaleX = fontScale;
        fontScaleY = fontScale;
        invalidateHierarchy();
    }

    public void setFontScale(float fontScaleX, float fontScaleY) {
        this.fontScaleX = fontScaleX;
        this.fontScaleY = fontScaleY;
        invalidateHierarchy();
    }

    public float getFontScaleX() {
        return fontScaleX;
    }

    public void setFontScaleX(float fontScaleX) {
        this.fontScaleX = fontScaleX;
        invalidateHierarchy();
    }

    public float getFontScaleY() {
        return fontScaleY;
    }

    public void setFontScaleY(float fontScaleY) {
        this.fontScaleY = fontScaleY;
        invalidateHierarchy();
    }

    public void setEllipsis(boolean ellipsis) {
        // Does not invalidate; it affects the next measurement or layout.
        this.ellipsis = ellipsis;
    }

    protected BitmapFontCache getBitmapFontCache() {
        return cache;
    }

    public void setSize(float width, float height) {
        // The new size also becomes the fit target, and resize refits immediately.
        this.lineWidth = width;
        this.lineHeight = height;
        super.setSize(width, height);
        resize();
    }

    public void setWidth(float width) {
        this.lineWidth = width;
        super.setWidth(width);
        resize();
    }

    public void setHeight(float height) {
        this.lineHeight = height;
        super.setHeight(height);
        resize();
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
        // Values up to 1 are fractions of the current width, so 0.5 on a 200-wide label gives 100.
        if (this.lineWidth <= 1) this.lineWidth = getWidth() * this.lineWidth;

        resize();
    }

    public void setLineHeight(float height) {
        this.lineHeight = height;
        // As with setLineWidth, values up to 1 are fractions of the current height.
        if (this.lineHeight <= 1) this.lineHeight = getHeight() * this.lineHeight;

        resize();
    }

    public void setShadowStyle(ShadowStyle shadowStyle) {
        this.shadowStyle = shadowStyle;
    }

    public ShadowStyle getShadowStyle() {
        return shadowStyle;
    }

    public BitmapFont getFont() {
        return font;
    }

    public void layout() {
        BitmapFont font = cache.getFont();
        // Ellipsis disables wrapping in this method, which shadows the field on purpose.
        boolean wrap = (this.wrap && !ellipsis);

        float oldScaleX = font.getScaleX();
        float oldScaleY = font.getScaleY();
        // The old scale and line height are captured before any change so both can be restored at
        // the end.
        float oldHeight = font.getLineHeight();

        if (fontScaleX != 1 || fontScaleY != 1) {
            if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY)) {
                font.getData().setScale(fontScaleX, fontScaleY);
            }
        }

        if (fontLineHeight > 0) {
            font.getData().setLineHeight(fontLineHeight);
        }

        if (prefSizeInvalid) computePrefSize();
        if (wrap) {
            float prefHeight = getPrefHeight();
            // The tolerance prevents float noise from re-invalidating the hierarchy on every
            // layout pass.
            if (!MathUtils.isEqual(prefHeight, lastPrefHeight, 0.001f)) {
                lastPrefHeight = prefHeight;
                invalidateHierarchy();
            }
        }
        float width = getWidth(), height = getHeight();
        float textWidth, textHeight;

        float x = 0, y = 0;
        Drawable background = style.background;
        if (background != null) {
            x = background.getLeftWidth();
            y = background.getBottomHeight();
            width -= background.getLeftWidth() + background.getRightWidth();
            height -= background.getBottomHeight() + background.getTopHeight();
        }

        GlyphLayout layout = this.layout;
        // Wrapped or multi-line text is laid out to learn its real block size, and labelAlign then
        // shifts the block horizontally. Single-line text takes the full width and relies on
        // lineAlign in the second layout for horizontal placement.
        if (wrap || text.indexOf("\n") != -1) {
            layout.setText(font, text, 0, text.length, Color.WHITE, width, lineAlign, wrap, ellipsis ? "..." : null);
            textWidth = layout.width;
            textHeight = layout.height;

            if ((labelAlign & Align.left) == 0) {
                if ((labelAlign & Align.right) != 0)
                    x += width - textWidth;
                else
                    x += (width - textWidth) / 2;
            }
        } else {
            textWidth = width;
            textHeight = font.getData().capHeight;
        }
        // Flipped fonts grow downward, so the top/bottom offsets swap; the descent nudges the
        // baseline toward the chosen edge.
        if ((labelAlign & Align.top) != 0) {
            if (!cache.getFont().isFlipped())
                y += height - textHeight;
            y += font.getDescent();
        } else if ((labelAlign & Align.bottom) != 0) {
            if (cache.getFont().isFlipped()) y += height - textHeight;
            y -= font.getDescent();
        } else {
            y += (height - textHeight) / 2;
        }

        // Unflipped cache text is positioned from its top line, so y moves from the block's bottom
        // to its top.
        if (!cache.getFont().isFlipped()) y += textHeight;

        float targetWidth;
        // Only a too-narrow ellipsis label is laid out at the available width so the text gets
        // truncated with "...".
        if (ellipsis && (width < textWidth)) {
            targetWidth = width;
        } else {
            targetWidth = textWidth;
        }

        layout.setText(font, text, 0, text.length, Color.WHITE, targetWidth, lineAlign, wrap, ellipsis ? "..." : null);
        // Glyphs are placed relative to the actor's origin; draw moves the cache to the actor
        // position each frame.
        cache.setText(layout, x, y);

        if (fontScaleX != 1 || fontScaleY != 1) {
            if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY)) {
                font.getData().setScale(oldScaleX, oldScaleY);
            }
        }

        if (fontLineHeight > 0) {
            font.getData().setLineHeight(oldHeight);
        }
    }

    public void draw(Batch batch, float parentAlpha) {
        // While attached to a layer nothing is drawn here; only the alpha is stored for
        // drawFromLayer.
        if (drawLayer == null){
            validate();
            if (style.background != null) {
                Color color = tempColor.set(getColor());
                color.a *= parentAlpha;
                batch.setColor(color.r, color.g, color.b, color.a);
                style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
            }
            if (shadowStyle != null) {
                Color color = tempColor.set(shadowStyle.color);
                color.a *= parentAlpha;
                color.a *= getAlpha();

                float offsetX = shadowStyle.offsetX;
                float offsetY = shadowStyle.offsetY;
                // Cap height divided by the font's scale, which is the unscaled height. Offsets
                // under 1 in magnitude are fractions of it: a cap height of 20 at scale 2 gives
                // 10, so offsetY -0.1 means -1 pixel; larger offsets are pixels.
                float realFontHeight = font.getCapHeight() * (1f / font.getScaleY());

                if (Math.abs(offsetX) < 1f) offsetX *= realFontHeight;
                if (Math.abs(offsetY) < 1f) offsetY *= realFontHeight;

                cache.tint(color);
                cache.setPosition(offsetX + getX(), offsetY + getY());
                cache.draw(batch);
            }

            Color color = tempColor.set(getColor());
            color.a *= parentAlpha;
            // Final text colour is actor colour, times parent alpha, times the style's font
            // colour.
            if (style.fontColor != null) color.mul(style.fontColor);

            cache.tint(color);
            cache.setPosition(getX(), getY());
            cache.draw(batch);

            if (strikethrough) {
                Vector2 prefSize = this.prefSize;
                // Decoration spans the measured text, not the widget, and is aligned with
                // labelAlign. It is widened by 1% (0.5% each side) and is 15% of the text height
                // thick.
                float w = prefSize.x, h = prefSize.y;
                float x = getX();

                if ((labelAlign & Align.right) != 0) x = getX() + getWidth() - w;
                else if ((labelAlign & Align.left) == 0) x += (getWidth() - w) / 2;

                stroke.setBounds(x - w * 0.005f, getY() + (getHeight() - h * 0.1f) / 2, w * 1.01f, h * 0.15f);
                stroke.setColor(getColor());
                stroke.draw(batch, parentAlpha);
            } else if (underline) {
                Vector2 prefSize = this.prefSize;
                float w = prefSize.x, h = prefSize.y;
                float x = getX();

                if ((labelAlign & Align.right) != 0) x = getX() + getWidth() - w;
                else if ((labelAlign & Align.left) == 0) x += (getWidth() - w) / 2;

                // The underline sits 22% of the text height below the actor's bottom edge.
                stroke.setBounds(x - w * 0.005f, getY() - h * 0.22f, w * 1.01f, h * 0.15f);
                stroke.setColor(getColor());
                stroke.draw(batch, parentAlpha);
            }
            // Resets the layered alpha so a value captured while on a layer is not carried over.
            layerParentAlpha = 1f;
        } else {
            this.layerParentAlpha = parentAlpha;
        }
    }

    /**
     * Called by LabelDrawLayer. It draws only the shadow and text (no background or decoration),
     * using the alpha combined with the one draw captured.
     */
    protected void drawFromLayer(Batch batch, float parentAlpha) {
        validate();
        parentAlpha *= layerParentAlpha;

        if (shadowStyle != null) {
            Color color = tempColor.set(shadowStyle.color);
            color.a *= parentAlpha;
            color.a *= getAlpha();

            float offsetX = shadowStyle.offsetX;
            float offsetY = shadowStyle.offsetY;
            float realFontHeight = font.getCapHeight() * (1f / font.getScaleY());

            if (Math.abs(offsetX) < 1f) offsetX *= realFontHeight;
            if (Math.abs(offsetY) < 1f) offsetY *= realFontHeight;

            cache.tint(color);
            cache.setPosition(offsetX + getX(), offsetY + getY());
            cache.draw(batch);
        }

        Color color = tempColor.set(getColor());
        color.a *= parentAlpha;
        if (style.fontColor != null) color.mul(style.fontColor);

        cache.tint(color);
        cache.setPosition(getX(), getY());
        cache.draw(batch);
    }

    protected void setLayer(LabelDrawLayer layer) {
        this.drawLayer = layer;
    }

    /**
     * Keeps the layer's z-order in step with the label's.
     */
    public void toFront() {
        super.toFront();
        if (drawLayer != null) drawLayer.toFront();
    }

    public void toBack() {
        super.toBack();
        if (drawLayer != null) drawLayer.toBack();
    }

    public boolean setZIndex(int index) {
        boolean changed = super.setZIndex(index);
        if (drawLayer != null) drawLayer.setZIndex(index);
        return changed;
    }

    public void onLanguageChanged(Language locale) {
        // Reapplying the style reloads the font by name, which can pick up a locale-specific font,
        // and rebuilds the cache.
        setStyle(style);
    }

    /**
     * The style for a label, see {@link Label Label}.
     */
    static public class LabelStyle {
        /**
         * Name of the font in the skin.
         */
        public String font;

        /**
         * Optional.
         */
        public Color fontColor;

        /**
         * Optional.
         */
        public Drawable background;

        /**
         * Optional
         */
        public ShadowStyle shadowStyle;

        public LabelStyle() {
        }

        public LabelStyle(final String font, final Color fontColor) {
            this.font = font;
            this.fontColor = fontColor;
        }

        /**
         * Copies colours and the shadow style into new objects but shares the background Drawable
         * with the source.
         */
        public LabelStyle(final LabelStyle style) {
            this.font = style.font;
            if (style.fontColor != null) this.fontColor = new Color(style.fontColor);
            this.background = style.background;
            if (style.shadowStyle != null) this.shadowStyle = new ShadowStyle(style.shadowStyle);
        }
    }

    /**
     * The shadow style for a {@link Label}.
     */
    public static class ShadowStyle {
        public Color color;
        /**
         * Offsets under 1 in magnitude are fractions of the unscaled cap height; larger ones are
         * pixels.
         */
        public float offsetX, offsetY;

        public ShadowStyle() {
            // Defaults to black, 2 pixels right and 2 pixels down; the colour field holds the
            // shared Color.BLACK instance.
            color = Color.BLACK;
            offsetX = 2f;
            offsetY = -2f;
        }

        public ShadowStyle(final Color color, final float offsetX, final float offsetY) {
            this.color = color;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public ShadowStyle(final ShadowStyle style) {
            this();
            // A null source colour leaves the default black in place.
            if (style.color != null) this.color = new Color(style.color);
            this.offsetX = style.offsetX;
            this.offsetY = style.offsetY;
        }
    }
}
