/*
 * Appends message lines to a UTF-8 log file and rotates it by size. The constructor creates
 * missing parent folders and opens the file. print writes and flushes each line and keeps a
 * running size. When that size has reached pageSize before a write, nextPage shifts the older
 * pages and reopens an empty file. print and close share the object lock; after close, print
 * returns without writing.
 */
package com.torvibex.tool.message;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes the message lines to a log file. With a page count above 0, a file that reaches the page
 * size is renamed to name.1 (older pages to name.2 ... name.pageCount) and a new one is started;
 * with 0 the file just grows.
 */
public final class MessagePrinter {

	private final File file;
	private final int pageCount;
	private final long pageSize;
	private BufferedWriter writer;
	private long size;

	/* Open the log file, appending to an existing file if asked. */
	public MessagePrinter(File file, int pageCount, int pageSize, boolean append) throws IOException {
		this.file = file;
		this.pageCount = pageCount;
		this.pageSize = pageSize;
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		open(append);
	}

	private void open(boolean append) throws IOException {
		// When appending to an existing file, its length seeds size, so earlier content counts
		// toward the page size.
		size = (append && file.exists()) ? file.length() : 0;
		writer = new BufferedWriter(new OutputStreamWriter(
			new FileOutputStream(file, append), StandardCharsets.UTF_8));
	}

	/* Write one line (errors are printed to the console only, to avoid recursion). */
	public synchronized void print(String line) {
		if (writer == null) {
			return;
		}
		try {
			// The check comes before the write, so a page can pass pageSize by one line. Example:
			// pageSize 100, size 95; a 20-character line brings size to 116, and the next line
			// starts a new page.
			if (pageCount > 0 && size >= pageSize) {
				nextPage();
			}
			writer.write(line);
			writer.newLine();
			writer.flush();
			// size counts characters plus one per line, not encoded bytes, and this is what is
			// compared with pageSize.
			size += line.length() + 1;
		}
		catch (IOException e) {
			System.err.println("MessagePrinter : Unable to write to log file '" + file + "' : " + e);
		}
	}

	/* Shift the earlier pages and start a new file. */
	private void nextPage() throws IOException {
		writer.close();
		// Example with pageCount 3: name.3 is deleted, name.2 becomes name.3, name.1 becomes
		// name.2, and the file becomes name.1. Going from the highest number down keeps each
		// rename from landing on a page that still exists.
		new File(file.getPath() + "." + pageCount).delete();
		for (int i = pageCount - 1; i >= 1; i--) {
			new File(file.getPath() + "." + i).renameTo(new File(file.getPath() + "." + (i + 1)));
		}
		file.renameTo(new File(file.getPath() + ".1"));
		// Reopening without append truncates the file and resets size to 0.
		open(false);
	}

	/* Close the log file. */
	public synchronized void close() {
		try {
			if (writer != null) {
				writer.close();
			}
		}
		catch (IOException e) {
			System.err.println("MessagePrinter : Unable to close log file '" + file + "' : " + e);
		}
		// The writer is cleared even when close failed, so later print calls return at once.
		writer = null;
	}
}
