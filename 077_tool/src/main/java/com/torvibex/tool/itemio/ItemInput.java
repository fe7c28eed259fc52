/*
 * Decodes big-endian numbers and strings on top of three primitive operations that each input
 * supplies. Fixed-size values come byte by byte from read through readValue, and strings with a
 * byte count come in bulk through readBytes. Each skip method passes exactly the bytes its read
 * method would consume, so a reader can step over fields it does not need.
 */
package com.torvibex.tool.itemio;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

/**
 * Sequential input of binary items. Numbers are big-endian. A string is an int32 character count
 * (-1 for null) followed by 16-bit characters; a UTF string is an unsigned 16-bit byte count
 * followed by modified UTF-8 bytes (the java.io.DataInput layout). The typed methods are built on
 * read and readBytes.
 */
public interface ItemInput {

	/** Description of the input (file or buffer name). */
	public String getDescription();

	/** Read an unsigned byte (0 - 255), or a negative value at the end of the input. */
	public int read() throws Exception;

	/** Read exactly num_bytes bytes into b from start_index. */
	public void readBytes(byte[] b, int start_index, int num_bytes) throws Exception;

	/** Skip num_bytes bytes. */
	public void skipBytes(int num_bytes) throws Exception;

	/**
	 * Assembles n bytes, most significant first: bytes 0x01 0x02 give 0x0102 = 258. Any negative
	 * read means the end, so a truncated input fails here instead of yielding a partial value.
	 */
	private long readValue(int n) throws Exception {
		long v = 0L;
		for (int i = 0; i < n; i++) {
			int b = read();
			if (b < 0)
				throw new EOFException("ItemInput : End of input '" + getDescription() + "'");
			v = (v << 8) | b;
		}
		return v;
	}

	public default void skip() throws Exception {
		skipBytes(1);
	}

	public default byte readByte() throws Exception {
		return (byte) readValue(1);
	}

	public default void skipByte() throws Exception {
		skipBytes(1);
	}

	public default short readShort() throws Exception {
		// The cast restores the sign: bytes 0xFF 0xFE give 65534, which becomes -2.
		return (short) readValue(2);
	}

	public default void skipShort() throws Exception {
		skipBytes(2);
	}

	public default int readInt() throws Exception {
		return (int) readValue(4);
	}

	public default void skipInt() throws Exception {
		skipBytes(4);
	}

	public default long readLong() throws Exception {
		return readValue(8);
	}

	public default void skipLong() throws Exception {
		skipBytes(8);
	}

	public default float readFloat() throws Exception {
		return Float.intBitsToFloat(readInt());
	}

	public default void skipFloat() throws Exception {
		skipBytes(4);
	}

	public default double readDouble() throws Exception {
		return Double.longBitsToDouble(readLong());
	}

	public default void skipDouble() throws Exception {
		skipBytes(8);
	}

	public default char readChar() throws Exception {
		return (char) readValue(2);
	}

	public default void skipChar() throws Exception {
		skipBytes(2);
	}

	public default String readString() throws Exception {
		int n = readInt();
		// A negative count, which writeString writes for null, yields null.
		if (n < 0)
			return null;
		char[] c = new char[n];
		for (int i = 0; i < n; i++)
			c[i] = readChar();
		return new String(c);
	}

	public default void skipString() throws Exception {
		int n = readInt();
		// Only the count is read for a null or empty string.
		if (n > 0)
			skipBytes(2 * n);
	}

	public default String readStringUTF() throws Exception {
		int n = (int) readValue(2);
		byte[] b = new byte[n + 2];
		// The unsigned count (0 to 65535) is put back in front because DataInputStream.readUTF
		// expects that prefix; malformed bytes make it throw UTFDataFormatException.
		b[0] = (byte) (n >> 8);
		b[1] = (byte) n;
		readBytes(b, 2, n);
		return new DataInputStream(new ByteArrayInputStream(b)).readUTF();
	}

	public default void skipStringUTF() throws Exception {
		skipBytes((int) readValue(2));
	}

}
