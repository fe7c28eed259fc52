/*
 * Lets code that writes to an OutputStream write into a RandomAccessFile at the file's current
 * position. Each write moves the file pointer on, and close is not overridden here.
 */
package com.torvibex.tool.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Output stream that writes at the current position of a random access file. Closing the stream
 * leaves the file open, so its owner can seek and write on.
 */
public final class RandomAccessFileOutputStream extends OutputStream {

	/**
	 * The file pointer is shared with the owner, so a seek between writes decides where the next
	 * bytes go.
	 */
	private RandomAccessFile file;

	public RandomAccessFileOutputStream(RandomAccessFile file) {
		this.file = file;
	}

	@Override
	public void write(int b) throws IOException {
		file.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}

}
