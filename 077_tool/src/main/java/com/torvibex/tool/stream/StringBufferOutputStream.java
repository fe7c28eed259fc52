/*
 * Collects each written byte as one char in a StringBuffer, read back through getStringBuffer.
 * Bytes are not decoded, so multi-byte UTF-8 text comes out as one char per byte.
 */
package com.torvibex.tool.stream;

import java.io.OutputStream;

/**
 * Output stream that appends each byte as one character (ISO-8859-1) to a string buffer.
 */
public final class StringBufferOutputStream extends OutputStream {

	private StringBuffer buffer = new StringBuffer();

	public StringBuffer getStringBuffer() {
		return buffer;
	}

	@Override
	public void write(int b) {
		buffer.append((char) (b & 0xFF));
	}

}
