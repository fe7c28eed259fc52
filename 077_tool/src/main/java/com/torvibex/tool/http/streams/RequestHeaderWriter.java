/*
 * Collects header lines in the order added, duplicates included, and writes them after a request
 * line built from the method, the URI and the HTTPVersion text; getFieldValue and print read the
 * same list.
 */
package com.torvibex.tool.http.streams;

import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.message.Message;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes the header block of an HTTP request: the request line, the header lines and an empty
 * line.
 */
public class RequestHeaderWriter {

	private final String method;
	private final String uri;
	private final HTTPVersion version;
	private final ArrayList<String[]> lines = new ArrayList<String[]>();

	public RequestHeaderWriter(String method, String uri, HTTPVersion version) {
		this.method = method;
		this.uri = uri;
		this.version = version;
	}

	/* Add a header line */
	public void addHeaderLine(String name, String value) {
		lines.add(new String[]{name, value});
	}

	/* Value of the first header line with the name (any case), or null */
	public String getFieldValue(String name) {
		for (String[] l : lines)
			if (l[0].equalsIgnoreCase(name))
				return l[1];
		return null;
	}

	private String getRequestLine() {
		return method + " " + uri + " " + version;
	}

	/* Write the header block */
	public void write(OutputStream out) throws Exception {
		// For example GET, "/a", V1_1 and one line Host: h give "GET /a HTTP/1.1", then "Host: h",
		// then an empty line, each ended by CRLF.
		StringBuilder b = new StringBuilder(getRequestLine()).append("\r\n");
		for (String[] l : lines)
			b.append(l[0]).append(": ").append(l[1]).append("\r\n");
		b.append("\r\n");
		// The whole block goes out in a single write as ISO-8859-1 bytes, and String.getBytes
		// replaces characters outside that set. out is neither flushed nor closed here.
		out.write(b.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	/* Print the header as messages */
	public void print() {
		Message.print("RequestHeaderWriter", "First line: " + getRequestLine());
		for (String[] l : lines)
			Message.print("RequestHeaderWriter", "Field '" + l[0] + "' : " + l[1]);
	}

}
