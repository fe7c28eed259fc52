/*
 * Adapts an input stream to item reading and adds only the exact-length rules; the stream is
 * neither buffered nor closed here.
 */
package com.torvibex.tool.itemio;

import java.io.EOFException;
import java.io.InputStream;

/**
 * Item input reading from an input stream. The stream is closed by its owner (getStream).
 */
public final class InputStreamWrapper implements ItemInput {

	private InputStream stream;
	private String description;

	public InputStreamWrapper(InputStream stream, String description) {
		this.stream = stream;
		this.description = description;
	}

	public InputStream getStream() {
		return stream;
	}

	public String getDescription() {
		return description;
	}

	public int read() throws Exception {
		return stream.read();
	}

	public void readBytes(byte[] b, int start_index, int num_bytes) throws Exception {
		// readNBytes returns fewer bytes than asked only at the end of the stream, and that case
		// becomes an EOFException naming the input.
		if (stream.readNBytes(b, start_index, num_bytes) != num_bytes)
			throw new EOFException("InputStreamWrapper : End of input '" + description + "'");
	}

	public void skipBytes(int num_bytes) throws Exception {
		// skipNBytes itself throws EOFException if the stream ends early.
		stream.skipNBytes(num_bytes);
	}

}
