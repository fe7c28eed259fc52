/*
 * Reads items from a slice of a NIO buffer that starts offset bytes into it and is size bytes
 * long, with its own read position. Every access adds offset to that position and uses the
 * buffer's absolute get methods, so several readers can share one buffer without touching its
 * position or limit.
 */
package com.torvibex.tool.itemio;

import java.io.EOFException;
import java.nio.ByteBuffer;

/**
 * Item input over a range of a NIO byte buffer. Bytes are read by absolute index, so the buffer's
 * own position is not changed.
 */
public final class ByteBufferInput implements ItemInput {

	private ByteBuffer buffer;
	private int offset;
	private int size;
	private int position;
	private String description;

	public ByteBufferInput(ByteBuffer buffer, int offset, int size, String description) {
		this.buffer = buffer;
		this.offset = offset;
		this.size = size;
		this.description = description;
	}

	/** Number of bytes in the range. */
	public int getSize() {
		return size;
	}

	/** Number of bytes not read yet. */
	public int available() {
		return size - position;
	}

	public String getDescription() {
		return description;
	}

	public int read() {
		if (position >= size)
			return -1;
		// An absolute get at offset + position; the mask gives 0-255, so -1 stays free for the end
		// of input.
		return buffer.get(offset + position++) & 0xFF;
	}

	public void readBytes(byte[] b, int start_index, int num_bytes) throws Exception {
		if (num_bytes > available())
			throw new EOFException("ByteBufferInput : End of input '" + description + "'");
		buffer.get(offset + position, b, start_index, num_bytes);
		position += num_bytes;
	}

	public void skipBytes(int num_bytes) throws Exception {
		if (num_bytes > available())
			throw new EOFException("ByteBufferInput : End of input '" + description + "'");
		position += num_bytes;
	}

}
