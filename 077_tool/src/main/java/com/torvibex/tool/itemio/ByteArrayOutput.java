/*
 * Collects written items in a byte array that grows on demand. position is where the next byte
 * goes and size is the furthest byte ever written, so moving position back with setPosition and
 * writing again overwrites bytes without shortening what copyBuffer returns.
 */
package com.torvibex.tool.itemio;

import java.util.Arrays;

/**
 * Item output into a growing byte array. The write position can be moved back to patch earlier
 * bytes; the content ends at the furthest byte written.
 */
public final class ByteArrayOutput implements ItemOutput {

	private byte[] buffer;
	private int position;
	private int size;
	private String description;

	public ByteArrayOutput(byte[] buffer, String description) {
		this.buffer = buffer;
		this.description = description;
	}

	/** The backing array, which is longer than the content once it has grown. */
	public byte[] getBuffer() {
		return buffer;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** Copy of the content. */
	public byte[] copyBuffer() {
		return Arrays.copyOf(buffer, size);
	}

	public String getDescription() {
		return description;
	}

	private void ensure(int capacity) {
		// Grows to at least double plus 16, so repeated single writes rarely copy: length 10
		// needing 11 becomes 36.
		if (capacity > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max(capacity, 2 * buffer.length + 16));
	}

	public void write(int b) {
		ensure(position + 1);
		buffer[position++] = (byte) b;
		// Keeps size at the furthest byte, even after a rewrite behind it.
		size = Math.max(size, position);
	}

	public void writeBytes(byte[] b, int start_index, int num_bytes) {
		ensure(position + num_bytes);
		System.arraycopy(b, start_index, buffer, position, num_bytes);
		position += num_bytes;
		size = Math.max(size, position);
	}

	public long getOutputPosition() {
		return position;
	}

}
