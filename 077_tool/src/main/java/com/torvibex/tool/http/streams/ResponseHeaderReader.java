/*
 * Takes the numeric status code from the start line, which the HeaderReader superclass has already
 * read by the time super(stream) returns.
 */
package com.torvibex.tool.http.streams;

import java.io.InputStream;

/**
 * Reads the header block of an HTTP response from a stream: the status line
 * "HTTP-Version SP Status-Code SP Reason" followed by the header fields.
 */
public class ResponseHeaderReader extends HeaderReader {

	private final int statusCode;

	public ResponseHeaderReader(InputStream stream) throws Exception {
		super(stream);
		// A split limit of 3 keeps a reason of several words in one part. For example, 'HTTP/1.1
		// 404' still gives two parts and passes, while a start line without any space fails the
		// length check.
		String[] parts = getStartLine().split(" ", 3);
		if (parts.length < 2)
			throw new RuntimeException("ResponseHeaderReader : HTTP response start line '" + getStartLine() +
					"' is not in the expected format 'HTTP-Version SP Status-Code SP Reason'");
		// A code that is not numeric makes parseInt throw NumberFormatException, so construction
		// fails.
		statusCode = Integer.parseInt(parts[1].trim());
	}

	public int getStatusCode() {
		return statusCode;
	}

}
