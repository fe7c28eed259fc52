/*
 * Collects written bytes in one array that is replaced by a larger copy when it is full. An array
 * obtained from getBuffer is current only until a later write grows the buffer.
 */
package com.torvibex.tool.stream;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * Output stream into a growing byte array. getBuffer returns the backing array, whose first
 * getSize bytes are the written data.
 */
public final class BufferOutputStream extends OutputStream {

	private byte[] buffer;
	private int size;

	public BufferOutputStream() {
		this(1024);
	}

	public BufferOutputStream(int capacity) {
		// A capacity below 16 is raised to 16.
		this(new byte[Math.max(capacity, 16)], 0);
	}

	/** Write into the given array (grown when full), starting empty. */
	public BufferOutputStream(byte[] buffer) {
		this(buffer, 0);
	}

	/** Write into the given array after its first size bytes. */
	public BufferOutputStream(byte[] buffer, int size) {
		// The caller's array is used in place until it must grow, and writes go after its first
		// size bytes.
		this.buffer = buffer;
		this.size = size;
	}

	private void ensure(int capacity) {
		// Grows to the needed size or to twice the length plus 16, whichever is larger, so
		// byte-by-byte writes copy only rarely; a 16-byte array grows to 48.
		if (capacity > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max(capacity, 2 * buffer.length + 16));
	}

	@Override
	public void write(int b) {
		ensure(size + 1);
		buffer[size++] = (byte) b;
	}

	@Override
	public void write(byte[] b, int off, int len) {
		ensure(size + len);
		System.arraycopy(b, off, buffer, size, len);
		size += len;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public int getSize() {
		return size;
	}

	public byte getBufferValue(int index) {
		return buffer[index];
	}

	/** Copy of the written bytes. */
	public byte[] cloneBuffer() {
		return Arrays.copyOf(buffer, size);
	}

	/** Forget the written bytes, keeping the array. */
	public void clear() {
		// The old bytes stay in the array and are overwritten by later writes.
		size = 0;
	}

}
