/*
 * Builds a named tree of byte counts. add creates a child node and returns it, so callers can nest
 * further uses below it. The static helpers estimate sizes from the header and reference sizes
 * given by MemorySizes.
 */
package com.torvibex.tool.memory;

import java.util.ArrayList;

/**
 * Named tree of memory uses: each node has a size in bytes and child uses. The static helpers
 * estimate object sizes (see MemorySizes).
 */
public final class MemoryUse {

	private String name;
	private long size;
	private ArrayList<MemoryUse> children = new ArrayList<MemoryUse>();

	public MemoryUse(String name, long size) {
		this.name = name;
		this.size = size;
	}

	/** Add a child use without a size of its own, for its own children. */
	public MemoryUse add(String name) {
		// Goes through the synchronized two-argument add, so it takes the same lock.
		return add(name, 0L);
	}

	/** Add a child use of size bytes. */
	public synchronized MemoryUse add(String name, long size) {
		// Synchronized so that concurrent adds to one node do not corrupt its child list.
		MemoryUse use = new MemoryUse(name, size);
		children.add(use);
		return use;
	}

	public static long getObjectSize() {
		return MemorySizes.getObjectSize();
	}

	public static long getPointerSize() {
		return MemorySizes.getPointerSize();
	}

	/** Size of an array of count references: an object header, a length and the references. */
	public static long getArraySize(int count) {
		// count times the pointer size is computed as a long. Example: if MemorySizes gave a
		// 16-byte header and 8-byte references, 3 references would take 16 + 4 + 24 = 44 bytes.
		return MemorySizes.getObjectSize() + 4L + count * MemorySizes.getPointerSize();
	}

	/** Size of a string: an object, its character array and a hash. */
	public static long getByteSize(String s) {
		// null counts as 0. Otherwise the result is two object headers, 4 for the array length, 2
		// bytes per char and 4 for the hash. For "abc" that is two headers plus 14.
		return (s == null) ? 0L : MemorySizes.getObjectSize() + getArraySize(0) + 2L * s.length() + 4L;
	}

	public static long addSize32(long count, int size) {
		return MemorySizes.addSize32(count, size);
	}

	public static long addCountedSize64(long count, int size, long elementSize) {
		return MemorySizes.addCountedSize64(count, size, elementSize);
	}

}
