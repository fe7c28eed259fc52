package com.torvibex.mapping3d.account;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.message.Message;

import java.util.Date;
import java.util.Properties;

/**
 * OnPremiseLogin
 */
public class OnPremiseLogin implements Login {
	private static int loginCount = 0;
	private String host;
	private int port;
	private boolean secure;
	private String userName;
	/**
	 * Kept alongside the session id but not read again after construction.
	 */
	private String password;
	private String sessionId;
	private int loginId;
	private boolean closed;
	
	private Properties loginProperties;
	
	public OnPremiseLogin(String host, int port, boolean secure, String userName, String password, Properties loginProperties) {

		// check the session id
		this.sessionId = loginProperties.getProperty("sessionId");
		// The session id doubles as the access token returned by getAccessToken.
		if (this.sessionId == null) throw new RuntimeException("OnPremiseLogin : Failed to get the sessionId from login response");
		
		// store and schedule
		this.host = host;
		this.port = port;
		this.secure = secure;
		this.userName = userName;
		this.password = password;
		this.loginProperties = loginProperties;
		// Touches the server right away, inside the constructor, and starts the repeating touch
		// chain.
		scheduleTouch();
		
		// finish up
		this.closed = false;
		this.loginId = loginCount++;
		Message.print("OnPremiseLogin", "Created on-premise login " + loginId + " (host " + host + ", user " + userName + ") at " + Times.currentTimeString());
	}
	
	// Login
	// =====

	@Override
	public String getAccessToken() {
		
		// check the login
		if (closed) throw new RuntimeException("OnPremiseLogin : Login " + loginId + " has been closed");
		
		// check and return the session id
		if (this.sessionId == null) throw new RuntimeException("OnPremiseLogin : Failed to get the accessToken (login " + loginId + ")");
		return this.sessionId;
	}

	/**
	 * Does nothing, so another tool cannot swap the session. getAccessToken always returns the
	 * session id from login.
	 */
	@Override
	public void setAccessToken(String accessToken) {
		// the session id cannot be replaced
	}

	@Override
	public boolean isClosed() {
		return this.closed;
	}

	@Override
	public void close() {
		if (this.closed) return;
		this.closed = true;
		
		// logout explicitly
		try {
			// Closed is set first, so a failing logout still leaves this login closed and
			// getAccessToken will then throw.
			OnPremiseAccountOperations.logout(this.host, this.port, this.secure, this.sessionId);
		} catch (Exception e) {
			Message.printError("OnPremiseLogin", e, "Error closing login.");
		}
		
		Message.print("OnPremiseLogin", "Closed login " + loginId + " at " + Times.currentTimeString());		
	}
	
	// Helpers
	// =======
	
	/** Touch the session and schedule the next touch at the returned expiry time.
	 * @return True if touched or if the login has no version, false on error. */
	final Boolean scheduleTouch() {
		try {
			
			// call the server to touch
			Properties tokenProperties = OnPremiseAccountOperations.touch(this.host, port, this.secure, this.sessionId);
			Date expiresAt = OnPremiseAccountOperations.getTouchExpiresAt(tokenProperties);
			if (expiresAt == null) close();
			Message.printDebug("OnPremiseLogin", "Login expires at: " + expiresAt.getTime() + " " + expiresAt.toString());

			// compute the delay in seconds until expiry
			long now = Times.currentTimeMillis();
			long expiry = (long) expiresAt.getTime();
			// Delay in seconds until expiry. With expiry 10:00:00 and now 09:30:00 that is
			// 1,800,000 ms, so 1800.0 seconds.
			double delay = Numbers.longToDouble(Numbers.subLong(expiry, now)) / 1000d;
			if (delay <= 0d) {
				// the server returned an expiry time in the past
				this.closed = true;
				throw new Exception("OnPremiseLogin: Error while refreshing access token (login " + loginId + ") at " +
						Times.currentTimeString() + " : The server returned an expires_at in the past.");
			}
			Message.print("OnPremiseLogin", "Waiting " + delay + " seconds for session touch.");
			// Each touch schedules the next when its delay ends. The chain stops only when a touch
			// fails, because the catch schedules nothing.
			Times.requestDelay(delay)
				.then(nothing -> {
					return this.scheduleTouch();
				}, null);

			return Boolean.TRUE;
		}
		catch (Exception e) {

			// without a login version the failure is not reported
			String version = OnPremiseAccountOperations.getLoginVersion(this.loginProperties);
			// loginProperties holds the login response here, so "version" comes from the server
			// and not from the caller's settings.
			if (version == null) {
				return Boolean.TRUE;
			}
			
			Message.printError("OnPremiseLogin", e, "Error while refreshing access token (login " + loginId + ") at " +
				Times.currentTimeString());
			return Boolean.FALSE;
		}
	}
	
	// Login Factory
	// =============
	
	/** Log in to the on-premise server with the given username and password.
	 * @param loginProperties The bundle of login properties, that include server.name, secure, server.port, username, password.
	 * @return The login.
	 * @throws Exception If there was a problem logging in (e.g. invalid log in information). */
	public static OnPremiseLogin login(Properties loginProperties) throws Exception {
		
		String serverName = loginProperties.getProperty("server.name");
		// Defaults: https and port 1111 when the settings leave them out.
		boolean secure = Numbers.getBoolean(loginProperties.getProperty("secure"), true);
		int serverPort = Numbers.getInteger(loginProperties.getProperty("server.port"), 1111);
		
		String userName = loginProperties.getProperty("username");
		String password = loginProperties.getProperty("password");
		
		Properties tokenProperties = OnPremiseAccountOperations.login(serverName, serverPort, secure, userName, password);
		// The constructor needs the token response, not the settings bundle, because the session
		// id and version come from the server.
		return new OnPremiseLogin(serverName, serverPort, secure, userName, password, tokenProperties);
	}
	
}
