// Stand-in for the Cast framework's RemoteMediaClient: there is no receiver to play on, so it keeps
// what the app loads (the MediaInfo, the start position, whether it plays) for a test to read, and
// tells the registered callbacks that the status changed.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaLoadRequestData loaded;

    public void registerCallback(Callback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    /** Replaces the receiver's queue with the one item of the request. */
    public void load(MediaLoadRequestData request) {
        loaded = request;
        for (Callback callback : new ArrayList<>(callbacks)) callback.onStatusUpdated();
    }

    public MediaInfo getMediaInfo() {
        return loaded == null ? null : loaded.getMediaInfo();
    }

    /** The position the loaded media started from, in milliseconds. */
    public long getApproximateStreamPosition() {
        return loaded == null ? 0 : loaded.getCurrentTime();
    }

    public boolean isPlaying() {
        return loaded != null && Boolean.TRUE.equals(loaded.getAutoplay());
    }

    /** Null until media is loaded, as on a receiver that plays nothing. */
    public MediaStatus getMediaStatus() {
        return loaded == null ? null : new MediaStatus(1);
    }

    public abstract static class Callback {
        public void onStatusUpdated() {}
    }
}
