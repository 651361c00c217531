/*
 * Stand-in for org.robovm.pods.mobile (outside cross-platform library): shares through Android's
 * share intents, to the network's app or, for Other, through the system's chooser. Off Android
 * there is nothing to share to, and a share fails.
 */
package org.robovm.pods.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.robovm.pods.Callback1;
import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;
import org.robovm.pods.android.AndroidConfig;

public class ItemSharer {
    private Callback1<ShareItem> otherFacebookCallback;

    /**
     * Items that the generic share sheet sends to Facebook; Android's chooser does not tell, so
     * only a share sheet that reports the target calls it.
     */
    public void setOtherFacebookCallback(Callback1<ShareItem> callback) {
        this.otherFacebookCallback = callback;
    }

    public void share(ShareItem item, SocialNetwork network, Callback1<ShareResult> completion) {
        if (Platform.getType() != PlatformType.Android) {
            completion.invoke(ShareResult.Failed);
            return;
        }
        Platform.getPlatform().runOnUIThread(() -> OnAndroid.share(item, network, completion));
    }

    /**
     * Apart, so that the sharer loads where Android's classes are missing (the desktop).
     */
    private static final class OnAndroid {
        static void share(ShareItem item, SocialNetwork network, Callback1<ShareResult> completion) {
            Activity activity = AndroidConfig.getLaunchActivity();
            String text = item.getUrl() == null ? item.getMessage() : item.getMessage() + " " + item.getUrl();
            Intent intent;
            if (network == SocialNetwork.SMS) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text);
            } else {
                intent = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, item.getSubject())
                        .putExtra(Intent.EXTRA_TEXT, text);
                if (item.getImage() != null) {
                    try {
                        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), item.getImage().getAbsolutePath(), item.getSubject(), null);
                        if (uri != null) {
                            intent.setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                        }
                    } catch (java.io.FileNotFoundException e) {
                        completion.invoke(ShareResult.Failed);
                        return;
                    }
                }
                if (network == SocialNetwork.Facebook) {
                    intent.setPackage("com.facebook.katana");
                } else if (network == SocialNetwork.Twitter) {
                    intent.setPackage("com.twitter.android");
                } else if (network == SocialNetwork.WhatsApp) {
                    intent.setPackage("com.whatsapp");
                } else {
                    intent = Intent.createChooser(intent, item.getSubject());
                }
            }
            try {
                activity.startActivity(intent);
                completion.invoke(ShareResult.Done);
            } catch (ActivityNotFoundException e) {
                completion.invoke(ShareResult.Failed);
            }
        }
    }
}
