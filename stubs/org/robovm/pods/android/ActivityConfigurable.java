/*
 * Stand-in for org.robovm.pods.android (outside cross-platform library): an Android implementation
 * that needs the current Activity.
 */
package org.robovm.pods.android;

import android.app.Activity;

public interface ActivityConfigurable {
    void setActivity(Activity activity);
}
