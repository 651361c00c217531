/*
 * Stand-in for Fabric Answers' CustomEvent: an event's name and attributes, handed to
 * Answers.logCustom (which keeps nothing, so nothing reads them).
 */
package com.crashlytics.android.answers;

public class CustomEvent {
    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
