package com.torvibex.mapping3d.account;

import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * CloudAccountOperations
 * <p>
 * Operations to implement the cloud user account API
 */
public final class CloudAccountOperations {

	private CloudAccountOperations() {
	}
	
	// Create
	// ======
	
	/** Create a token for accessing cloud resources from the login information provided.
	 * @param clientId The client id.
	 * @param clientSecret The client secret.
	 * @param userName The user name.
	 * @param password The user password.   
	 * @return The token that includes access_token, refresh_token, token_type, scope.
	 * @throws Exception If any invalid or missing login information is supplied or if the response cannot be read. */
	public static Properties createToken(String clientId, String clientSecret, String userName, String password) throws Exception {
		
		// build the request
		String api_uri = "https://account.mapping-cloud.example/oauth/token";
		// Each value is URL-encoded so a '&' or '=' inside a secret or password cannot split or
		// add form fields. The scope is fixed, not taken from the caller.
		String api_input = "grant_type=password&client_id=" + Strings.encodeURIComponent(clientId) +
							"&client_secret=" + Strings.encodeURIComponent(clientSecret) +
							"&username=" + Strings.encodeURIComponent(userName) +
							"&password=" + Strings.encodeURIComponent(password) +
							"&scope=3dmapping";

		// set the content type
		Properties requestProperties = new Properties();
		// The token endpoint reads the body as an HTML form, so this header must match the way
		// api_input is built above.
		requestProperties.setProperty("Content-Type", "application/x-www-form-urlencoded");
		
		// call the api (no access token required)
		Properties responseProperties = new Properties();
		Message.print("CloudAccount", "Creating access token for user '" + userName + "'");
		HTTPDownloader downloader = new HTTPDownloader();
		// waitFor blocks the calling thread until the response has been read and parsed as JSON,
		// so this call must not run on a thread that has to stay responsive.
		DataKey responseKey = (DataKey) downloader.downloadAsync("POST", api_uri, requestProperties,
				 Strings.stringToBytes(api_input, "UTF-8"), responseProperties, "JSON").waitFor();
		
		// log the output names (debug), values may hold tokens
		Message.print("CloudAccount", "Login response:");
		// Only the names are printed. Printing the values would write the tokens to the log.
		for (DataKey responseChild :  responseKey.listChildren()) {
			Message.print("CloudAccount", " > '" + responseChild.getName() + "'");
		}
		
		// return the output properties
		return responseKey.toProperties("/");

	};

	/** Refresh the access token.
	 * @param clientId The client id.
	 * @param clientSecret The client secret.
	 * @param refreshToken The refresh token. 
	 * @return The token that includes access_token, refresh_token, token_type, scope.
	 * @throws Exception If the refresh token is invalid or missing or if the response cannot be read. */
	public static Properties refreshToken(String clientId, String clientSecret, String refreshToken) throws Exception {
		
		// build the request
		String api_uri = "https://account.mapping-cloud.example/oauth/token";
		// Unlike createToken, no user name, password or scope is sent. The refresh token alone
		// identifies the grant.
		String api_input = "grant_type=refresh_token&client_id=" + Strings.encodeURIComponent(clientId) +
							"&client_secret=" + Strings.encodeURIComponent(clientSecret) +
							"&refresh_token=" + Strings.encodeURIComponent(refreshToken);

		// set the content type
		Properties requestProperties = new Properties();
		requestProperties.setProperty("Content-Type", "application/x-www-form-urlencoded");
		
		// call the api (no access token required)
		Properties responseProperties = new Properties();
		Message.print("CloudAccount", "Refreshing access token");
		HTTPDownloader downloader = new HTTPDownloader();
		DataKey responseKey = (DataKey) downloader.downloadAsync("POST", api_uri, requestProperties,
				 Strings.stringToBytes(api_input, "UTF-8"), responseProperties, "JSON").waitFor();
		
		// log the output names (debug), values may hold tokens
		Message.print("CloudAccount", "Refresh response:");
		for (DataKey responseChild :  responseKey.listChildren()) {
			Message.print("CloudAccount", " > '" + responseChild.getName() + "'");
		}
		
		// return the output properties
		return responseKey.toProperties("/");

	};

	/** Validate the given access token.
	 * @param accessToken The access token. 
	 * @return The properties of the verification response.
	 * @throws Exception If the access token is invalid or missing or if the response cannot be read. */
	public static Properties validateAccessToken(String accessToken) throws Exception {
		
		// build the request
		String api_uri = "https://account.mapping-cloud.example/oauth/verify";

		// set the authorization headers to pass the access token to the server
		Properties requestProperties = new Properties();
		// The verify endpoint takes the token only in this header. The GET below sends no body.
		requestProperties.setProperty("Authorization", "Bearer " + accessToken);
		
		// call the api
		Properties responseProperties = new Properties();
		Message.print("CloudAccount", "Verifying access token");
		HTTPDownloader downloader = new HTTPDownloader();
		DataKey responseKey = (DataKey) downloader.downloadAsync("GET", api_uri, requestProperties,
							null, responseProperties, "JSON").waitFor();
		
		// log the output names (debug), values may hold tokens
		Message.print("CloudAccount", "Validate response:");
		for (DataKey responseChild :  responseKey.listChildren()) {
			Message.print("CloudAccount", " > '" + responseChild.getName() + "'");
		}
		
		// return the output properties
		return responseKey.toProperties("/");

	};

	
	// Token
	// =====
	
	/** Return the access token. To call a cloud api we need to include the access token with the api request.
	 * @param token The token properties, as returned by {@link #createToken}.
	 * @return The access_token. */
	public static String getAccessToken(Properties token) {
		// Like the other getters, this returns null when the response has no such key. Callers
		// check for null instead of catching an exception.
		return token.getProperty("access_token");
	}

	/** Return the refresh token.
	 * @param token The token properties, as returned by {@link #createToken}.
	 * @return The refresh token value. */
	public static String getRefreshToken(Properties token) {
		return token.getProperty("refresh_token");
	}

	/** Return the token type.
	 * @param token The token properties, as returned by {@link #createToken}.
	 * @return The token type. */
	public static String getTokenType(Properties token) {
		return token.getProperty("token_type");
	}

	/** Return the scope of the access token.
	 * @param token The token properties, as returned by {@link #createToken}.
	 * @return The scope. */
	public static String getScope(Properties token) {
		return token.getProperty("scope");
	}

	/** Return the expiry period of the access token.
	 * @param token The token properties, as returned by {@link #createToken}.
	 * @return The expiry period. */
	public static String getExpiresIn(Properties token) {
		// The value stays a string. CloudLogin parses it as a number of seconds and falls back
		// when it is missing.
		return token.getProperty("expires_in");
	}

	/** Return the client id of the access token.
	 * @param token The token properties, as returned by {@link #createToken}.
	 * @return The client id. */
	public static String getClientId(Properties token) {
		return token.getProperty("client_id");
	}

}
