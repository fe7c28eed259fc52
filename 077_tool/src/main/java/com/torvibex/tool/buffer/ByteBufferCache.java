/*
 * Keeps the maximum number of byte buffers given at construction.
 */
package com.torvibex.tool.buffer;

/**
 * Cache of byte buffers, set up with the number of buffers it may keep.
 */
public final class ByteBufferCache {

	private int maxCount;

	public ByteBufferCache(int maxCount) {
		this.maxCount = maxCount;
	}

}
