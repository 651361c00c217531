package com.belnotix.commons.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;
import com.belnotix.commons.graphics.AppSkin;

/**
 * A skinned button, as libGDX's Button: its background is the style's up, down or disabled
 * drawable, its children shift by the style's offsets for the state, and a click fires a
 * ChangeEvent. It is disabled while it is not touchable.
 */
public class Button extends BaseWidgetGroup {
    protected ButtonStyle style;
    private final ClickListener clickListener;

    public Button(String styleName) {
        // The style is looked up by name under ButtonStyle.class.
        this(AppSkin.getInstance().get(styleName, ButtonStyle.class));
    }

    /** For subclasses whose style is a subclass of ButtonStyle, looked up under its own class. */
    protected Button(ButtonStyle style) {
        setStyle(style);
        // A not-touchable actor gets no input, so a disabled button fires no click.
        addListener(clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The event is pooled and freed after firing; listeners must not keep it.
                ChangeEvent changeEvent = Pools.obtain(ChangeEvent.class);
                fire(changeEvent);
                Pools.free(changeEvent);
            }
        });
    }

    public ButtonStyle getStyle() {
        return style;
    }

    public void setStyle(ButtonStyle style) {
        this.style = style;
    }

    public boolean isPressed() {
        return clickListener.isVisualPressed();
    }

    public boolean isDisabled() {
        return getTouchable() == Touchable.disabled;
    }

    /** The style's drawable for the state; a background set by name when the style has none. */
    @Override
    public Drawable getBackground() {
        // Disabled wins over pressed, which wins over up.
        if (isDisabled() && style.disabled != null) return style.disabled;
        if (isPressed() && style.down != null) return style.down;
        // Without an up drawable, falls back to the background set by name.
        return style.up != null ? style.up : super.getBackground();
    }

    /** The offsets are fractions of the button's size. */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        float offsetX, offsetY;
        if (isDisabled()) {
            offsetX = style.disabledOffsetX;
            offsetY = style.disabledOffsetY;
        } else if (isPressed()) {
            offsetX = style.pressedOffsetX;
            offsetY = style.pressedOffsetY;
        } else {
            offsetX = style.unpressedOffsetX;
            offsetY = style.unpressedOffsetY;
        }
        // Example: 0.05 on a 200 px wide button moves the children 10 px.
        offsetX *= getWidth();
        offsetY *= getHeight();
        for (Actor child : getChildren()) child.moveBy(offsetX, offsetY);
        super.draw(batch, parentAlpha);
        // Moved back after drawing, so layout and hit tests see the children at their laid out
        // places.
        for (Actor child : getChildren()) child.moveBy(-offsetX, -offsetY);
    }

    /** The look of a Button; offsets are fractions of the button's size. */
    public static class ButtonStyle {
        public Drawable up, down, disabled;
        public float pressedOffsetX, pressedOffsetY, unpressedOffsetX, unpressedOffsetY, disabledOffsetX, disabledOffsetY;
    }
}
