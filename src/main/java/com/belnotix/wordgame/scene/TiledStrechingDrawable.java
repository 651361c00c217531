/*
 * Fills a rectangle by repeating a texture region at a fixed tile size rather than stretching it,
 * so tiles that do not fit are cut off instead of squeezed. The tile size is the region's pixel
 * size, optionally scaled so that a tile matches a set width or height while keeping its aspect
 * ratio. Whole tiles are laid out in a grid from the bottom-left corner, then the leftover strips
 * are drawn with texture coordinates trimmed at the same scale. A tint colour is multiplied into
 * the batch colour for the duration of the draw.
 */
package com.belnotix.wordgame.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TiledStrechingDrawable extends TextureRegionDrawable {

    /**
     * Tint multiplied into the batch colour while drawing; it starts white, so an untinted
     * drawable leaves the batch colour as it was.
     */
    private final Color color = new Color(1, 1, 1, 1);
    
    /**
     * When positive, this fixes the tile width and scales the tile height by the same factor; zero
     * or less keeps the region's own size.
     */
    private float maxWidth;
    /**
     * Only read when maxWidth is not positive, so maxWidth wins when both are set.
     */
    private float maxHeight;

    public TiledStrechingDrawable() {
        super();
    }

    public TiledStrechingDrawable(TextureRegion region) {
        super(region);
    }

    public TiledStrechingDrawable(TextureRegionDrawable drawable) {
        super(drawable);
    }
    

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // Full tiles are drawn first, then the partial tiles along the right and top edges.
        
        float packedColor = batch.getPackedColor();
        // The old colour is kept in packed form and restored at the end; without that, the tint
        // would carry over to whatever the batch draws next.
        batch.setColor(batch.getColor().mul(this.color));

        TextureRegion region = getRegion();
        float regionWidth = region.getRegionWidth();
        float regionHeight = region.getRegionHeight();

        float tileWidth = regionWidth;
        float tileHeight = regionHeight;
        
        // For example, a 64x32 region with maxWidth 128 gives scale 2 and 128x64 tiles.
        float scale = 1;

        if (maxWidth > 0) {
            tileWidth = maxWidth;

            scale = tileWidth / regionWidth;
            
            tileHeight = scale * regionHeight;
            
        } else if (maxHeight > 0) {
            tileHeight = maxHeight;
            
            scale = tileHeight / regionHeight;
            
            tileWidth = scale * regionWidth;
        }

        // Continuing the example with a width of 300: two full columns of 128 leave a 44-pixel
        // strip, which is 22 pixels of the region.
        int fullColumns = (int) (width / tileWidth);
        int fullRows = (int) (height / tileHeight);
        float remainingWidth = width - fullColumns * tileWidth;
        float remainingHeight = height - fullRows * tileHeight;
        float remainingU = remainingWidth / scale;
        float remainingV = remainingHeight / scale;

        float startX = x;
        float startY = y;
        for (int i = 0; i < fullColumns; ++i) {
            y = startY;
            for (int j = 0; j < fullRows; j++) {
                batch.draw(region, x, y, tileWidth, tileHeight);
                y += tileHeight;
            }
            x += tileWidth;
        }

        // Partial tiles are drawn from the texture with their own UVs. v starts at the region's V2
        // edge, so a strip keeps the bottom part of the region and, through u, its left part.
        Texture texture = region.getTexture();
        float u = region.getU();
        float v = region.getV2();

        if (remainingWidth > 0) {
            // Right edge.
            float u2 = u + remainingU / texture.getWidth();
            float v2 = region.getV();
            y = startY;
            for (int j = 0; j < fullRows; j++) {
                batch.draw(texture, x, y, remainingWidth, tileHeight, u, v, u2, v2);
                y += tileHeight;
            }
            if (remainingHeight > 0) {
                // Top right corner.
                v2 = v - remainingV / texture.getHeight();
                // x and y are left at the end of the last full column and row, which is exactly
                // the corner.
                batch.draw(texture, x, y, remainingWidth, remainingHeight, u, v, u2, v2);
            }
        }
        if (remainingHeight > 0) {
            // Top edge.
            float u2 = region.getU2();
            float v2 = v - remainingV / texture.getHeight();
            // y still sits just above the last full row, left there by whichever loop ran last, so
            // the top strip rests on the grid.
            x = startX;
            for (int i = 0; i < fullColumns; i++) {
                batch.draw(texture, x, y, tileWidth, remainingHeight, u, v, u2, v2);
                x += tileWidth;
            }
        }

        batch.setPackedColor(packedColor);
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height,
            float scaleX, float scaleY, float rotation) {

        // Only the unrotated, unscaled draw is implemented; a caller drawing with a transform gets
        // this exception.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the live tint instance, so changing it recolours every later draw.
     */
    public Color getColor() {
        return color;
    }

    @Override
    public TiledStrechingDrawable tint(Color tint) {
        // The tinted copy carries over the four padding sizes and the tile limits so that it lays
        // out and tiles like this drawable.
        TiledStrechingDrawable drawable = new TiledStrechingDrawable(this);
        drawable.getColor().set(tint);
        drawable.setMaxWidth(maxWidth);
        drawable.setMaxHeight(maxHeight);
        drawable.setLeftWidth(getLeftWidth());
        drawable.setRightWidth(getRightWidth());
        drawable.setTopHeight(getTopHeight());
        drawable.setBottomHeight(getBottomHeight());
        return drawable;
    }
    
    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public float getMaxHeight() {
        return maxHeight;
    }
}
