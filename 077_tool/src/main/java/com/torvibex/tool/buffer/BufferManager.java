/*
 * Holds the byte size of work buffers given at construction.
 */
package com.torvibex.tool.buffer;

/**
 * Manager of work buffers of a fixed byte size.
 */
public final class BufferManager {

	private int bufferSize;

	public BufferManager(int bufferSize) {
		this.bufferSize = bufferSize;
	}

}
