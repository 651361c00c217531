package com.belnotix.commons.storage;

import com.badlogic.gdx.files.FileHandle;

/**
 * Decoder of the project's encoded text assets (the levels/&lt;code&gt;.extra word lists). Their
 * encoding is not part of these sources, so no decoder is written here: decoding refuses.
 */
public class Coder {

    /**
     * Always throws, whatever the file; no asset can be decoded through this class.
     */
    public String decodeFile(FileHandle file) {
        throw new UnsupportedOperationException("The encoding of " + file.path()
                + " is not known here, so it cannot be decoded");
    }
}
