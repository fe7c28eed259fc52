/*
 * Turns integers and floating-point values into fixed-width byte sequences in the byte order
 * chosen per instance. It writes them into arrays at a fixed offset, into arrays at an MInteger
 * cursor that moves past each value, into an ItemOutput or into an OutputStream. Every width goes
 * through split, so all targets get the same layout for the same width and order. Floats and
 * doubles are written as their raw IEEE 754 bits, so NaN bit patterns are kept as they are. The
 * two shared instances carry no state but their byte order.
 */
package com.torvibex.tool.stream;

import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.mutable.MInteger;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes little- or big-endian values into byte arrays, item outputs and streams, in the layouts
 * EndianReader reads back.
 */
public final class EndianWriter {

	/** Little-endian (least significant byte first) writer. */
	public static final EndianWriter LITTLE = new EndianWriter(true);

	/** Big-endian (most significant byte first) writer. */
	public static final EndianWriter BIG = new EndianWriter(false);

	/**
	 * True puts the least significant byte first; only LITTLE and BIG exist, since the constructor
	 * is private.
	 */
	private final boolean little;

	private EndianWriter(boolean little) {
		this.little = little;
	}

	/** Split the low n bytes of v into b, in file order. */
	private void split(byte[] b, int off, int n, long v) {
		for (int i = 0; i < n; i++) {
			// Byte i takes bits 8*i when little, and the mirrored position when big. Example: n =
			// 2 and v = 0x1234 give 34 12 little and 12 34 big.
			int shift = 8 * (little ? i : (n - 1 - i));
			// The cast keeps only the low 8 bits after the shift, so bits above the low n bytes
			// are dropped: a 3-byte write of 0x01020304 stores only 02 03 04.
			b[off + i] = (byte) (v >> shift);
		}
	}

	/* Buffer writes at a fixed offset */

	public void writeBufferByte(byte[] b, int off, int v) {
		// Only the low 8 bits of v are stored, and byte order plays no part for a single byte.
		b[off] = (byte) v;
	}

	public void writeBufferShort(byte[] b, int off, int v) {
		split(b, off, 2, v);
	}

	public void writeBufferInt(byte[] b, int off, int v) {
		split(b, off, 4, v);
	}

	public void writeBufferLong(byte[] b, int off, long v) {
		split(b, off, 8, v);
	}

	public void writeBufferFloat(byte[] b, int off, float v) {
		split(b, off, 4, Float.floatToRawIntBits(v));
	}

	public void writeBufferDouble(byte[] b, int off, double v) {
		split(b, off, 8, Double.doubleToRawLongBits(v));
	}

	/* Buffer writes at a cursor, which is advanced past the value */

	private void writeAt(byte[] b, MInteger pos, int n, long v) {
		// The array must have n bytes left from the cursor; if not, split throws part way through
		// and the cursor is not moved.
		split(b, pos.get(), n, v);
		// Moving the cursor after the write lets successive At calls lay their values end to end.
		pos.add(n);
	}

	public void writeBufferByteAt(byte[] b, MInteger pos, int v) {
		writeAt(b, pos, 1, v);
	}

	public void writeBufferShortAt(byte[] b, MInteger pos, int v) {
		writeAt(b, pos, 2, v);
	}

	public void writeBufferInt3At(byte[] b, MInteger pos, int v) {
		writeAt(b, pos, 3, v);
	}

	public void writeBufferIntAt(byte[] b, MInteger pos, int v) {
		writeAt(b, pos, 4, v);
	}

	public void writeBufferLongAt(byte[] b, MInteger pos, long v) {
		writeAt(b, pos, 8, v);
	}

	/** Write n one-byte characters, padding with zero bytes when the string is shorter. */
	public void writeBufferByteStringAt(byte[] b, MInteger pos, String s, int n) {
		// Each character keeps only its low 8 bits, so characters above 255 lose their high bits.
		// A string longer than n is cut to n characters, and the cursor always moves by exactly n.
		for (int i = 0; i < n; i++)
			writeAt(b, pos, 1, (i < s.length()) ? s.charAt(i) : 0);
	}

	/* Item output writes */

	private void writeOutput(ItemOutput out, int n, long v) throws Exception {
		// A new array per value lets the whole value reach the output in a single writeBytes call.
		byte[] b = new byte[n];
		split(b, 0, n, v);
		out.writeBytes(b, 0, n);
	}

	public void writeOutputByte(ItemOutput out, int v) throws Exception {
		writeOutput(out, 1, v);
	}

	public void writeOutputShort(ItemOutput out, int v) throws Exception {
		writeOutput(out, 2, v);
	}

	public void writeOutputInt3(ItemOutput out, int v) throws Exception {
		writeOutput(out, 3, v);
	}

	public void writeOutputInt(ItemOutput out, int v) throws Exception {
		writeOutput(out, 4, v);
	}

	public void writeOutputLong(ItemOutput out, long v) throws Exception {
		writeOutput(out, 8, v);
	}

	public void writeOutputFloat(ItemOutput out, float v) throws Exception {
		writeOutput(out, 4, Float.floatToRawIntBits(v));
	}

	public void writeOutputDouble(ItemOutput out, double v) throws Exception {
		writeOutput(out, 8, Double.doubleToRawLongBits(v));
	}

	/* Stream writes */

	private void writeStream(OutputStream out, int n, long v) throws Exception {
		byte[] b = new byte[n];
		split(b, 0, n, v);
		out.write(b, 0, n);
	}

	public void writeStreamByte(OutputStream out, int v) throws Exception {
		// Writes the low 8 bits of v directly, with no array for a single byte.
		out.write(v);
	}

	public void writeStreamShort(OutputStream out, int v) throws Exception {
		writeStream(out, 2, v);
	}

	public void writeStreamInt3(OutputStream out, int v) throws Exception {
		writeStream(out, 3, v);
	}

	public void writeStreamInt(OutputStream out, int v) throws Exception {
		writeStream(out, 4, v);
	}

	public void writeStreamLong(OutputStream out, long v) throws Exception {
		writeStream(out, 8, v);
	}

	public void writeStreamFloat(OutputStream out, float v) throws Exception {
		writeStream(out, 4, Float.floatToRawIntBits(v));
	}

	public void writeStreamDouble(OutputStream out, double v) throws Exception {
		writeStream(out, 8, Double.doubleToRawLongBits(v));
	}

	/** Write a string as an int32 byte count followed by its UTF-8 bytes. */
	public void writeStreamChars(OutputStream out, String s) throws Exception {
		// The count is the number of UTF-8 bytes, not characters: "é" is counted as 2. The count
		// is written in this writer's byte order.
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeStreamInt(out, b.length);
		out.write(b, 0, b.length);
	}

}
