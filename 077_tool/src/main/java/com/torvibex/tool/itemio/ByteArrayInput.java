/*
 * Reads items from a slice of a byte array that starts offset bytes into it and holds length
 * bytes; position counts from the slice start, so position 0 reads buffer[offset]. seek,
 * setPosition and open only move position, and copy makes another reader over the same array whose
 * position starts at 0.
 */
package com.torvibex.tool.itemio;

import java.io.EOFException;

/**
 * Random item input over a range of a byte array.
 */
public final class ByteArrayInput implements RandomItemInput {

	private byte[] buffer;
	private int offset;
	private int length;
	private int position;
	private String description;

	public ByteArrayInput(byte[] buffer, int offset, int length, String description) {
		this.buffer = buffer;
		this.offset = offset;
		this.length = length;
		this.description = description;
	}

	/** The backing array (the content starts at the offset given to the constructor). */
	public byte[] getBuffer() {
		return buffer;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getDescription() {
		return description;
	}

	/** Start reading from the beginning again. */
	public void open() {
		position = 0;
	}

	public void close() {
		// The array needs no release.
	}

	public int read() {
		if (position >= length)
			return -1;
		// The mask returns 0-255, e.g. 240 rather than -16 for 0xF0, so negative values stay
		// reserved for the end of input.
		return buffer[offset + position++] & 0xFF;
	}

	public void readBytes(byte[] b, int start_index, int num_bytes) throws Exception {
		// Example: length 10, position 8: 2 bytes are copied, while 3 throw before anything is
		// copied or moved.
		if (num_bytes > length - position)
			throw new EOFException("ByteArrayInput : End of input '" + description + "'");
		System.arraycopy(buffer, offset + position, b, start_index, num_bytes);
		position += num_bytes;
	}

	public void skipBytes(int num_bytes) throws Exception {
		if (num_bytes > length - position)
			throw new EOFException("ByteArrayInput : End of input '" + description + "'");
		position += num_bytes;
	}

	public void seek(long pos) {
		position = (int) pos;
	}

	public long getInputPointer() {
		return position;
	}

	public long getLength() {
		return length;
	}

	public RandomItemInput copy() {
		return new ByteArrayInput(buffer, offset, length, description);
	}

}
