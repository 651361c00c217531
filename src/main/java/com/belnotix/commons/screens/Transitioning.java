/*
 * Screen lifecycle callbacks: will/did pairs around showing and hiding, plus pause and resume.
 */
package com.belnotix.commons.screens;

public interface Transitioning {
    public void willShow();
    public void didShow();
    public void willHide();
    public void didHide();
    public void show();
    public void hide();
    public void pause();
    public void resume();
}
