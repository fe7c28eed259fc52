/*
 * Encodes numbers and strings big-endian through the two primitive writes that each output
 * supplies. It mirrors ItemInput, so values written here read back unchanged.
 */
package com.torvibex.tool.itemio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Sequential output of binary items, in the layouts ItemInput reads. The typed methods are built
 * on write and writeBytes.
 */
public interface ItemOutput {

	/** Description of the output (file or buffer name). */
	public String getDescription();

	/** Write the low 8 bits of b. */
	public void write(int b) throws Exception;

	/** Write num_bytes bytes of b from start_index. */
	public void writeBytes(byte[] b, int start_index, int num_bytes) throws Exception;

	/** Number of bytes from the start of the output to the next byte written. */
	public long getOutputPosition();

	/**
	 * Splits v into n bytes, highest first, and sends them in one writeBytes call:
	 * writeShort(0x0102) yields 0x01 then 0x02. Bits above the n bytes are dropped.
	 */
	private void writeValue(int n, long v) throws Exception {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (v >> (8 * (n - 1 - i)));
		writeBytes(b, 0, n);
	}

	public default void writeByte(byte b) throws Exception {
		// The byte widens to an int with sign extension, but only its low 8 bits are written.
		write(b);
	}

	public default void writeShort(short s) throws Exception {
		writeValue(2, s);
	}

	public default void writeInt(int i) throws Exception {
		writeValue(4, i);
	}

	public default void writeLong(long l) throws Exception {
		writeValue(8, l);
	}

	public default void writeFloat(float f) throws Exception {
		// Raw bits keep every NaN pattern as it is, and readFloat restores it.
		writeInt(Float.floatToRawIntBits(f));
	}

	public default void writeDouble(double d) throws Exception {
		writeLong(Double.doubleToRawLongBits(d));
	}

	public default void writeChar(char c) throws Exception {
		writeValue(2, c);
	}

	public default void writeString(String s) throws Exception {
		if (s == null) {
			// -1 marks null, which readString turns back into null; an empty string writes 0.
			writeInt(-1);
			return;
		}
		writeInt(s.length());
		for (int i = 0; i < s.length(); i++)
			writeChar(s.charAt(i));
	}

	public default void writeStringUTF(String s) throws Exception {
		// s must not be null. writeUTF adds the two-byte length and throws UTFDataFormatException
		// beyond 65535 encoded bytes; the capacity is only a starting size.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length() + 2);
		new DataOutputStream(bytes).writeUTF(s);
		writeBytes(bytes.toByteArray(), 0, bytes.size());
	}

}
