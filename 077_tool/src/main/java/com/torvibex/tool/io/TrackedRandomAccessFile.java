/*
 * RandomAccessFile that reports its path to FileMonitor on close, but only when it was opened in a
 * mode containing "w", such as "rw" or "rwd". A file opened with "r" is never reported.
 */
package com.torvibex.tool.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access file that, when opened for writing, reports the file to FileMonitor when it is
 * closed (see TrackedFileOutputStream).
 */
public final class TrackedRandomAccessFile extends RandomAccessFile {

	private String path;
	private boolean written;

	public TrackedRandomAccessFile(String name, String mode) throws FileNotFoundException {
		super(name, mode);
		this.path = name;
		this.written = mode.contains("w");
	}

	public TrackedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
		this.path = file.getPath();
		this.written = mode.contains("w");
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (written) {
			// Clearing the flag before reporting means a second close reports nothing.
			written = false;
			FileMonitor.createdFile(path);
		}
	}

}
