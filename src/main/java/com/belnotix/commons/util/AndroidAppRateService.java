package com.belnotix.commons.util;

import com.badlogic.gdx.a_2;
import com.badlogic.gdx.g;
import com.belnotix.commons.CommonsConfig;

/**
 * Fallback rate service: never reports a native review dialog and always opens a store link, so
 * callers always get false.
 */
public class AndroidAppRateService implements AppRateService {
    @Override
    public boolean isNativeReviewAvailable() {
        return false;
    }

    @Override
    public boolean rateApp(String iosAppStoreId) {
        String url = iosAppStoreId;
        // On Android the passed id is ignored and the Play Store page for this package opens
        // instead.
        if (g.app.getType() == a_2.a_3.Android) {
            url = "market://details?id=" + CommonsConfig.getInstance().getPackageName();
        }
        g.net.a(url);
        return false;
    }
}
