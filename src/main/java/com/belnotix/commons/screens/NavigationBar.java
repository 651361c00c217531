/*
 * Operations a navigation bar widget must offer so that Navigation can drive it.
 */
package com.belnotix.commons.screens;

public interface NavigationBar {
    void show();
    void hide();
    void showBackButton();
    void hideBackButton();
}
