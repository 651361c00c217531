/*
 * Stand-in for org.robovm.pods.android (outside cross-platform library): a listener whose methods do
 * nothing, for subclasses to override what they need.
 */
package org.robovm.pods.android;

import android.content.Intent;

public class ActivityLifecycleListenerAdapter implements ActivityLifecycleListener {
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
