/*
 * Stand-in for Flurry's FlurryAgent: there is no Flurry service here. Building the agent starts a
 * session at once (its listener hears it on the main looper); the user id and events are accepted
 * and nothing is kept.
 */
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setUserId(String userId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static class Builder {
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(listener::onSessionStarted);
            }
        }
    }
}
