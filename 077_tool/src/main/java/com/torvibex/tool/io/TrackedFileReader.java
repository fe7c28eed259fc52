/*
 * A FileReader opened by path or File that adds nothing of its own; reading through it reports
 * nothing to FileMonitor.
 */
package com.torvibex.tool.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * File reader of the file system layer (see TrackedFileOutputStream).
 */
public final class TrackedFileReader extends FileReader {

	public TrackedFileReader(String name) throws FileNotFoundException {
		super(name);
	}

	public TrackedFileReader(File file) throws FileNotFoundException {
		super(file);
	}

}
