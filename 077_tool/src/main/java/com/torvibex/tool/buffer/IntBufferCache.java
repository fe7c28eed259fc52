/*
 * Recycles int arrays by exact length. request hands out the most recently released match or
 * allocates a new array. Synchronized methods let several threads share one cache.
 */
package com.torvibex.tool.buffer;

import com.torvibex.tool.memory.MemoryUse;

import java.util.ArrayList;

/**
 * Pool of int arrays for reuse: request returns a released array of the requested length when
 * there is one, else a new array.
 */
public final class IntBufferCache {

	private int maxCount;
	private ArrayList<int[]> buffers = new ArrayList<int[]>();

	/**
	 * @param maxCount Maximum number of released arrays kept (0 for no limit).
	 */
	public IntBufferCache(int maxCount) {
		this.maxCount = maxCount;
	}

	public synchronized int[] request(int size) {
		for (int i = buffers.size() - 1; i >= 0; i--)
			if (buffers.get(i).length == size)
				return buffers.remove(i);
		return new int[size];
	}

	public synchronized void release(int[] buffer) {
		if (buffer == null || (maxCount > 0 && buffers.size() >= maxCount))
			return;
		buffers.add(buffer);
	}

	/** Add the memory of the kept arrays under the given name. */
	public synchronized void addMemoryUse(MemoryUse use, String name) {
		long size = 0L;
		for (int[] buffer : buffers)
			size += MemoryUse.getObjectSize() + 4L * buffer.length;
		use.add(name, size);
	}

}
