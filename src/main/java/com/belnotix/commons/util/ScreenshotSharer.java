/*
 * Shares a network item with a scaled-down screenshot attached. The screen is captured on the
 * render thread, shrunk, written as a PNG in local storage and attached to the item before the
 * sharer is called with the completion.
 */
package com.belnotix.commons.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import org.robovm.pods.Callback1;
import org.robovm.pods.mobile.ItemSharer;
import org.robovm.pods.mobile.ShareItem;
import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

/**
 * Shares an item with a picture of the screen.
 */
public class ScreenshotSharer {
    private final ItemSharer sharer;

    public ScreenshotSharer(ItemSharer sharer) {
        this.sharer = sharer;
    }

    /**
     * Takes the screen at the given scale, attaches it to the item and shares it.
     */
    public void share(SocialNetwork network, ShareItem item, float scale, Callback1<ShareResult> completion) {
        Screenshots.make(screenshot -> {
            // Each share overwrites the same local file.
            FileHandle file = Gdx.files.local("screenshot.png");
            Pixmap full = screenshot.pixmap;
            // A scale of 0.5 on a 1080 by 1920 frame gives 540 by 960, and rounding keeps the
            // sizes whole.
            int width = Math.round(full.getWidth() * scale);
            int height = Math.round(full.getHeight() * scale);
            Pixmap scaled = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            // The whole source is stretched into the target, so the picture is resized, not
            // cropped.
            scaled.drawPixmap(full, 0, 0, full.getWidth(), full.getHeight(), 0, 0, width, height);
            PixmapIO.writePNG(file, scaled);
            // From here on, only the PNG file is needed.
            scaled.dispose();
            sharer.share(item.setImage(file.file()), network, completion);
        });
    }
}
