/*
 * Holds a long offset and size that cannot change after construction, with a string form for
 * debugging.
 */
package com.torvibex.tool.io;

public final class FileRange2 {
	
	private long offset;
	private long size;
	
	public FileRange2(long offset, long size) {
		super();
		this.offset = offset;
		this.size = size;
	}
	
	public final long getOffset() {
		return offset;
	}
	
	public final long getSize() {
		return size;
	}
	
	public final String toString() {
		return "[FileRange2:offset=" + offset + ",size=" + size + "]";
	}
	
}
