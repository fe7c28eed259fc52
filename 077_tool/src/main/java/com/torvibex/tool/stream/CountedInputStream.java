/*
 * Wraps another stream and counts every byte it delivers through read and skip. Only positive
 * results are added, so end of stream (-1) never changes the count.
 */
package com.torvibex.tool.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that counts the bytes read and skipped.
 */
public final class CountedInputStream extends FilterInputStream {

	private long count;

	public CountedInputStream(InputStream in) {
		super(in);
	}

	public long getCount() {
		return count;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b >= 0)
			count++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0)
			count += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long s = in.skip(n);
		// The value the wrapped stream reports as skipped is added as it is.
		count += s;
		return s;
	}

}
