package com.torvibex.tool.stream;

import java.io.Writer;

/**
 * Writer that appends to a string builder.
 */
public final class StringBufferWriter extends Writer {

	/**
	 * A StringBuilder supplied by the caller, who reads the appended text from it afterwards.
	 */
	private StringBuilder builder;

	public StringBufferWriter(StringBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void write(char[] c, int off, int len) {
		builder.append(c, off, len);
	}

	@Override
	public void flush() {
		// Nothing is buffered.
	}

	@Override
	public void close() {
		// The builder stays usable.
	}

}
