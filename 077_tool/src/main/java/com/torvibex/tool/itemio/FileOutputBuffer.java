/*
 * Collects a file's bytes in a growing array; size is both the write position and the length of
 * the content, so writes only ever append. getBuffer hands back the array together with size,
 * reflecting everything written up to that call.
 */
package com.torvibex.tool.itemio;

import com.torvibex.tool.buffer.ByteBuffer;

import java.util.Arrays;

/**
 * File output kept in memory, for content that is written to its file afterwards in one go.
 */
public final class FileOutputBuffer implements FileOutput {

	private byte[] buffer;
	private int size;
	private String fileName;

	public FileOutputBuffer(int capacity, String fileName) {
		this.buffer = new byte[capacity];
		this.fileName = fileName;
	}

	/** The content written so far (getSize bytes of getBuffer). */
	public ByteBuffer getBuffer() {
		return ByteBuffer.wrap(buffer, size);
	}

	public String getDescription() {
		return fileName;
	}

	private void ensure(int capacity) {
		// A capacity of 0 still works, because the first write grows the array to 16.
		if (capacity > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max(capacity, 2 * buffer.length + 16));
	}

	public void write(int b) {
		ensure(size + 1);
		buffer[size++] = (byte) b;
	}

	public void writeBytes(byte[] b, int start_index, int num_bytes) {
		ensure(size + num_bytes);
		System.arraycopy(b, start_index, buffer, size, num_bytes);
		size += num_bytes;
	}

	public long getOutputPosition() {
		return size;
	}

}
