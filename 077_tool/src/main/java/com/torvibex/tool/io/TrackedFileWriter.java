/*
 * FileWriter that reports its path to FileMonitor as a created file on its first close, after the
 * underlying writer has been closed; later closes report nothing.
 */
package com.torvibex.tool.io;

import java.io.FileWriter;
import java.io.IOException;

/**
 * File writer that reports the written file to FileMonitor when it is closed (see
 * TrackedFileOutputStream).
 */
public final class TrackedFileWriter extends FileWriter {

	private String path;
	private boolean closed;

	public TrackedFileWriter(String name) throws IOException {
		this(name, false);
	}

	public TrackedFileWriter(String name, boolean append) throws IOException {
		super(name, append);
		this.path = name;
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (!closed) {
			closed = true;
			FileMonitor.createdFile(path);
		}
	}

}
