/*
 * Performs one HTTP(S) request per download call through URLConnection. The method is chosen, the
 * default header fields and then the per-call ones are set, an optional body is written, and the
 * response body is copied to the output stream in 64 KiB reads. All download overloads end in
 * request, which also stores the response header fields for getLastResponseHeaderFields. That
 * field and the settings are shared instance state, so concurrent calls on one instance overwrite
 * each other's last response. Error statuses return normally with their headers and body; only an
 * IOException without a response code reaches the caller.
 */
package com.torvibex.tool.http;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Downloads URLs: sends a request with the default and given header fields and an optional body,
 * copies the response body (also of an error status) to an output stream and returns the response
 * header fields, with the status line under the null key. Only a failing connection throws.
 */
public final class URLDownloader {

	/**
	 * Sorted by name and set before the per-call headers, so a per-call header with the same name
	 * replaces it.
	 */
	private final TreeMap<String, String> defaultHeaderFields = new TreeMap<String, String>();
	private String defaultMethod = "GET";
	private boolean log = true;
	/**
	 * 30 s to connect; a read timeout of 0 waits without limit.
	 */
	private int connectTimeout = 30000;
	private int readTimeout = 0;
	private boolean relaxHostChecking;
	private Map<String, List<String>> lastResponseHeaderFields;
	private String lastResponseError;

	public URLDownloader() {
	}

	/* With default header fields, given as parallel arrays of names and values */
	public URLDownloader(String[] names, String[] values) {
		for (int i = 0; i < names.length; i++)
			defaultHeaderFields.put(names[i], values[i]);
	}

	/* Header fields sent with every request (changeable) */
	public Map<String, String> getDefaultHeaderFields() {
		return defaultHeaderFields;
	}

	/* Method used when a download gives none: GET, or POST with a body */
	public String getDefaultMethod() {
		return defaultMethod;
	}

	public void setDefaultMethod(String method) {
		defaultMethod = method;
	}

	public void setLog(boolean log) {
		this.log = log;
	}

