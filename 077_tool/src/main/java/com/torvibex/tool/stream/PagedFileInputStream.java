/*
 * Reads a stored file as a stream, fetching at most pageSize bytes at a time through
 * FileSystem.readFilePart, so only one page is held in memory. Both read methods call fill, which
 * loads the next page only when the current one is used up. position is the file offset of the
 * next page to load, and pagePos is the read point within the loaded page.
 */
package com.torvibex.tool.stream;

import com.torvibex.tool.io.FileSystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream over a file of a file store, read through FileSystem.readFilePart one page at a
 * time, from a start offset up to the given file length.
 */
public final class PagedFileInputStream extends InputStream {

	private String fileName;
	private long fileLength;
	private long position;
	private int pageSize;
	private byte[] page;
	private int pagePos;

	public PagedFileInputStream(String fileName, long fileLength, long offset, int pageSize) {
		this.fileName = fileName;
		this.fileLength = fileLength;
		this.position = offset;
		this.pageSize = pageSize;
	}

	/** Load the next page when the current one is used up; false at the end of the file. */
	private boolean fill() throws IOException {
		// True while the loaded page still has unread bytes; on the first call page is null, so a
		// page is loaded.
		if (page != null && pagePos < page.length)
			return true;
		if (position >= fileLength)
			return false;
		// The last page is shorter. Example: fileLength 10, offset 0 and pageSize 4 give pages of
		// 4, 4 and 2 bytes.
		int n = (int) Math.min(pageSize, fileLength - position);
		try {
			page = FileSystem.readFilePart(fileName, position, n);
		}
		catch (Exception e) {
			// Any failure is wrapped as an IOException, which is what InputStream callers handle.
			throw new IOException("PagedFileInputStream : Cannot read '" + fileName + "' at " + position, e);
		}
		position += n;
		pagePos = 0;
		return true;
	}

	@Override
	public int read() throws IOException {
		if (!fill())
			return -1;
		return page[pagePos++] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		if (!fill())
			return -1;
		// Returns at most the rest of the current page, so fewer than len bytes can come back
		// before the end of the file, and callers must loop.
		int n = Math.min(len, page.length - pagePos);
		System.arraycopy(page, pagePos, b, off, n);
		pagePos += n;
		return n;
	}

	@Override
	public int available() {
		// Unread bytes of the loaded page plus bytes not yet fetched, capped so the count fits in
		// an int.
		long left = (page == null ? 0 : page.length - pagePos) + (fileLength - position);
		return (int) Math.min(left, Integer.MAX_VALUE);
	}

}
