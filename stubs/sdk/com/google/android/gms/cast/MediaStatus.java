// Stand-in for the Cast SDK's MediaStatus (play-services-cast): the receiver's queue.
package com.google.android.gms.cast;

public class MediaStatus {
    private final int queueItemCount;

    public MediaStatus(int queueItemCount) {
        this.queueItemCount = queueItemCount;
    }

    public int getQueueItemCount() {
        return queueItemCount;
    }
}
