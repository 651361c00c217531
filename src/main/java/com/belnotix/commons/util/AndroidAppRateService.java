/*
 * Rates the app by opening a store page through Gdx.net rather than a native review dialog, so no
 * native review is ever reported.
 */
package com.belnotix.commons.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.belnotix.commons.CommonsConfig;

public class AndroidAppRateService implements AppRateService {
    @Override
    public boolean isNativeReviewAvailable() {
        return false;
    }

    @Override
    public boolean rateApp(String iosAppStoreId) {
        // On platforms other than Android, the given store id itself is opened as the URI.
        String url = iosAppStoreId;
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            url = "market://details?id=" + CommonsConfig.getInstance().getPackageName();
        }
        Gdx.net.openURI(url);
        return false;
    }
}
