package com.torvibex.orbitx.server.ios;

import com.torvibex.orbitx.server.ios.ext.I_IOSSession;

import java.util.HashMap;

/**
 * This object is a handle on a user session in the IOS server
 */ 
public final class Session implements I_IOSSession {

    /**
     * The user name
     */ 
    private String userName;

    /**
     * The session unique identifier
     */ 
    private String sessionId;

    /**
     * The session creation time
     */ 
    private long creationTime;

    /**
     * The last access time
     */ 
    private long lastAccessTime;

    /**
     * The parameters map
     */ 
    private HashMap<String, Object> parameters;

    /**
     * Whether this session is closed
     */
    private boolean closed;

    /**
     * Constructor
     *
     * @param userName The user name
     * @param sessionId The session unique identifier
     * @param sessionCreationTime The creation time (milli seconds since January 1, 1970)
     */ 
    Session(String userName, String sessionId, long sessionCreationTime) {
        // lastAccessTime starts at 0. SessionManager.create sets it before the session becomes
        // visible to other threads.
        this.userName = userName;
        this.sessionId = sessionId;
        creationTime = sessionCreationTime;
        // The parameter map is an unsynchronized HashMap, so the parameter methods lock on it.
        parameters = new HashMap<>();
    }

    /**
     * Close this session
     */ 
    final void close() {
        // Closing is one-way and repeat calls do nothing. Afterwards the parameter methods throw,
        // while the id, user name and access times stay readable.
        if (closed) {
            return;
        }
        closed = true;
    }

    /**
     * Get the identifier
     *
     * @return The identifier
     */
    final String id() {
        return sessionId;
    }

    /**
     * Get last access time
     *
     * @return The last access time
     */ 
    public final long getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * Set last access time
     *
     * @param time The time
     */ 
    public final void setLastAccessTime(long time) {
        lastAccessTime = time;
    }

    /**
     * Get user name
     *
     * @return The user name
     */ 
    public final String getUserName() {
        return userName;
    }

    /**
     * Get the session identifier
     *
     * @return The session identifier
     */
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Check if the session is open
     */ 
    private void checkOpen() {
        if (closed) {
            throw new RuntimeException("Session : This session has been closed");
        }
    }

    /**
     * Get the value of a particular parameter
     *
     * @param parameter The parameter name
     * @return The value (or null if the parameter has not been defined)
     */ 
    public final Object getParameter(String parameter) {
        checkOpen();
        synchronized (parameters) {
            return parameters.get(parameter);
        }
    }

    /**
     * Set the value of a particular parameter
     *
     * @param parameter The parameter name
     * @param value The parameter value
     */ 
    public final void setParameter(String parameter, Object value) {
        checkOpen();
        synchronized (parameters) {
            parameters.put(parameter, value);
        }
    }

    /**
     * List parameters
     *
     * @return The list of parameters defined in this session
     */ 
    public final String[] listParameters() {
        checkOpen();
        // Returns a new array, so later setParameter calls do not change it.
        synchronized (parameters) {
            return parameters.keySet().toArray(new String[0]);
        }
    }
}
