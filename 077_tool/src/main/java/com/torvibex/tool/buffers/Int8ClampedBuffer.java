/*
 * Reads and writes single bytes of a ByteBuffer's backing array as unsigned values, at the
 * buffer's begin index plus byteOffset plus the given index.
 */
package com.torvibex.tool.buffers;

/**
 * View of a byte buffer as unsigned 8-bit values; set clamps to 0 - 255.
 */
public final class Int8ClampedBuffer {

	private ByteBuffer buffer;
	private int byteOffset;

	/** View starting byteOffset bytes into the buffer's range. */
	public Int8ClampedBuffer(ByteBuffer buffer, int byteOffset) {
		this.buffer = buffer;
		this.byteOffset = byteOffset;
	}

	public int get(int index) {
		// Masking with 0xFF turns a stored byte of -1 back into 255.
		return buffer.getBuffer()[buffer.getBeginIndex() + byteOffset + index] & 0xFF;
	}

	public void set(int index, int value) {
		// Clamping stores 300 as 255 and -5 as 0 rather than wrapping around.
		buffer.getBuffer()[buffer.getBeginIndex() + byteOffset + index] = (byte) Math.max(0, Math.min(255, value));
	}

}
