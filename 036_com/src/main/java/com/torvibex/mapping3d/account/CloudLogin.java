package com.torvibex.mapping3d.account;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * CloudLogin
 */
public class CloudLogin implements Login {
	/**
	 * Counts logins in this class only, so the ids in log messages are unique per class, not
	 * across login types.
	 */
	private static int loginCount = 0;
	private String clientId;
	private String clientSecret;
	private String userName;
	private Properties tokenProperties;
	private String accessToken;
	private boolean autoRefresh;
	private int loginId;
	private double refreshAt;
	private boolean closed;
	
	private CloudLogin(String clientId, String clientSecret, String userName, Properties tokenProperties, boolean autoRefresh) throws Exception {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.userName = userName;
		this.tokenProperties = tokenProperties;
		this.autoRefresh = autoRefresh;

		// check the access token
		this.accessToken = CloudAccountOperations.getAccessToken(tokenProperties);
		// A login is never built without an access token, so getAccessToken only fails afterwards
		// if a refresh leaves the token null.
		if (this.accessToken == null) throw new RuntimeException("Login : Failed to get the accessToken from login response");
		
		// auto-refresh needs a refresh token
		if (this.autoRefresh) {
			String refreshToken = CloudAccountOperations.getRefreshToken(tokenProperties);
			if (refreshToken == null) throw new RuntimeException("Login : Refresh token not found for auto-refresh login");
			// Only auto-refresh logins get a refreshAt. Without auto-refresh it stays 0 and is
			// never read.
			scheduleRefresh(tokenProperties);			
		}
		this.closed = false;
		// The id is taken only after every check has passed, so a failed construction does not use
		// up a number.
		this.loginId = loginCount++;
		Message.print("Login", "Created login " + loginId + " (user " + userName + ", refresh " + autoRefresh + ") at " + Times.currentTimeString());
	}
	
	// Login
	// =====

	@Override
	public String getAccessToken() {
		
		// check the login
		if (closed) throw new RuntimeException("Login : Login " + loginId + " has been closed");
		
		// check for token refresh
		if (autoRefresh && (Times.currentTime() >= refreshAt)) refreshAccessToken();
		
		// check and return the access token
		if (this.accessToken == null) throw new RuntimeException("Login : Failed to get the accessToken (login " + loginId + ")");
		return this.accessToken;
	}

	/**
	 * A token set here stays in use until the next auto-refresh replaces it. refreshAt is not
	 * moved.
	 */
	@Override
	public void setAccessToken(String accessToken) {
		if (accessToken == null) throw new IllegalArgumentException("Login : Cannot set the access token to null for login " + loginId);
		if (this.closed) throw new RuntimeException("Login : Login " + loginId + " has been closed");
		this.accessToken = accessToken;
		Message.print("Login", "Updated the access token login " + loginId + " at " + Times.currentTimeString());		
	}

	@Override
	public boolean isClosed() {
		return this.closed;
	}

	@Override
	public void close() {
		// A second close is a no-op. Closing makes no network call, so the token stays valid on
		// the server.
		if (this.closed) return;
		this.closed = true;
		Message.print("Login", "Closed login " + loginId + " at " + Times.currentTimeString());		
	}
	
	// Helpers
	// =======
	
	/** Extract the expires_in period from the given token, subtract 5 minutes and store as refresh time.
	 * @param tokenProperties The token property bundle. */
	private void scheduleRefresh(Properties tokenProperties) {
		String expiresIn = CloudAccountOperations.getExpiresIn(tokenProperties);
		// 60*60 is the fallback when expires_in is absent. With expires_in 3600 the refresh falls
		// due 3300 seconds from now.
		int expiresInSeconds = Numbers.getInteger(expiresIn, 60*60);		
		// Refresh 300 seconds before expiry. If expires_in is below 300, refreshAt is already past
		// and the next getAccessToken refreshes at once.
		this.refreshAt = Times.currentTime() + (double) (expiresInSeconds - 300);
	}
	
