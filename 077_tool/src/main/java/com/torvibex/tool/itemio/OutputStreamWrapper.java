/*
 * Writes items straight to an output stream and counts the bytes in position, so getOutputPosition
 * needs no query to the stream.
 */
package com.torvibex.tool.itemio;

import java.io.OutputStream;

/**
 * Item output writing to an output stream. The output position counts from the given start
 * position (0 by default).
 */
public final class OutputStreamWrapper implements ItemOutput {

	private OutputStream stream;
	private String description;
	private long position;

	public OutputStreamWrapper(OutputStream stream, String description) {
		this(stream, description, 0L);
	}

	public OutputStreamWrapper(OutputStream stream, String description, long position) {
		this.stream = stream;
		this.description = description;
		// Example: a start of 100, for a stream already holding 100 bytes, makes positions
		// absolute, and after writeInt the position is 104.
		this.position = position;
	}

	public String getDescription() {
		return description;
	}

	public void write(int b) throws Exception {
		stream.write(b);
		position++;
	}

	public void writeBytes(byte[] b, int start_index, int num_bytes) throws Exception {
		stream.write(b, start_index, num_bytes);
		position += num_bytes;
	}

	public long getOutputPosition() {
		return position;
	}

}
