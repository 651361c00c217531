/*
 * Android entry activity for the game. It shows a splash background until the libGDX loop has run
 * once, and clears the game's singletons when the base launcher resets them. It forwards lifecycle
 * and back-button events to Chartboost only while PrivacyManager reports consent. Every lifecycle
 * override calls super before doing anything else.
 */
package com.belnotix.wordgame;

import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.chartboost.sdk.Chartboost;
import com.belnotix.commons.AndroidCommonsLauncher;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.wordgame.ads.AdManager;
import com.belnotix.wordgame.billing.BackendlessPurchaseVerificator;
import com.belnotix.wordgame.billing.ShopManager;
import com.belnotix.wordgame.billing.TransactionList;
import com.belnotix.wordgame.level.LevelManager;
import com.belnotix.wordgame.social.SocialManager;
import com.belnotix.wordgame.status.PlayerStatus;
import com.belnotix.wordgame.status.Settings;

public class AndroidLauncher extends AndroidCommonsLauncher {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash drawable covers the game view while startup work runs.
        graphics.getView().setBackgroundResource(R.drawable.splash);

        // postRunnable runs the lambda on the libGDX render thread once its loop starts; view
        // changes must happen on the Android UI thread, hence the nested runOnUiThread, and
        // resource id 0 removes the background.
        Gdx.app.postRunnable(() -> runOnUiThread(() -> graphics.getView().setBackgroundResource(0)));
    }

    @Override
    protected void resetSingletons() {
        // The base class resets its own singletons first; this app's singletons are reset after
        // them.
        super.resetSingletons();

        resetSingleton(AdManager.class);
        resetSingleton(BackendlessPurchaseVerificator.class);
        resetSingleton(ShopManager.class);
        resetSingleton(TransactionList.class);
        resetSingleton(LevelManager.class);
        resetSingleton(SocialManager.class);
        resetSingleton(PlayerStatus.class);
        resetSingleton(Settings.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Consent is read again at each lifecycle step, not stored, so each Chartboost call
        // follows the consent state at that moment.
        if (PrivacyManager.getInstance().hasConsent()) {
            Chartboost.onStart(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PrivacyManager.getInstance().hasConsent()) {
            Chartboost.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (PrivacyManager.getInstance().hasConsent()) {
            Chartboost.onPause(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (PrivacyManager.getInstance().hasConsent()) {
            Chartboost.onStop(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (PrivacyManager.getInstance().hasConsent()) {
            Chartboost.onDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Short-circuit order matters: without consent Chartboost is never asked, and with consent
        // super runs only when Chartboost.onBackPressed returns false.
        if (!PrivacyManager.getInstance().hasConsent() || !Chartboost.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
