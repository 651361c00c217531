package com.belnotix.wordgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnotix.commons.ads.AdSupport;

/**
 * Receives install referrer broadcasts and hands them to AdSupport.
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes the whole broadcast intent on; the referrer is read from it there.
        AdSupport.receiveReferrer(intent);
    }
}
