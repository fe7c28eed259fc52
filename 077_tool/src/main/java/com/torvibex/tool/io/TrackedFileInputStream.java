/*
 * A FileInputStream opened by path or File that adds no behaviour of its own; unlike the output
 * classes, closing it reports nothing to FileMonitor.
 */
package com.torvibex.tool.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * File input stream of the file system layer (see TrackedFileOutputStream).
 */
public final class TrackedFileInputStream extends FileInputStream {

	public TrackedFileInputStream(String name) throws FileNotFoundException {
		super(name);
	}

	public TrackedFileInputStream(File file) throws FileNotFoundException {
		super(file);
	}

}
