package com.belnotix.commons.scene;

import com.badlogic.gdx.InputAdapter;

/**
 * The first processor of a screen's input: it swallows the touches of every finger but the first,
 * so the game sees one finger at a time, and lets all other input through.
 */
public class SingleTouchInputProcessor extends InputAdapter {

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Returning true marks the event handled, so later processors miss it; pointer 0, the
        // first finger, passes.
        return pointer > 0;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return pointer > 0;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return pointer > 0;
    }
}
