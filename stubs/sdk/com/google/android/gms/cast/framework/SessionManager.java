// Stand-in for the Cast framework's SessionManager. No receiver can be discovered on this host, so a
// session only starts when a test calls CastContext.startTestSession; a start asked for by the
// cast-join deep link finds no route and fails. Listeners are called on the calling thread.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Bundle;
import com.google.android.gms.cast.internal.Logger;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    /** Internals that the app's copy of the SDK's cast-join handling reads (MainActivity.processIntent). */
    public static final Logger logger = new Logger("SessionManager");
    public final Context context;
    public final Delegate delegate = new Delegate();

    private final CastContext castContext;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;

    SessionManager(Context context, CastContext castContext) {
        this.context = context;
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (!listeners.contains(listener)) listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    void startSession() {
        endSession();
        CastSession session = new CastSession();
        for (SessionManagerListener<CastSession> l : copy()) l.onSessionStarting(session);
        session.connected = true;
        currentSession = session;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> l : copy()) l.onSessionStarted(session, sessionId);
        castContext.setCastState(CastState.CONNECTED);
    }

    void endSession() {
        CastSession session = currentSession;
        if (session == null) return;
        for (SessionManagerListener<CastSession> l : copy()) l.onSessionEnding(session);
        session.connected = false;
        currentSession = null;
        for (SessionManagerListener<CastSession> l : copy()) l.onSessionEnded(session, 0);
        castContext.setCastState(CastState.NO_DEVICES_AVAILABLE);
    }

    private List<SessionManagerListener<CastSession>> copy() {
        return new ArrayList<>(listeners);
    }

    /** Starts sessions for media routes (an internal of the SDK). */
    public final class Delegate {
        /** CommonStatusCodes.ERROR: the route in the request is not among the discovered ones. */
        private static final int ROUTE_NOT_FOUND = 13;

        public void startSession(Bundle routeInfo) {
            CastSession session = new CastSession();
            for (SessionManagerListener<CastSession> l : copy()) l.onSessionStarting(session);
            for (SessionManagerListener<CastSession> l : copy()) l.onSessionStartFailed(session, ROUTE_NOT_FOUND);
        }
    }
}
