package com.facebook;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook SDK 3.x session (Facebook sign-in is not rebuilt). A session opens
 * for the profile written in stubs/facebook.properties (or the file named by the system property
 * "facebook.profile"); its token is the profile's "token".
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    private static final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();

    private final Properties profile;
    private SessionState state;

    private Session(Properties profile, SessionState state) {
        this.profile = profile;
        this.state = state;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens a session for the stand-in's profile and tells every listening helper. */
    public static Session openActiveSession() {
        // There is no Facebook sign-in and no OPENING step: the session goes straight to OPENED,
        // or to CLOSED_LOGIN_FAILED when the profile file cannot be read, and listeners are told
        // at once.
        Properties profile = new Properties();
        Exception failure = null;
        try (InputStream in = new FileInputStream(System.getProperty("facebook.profile", "stubs/facebook.properties"))) {
            profile.load(in);
        } catch (IOException e) {
            failure = e;
        }
        Session session = new Session(profile, failure == null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED);
        setActiveSession(session);
        session.notifyCallbacks(failure);
        return session;
    }

    static void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    static void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void notifyCallbacks(Exception exception) {
        for (StatusCallback callback : callbacks) {
            callback.call(this, state, exception);
        }
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return isOpened() ? profile.getProperty("token") : null;
    }

    Properties getProfile() {
        return profile;
    }

    /**
     * Only the state changes here, while the real SDK also clears its cached token.
     */
    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        notifyCallbacks(null);
    }
}
