package com.belnotix.wordgame;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.belnotix.commons.AndroidCommonsApplication;

public class AndroidApplication extends AndroidCommonsApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before MultiDex.install is called with this application.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
