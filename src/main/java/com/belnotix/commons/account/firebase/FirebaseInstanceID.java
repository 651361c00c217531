/*
 * Static entry point that fetches the instance ID through whichever FirebaseAccountService the
 * Platform supplies.
 */
package com.belnotix.commons.account.firebase;

import org.robovm.pods.Callback1;
import org.robovm.pods.Platform;

public final class FirebaseInstanceID {

    public static void fetchID(Callback1<String> callback) {
        Platform
                .getPlatform()
                .getInstance(FirebaseAccountService.class)
                .fetchInstanceId(callback);
    }
}
