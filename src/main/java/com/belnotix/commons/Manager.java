package com.belnotix.commons;

/**
 * Simple abstract class, that stores methods, which needs to be called for object to interact with game.
 * Usually used with global/static/singleton managers and services.
 */
public abstract class Manager {
    /**
     * Every hook defaults to a no-op, so subclasses override only the events they need.
     */
    public void resize(int width, int height) {}
    public void render(float delta) {}
    public void resume() {}
    public void pause() {}
    public void dispose() {}
}
