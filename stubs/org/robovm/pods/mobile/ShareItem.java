/*
 * Stand-in for org.robovm.pods.mobile (outside cross-platform library): what is shared.
 */
package org.robovm.pods.mobile;

import java.io.File;

public class ShareItem {
    private String subject;
    private String message;
    private String url;
    private File image;

    public ShareItem setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareItem setMessage(String message) {
        this.message = message;
        return this;
    }

    public ShareItem setUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareItem setImage(File image) {
        this.image = image;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public File getImage() {
        return image;
    }
}
