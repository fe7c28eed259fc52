/*
 * Reads and writes little-endian ints directly in the shared backing array of a byte buffer, so
 * any other view over the same bytes sees the change.
 */
package com.torvibex.tool.buffers;

import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

/**
 * View of a byte buffer as little-endian 32-bit integers.
 */
public final class Int32Buffer {

	private ByteBuffer buffer;
	private int byteOffset;

	/** View of length integers starting byteOffset bytes into the buffer's range. */
	public Int32Buffer(ByteBuffer buffer, int byteOffset, int length) {
		this.buffer = buffer;
		this.byteOffset = byteOffset;
	}

	public int get(int index) {
		// Each index covers four bytes, so with byteOffset 4, index 3 starts at byte 16.
		return EndianReader.LITTLE.readBufferInt(buffer.getBuffer(), buffer.getBeginIndex() + byteOffset + 4 * index);
	}

	public void set(int index, int value) {
		EndianWriter.LITTLE.writeBufferInt(buffer.getBuffer(), buffer.getBeginIndex() + byteOffset + 4 * index, value);
	}

}