	/** Refresh the access token.
	 * @return True if refreshed. */
	private Boolean refreshAccessToken() {
		// Every failure comes back as FALSE instead of an exception. The old token and refreshAt
		// are kept, so each later getAccessToken tries the refresh again.
		try {
			
			// call the cloud to refresh
			String refreshToken = CloudAccountOperations.getRefreshToken(this.tokenProperties);
			if (refreshToken == null) {
				Message.printWarning("Login", "No refresh token to get new access token for login " + loginId);
				return Boolean.FALSE;
			}
			Properties tokenProperties = CloudAccountOperations.refreshToken(clientId, clientSecret, refreshToken);
			String accessToken = CloudAccountOperations.getAccessToken(tokenProperties);
			if (accessToken != null) {
				
				// store the token
				this.accessToken = CloudAccountOperations.getAccessToken(tokenProperties);
				Message.print("Login", "Refreshed the access token (login " + loginId + ") at " + Times.currentTimeString());
				
				// reschedule refresh
				scheduleRefresh(tokenProperties);
				
				// copy new properties to the existing set
				for (String propertyName : tokenProperties.stringPropertyNames()) {
					// Values are merged rather than replacing the set, so keys missing from the
					// refresh response, e.g. refresh_token, keep their earlier values.
					this.tokenProperties.setProperty(propertyName, tokenProperties.getProperty(propertyName));					
				}
				return Boolean.TRUE;
			}
			else {
				Message.printWarning("Login", "Failed to get new access token with refresh token (login " + loginId + ") at " +
						Times.currentTimeString());				
				return Boolean.FALSE;
			}
		}
		catch (Exception e) {
			Message.printError("Login", e, "Error while refreshing access token (login " + loginId + ") at " +
				Times.currentTimeString());
			return Boolean.FALSE;
		}
	}

	// Login Factory
	// =============
	
	/** Log in to the cloud with the given username and password.
	 * @param clientId The client id (from the user account).
	 * @param clientSecret The client secret (from the user account).
	 * @param userName The user name.
	 * @param password The password. 
	 * @param autoRefresh True to refresh the access token in the course of the work automatically.
	 * @return The login.
	 * @throws Exception If there was a problem logging in (e.g. invalid log in information). */
	public static Login login(String clientId, String clientSecret, String userName, String password, boolean autoRefresh) throws Exception {
		
		// see if it is a ContextShare user
		if (ContextShareLogin.isContextShareUser(userName)) {
			// The user name check ignores case. This path sends no cloud request and drops
			// autoRefresh.
			return ContextShareLogin.login(clientId, clientSecret, userName, password);
		}
		
		// if not, login to the cloud
		Properties tokenProperties = CloudAccountOperations.createToken(clientId, clientSecret, userName, password);
		// The constructor fails when the response has no access_token, or when auto-refresh is on
		// and there is no refresh_token.
		return new CloudLogin(clientId, clientSecret, userName, tokenProperties, autoRefresh);
	}

	/** Directly create a cloud login based on the access token, to use when another tool has logged into the cloud.
	 * @param clientId The client id (from the user account).
	 * @param clientSecret The client secret (from the user account).
	 * @param userName The user name.
	 * @param accessToken The access token.
	 * @param autoRefresh Not used: a created login is never auto-refreshed.
	 * @return The login.
	 * @throws Exception If there was a problem creating the login.
	 */
	public static Login create(String clientId, String clientSecret, String userName, String accessToken, boolean autoRefresh) throws Exception {
		if (accessToken == null)
			throw new RuntimeException("Login : Cannot create a login without access token");
		Properties tokenProperties = new Properties();
		tokenProperties.setProperty("access_token", accessToken);
		// The properties hold only access_token, so auto-refresh would fail for lack of a refresh
		// token. That is why false is passed whatever the caller asked for.
		return new CloudLogin(clientId, clientSecret, userName, tokenProperties, false);
	}
}
