/*
 * Stand-in for org.robovm.pods.android (outside cross-platform library): the launch activity's
 * lifecycle, as AndroidConfig hands it on.
 */
package org.robovm.pods.android;

import android.content.Intent;

public interface ActivityLifecycleListener {
    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
