// Stand-in for Tapjoy's TJPlacement: a request succeeds with no content (Tapjoy's no-fill), so there
// is never content to show.
package com.tapjoy;

public final class TJPlacement {
    private final TJPlacementListener listener;

    TJPlacement(String name, TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        Tapjoy.post(() -> listener.onRequestSuccess(this));
    }

    public boolean isContentAvailable() {
        return false;
    }

    public boolean isContentReady() {
        return false;
    }

    public void showContent() {}
}
