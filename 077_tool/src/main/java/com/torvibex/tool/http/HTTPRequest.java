/*
 * Builds the Authorization header value for basic authentication by Base64-encoding the UTF-8
 * bytes of "user:password".
 */
package com.torvibex.tool.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Values of HTTP requests.
 */
public final class HTTPRequest {

	private HTTPRequest() {
	}

	/* Value of the Authorization header for basic authentication, e.g. "Basic YTpi" for a, b */
	public static String getBasicAuthorization(String userName, String password) {
		// A null name or password becomes the text "null".
		return "Basic " + Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

}
