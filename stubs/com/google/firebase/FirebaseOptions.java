/*
 * Stand-in for Firebase's FirebaseOptions: a named app's project settings. The stand-ins talk to no
 * Firebase project, so the settings are accepted and nothing reads them.
 */
package com.google.firebase;

public final class FirebaseOptions {
    private FirebaseOptions() {
    }

    public static final class Builder {
        public Builder setApiKey(String apiKey) {
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            return this;
        }

        public Builder setProjectId(String projectId) {
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            return this;
        }

        public FirebaseOptions build() {
            // The real build requires an application ID; this one requires nothing.
            return new FirebaseOptions();
        }
    }
}
