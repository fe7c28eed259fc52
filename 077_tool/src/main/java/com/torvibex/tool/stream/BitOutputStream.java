/*
 * Gathers bits in an int until eight are pending, then writes them as one byte. flushBits must be
 * called after the last bit, or up to seven bits stay unwritten.
 */
package com.torvibex.tool.stream;

import java.io.OutputStream;

/**
 * Writes single bits to a stream, packed eight to a byte. Bit i of the sequence goes to bit
 * (i % 8) of byte (i / 8), least significant bit first.
 */
public final class BitOutputStream {

	private OutputStream stream;
	private int bits;
	private int bitCount;

	public BitOutputStream(OutputStream stream) {
		this.stream = stream;
	}

	public OutputStream getStream() {
		return stream;
	}

	public void writeBooleanBit(boolean value) throws Exception {
		// Writing true, false, true leaves 0b101 pending, and a flush then writes the byte 5.
		if (value)
			bits |= (1 << bitCount);
		if (++bitCount == 8)
			flushBits();
	}

	/** Write the pending bits as a last byte (unused high bits are zero). */
	public void flushBits() throws Exception {
		if (bitCount > 0) {
			stream.write(bits);
			bits = 0;
			bitCount = 0;
		}
	}

}
