// Stand-in for Tapjoy's TJPlacement: a request succeeds with no content (Tapjoy's no-fill) unless
// Tapjoy.testFill is set; shown content is dismissed at once.
package com.tapjoy;

public final class TJPlacement {
    private final TJPlacementListener listener;
    private boolean contentAvailable;

    TJPlacement(String name, TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        Tapjoy.post(() -> {
            contentAvailable = Tapjoy.testFill;
            listener.onRequestSuccess(this);
            if (contentAvailable) listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentAvailable;
    }

    public void showContent() {
        if (!contentAvailable) return;
        contentAvailable = false;
        Tapjoy.post(() -> {
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        });
    }
}
