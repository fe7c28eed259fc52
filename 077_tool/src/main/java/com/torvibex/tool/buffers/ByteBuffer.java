/*
 * Adapts the tool byte buffer for the typed views, exposing its backing array as the range from 0
 * to its size; the views add getBeginIndex to their own byte offsets.
 */
package com.torvibex.tool.buffers;

import java.util.Arrays;

/**
 * Byte buffer of the typed buffer views (Int8Buffer, Float32Buffer, ...): the tool byte buffer,
 * seen as the byte range [getBeginIndex, getEndIndex) of its array.
 */
public class ByteBuffer extends com.torvibex.tool.buffer.ByteBuffer {

	public ByteBuffer(int size) {
		super(size);
	}

	/** Buffer over the whole array (not copied). */
	public static ByteBuffer fromByteArray(byte[] bytes) {
		ByteBuffer buffer = new ByteBuffer(0);
		buffer.setBuffer(bytes);
		return buffer;
	}

	public final int size() {
		return getSize();
	}

	public final int getBeginIndex() {
		return 0;
	}

	public final int getEndIndex() {
		return getSize();
	}

	/** Length of the backing array. */
	public final int getBufferLength() {
		return getBuffer().length;
	}

	/** Copy of the bytes of the range. */
	public final byte[] toByteArray() {
		// Returns a new array, so changes to it do not reach the buffer.
		return Arrays.copyOfRange(getBuffer(), getBeginIndex(), getEndIndex());
	}

}
