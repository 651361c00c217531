/*
 * Singleton front for the app's one navigation bar. It remembers whether the bar and its back
 * button are shown, and it forwards show and hide calls only when the state really changes, so
 * repeated calls from ScreenManager cost nothing. The bar must be set before any other method is
 * used. Whether the bar is touchable also serves as the switch AbstractScreen checks before it
 * handles back.
 */
package com.belnotix.commons.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.belnotix.commons.scene.BaseWidgetGroup;

public class Navigation implements NavigationBar {

    private static Navigation instance;

    public static Navigation getInstance() {
        if (instance == null) {
            instance = new Navigation();
        }
        return instance;
    }

    /**
     * Both flags start false, so a first hide() or hideBackButton() is not forwarded to the bar.
     */
    private boolean isShown;
    private boolean backButtonShown;
    private NavigationBar navigationBar;

    private Navigation() {
    }

    public <T extends BaseWidgetGroup & NavigationBar> void setNavigationBar(T navigationBar) {
        this.navigationBar = navigationBar;
    }

    /**
     * This is an unchecked cast to whatever T the caller expects; a wrong T fails with
     * ClassCastException where the result is used.
     */
    public <T extends BaseWidgetGroup & NavigationBar> T getNavigationBar() {
        return (T) navigationBar;
    }

    @Override
    public void show() {
        if (!isShown) {
            isShown = true;
            navigationBar.show();
        }
    }

    @Override
    public void hide() {
        if (isShown) {
            isShown = false;
            navigationBar.hide();
        }
    }

    public boolean isShown() {
        return isShown;
    }

    @Override
    public void showBackButton() {
        if (!backButtonShown) {
            backButtonShown = true;
            navigationBar.showBackButton();
        }
    }

    @Override
    public void hideBackButton() {
        if (backButtonShown) {
            backButtonShown = false;
            navigationBar.hideBackButton();
        }
    }

    public boolean isBackButtonShown() {
        return backButtonShown;
    }

    public void enableInput() {
        ((Actor) navigationBar).setTouchable(Touchable.enabled);
    }

    public void disableInput() {
        ((Actor) navigationBar).setTouchable(Touchable.disabled);
    }

    public boolean isInputEnabled() {
        return ((Actor) navigationBar).isTouchable();
    }
}
