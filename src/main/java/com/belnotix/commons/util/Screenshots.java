/*
 * Captures the rendered frame as a Pixmap with rows in screen order and hands it to a callback.
 */
package com.belnotix.commons.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import org.robovm.pods.Callback1;

public final class Screenshots {
    /**
     * The frame's pixels as they are on the screen.
     */
    public static class Screenshot {
        final Pixmap pixmap;

        Screenshot(Pixmap pixmap) {
            this.pixmap = pixmap;
        }

        public void savePNG(FileHandle file) {
            PixmapIO.writePNG(file, pixmap);
        }
    }

    /**
     * Takes the frame once it has been rendered, on the render thread.
     */
    public static void make(Callback1<Screenshot> callback) {
        // Posting runs the capture on the render thread, where the GL framebuffer can be read.
        Gdx.app.postRunnable(() -> {
            int width = Gdx.graphics.getBackBufferWidth();
            int height = Gdx.graphics.getBackBufferHeight();
            Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0, width, height);
            Pixmap flipped = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            for (int y = 0; y < height; y++) {
                // GL returns rows bottom-up, so each row is copied mirrored: with a height of 100,
                // row 0 takes source row 99.
                flipped.drawPixmap(pixmap, 0, y, 0, height - y - 1, width, 1);
            }
            // The callback owns the flipped pixmap.
            pixmap.dispose();
            callback.invoke(new Screenshot(flipped));
        });
    }
}
