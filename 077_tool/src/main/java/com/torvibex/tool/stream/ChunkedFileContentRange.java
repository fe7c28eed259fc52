/*
 * Serves a byte range of a file in chunks of a fixed size. The range starts at startOffset and is
 * contentLength bytes long. position tracks the next byte to read. Each getNextPart call moves
 * position forward, which changes what the size getters report.
 */
package com.torvibex.tool.stream;

import com.torvibex.tool.io.FileSystem;

public final class ChunkedFileContentRange implements ChunkedContentProvider {
	private String filePath = null;

	private long  startOffset = 0;
	private long contentLength = 0;
	private int  chunkSize = 0;
	private long  position = 0;
	
	public ChunkedFileContentRange(String filePath, long startOffset, long contentLength, int chunkSize) {
		this.filePath = filePath;
		this.startOffset = startOffset;
		this.contentLength = contentLength;
		this.chunkSize = chunkSize;
		this.position = startOffset;
	}
	
	public final long getContentSize() {
		return contentLength;
	}
	
	public final long getRemainingSize() {
		// Counts the bytes still to be read: the end of the range minus position.
		return (startOffset + contentLength) - position;	
	}

	public final long getRequestedSize() {
		return position - startOffset;
	}
	
	/**
	 * Reads at most chunkSize bytes, cut off at the end of the range. For example, with start 100,
	 * length 250 and chunk size 100, the calls read bytes 100–199, then 200–299, then 50 bytes
	 * from 300, and after that return null.
	 */
	public final byte[] getNextPart() throws Exception  {
		long end = startOffset + contentLength;
		long end2 = position + chunkSize;
		if (end2 > end) {
			end2 = end;
		}
		long l = end2 - position;
		if (l <= 0) {		//no data sent if we were ready
			return null;
		}
		
		// The cast to int is fine because l never exceeds chunkSize.
		byte[] barr = FileSystem.readFilePart(filePath, position, (int)l);
		position += l;
		return barr;
	}
	


}
