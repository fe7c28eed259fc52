package com.torvibex.app.ext.panorama.service;

import com.torvibex.app.ext.publisher.log.LogManager;
import com.torvibex.app.ext.publisher.log.Logging;
import com.torvibex.app.ext.publisher.model.PublicationSetup;
import com.torvibex.app.ext.publisher.service.AbstractService;
import com.torvibex.app.ext.publisher.util.ElementThroughputCounter;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.counter.LongCounter;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SessionManager class manages session control for a service.
 * It tracks the active sessions in an {@link ElementThroughputCounter}
 * and, per publication, the sessions of each user.
 *
 */
public class SessionManager {

    /**
     * The default maximum number of concurrent sessions.
     */
    private static final Integer DEFAULT_MAXIMUM_SESSIONS = 5;

    /**
     * Log manager.
     */
    private LogManager logManager;

    /**
     * The session list.
     */
    private final ElementThroughputCounter sessions;

    /**
     * Created sessions counter.
     */
    private final LongCounter createdSessionsCounter;

    /**
     * User sessions by publication name.
     */
    private final Map<String, List<UserSession>> userSessions;

    /**
     * A private class for representing user sessions in the
     * {@link #userSessions} map.
     */
    private class UserSession {

        /**
         * The username associated to this UserSession.
         */
        public String username;

        /**
         * The seatId associated to this UserSession.
         */
        public String seatId;

        /**
         * Creates a new user session.
         *
         * @param username the username associated to the session.
         * @param seatId the seatId of the user associated to the session.
         */
        public UserSession(String username, String seatId) {
            this.username = username;
            this.seatId = seatId;
        }

        /**
         * Get the ConcurrentUseId associated wit this {@link UserSession}
         *
         * @return the ConcurrentUseId associated wit this {@link UserSession}
         */
        public String getConcurrentUseId() {
            // This must produce the same id as validateUse builds, so that the cleanup can find
            // the session in the counter. For example, seat "S1" and user "u1" give "S1_u1".
            return seatId + "_" + username;
        }
    }

    /**
     * Main constructor.
     *
     * @param logManager the {@link LogManager} associated with the
     * {@link SessionManager}.
     */
    public SessionManager(LogManager logManager) {
        this.logManager = logManager;
        // The counter's time window is 900,000 ms, which is 15 minutes.
        sessions = new ElementThroughputCounter(15 * 60 * 1000L);
        userSessions = new HashMap<String, List<UserSession>>();
        createdSessionsCounter = new LongCounter(0L, 1L);
        setMaximumSessions(DEFAULT_MAXIMUM_SESSIONS);
    }

    /**
     * Get the session counter.
     *
     * @return the session counter.
     */
    public ElementThroughputCounter getSessions() {
        return sessions;
    }

    /**
     * Get the created sessions counter.
     *
     * @return the created sessions counter.
     */
    public LongCounter getCreatedSessionsCounter() {
        return createdSessionsCounter;
    }

    /**
     * Set the maximum number of concurrent session allowed to the system.
     *
     * @param maximumSessions maximum number of concurrent session allowed.
     */
    public void setMaximumSessions(Integer maximumSessions) {
        // A null value falls back to the default of 5.
        this.sessions.setMaxElementCount(maximumSessions == null ? DEFAULT_MAXIMUM_SESSIONS : maximumSessions);
        Message.print("SessionManagerMM", "Maximum concurrent sessions set to "+this.sessions.getMaxElementCount()+" session(s)/minute.");
    }

    /**
     * Validate use.
     *
     * @param publicationSetup The {@link PublicationSetup}
     * @param login The {@link Login}
     * @param header The {@link RequestHeaderReader}
     * @param query The {@link HTTPQuery}
     * @return true if the request is allowed.
     */
    public boolean validateUse(
            PublicationSetup publicationSetup,
            Login login,
            RequestHeaderReader header,
            HTTPQuery query) {
        final String seatId = query.getParameterValue(AbstractService.SEAT_ID);
        // If the seat parameter is absent, string concatenation gives "null_<user>", so all such
        // requests from one user share a single id.
        final String concurrentUseId = seatId + "_" + login.getUserName();
        // Check if the session already exists
        sessions.purge();
        // This is computed before touch, so it reflects the state before this request. It decides
        // whether the session is counted and logged as created.
        boolean newSession = !sessions.hasElement(concurrentUseId);

        // A refused request returns before any per-publication tracking, so it is neither recorded
        // as a user session nor counted as created.
        if (!sessions.touch(concurrentUseId)) {
            Message.printError("SessionManagerMM", "Concurrent use '" + concurrentUseId + "' is not allowed.");
            Map<String, Object> record = Logging.getBasicRecord(login, header, query);
            record.put("publication", publicationSetup.getName());
            record.put("restriction_type", "concurrent_users");
            record.put("restriction_value", sessions.getMaxElementCount());
            record.put("count", sessions.getRate());
            logManager.pushRecord("log_mm_publisher_license_exceeded", record);
            return false;
        }

        // The one-seat-per-user rule applies only when the publication asks for unique user
        // sessions.
        if (publicationSetup != null && publicationSetup.getUniqueUserSessions()) {
            // Track the user sessions per publication.
            synchronized (this.userSessions) {
                if (this.userSessions.get(publicationSetup.getName()) == null) {
                    this.userSessions.put(publicationSetup.getName(), new ArrayList<UserSession>());
                }
                final List<UserSession> userSessionsForPublication = this.userSessions.get(publicationSetup.getName());

                // clean up old user sessions
                for (int i=userSessionsForPublication.size()-1; i >= 0; i--) {
                    UserSession userSession = userSessionsForPublication.get(i);
                    if ( !sessions.hasElement(userSession.getConcurrentUseId()) ) {
                        userSessionsForPublication.remove(userSession);
                    }
                }

                int numberOfSessionsForUser = 0;
                UserSession currentUserSession = null;
                for (final UserSession userSession : userSessionsForPublication) {
                    if (userSession.username.equals(login.getUserName())) {
                        numberOfSessionsForUser++;
                    }
                    if (userSession.username.equals(login.getUserName())
                            && userSession.seatId.equals(seatId)) {
                        currentUserSession = userSession;
                    }
                }

                // The same user on the same seat is always allowed. A different seat is refused
                // while the earlier seat is still present in the counter.
                if (currentUserSession == null) {
                    if (numberOfSessionsForUser > 0) {
                        Message.printError("SessionManagerMM", "Session '" + concurrentUseId + "' not allowed for publication '" + publicationSetup.getName() + "' because the user already has a session open.");
                        Map<String, Object> record = Logging.getBasicRecord(login, header, query);
                        record.put("publication", publicationSetup.getName());
                        record.put("restriction_type", "unique_logins");
                        record.put("restriction_value", 0);
                        record.put("count", 0);
                        logManager.pushRecord("log_mm_publisher_license_exceeded", record);
                        return false;
                    }
                    else {
                        userSessionsForPublication.add(new UserSession(login.getUserName(), seatId));
                    }
                }
            }
        }

        // Each concurrent-use id is counted and logged once, until it drops out of the counter.
        if (newSession) {
            // Increase the number of session counter
            createdSessionsCounter.add(1L);

            // Add data to log
            Map<String, Object> record = Logging.getBasicRecord(login, header, query);
            record.put("current_concurrent_users", sessions.getRate());

            logManager.pushRecord("log_mm_publisher_user_logins", record);
        }
        return true;

    }
}