	/* Connect and read timeouts in milliseconds, 0 for none */
	public void setTimeouts(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public boolean getRelaxHostChecking() {
		return relaxHostChecking;
	}

	/* If true, HTTPS certificates and host names are not checked */
	public void setRelaxHostChecking(boolean relaxHostChecking) {
		this.relaxHostChecking = relaxHostChecking;
	}

	/* Header fields of the last response, null before the first */
	public Map<String, List<String>> getLastResponseHeaderFields() {
		return lastResponseHeaderFields;
	}

	public String getLastResponseError() {
		return lastResponseError;
	}

	public void setLastResponseError(String error) {
		lastResponseError = error;
	}

	/* The status code of a status line such as "HTTP/1.1 404 Not Found", or -1 */
	public static int getResponseCodeFromFirstLine(String line) {
		if (line == null)
			return -1;
		// The status line is the value under the null key of the returned map. "HTTP/1.1 404 Not
		// Found" splits on single spaces, and its second part is 404; a double space gives an
		// empty second part and -1.
		String[] parts = line.trim().split(" ");
		try {
			return parts.length < 2 ? -1 : Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public Map<String, List<String>> download(String url, OutputStream out, MBoolean cancel) throws Exception {
		return request(null, url, null, null, 0, out, cancel);
	}

	public Map<String, List<String>> download(String url, String[] names, String[] values, OutputStream out,
	                                          MBoolean cancel) throws Exception {
		return download(url, names, values, null, 0, out, cancel);
	}

	/**
	 * Download a URL, in one of two forms: (url, names, values, ...) with header fields as
	 * parallel arrays of names and values (or nulls), or (method, url, headers, ...) with the
	 * method (null for the default) and a map of header fields (or null). The form is told by the
	 * second argument: a String is the URL of the second form.
	 *
	 * @param first URL, or method
	 * @param second header field names, or URL
	 * @param third header field values, or header fields map
	 * @param body request body, or null
	 * @param bodyLength number of body bytes to send
	 * @param out receives the response body, or null
	 * @param cancel if given and set, the copy stops
	 * @return the response header fields
	 * @throws Exception if the connection fails
	 */
	@SuppressWarnings("unchecked")
	public Map<String, List<String>> download(String first, Object second, Object third, byte[] body, int bodyLength,
	                                          OutputStream out, MBoolean cancel) throws Exception {
		// A String second argument selects the method form. Anything else is cast to String[], so
		// null means no headers, and values must be at least as long as names.
		if (second instanceof String)
			return request(first, (String) second, (Map<String, String>) third, body, bodyLength, out, cancel);
		String[] names = (String[]) second;
		String[] values = (String[]) third;
		TreeMap<String, String> headers = new TreeMap<String, String>();
		if (names != null)
			for (int i = 0; i < names.length; i++)
				headers.put(names[i], values[i]);
		return request(null, first, headers, body, bodyLength, out, cancel);
	}

	private Map<String, List<String>> request(String method, String url, Map<String, String> headers, byte[] body,
	                                          int bodyLength, OutputStream out, MBoolean cancel) throws Exception {
		if (method == null)
			method = body != null && defaultMethod.equals("GET") ? "POST" : defaultMethod;
		if (log)
			Message.print("URLDownloader", method + " '" + url + "'");
		URLConnection c = new URL(url).openConnection();
		// setSSLSocketFactory and setHostnameVerifier act on this connection only.
		if (relaxHostChecking && c instanceof HttpsURLConnection)
			relax((HttpsURLConnection) c);
		c.setConnectTimeout(connectTimeout);
		c.setReadTimeout(readTimeout);
		for (Map.Entry<String, String> e : defaultHeaderFields.entrySet())
			c.setRequestProperty(e.getKey(), e.getValue());
		if (headers != null)
			for (Map.Entry<String, String> e : headers.entrySet())
				c.setRequestProperty(e.getKey(), e.getValue());
		// The method must be set before getOutputStream, which connects; HttpURLConnection refuses
		// method changes after connecting.
		if (c instanceof HttpURLConnection)
			((HttpURLConnection) c).setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			// Closing the stream finishes the body before the response is read. A bodyLength
			// larger than body.length throws.
			try (OutputStream o = c.getOutputStream()) {
				o.write(body, 0, bodyLength);
			}
		}
		// Cleared first, so a failed request leaves null rather than the previous response's
		// fields.
		lastResponseHeaderFields = null;
		InputStream in;
		// HttpURLConnection throws from getInputStream for error statuses. A response code of -1
		// means there was no valid HTTP response, so the exception is rethrown; otherwise the
		// error stream is read, which is null when there is no body.
		try {
			in = c.getInputStream();
		} catch (IOException e) {
			// An error status still has headers and usually a body
			if (!(c instanceof HttpURLConnection) || ((HttpURLConnection) c).getResponseCode() < 0)
				throw e;
			in = ((HttpURLConnection) c).getErrorStream();
		}
		// Copied into a new LinkedHashMap, so the caller gets a changeable map in the connection's
		// order, with the status line under the null key.
		Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>(c.getHeaderFields());
		lastResponseHeaderFields = fields;
		if (in != null) {
			try {
				byte[] buffer = new byte[65536];
				int n;
				// Cancel is checked before each read, so setting it stops the copy at the next
				// block, and the fields are still returned. A read returning -1 ends the loop at
				// end of stream.
				while ((cancel == null || !cancel.get()) && (n = in.read(buffer)) > 0)
					if (out != null)
						out.write(buffer, 0, n);
			} finally {
				// Only the input stream is closed; out stays open for the caller.
				in.close();
			}
		}
		if (log && c instanceof HttpURLConnection)
			Message.print("URLDownloader", "Response " + ((HttpURLConnection) c).getResponseCode() + " for '" + url + "'");
		return fields;
	}

	private static void relax(HttpsURLConnection c) throws Exception {
		TrustManager[] all = {new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String type) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String type) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		}};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, all, null);
		c.setSSLSocketFactory(context.getSocketFactory());
		c.setHostnameVerifier((host, session) -> true);
	}

}
