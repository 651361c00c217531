/*
 * Serves as the libGDX application base: it installs crash reporting and shared data, registers
 * five singleton managers, then forwards each lifecycle callback (render, resize, pause, resume,
 * dispose) to them. Managers run in registration order, from ScreenManager first to AccountManager
 * last, and always after the screen has been handled for that callback. Remote config is refreshed
 * on create and on every resume, but only when PrivacyManager reports consent. The ad
 * personalization flag is set during create from the consent status.
 */
package com.belnotix.commons;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.account.AccountManager;
import com.belnotix.commons.audio.AudioManager;
import com.belnotix.commons.events.CrashReporter;
import com.belnotix.commons.graphics.AppBatch;
import com.belnotix.commons.graphics.AppSkin;
import com.belnotix.commons.privacy.ConsentStatus;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.scene.dialogs.DialogManager;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.storage.StorageManager;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.ProcessingTimeRecorder;

import org.robovm.pods.Util;
import org.robovm.pods.ads.AdNetworkSetup;

public abstract class CommonsGame extends Game {

    /**
     * Upper bound on the delta passed to screens and managers; 1/30 s is about 0.0333 s, so a long
     * frame is treated as one 30 fps step.
     */
    private static final float UPDATE_INTERVAL = 1f / 30f;

    /**
     * Lifecycle listeners, called in the order they were added; create clears this list, so
     * managers added before create are dropped.
     */
    protected Array<Manager> managers = new Array<>();
    protected Color clearColor = Color.BLACK;

    @Override
    public void create() {
        if(managers != null) {
            // Clearing first keeps a second create call from registering each singleton twice.
            managers.clear();
        }
        // The start and end calls use the same label to bracket the whole setup.
        ProcessingTimeRecorder.getDefault().start("CommonsGame.create()");
        // Catching back and menu keys keeps the platform from handling them itself, so the game
        // can react to them.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);

        CrashReporter.registerCrashReporter();
        CommonsData.install();

        registerManager(ScreenManager.getInstance());
        registerManager(DialogManager.getInstance());
        registerManager(StorageManager.getInstance());
        registerManager(AudioManager.getInstance());
        registerManager(AccountManager.getInstance());

        // Without consent, neither the remote config fetch nor the ad flag is touched.
        if(PrivacyManager.getInstance().hasConsent()) {
            ServerConfig.getInstance().refresh();

            // Any consented status other than PERSONALIZED_ADS turns personalization off.
            if(PrivacyManager.getInstance().getConsentStatus() == ConsentStatus.PERSONALIZED_ADS) {
                AdNetworkSetup.setPersonalizedAds(true);
                Debug.log("Personalized ads enabled!");
            } else {
                AdNetworkSetup.setPersonalizedAds(false);
                Debug.log("Personalized ads disabled!");
            }
        }

        ProcessingTimeRecorder.getDefault().end("CommonsGame.create()");
    }

    public void init() {

    }

    public void registerManager(Manager manager) {
        if(managers == null) {
            managers = new Array<>();
        }
        managers.add(manager);
    }

    public void removeManager(Manager manager) {
        if(managers != null) {
            // Matches by identity (true), so an equal but distinct instance is not removed, and
            // only the first match goes.
            managers.removeValue(manager, true);
        }
    }

    public void setClearColor(Color color) {
        // Rejects null so render never reads channels from a null color.
        Util.requireNonNull(color, "clearColor");
        clearColor = color;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // At 20 fps the delta is 0.05 s and is cut to 1/30 s; at 60 fps 0.0167 s passes unchanged.
        float delta = Math.min(Gdx.graphics.getDeltaTime(), UPDATE_INTERVAL);
        // Managers render only while a screen is set, and after it in the same frame.
        if(screen != null) {
            screen.render(delta);
            for(Manager manager: managers) {
                manager.render(delta);
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        for(Manager manager: managers) {
            manager.resize(width, height);
        }
    }

    @Override
    public void pause() {
        super.pause();
        for(Manager manager: managers) {
            manager.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Each resume fetches at once; ServerConfig keeps this from starting a second timer chain.
        if(PrivacyManager.getInstance().hasConsent()) {
            ServerConfig.getInstance().refresh();
        }
        for(Manager manager: managers) {
            manager.resume();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for(Manager manager: managers) {
            manager.dispose();
        }

        // The shared skin and batch are released only after every manager has been disposed.
        AppSkin.getInstance().dispose();
        AppBatch.getInstance().dispose();

        if(Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Android) {
            // On Android the process is ended through CrashReporter after cleanup; other platforms
            // just return.
            CrashReporter.killAndroid();
        }
    }
}
