package com.torvibex.orbitx.server.ios;

import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.identifier.Identifier;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

/**
 * The session manager
 */ 
public final class SessionManager implements Timer.Listener {

    /**
     * The associated IOSServer
     */ 
    private IOSServer iosServer;

    /**
     * The inactivity time out (in milli seconds)
     */ 
    private long timeoutMillis;

    /**
     * The list of sessions
     */ 
    private ArrayList<Session> sessions;

    /**
     * Constructor
     *
     * @param iosServer The IOSServer
     */ 
    SessionManager(IOSServer iosServer) {
        this.iosServer = iosServer;
        // The timeout comes from the ios.session.timeout setting, default 900000 ms (15 minutes).
        // A non-numeric value makes construction throw NumberFormatException.
        sessions = new ArrayList<>();
        // Set the session time out (in milli seconds)
        timeoutMillis = Long.parseLong(Settings.get("ios.session.timeout", "900000"));
        // We want to monitor time
        SystemTimer.getTimer().addListener(this);
    }

    /**
     * Find a session with its unique identifier. This must be
     * called inside a lock
     *
     * @param sessionID The session ID
     * @return The session (or null if it does not exist)
     */ 
    private Session findById(String sessionID) {
        // This is a linear scan, and callers must hold the sessions lock.
        for (int i = 0; i < sessions.size(); i++) {
            Session session = sessions.get(i);
            if (session.id().equals(sessionID)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Create a new session
     *
     * @param login The Login of the user for which the session will be created
     * @return The new Session
     */
    public final Session create(Login login) {
        // Check the number of sessions
        Integer theMaximumSessions = iosServer.getMaximumSessions();
        // Without a valid maximum, no session can be created. A maximum of 0 means no limit.
        if (theMaximumSessions == null) {
            throw new RuntimeException("SessionManager : No maximum sessions found in license. Please define the concurrent-sessions license tag.");
        } else {
            // Check the number of sessions
            int maximumSessions = theMaximumSessions;
            synchronized (sessions) {
                if (maximumSessions > 0) {
                    // With a maximum of 5, a sixth create succeeds only after one of the five has
                    // been destroyed or has expired.
                    if (sessions.size() >= maximumSessions) {
                        throw new RuntimeException("SessionManager : The maximum number of sessions (" + maximumSessions + ") has been exceeded");
                    }
                }
            }
        }

        // The current time
        long now = System.currentTimeMillis();
        // Identifiers are drawn from SecureRandom. A duplicate of a live id is discarded and
        // another drawn, up to 10000 attempts.
        Random random = new SecureRandom();

        // We try 10000 times
        for (int i = 0; i < 10000; i++) {
            // Create a new identifier
            String sessionID = Identifier.createIdentifier(10, random);

            // We hook on the session holder
            synchronized (sessions) {
                // The duplicate check and the add share one lock, so two creates can never
                // register the same id.
                if (findById(sessionID) != null) {
                    continue;
                }

                // Create a new session
                Session session = new Session(login.getUserName(), sessionID, now);
                sessions.add(session);
                // Setting the time inside the lock keeps the timer from seeing the initial 0 and
                // expiring the new session at once.
                session.setLastAccessTime(now);
                return session;
            }
        }

        // Impossible to get a new identifier (or almost!)?
        throw new RuntimeException("SessionManager : Unable to create a unique identifier");
    }

    /**
     * Remove a session from the session list
     *
     * @param session The session to unlink
     */ 
    public final void destroy(Session session) {
        // Null?
        if (session == null) {
            return;
        }

        // OK, remove the session
        synchronized (sessions) {
            // Removing an unknown or already removed session changes nothing in the list but still
            // closes it.
            sessions.remove(session);
            session.close();
        }
    }

    /**
     * Find a session with its unique identifier.
     *
     * @param sessionID The session ID
     * @return The session (or null if it does not exist)
     */ 
    public final Session find(String sessionID) {
        // Null?
        if (sessionID == null) {
            return null;
        }

        // Try to find the session
        Session session;
        synchronized (sessions) {
            session = findById(sessionID);
        }
        // The access time is set after the lock is released, so a found session stays alive for
        // another full timeout period.
        if (session == null) {
            return null;
        }

        // Update the last access time
        session.setLastAccessTime(System.currentTimeMillis());
        return session;
    }

    /**
     * Get the current session list
     *
     * @return The session list...
     */ 
    public final Session[] list() {
        // Lock the session list
        synchronized (sessions) {
            // Create the array
            return sessions.toArray(new Session[0]);
        }
    }

    /**
     * This method is called to check the age of sessions and close expired one
     *
     * @param timer The timer that generated this event
     */
    public final void timerEvent(Timer timer) {
        // The current time
        long now = System.currentTimeMillis();

        // List of sessions that we should close
        ArrayList<Session> expired = new ArrayList<>();
        // Expired sessions are collected under the lock and closed only after it is released.
        int remains;

        // Lock the session list
        synchronized (sessions) {
            // Check old sessions
            for (int i = sessions.size() - 1; i >= 0; i--) {
                // Get the session
                Session session = sessions.get(i);

                // Check the session age
                long age = now - session.getLastAccessTime();
                // Iterating backwards lets remove(i) run without skipping an element. A session
                // expires once idle strictly longer than the timeout: with the default of 900000,
                // 900001 ms idle closes it.
                if (age > timeoutMillis) {
                    sessions.remove(i);

                    // Found an expired session
                    expired.add(session);
                }
            }
            remains = sessions.size();
        }
        if (expired.size() > 0) {
            Message.print("SessionManager", "Closing " + expired.size() + " expired IOS sessions (" + remains + " remaining)");
        }

        // Close them
        for (int i = 0; i < expired.size(); i++) {
            // Once removed, a session can no longer be found, and a caller still holding it gets
            // an exception on its next parameter access.
            expired.get(i).close();
        }
    }
}
