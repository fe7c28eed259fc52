/*
 * Subclasses supply a mapping for one byte. The buffer methods pass each byte as an unsigned value
 * from 0 to 255 and store the low 8 bits of the result.
 */
package com.torvibex.tool.stream;

/**
 * Base of the byte scramblers: scramble maps one unsigned byte, and the buffer methods apply it
 * to a range of bytes in order.
 */
public abstract class Scrambler {

	/**
	 * Scramble or unscramble an unsigned byte (0 - 255).
	 */
	public abstract int scramble(int b);

	/**
	 * Scramble a range of bytes in place.
	 */
	public void scrambleBuffer(byte[] b, int start, int count) {
		// The & 0xFF mask turns a negative Java byte such as -1 into 255 before it is mapped.
		for (int i = start; i < start + count; i++)
			b[i] = (byte) scramble(b[i] & 0xFF);
	}

	/**
	 * Scramble a range of bytes into a new array of count bytes.
	 */
	public byte[] scrambleBufferCopy(byte[] b, int start, int count) {
		// The scramble works on the copy, so the source array is left unchanged.
		byte[] c = new byte[count];
		System.arraycopy(b, start, c, 0, count);
		scrambleBuffer(c, 0, count);
		return c;
	}

}
