package com.belnotix.commons.scene;

/**
 * A screen size preset of the store-screenshot tool; its name is the folder of its screenshots.
 */
public class ScreenSize {
    public String name;
}
