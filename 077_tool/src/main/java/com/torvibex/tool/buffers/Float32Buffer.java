/*
 * Reads and writes little-endian floats at byte begin + byteOffset + 4 × index of the shared
 * backing array, so other views of the same buffer see the writes.
 */
package com.torvibex.tool.buffers;

import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

/**
 * View of a byte buffer as little-endian 32-bit floats.
 */
public final class Float32Buffer {

	private ByteBuffer buffer;
	private int byteOffset;

	/** View of length floats starting byteOffset bytes into the buffer's range. */
	public Float32Buffer(ByteBuffer buffer, int byteOffset, int length) {
		this.buffer = buffer;
		this.byteOffset = byteOffset;
	}

	public float get(int index) {
		// Example: byteOffset 8 with index 2 reads the four bytes at 16 to 19.
		return EndianReader.LITTLE.readBufferFloat(buffer.getBuffer(), buffer.getBeginIndex() + byteOffset + 4 * index);
	}

	public void set(int index, float value) {
		EndianWriter.LITTLE.writeBufferFloat(buffer.getBuffer(), buffer.getBeginIndex() + byteOffset + 4 * index, value);
	}

}
