/*
 * Decodes integers, floats and strings in one byte order fixed at construction; the two shared
 * instances cover both orders. Every read gathers its n bytes and passes them to combine, which
 * builds the value most significant byte first, so arrays, item inputs and streams decode alike.
 * The cursor variants read at an MInteger position and then advance it by the value's width. Item
 * input and stream reads throw EOFException when a value is cut short.
 */
package com.torvibex.tool.stream;

import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.mutable.MInteger;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads little- or big-endian values from byte arrays, item inputs and streams.
 * Bytes, shorts and 3-byte ints are returned unsigned. Character strings ("chars") are an int32
 * byte count in this byte order followed by that many UTF-8 bytes (see EndianWriter).
 */
public final class EndianReader {

	/** Little-endian (least significant byte first) reader. */
	public static final EndianReader LITTLE = new EndianReader(true);

	/** Big-endian (most significant byte first) reader. */
	public static final EndianReader BIG = new EndianReader(false);

	private final boolean little;

	private EndianReader(boolean little) {
		this.little = little;
	}

	/** Number of bytes the chars encoding of a string takes: 4 count bytes plus the UTF-8 bytes. */
	public static int getCharByteCount(String s) {
		// Counts UTF-8 bytes rather than chars, so a string of one two-byte character takes 4 + 2
		// = 6.
		return 4 + s.getBytes(StandardCharsets.UTF_8).length;
	}

	/** Combine the first n bytes of b (in file order) into a value. */
	private long combine(byte[] b, int off, int n) {
		long v = 0L;
		for (int i = 0; i < n; i++) {
			// For little-endian the index runs from the last byte back to the first, so the
			// highest byte is shifted in first. Bytes 01 02 give 0x0201 little-endian and 0x0102
			// big-endian. The mask keeps negative bytes from sign-extending.
			int x = b[off + (little ? (n - 1 - i) : i)] & 0xFF;
			v = (v << 8) | x;
		}
		return v;
	}

	/* Buffer reads at a fixed offset */

	public int readBufferByte(byte[] b, int off) {
		return b[off] & 0xFF;
	}

	public int readBufferShort(byte[] b, int off) {
		// The value is built in a long and then cast, so 2- and 3-byte values stay non-negative;
		// 0xFF 0xFF gives 65535.
		return (int) combine(b, off, 2);
	}

	public int readBufferInt3(byte[] b, int off) {
		return (int) combine(b, off, 3);
	}

	public int readBufferInt(byte[] b, int off) {
		// The cast keeps the sign of a 4-byte value, so 0xFFFFFFFF becomes -1.
		return (int) combine(b, off, 4);
	}

	public long readBufferLong(byte[] b, int off) {
		// Eight bytes fill the long exactly, so the top bit becomes the sign.
		return combine(b, off, 8);
	}

	public float readBufferFloat(byte[] b, int off) {
		// The bits are reinterpreted as an IEEE 754 float, with no numeric conversion.
		return Float.intBitsToFloat(readBufferInt(b, off));
	}

	public double readBufferDouble(byte[] b, int off) {
		return Double.longBitsToDouble(readBufferLong(b, off));
	}

	/* Buffer reads at a cursor, which is advanced past the value */

	public int readBufferIntAt(byte[] b, MInteger pos) {
		// The cursor moves only after the read succeeds; an index out of range throws before pos
		// changes.
		int v = readBufferInt(b, pos.get());
		pos.add(4);
		return v;
	}

	public long readBufferLongAt(byte[] b, MInteger pos) {
		long v = readBufferLong(b, pos.get());
		pos.add(8);
		return v;
	}

	public double readBufferDoubleAt(byte[] b, MInteger pos) {
		double v = readBufferDouble(b, pos.get());
		pos.add(8);
		return v;
	}

	public String readBufferCharsAt(byte[] b, MInteger pos) {
		// The count is read in this reader's byte order, then the bytes after it, and pos ends
		// past both; a count of 3 at position 0 leaves pos at 7.
		int n = readBufferIntAt(b, pos);
		String s = new String(b, pos.get(), n, StandardCharsets.UTF_8);
		pos.add(n);
		return s;
	}

	/* Item input reads */

	private long readInput(ItemInput in, int n) throws Exception {
		// Bytes are kept in input order so combine treats both orders exactly as it does for
		// arrays.
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			int x = in.read();
			// A short input fails instead of returning a partial value; the bytes already read
			// stay consumed.
			if (x < 0)
				throw new EOFException("EndianReader : End of input '" + in.getDescription() + "'");
			b[i] = (byte) x;
		}
		return combine(b, 0, n);
	}

	public int readInputByte(ItemInput in) throws Exception {
		return (int) readInput(in, 1);
	}

	public int readInputShort(ItemInput in) throws Exception {
		return (int) readInput(in, 2);
	}

	public int readInputInt3(ItemInput in) throws Exception {
		return (int) readInput(in, 3);
	}

	public int readInputInt(ItemInput in) throws Exception {
		return (int) readInput(in, 4);
	}

	public long readInputLong(ItemInput in) throws Exception {
		return readInput(in, 8);
	}

	public float readInputFloat(ItemInput in) throws Exception {
		return Float.intBitsToFloat(readInputInt(in));
	}

	public double readInputDouble(ItemInput in) throws Exception {
		return Double.longBitsToDouble(readInputLong(in));
	}

	/** Read n bytes as n one-byte characters. */
	public String readInputByteString(ItemInput in, int n) throws Exception {
		char[] c = new char[n];
		// Each byte becomes the char with the same code (0 to 255), unlike the UTF-8 chars
		// strings.
		for (int i = 0; i < n; i++)
			c[i] = (char) readInputByte(in);
		return new String(c);
	}

	/* Stream reads */

	private long readStream(InputStream in, int n) throws Exception {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			// Same single-byte loop as for item inputs, so a value cut short by end of stream
			// throws instead of being padded.
			int x = in.read();
			if (x < 0)
				throw new EOFException("EndianReader : End of stream");
			b[i] = (byte) x;
		}
		return combine(b, 0, n);
	}

	public int readStreamByte(InputStream in) throws Exception {
		return (int) readStream(in, 1);
	}

	public int readStreamShort(InputStream in) throws Exception {
		return (int) readStream(in, 2);
	}

	public int readStreamInt3(InputStream in) throws Exception {
		return (int) readStream(in, 3);
	}

	public int readStreamInt(InputStream in) throws Exception {
		return (int) readStream(in, 4);
	}

	public long readStreamLong(InputStream in) throws Exception {
		return readStream(in, 8);
	}

	public float readStreamFloat(InputStream in) throws Exception {
		return Float.intBitsToFloat(readStreamInt(in));
	}

	public double readStreamDouble(InputStream in) throws Exception {
		return Double.longBitsToDouble(readStreamLong(in));
	}

	public String readStreamChars(InputStream in) throws Exception {
		int n = readStreamInt(in);
		// A negative count would make readNBytes throw, so it is reported here together with its
		// value.
		if (n < 0)
			throw new RuntimeException("EndianReader : Invalid chars length " + n);
		// readNBytes blocks until it has n bytes or reaches end of stream, so a shorter array
		// means the stream ended early.
		byte[] b = in.readNBytes(n);
		if (b.length != n)
			throw new EOFException("EndianReader : End of stream");
		return new String(b, StandardCharsets.UTF_8);
	}

}
