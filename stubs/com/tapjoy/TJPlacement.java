/*
 * Stand-in for the Tapjoy SDK's TJPlacement: once Tapjoy is connected, a request makes the content
 * ready at once; showing it shows and dismisses it at once.
 */
package com.tapjoy;

public class TJPlacement {
    private final TJPlacementListener listener;
    private boolean contentReady;

    TJPlacement(TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            listener.onRequestFailure(this, new TJError("Tapjoy is not connected"));
            return;
        }
        contentReady = true;
        listener.onContentReady(this);
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (contentReady) {
            contentReady = false;
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        }
    }
}
