/*
 * Adds to sequential reading an open and close life cycle, a length and a movable read position,
 * and builds helpers on these. readPart and buffer copy bytes into independent in-memory inputs,
 * and getInputStream wraps the input for stream consumers.
 */
package com.torvibex.tool.itemio;

import java.io.InputStream;

/**
 * Item input with random access: it is opened and closed, has a length and a read position, and
 * hands out parts of its content as byte array inputs.
 */
public interface RandomItemInput extends ItemInput {

	public void open() throws Exception;

	public void close() throws Exception;

	/** Move the read position to pos bytes from the start. */
	public void seek(long pos) throws Exception;

	/** Current read position, in bytes from the start. */
	public long getInputPointer();

	/** Length of the content in bytes. */
	public long getLength();

	/** A new, unopened input on the same content. */
	public RandomItemInput copy();

	/** Read num_bytes bytes at offset into a new input; the read position is kept. */
	public default ByteArrayInput readPart(long offset, int num_bytes, String description) throws Exception {
		// Saves the position, so the caller's reading continues where it was once the part is
		// taken.
		long pos = getInputPointer();
		seek(offset);
		byte[] b = new byte[num_bytes];
		readBytes(b, 0, num_bytes);
		seek(pos);
		return new ByteArrayInput(b, 0, num_bytes, description);
	}

	/** Read the next num_bytes bytes into a new input. */
	public default ByteArrayInput buffer(int num_bytes) throws Exception {
		byte[] b = new byte[num_bytes];
		readBytes(b, 0, num_bytes);
		// Unlike readPart, this advances the read position by num_bytes.
		return new ByteArrayInput(b, 0, num_bytes, getDescription());
	}

	/** Stream reading from the current position; closing it leaves this input open. */
	public default InputStream getInputStream() {
		return new ItemInputStream(this);
	}

}
