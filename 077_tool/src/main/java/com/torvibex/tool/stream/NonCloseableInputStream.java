/*
 * Passes every read through to the wrapped stream but ignores close, so a consumer that closes its
 * input does not end a stream its owner is still reading.
 */
package com.torvibex.tool.stream;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Input stream whose close leaves the wrapped stream open, e.g. the current entry of a zip stream
 * handed to a reader that closes what it reads.
 */
public final class NonCloseableInputStream extends FilterInputStream {

	public NonCloseableInputStream(InputStream in) {
		super(in);
	}

	@Override
	public void close() {
		// The wrapped stream stays open for its owner.
	}

}
