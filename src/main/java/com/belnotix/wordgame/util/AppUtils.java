package com.belnotix.wordgame.util;

import com.belnotix.commons.CommonsConfig;

import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;
import org.robovm.pods.mobile.MailComposer;

/**
 * The app's store link and the support mail.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The app's store page: the App Store's on iOS, Google Play's elsewhere.
     */
    public static String getAppUrl() {
        CommonsConfig config = CommonsConfig.getInstance();
        // Every platform other than iOS, desktop and headless included, gets the Google Play page.
        if (Platform.getType() == PlatformType.iOS) {
            // The configured App Store id is appended exactly as it is.
            return "https://itunes.apple.com/app/id" + config.getIOSAppId();
        }
        return "https://play.google.com/store/apps/details?id=" + config.getPackageName();
    }

    /**
     * The app's name, version and platform, e.g. "Word Game 1.0 (Android)".
     */
    public static String getDefaultEmailSubject() {
        CommonsConfig config = CommonsConfig.getInstance();
        // The platform is written the way its enum constant prints.
        return config.getAppName() + " " + config.getAppVersion() + " (" + Platform.getType() + ")";
    }

    /**
     * Opens the mail composer with the mail filled in.
     */
    public static void writeEmail(String to, String subject, String body) {
        // Recipient, subject and body are passed to the composer exactly as they are given.
        new MailComposer().setTo(to).setSubject(subject).setMessage(body).show();
    }
}
