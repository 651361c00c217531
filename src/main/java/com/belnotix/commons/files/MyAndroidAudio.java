/*
 * Passes the context and configuration unchanged to libGDX's default Android audio and adds no
 * behaviour of its own.
 */
package com.belnotix.commons.files;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;

/**
 * Android audio, made before any activity exists.
 */
public class MyAndroidAudio extends DefaultAndroidAudio {
    public MyAndroidAudio(Context context, AndroidApplicationConfiguration config) {
        super(context, config);
    }
}
