/*
 * Captures the app version, package name and platform at construction, where the platform is the
 * libGDX ApplicationType name such as "Android", so Gdx.app must already be initialized.
 */
package com.belnotix.commons.events;

import com.badlogic.gdx.Gdx;
import com.belnotix.commons.CommonsConfig;

public final class AppInfo {
    public final String version;
    public final String platform;
    public final String bundleId;

    public AppInfo(){
        // Version
        version = CommonsConfig.getInstance().getAppVersion();

        // Platform
        platform = Gdx.app.getType().name();

        // Bundle id
        bundleId = CommonsConfig.getInstance().getPackageName();
    }
}
