/*
 * FileOutputStream that remembers its path and, on the first close, tells FileMonitor that the
 * file was created or rewritten.
 */
package com.torvibex.tool.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File output stream that reports the written file to FileMonitor when it is closed, so readers
 * that keep the file open (file stores, caches) drop their stale handles.
 */
public final class TrackedFileOutputStream extends FileOutputStream {

	private String path;
	private boolean closed;

	public TrackedFileOutputStream(String name) throws FileNotFoundException {
		this(name, false);
	}

	public TrackedFileOutputStream(String name, boolean append) throws FileNotFoundException {
		super(name, append);
		this.path = name;
	}

	public TrackedFileOutputStream(File file) throws FileNotFoundException {
		super(file);
		this.path = file.getPath();
	}

	@Override
	public void close() throws IOException {
		super.close();
		// The flag keeps a repeated close from reporting twice. The report comes after
		// super.close, so the file is complete and released first; a close that fails reports
		// nothing.
		if (!closed) {
			closed = true;
			FileMonitor.createdFile(path);
		}
	}

}
