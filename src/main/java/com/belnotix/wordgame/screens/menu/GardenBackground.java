package com.belnotix.wordgame.screens.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.belnotix.commons.graphics.Assets;

/**
 * The animated garden of the main menu, from the regions of img/splash/garden.atlas (which must be
 * loaded): the sky, a cloud drifting across it, and the garden in front. Full screen, it fills the
 * bounds it is drawn in; otherwise it is drawn at screen width around the point set with
 * setPosition, whatever bounds it is given (a window onto the garden, clipped by its parent).
 */
public class GardenBackground extends BaseDrawable {

    public static final String ATLAS_PATH = "img/splash/garden.atlas";
    /** The cloud crosses the scene in this many seconds. */
    private static final float CLOUD_CROSSING = 40;

    private final boolean fullScreen;
    private final TextureRegion sky, cloud, garden;
    /**
     * Taken at construction, so each instance's cloud starts its own crossing at the left edge.
     */
    private final long startTime = TimeUtils.millis();
    private float x, y;
    private int align = Align.bottomLeft;

    public GardenBackground(boolean fullScreen) {
        this.fullScreen = fullScreen;
        TextureAtlas atlas = Assets.getInstance().get(ATLAS_PATH, TextureAtlas.class);
        sky = atlas.findRegion("garden-sky");
        cloud = atlas.findRegion("garden-cloud");
        garden = atlas.findRegion("garden-front");
        // The sky region's size is the scene's size and gives its aspect ratio.
        setMinWidth(sky.getRegionWidth());
        setMinHeight(sky.getRegionHeight());
    }

    /**
     * Where the scene is drawn when it is not full screen: the point of the scene named by the
     * alignment (Align) goes to x, y.
     */
    public void setPosition(float x, float y, int align) {
        this.x = x;
        this.y = y;
        this.align = align;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        if (!fullScreen) {
            width = Gdx.graphics.getWidth();
            // For example, a 1080-wide screen and a 540 by 960 sky give a height of 1920.
            height = width * getMinHeight() / getMinWidth();
            // If the alignment is neither left nor right, the scene is centred. The same holds
            // vertically below.
            x = this.x - (Align.isRight(align) ? width : Align.isLeft(align) ? 0 : width / 2);
            y = this.y - (Align.isTop(align) ? height : Align.isBottom(align) ? 0 : height / 2);
        }
        // Full screen, the sky fills any bounds, but cloud and garden scale by width alone.
        float scale = width / getMinWidth();
        batch.draw(sky, x, y, width, height);

        float cloudWidth = cloud.getRegionWidth() * scale;
        // Repeats from 0 to 1 every 40 seconds: at 50 s, 10 / 40 = 0.25.
        float progress = (TimeUtils.timeSinceMillis(startTime) / 1000f) % CLOUD_CROSSING / CLOUD_CROSSING;
        // It starts fully off the left edge and ends fully off the right, travelling width +
        // cloudWidth. It sits at three quarters of the height.
        batch.draw(cloud, x - cloudWidth + progress * (width + cloudWidth), y + height * 0.75f, cloudWidth, cloud.getRegionHeight() * scale);

        // Stretched to the full width at the bottom, at its own height scaled.
        batch.draw(garden, x, y, width, garden.getRegionHeight() * scale);
    }
}
