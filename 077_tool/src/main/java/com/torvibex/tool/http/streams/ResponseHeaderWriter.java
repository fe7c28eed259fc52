/*
 * Builds the header block of an HTTP response and writes it as one ISO-8859-1 byte block. The
 * block is a status line made from the version, the code and a reason phrase, then the header
 * name/value pairs in the order they were added, then an empty line. Construct the writer, add
 * lines, then call write. The list is never cleared, so each write call emits the same block
 * again.
 */
package com.torvibex.tool.http.streams;

import com.torvibex.tool.http.HTTPVersion;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes the header block of an HTTP response: the status line, the header lines and an empty
 * line.
 */
public class ResponseHeaderWriter {

	private final HTTPVersion version;
	private final int statusCode;
	/**
	 * Each pair is a two-element array of name and value. Duplicate names are kept and written in
	 * the order they were added.
	 */
	private final ArrayList<String[]> lines = new ArrayList<String[]>();

	public ResponseHeaderWriter(HTTPVersion version, int statusCode) {
		this.version = version;
		this.statusCode = statusCode;
	}

	/* Add a header line */
	public void addHeaderLine(String name, String value) {
		lines.add(new String[]{name, value});
	}

	/* Write the header block */
	public void write(OutputStream out) throws Exception {
		StringBuilder b = new StringBuilder();
		// The version is appended through its toString form. Code 404 gives '... 404 Not Found',
		// and an unlisted code such as 418 gives '... 418 Status 418'.
		b.append(version).append(' ').append(statusCode).append(' ').append(getReason(statusCode)).append("\r\n");
		for (String[] l : lines)
			b.append(l[0]).append(": ").append(l[1]).append("\r\n");
		// This empty line marks the end of the header block; without it the receiver cannot tell
		// where the headers stop.
		b.append("\r\n");
		// ISO-8859-1 turns each char into one byte; String.getBytes replaces characters outside
		// that set with '?'.
		out.write(b.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private static String getReason(int code) {
		switch (code) {
			case 101: return "Switching Protocols";
			case 200: return "OK";
			case 201: return "Created";
			case 204: return "No Content";
			case 206: return "Partial Content";
			case 301: return "Moved Permanently";
			case 302: return "Found";
			case 304: return "Not Modified";
			case 400: return "Bad Request";
			case 401: return "Unauthorized";
			case 403: return "Forbidden";
			case 404: return "Not Found";
			case 405: return "Method Not Allowed";
			case 500: return "Internal Server Error";
			case 501: return "Not Implemented";
			case 503: return "Service Unavailable";
			// Unlisted codes get a generated phrase instead of failing, so any integer code can be
			// written.
			default: return "Status " + code;
		}
	}

}
