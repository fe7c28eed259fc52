/*
 * Classifies an HTTP status code: only 200 to 299 count as success, so redirects do not.
 */
package com.torvibex.tool.http;

/**
 * Values of HTTP responses.
 */
public final class HTTPResponse {

	private HTTPResponse() {
	}

	/* True for a success status code (2xx) */
	public static boolean isSuccess(int statusCode) {
		return statusCode >= 200 && statusCode < 300;
	}

}
