package com.torvibex.mapping3d.account;

/**
 * Login
 * <p>
 * An abstraction to give access to cloud api's. Every use of an Api needs an access token.
 */
public interface Login {

	// API usage
	// =========
	
	/** Return the access token. If the token is not available an exception is raised.
	 * @return The access token: a non-null string. */
	String getAccessToken();
	
	/** Set the access token, e.g. when another tool opened and refreshed the access token. */
	void setAccessToken(String accessToken);

	// Closing
	// =======
	
	/** Indicates if the login has been closed.
	 * @return True if closed. */
	boolean isClosed();

	/** Close the login. */
	void close();
	
}
