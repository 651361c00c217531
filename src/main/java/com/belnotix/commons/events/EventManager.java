package com.belnotix.commons.events;

import com.badlogic.gdx.utils.Array;
import com.belnotix.commons.localization.Localization;
import com.belnotix.commons.privacy.PrivacyManager;
import com.belnotix.commons.screens.ScreenManager;
import com.belnotix.commons.util.Debug;

import org.robovm.pods.Log;
import org.robovm.pods.analytics.CrashlyticsEventTracker;
import org.robovm.pods.analytics.EventTracker;
import org.robovm.pods.analytics.FabricEventTracker;
import org.robovm.pods.analytics.FacebookEventTracker;
import org.robovm.pods.analytics.FirebaseEventTracker;
import org.robovm.pods.analytics.FlurryEventTracker;

/**
 * Lazily created singleton that fans events out to every configured tracker, only once privacy
 * consent is given.
 */
public final class EventManager {

    // Singleton
    private static EventManager instance;

    private EventTracker tracker;
    private EventTracker crashLogTracker;
    private Array<Runnable> startActions;

    private EventManager(){
        startActions = new Array<>();
    }

    /**
     * Returns false without consent, so every log call does nothing; trackers are built only once,
     * on the first consented call.
     */
    private boolean init(){
        boolean initialized = false;

        if (PrivacyManager.getInstance().hasConsent()) {
            // Put together a default analytics and tracker configuration
            if (tracker == null) {
                tracker = EventTracker.with(
                        // Analytics
                        new FirebaseEventTracker(),
                        new FabricEventTracker(),
                        new FlurryEventTracker(),
                        new FacebookEventTracker(),
                        new AppLovinEventTracker(),
                        new AttributionEventTracker(),

                        // Crash log (monitoring for hard errors)
                        crashLogTracker = new CrashlyticsEventTracker()
                );

                // Send always-logged messages to Crashlytics
                Debug.setCustomAlwaysLogger(new Log.Logger() {
                    @Override
                    public void log(String logMessage) {
                        crashLogTracker.trackEvent(logMessage);
                    }

                    @Override
                    public void err(String errorMessage) {
                        crashLogTracker.trackEvent(errorMessage);
                    }
                });
            }

            initialized = true;
        }

        return initialized;
    }

    public static EventManager getInstance(){
        if (instance == null){
            instance = new EventManager();
        }

        return instance;
    }

    /**
     * Log an event by name, without parameters.
     * @param eventName existing or the name of the new event
     */
    public void logEvent(String eventName){
        if (init()) {
            tracker.trackEvent(eventName);
        }
    }

    /**
     * Log an event by name with a data object.
     * @param eventName existing or the name of the new event
     * @param params event parameters
     */
    public void logEvent(String eventName, Object params){
        if (init()) {
            tracker.trackEvent(eventName, params);
        }
    }

    // Flow

    public void registerStartAction(Runnable action){
        if (action != null){
            if (ScreenManager.getInstance().getActiveScreen() != null && Localization.getInstance().isSetup()) {
                action.run();
            } else {
                startActions.add(action);
            }
        }
    }

    public void runStartActions(){
        for (Runnable runnable : startActions){
            runnable.run();
        }

        // Cleared after running so each action runs only once.
        startActions.clear(); // Run each action only once
    }
}
