package com.torvibex.plugin.ogc.request;

import com.torvibex.tool.http.MutableURL;

/**
 * The <code>OGCRequest</code> provides convenience methods to be used with
 * OGC requests.
 *
 *
 */
public final class OGCRequest {

	/**
	 * Creates a new instance of the <code>OGCRequest</code> class.
	 *
	 */
	private OGCRequest() {
	}
	
	/**
	 * Adds a new parameter with the specified value to the base URL. The name
	 * and value of the parameter are supposed to be encoded.
	 *
	 * @param url The base URL.
	 * @param parameterName The name of the parameter to add.
	 * @param parameterValue The value of the parameter to add.
	 * @return The URL to which the new parameter was added.
	 */
	public static String addParameter(String url, String parameterName, String
		parameterValue) {
		// No encoding happens here. Names and values go into the query as given, so the caller
		// must encode them first.
		MutableURL mutableURL = new MutableURL(url);
		mutableURL.setQueryParameter(parameterName, parameterValue);
		return mutableURL.toString();
	}
	
}
