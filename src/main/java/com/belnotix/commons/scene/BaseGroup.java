package com.belnotix.commons.scene;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.belnotix.commons.localization.Language;
import com.belnotix.commons.localization.Localizable;

/**
 * A plain group with the relative layout helpers (rules in RelativeLayout).
 */
public class BaseGroup extends Group implements Localizable, RelativeLayout.AutoSize {

    /**
     * Draws without a transform unless a widget turns it on (Letter, the animated buttons, the
     * banners do so to scale); LabelDrawLayer places its labels in stage coordinates for that.
     */
    public BaseGroup() {
        setTransform(false);
    }

    public void setSizeX(float width, float height) {
        // The width and height are read by RelativeLayout's rules.
        RelativeLayout.setSizeX(this, width, height);
    }

    public void setPositionX(float x, float y, int align) {
        RelativeLayout.setPositionX(this, x, y, align);
    }

    /** With nothing to keep the aspect ratio of, the width equals the height. */
    @Override
    public float getAutoWidth(float height) {
        return height;
    }

    /**
     * The inverse of getAutoWidth; overriding one needs a matching override of the other.
     */
    @Override
    public float getAutoHeight(float width) {
        return width;
    }

    /** Does nothing: a screen notifies every localizable actor of its tree itself. */
    @Override
    public void onLanguageChanged(Language language) {
    }
}
