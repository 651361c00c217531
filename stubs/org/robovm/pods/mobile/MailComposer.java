/*
 * Stand-in for org.robovm.pods.mobile (outside cross-platform library): opens the platform's mail
 * composer, with a mailto intent on Android and a mailto link elsewhere.
 */
package org.robovm.pods.mobile;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.Gdx;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;
import org.robovm.pods.android.AndroidConfig;

public class MailComposer {
    private String to = "";
    private String subject = "";
    private String message = "";

    public MailComposer setTo(String address) {
        this.to = address;
        return this;
    }

    public MailComposer setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public MailComposer setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        if (Platform.getType() != PlatformType.Android) {
            Gdx.net.openURI("mailto:" + to + "?subject=" + encode(subject) + "&body=" + encode(message));
            return;
        }
        Platform.getPlatform().runOnUIThread(() -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to))
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{to})
                    .putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra(Intent.EXTRA_TEXT, message);
            AndroidConfig.getLaunchActivity().startActivity(intent);
        });
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
