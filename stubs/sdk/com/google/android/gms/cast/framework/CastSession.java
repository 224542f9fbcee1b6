// Stand-in for the Cast framework's CastSession: a session with one receiver device, whose
// RemoteMediaClient keeps what the app loads.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    boolean connected;

    public boolean isConnected() {
        return connected;
    }

    /** The session's media channel, or null while the session is not connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }
}
