package com.belnotix.commons.scene;

import com.badlogic.gdx.utils.Align;

/**
 * A Button with an icon: an Image centred on the button, as high as IMAGE_HEIGHT of it and as wide
 * as the icon's aspect ratio gives. The icon is sized when the button's size changes, so a caller
 * can size it differently afterwards.
 */
public class ImageButton extends Button {
    private static final float IMAGE_HEIGHT = 0.6f;

    private final Image image;

    /** The image name may be null: the button then shows no icon until setDrawable. */
    public ImageButton(String imageName, String styleName) {
        super(styleName);
        image = imageName == null ? new Image() : new Image(imageName);
        // Added before sizing, so the fractions are taken of the button and not of the screen.
        addActor(image);
        sizeChanged();
    }

    public Image getImage() {
        return image;
    }

    public void setDrawable(String drawableName) {
        image.setDrawable(drawableName);
        sizeChanged();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The field is still null if this runs during the superclass constructor.
        if (image == null) return;
        // Example: a button 100 high gets an icon 60 high, with its width from the icon's aspect
        // ratio.
        image.setSizeX(RelativeLayout.AUTO, IMAGE_HEIGHT);
        image.setPositionX(0.5f, 0.5f, Align.center);
    }
}
