package com.belnotix.commons.util;

import com.badlogic.gdx.a_2;
import com.badlogic.gdx.g;
import com.belnotix.commons.CommonsConfig;

/**
 * Same behaviour as the Android service: no native dialog, always opens a store link.
 */
class HeadlessAppRateService implements AppRateService {
    @Override
    public boolean isNativeReviewAvailable() {
        return false;
    }

    @Override
    public boolean rateApp(String iosAppStoreId) {
        String url = iosAppStoreId;
        // On Android the store id is replaced by the package's Play Store link.
        if (g.app.getType() == a_2.a_3.Android) {
            url = "market://details?id=" + CommonsConfig.getInstance().getPackageName();
        }
        g.net.a(url);
        return false;
    }
}
