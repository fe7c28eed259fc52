package com.torvibex.mapping3d.account;

import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.tool.Dates;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;

import java.util.Date;
import java.util.Properties;

/**
 * OnPremiseAccountOperations
 */
public class OnPremiseAccountOperations {

	/** Create a token for accessing api's from the login information provided.
	 * @param host The host
	 * @param port The port
	 * @param secure True is secure
	 * @param userName The user name
	 * @param password The password
	 * @return The token (with all information on the login including a session id)
	 * @throws Exception If any invalid or missing login information is supplied or if the response cannot be read. */
	public static Properties login(String host, int port, boolean secure, String userName, String password) throws Exception {
		
		// build the request
		String protocol = secure ? "https" : "http";
		String api_uri = protocol + "://" + host + ":" + port + "/api/3/login";
		// The JSON is built by hand, so user name and password must go through escapeJson.
		// Otherwise a quote in a password would end the string early.
		String api_input = "{" +
							"\"username\":\"" + escapeJson(userName) + "\"," +
							"\"password\":\"" + escapeJson(password) + "\"," +
							"\"cloudContext\":\"" + Mapping3D.getEnvironment() + "\"" +
							"}";;

		// set the content type
		Properties requestProperties = new Properties();
		// The login endpoint takes a JSON body, unlike the form-encoded cloud token endpoint.
		requestProperties.setProperty("Content-Type", "application/json");
		
		// call the api (no access token required)
		Properties responseProperties = new Properties();
		Message.print("OnPremiseAccount", "Creating session token for user '" + userName + "'");
		HTTPDownloader downloader = new HTTPDownloader();
		DataKey responseKey = (DataKey) downloader.downloadAsync("POST", api_uri, requestProperties,
				 Strings.stringToBytes(api_input, "UTF-8"), responseProperties, "JSON").waitFor();
		
		// log the output names (debug), values may hold the session id
		Message.print("OnPremiseAccount", "Login response:");
		for (DataKey responseChild :  responseKey.listChildren()) {
			Message.print("OnPremiseAccount", " > '" + responseChild.getName() + "'");
		}
		
		// return the output properties
		return responseKey.toProperties("/");

	};

	/** Touch the session to keep it alive.
	 * @param host The host
	 * @param port The port
	 * @param secure True is secure
	 * @param sessionId The session id
	 * @return The updated login token (with all information on the login including a session id)
	 * @throws Exception If the request fails or if the response cannot be read. */
	public static Properties touch(String host, int port, boolean secure, String sessionId) throws Exception {
		
		// build the request
		String protocol = secure ? "https" : "http";
		// The session id appears both in the path and in the Authorization header. It is placed in
		// the URL without encoding.
		String api_uri = protocol + "://" + host + ":" + port + "/api/3/session/" + sessionId + "/touch";

		// set the authorization headers to pass the session id to the server
		Properties requestProperties = new Properties();
		requestProperties.setProperty("Authorization", "Bearer " + sessionId);
		
		// call the api
		Properties responseProperties = new Properties();
		Message.print("OnPremiseAccount", "Touching session");
		HTTPDownloader downloader = new HTTPDownloader();
		DataKey responseKey = (DataKey) downloader.downloadAsync("GET", api_uri, requestProperties,
				 null, responseProperties, "JSON").waitFor();
		
		// log the output names (debug), values may hold the session id
		Message.print("OnPremiseAccount", "Login response:");
		for (DataKey responseChild :  responseKey.listChildren()) {
			Message.print("OnPremiseAccount", " > '" + responseChild.getName() + "'");
		}
		
		// return the output properties
		return responseKey.toProperties("/");
	};
	
	/** Log out using the session id key
	 * @param host The host
	 * @param port The port
	 * @param secure True is secure
	 * @param sessionId The session id
	 * @return The properties of the logout response
	 * @throws Exception If the request fails or if the response cannot be read. */
	public static Properties logout(String host, int port, boolean secure, String sessionId) throws Exception {
		
		// build the request
		String protocol = secure ? "https" : "http";
		// Unlike touch, close sends only the session id in the path, with no Authorization header.
		String api_uri = protocol + "://" + host + ":" + port + "/api/3/session/" + sessionId + "/close";

		// no request headers
		Properties requestProperties = new Properties();
		Properties responseProperties = new Properties();
		
		// call the api (no access token required)
		Message.print("OnPremiseAccount", "Closing session");
		HTTPDownloader downloader = new HTTPDownloader();
		DataKey responseKey = (DataKey) downloader.downloadAsync("GET", api_uri, requestProperties,
				 null, responseProperties, "JSON").waitFor();
		
		// log the output names (debug), values may hold the session id
		Message.print("OnPremiseAccount", "Login response:");
		for (DataKey responseChild :  responseKey.listChildren()) {
			Message.print("OnPremiseAccount", " > '" + responseChild.getName() + "'");
		}
		
		// return the output properties
		return responseKey.toProperties("/");
	};

	/** Escape a value for use inside a JSON string literal. */
	private static String escapeJson(String value) {
		if (value == null) return null;
		StringBuilder builder = new StringBuilder();
		for (char ch : value.toCharArray()) {
			if (ch == '"' || ch == '\\') builder.append('\\').append(ch);
			else if (ch < 0x20) builder.append(String.format("\\u%04x", (int) ch));
			else builder.append(ch);
		}
		return builder.toString();
	}

	// Token
	// =====

	/** Return the expiry time for the session.
	 * @param token The token properties, as returned by {@link #login(String, int, boolean, String, String)} or
	 * {@link #touch(String, int, boolean, String)}.
	 * @return The expiry time of the session. */
	public static Date getTouchExpiresAt(Properties token) {
		String expiresAt = token.getProperty("expires_at");
		// Null when expires_at is missing or cannot be parsed, since null is the fallback given to
		// parseDateTime.
		return Dates.parseDateTime(expiresAt, null);
	}

	/** Return the login version.
	 * @param token The token properties, as returned by {@link #login(String, int, boolean, String, String)} or
	 * {@link #touch(String, int, boolean, String)}.
	 * @return The version of the server. */
	public static String getLoginVersion(Properties token) {
		// Null when the server sent no version. OnPremiseLogin uses that to decide whether a
		// failed touch gets reported.
		return token.getProperty("version");
	}

}
