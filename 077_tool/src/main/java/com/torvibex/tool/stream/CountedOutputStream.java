/*
 * Passes writes on to the wrapped stream and adds to the count only after each write returns, so a
 * write that throws is not counted.
 */
package com.torvibex.tool.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that counts the bytes written.
 */
public final class CountedOutputStream extends FilterOutputStream {

	private long count;

	public CountedOutputStream(OutputStream out) {
		super(out);
	}

	public long getCount() {
		return count;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		count++;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		count += len;
	}

}
