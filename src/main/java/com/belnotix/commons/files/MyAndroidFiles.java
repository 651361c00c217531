package com.belnotix.commons.files;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.badlogic.gdx.backends.android.DefaultAndroidFiles;

import java.io.File;

/**
 * Android files over the given assets, with local files kept under the given path.
 */
public class MyAndroidFiles extends DefaultAndroidFiles {
    public MyAndroidFiles(AssetManager assets, String localPath) {
        // A wrapper with no base context, of which only getFilesDir is answered, with localPath.
        super(assets, new ContextWrapper(null) {
            @Override
            public File getFilesDir() {
                return new File(localPath);
            }
        }, false);
    }
}
