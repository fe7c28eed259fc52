/*
 * Reads and writes single bytes of a shared byte buffer from byteOffset on, directly in its
 * backing array, and reports its offset and length to callers.
 */
package com.torvibex.tool.buffers;

/**
 * View of a byte buffer as 8-bit values; get returns them unsigned (0 - 255), set stores the low
 * 8 bits.
 */
public final class Int8Buffer implements ByteBufferView {

	private ByteBuffer buffer;
	private int byteOffset;
	private int length;

	/** View of length values starting byteOffset bytes into the buffer's range. */
	public Int8Buffer(ByteBuffer buffer, int byteOffset, int length) {
		this.buffer = buffer;
		this.byteOffset = byteOffset;
		this.length = length;
	}

	public ByteBuffer getByteBuffer() {
		return buffer;
	}

	public int getByteOffset() {
		return byteOffset;
	}

	public int getLength() {
		return length;
	}

	public int get(int index) {
		// Masking with 0xFF turns the signed byte -1 into 255.
		return buffer.getBuffer()[buffer.getBeginIndex() + byteOffset + index] & 0xFF;
	}

	public void set(int index, int value) {
		// The cast keeps only the low 8 bits, so 256 is stored as 0 and 300 as 44.
		buffer.getBuffer()[buffer.getBeginIndex() + byteOffset + index] = (byte) value;
	}

}
