/*
 * Accepts and drops all bytes, for code that needs a stream whose output is not wanted.
 */
package com.torvibex.tool.stream;

import java.io.OutputStream;

/**
 * Output stream that discards everything written to it.
 */
public final class NullOutputStream extends OutputStream {

	@Override
	public void write(int b) {
		// Discarded.
	}

	@Override
	public void write(byte[] b, int off, int len) {
		// Discarded.
	}

}
