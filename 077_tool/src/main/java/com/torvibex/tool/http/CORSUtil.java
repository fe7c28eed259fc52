/*
 * Adds fixed cross-origin response headers through the given ResponseHeaderWriter's addHeaderLine,
 * allowing every origin, the five listed methods and the Authorization and Content-Type request
 * headers.
 */
package com.torvibex.tool.http;

import com.torvibex.tool.http.streams.ResponseHeaderWriter;

/**
 * Cross-origin resource sharing (CORS) headers of HTTP responses.
 */
public final class CORSUtil {

	private CORSUtil() {
	}

	/* Add the headers that let pages of any origin use the response */
	public static void addDefaultHeaders(ResponseHeaderWriter header) {
		header.addHeaderLine("Access-Control-Allow-Origin", "*");
		header.addHeaderLine("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS");
		header.addHeaderLine("Access-Control-Allow-Headers", "Authorization, Content-Type");
	}

}
