package com.torvibex.tool.memory;

import com.torvibex.tool.Numbers;

/**
 * The logical memory consumption of some elements in bytes. This is theoretical and may not be exact but
 * sufficient precise for estimation.
 *
 */
public final class MemorySizes {
	/**
	 * Holds only constants and static helpers, so it is never instantiated.
	 */
	private MemorySizes(){}
	
	public static final long OBJECT_SIZE = 16L;
	
	public static final long POINTER_SIZE = 8L;

	/**
	 * Returns the size of an object's header in bytes.
	 * 
	 * @return the object header size
	 */
	public static long getObjectSize() {
		return OBJECT_SIZE;
	}
	
	/**
	 * Returns the size of a reference to an object in a 64 bit virtual
	 * memory space.
	 * 
	 * @return the size of a pointer
	 */
	public static long getPointerSize() {
		return POINTER_SIZE;
	}
	
	/**
	 * Adds a 32-bit integer datatype to a current memory consumption count. 
	 * 
	 * @param count the base memory size in bytes
	 * @param size the size of the 32-bit integer size in bytes
	 * @return the new memory size count 
	 */
	public static long addSize32(long count, int size) {
		return Numbers.addLong(count, Numbers.intToLong(size));
	}

	/**
	 * Adds a countable 32-bit integer datatype, e.g. an array, to a current memory consumption count. 
	 * 
	 * @param count the base memory size in bytes
	 * @param size the size of the 32-bit integer in bytes
	 * @param elementSize the factor the size is multiplied with
	 * @return the new memory size count 
	 */
	public static long addCountedSize32(long count, int size, int elementSize) {
		// Example: count 16, size 4 and elementSize 10 add 40 bytes, giving 56.
		return addSize64(count, Numbers.mulLong(Numbers.intToLong(size), Numbers.intToLong(elementSize)));
	}

	/**
	 * Adds a 64-bit integer datatype to a current memory consumption count. 
	 * 
	 * @param count the base memory size in bytes
	 * @param size the size of the 64-bit integer size in bytes
	 * @return the new memory size count 
	 */
	public static long addSize64(long count, long size) {
		return Numbers.addLong(count, size);
	}

	/**
	 * Adds a countable 64-bit integer datatype, e.g. an array, to a current memory consumption count. 
	 * 
	 * @param count the base memory size in bytes
	 * @param size the size of the 64-bit integer in bytes
	 * @param elementSize the factor the size is multiplied with
	 * @return the new memory size count 
	 */
	public static long addCountedSize64(long count, int size, long elementSize) {
		// The size is widened to long before multiplying, so the product is formed in 64 bits.
		// Example: count 16, size 8 and elementSize 100 give 16 + 800 = 816.
		return addSize64(count, Numbers.mulLong(Numbers.intToLong(size), elementSize));
	}
	
}
