/*
 * Holds a major and a minor HTTP version number, parsed from text or taken from the shared V1_1
 * constant, and writes it back as "HTTP/major.minor".
 */
package com.torvibex.tool.http;

/**
 * An HTTP protocol version, written "HTTP/major.minor".
 */
public final class HTTPVersion {

	public static final HTTPVersion V1_1 = new HTTPVersion(1, 1);

	private final int major;
	private final int minor;

	private HTTPVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Parse a version text such as "HTTP/1.1".
	 *
	 * @param text the version text
	 */
	public HTTPVersion(String text) {
		String s = text.trim();
		int slash = s.indexOf('/');
		int dot = s.indexOf('.', slash + 1);
		// The text needs a '/' with a '.' after it and the prefix HTTP in any case. " http/1.0 "
		// is accepted, while "HTTP/2" throws, and non-numeric parts throw NumberFormatException
		// from parseInt.
		if (slash < 0 || dot < 0 || !s.substring(0, slash).equalsIgnoreCase("HTTP"))
			throw new IllegalArgumentException("HTTPVersion : Invalid HTTP version '" + text + "'");
		major = Integer.parseInt(s.substring(slash + 1, dot));
		minor = Integer.parseInt(s.substring(dot + 1));
	}

	public String toString() {
		return "HTTP/" + major + "." + minor;
	}

}
