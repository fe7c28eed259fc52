/*
 * Keeps distinct ints sorted in the first size slots of an array, so lookups are binary searches
 * and get(i) returns the i-th smallest. Adding shifts the later entries right and doubles the
 * array when it is full; removing shifts them left.
 */
package com.torvibex.tool.identifier;

import java.util.Arrays;

/**
 * A set of integer identifiers, kept sorted.
 */
public final class IdentifierSet {

	private int[] identifiers;
	/**
	 * Only the first size slots are meaningful; the slots after them may hold stale values.
	 */
	private int size;

	public IdentifierSet() {
		this(16);
	}

	public IdentifierSet(int capacity) {
		// A capacity of 0 or less becomes 1, so that doubling 2 * size when the array is full
		// never gives 0.
		identifiers = new int[Math.max(capacity, 1)];
	}

	private int find(int identifier) {
		// The search covers only the used prefix; a miss returns -(insertion point) - 1.
		return Arrays.binarySearch(identifiers, 0, size, identifier);
	}

	/* Add an identifier (nothing happens if it is already there). */
	public void add(int identifier) {
		int index = find(identifier);
		if (index >= 0) {
			return;
		}
		// Recovers the insertion point. For example, adding 5 to [3, 7]: binarySearch returns -2,
		// so index becomes 1.
		index = -index - 1;
		if (size == identifiers.length) {
			identifiers = Arrays.copyOf(identifiers, 2 * size);
		}
		// Moves the entries from index onward one slot right to open a gap. Adding at the end
		// gives size - index = 0, so nothing moves.
		System.arraycopy(identifiers, index, identifiers, index + 1, size - index);
		identifiers[index] = identifier;
		size++;
	}

	/* Add an identifier; returns true if it was already in the set. */
	public boolean testAndSet(int identifier) {
		if (contains(identifier)) {
			return true;
		}
		add(identifier);
		return false;
	}

	public boolean contains(int identifier) {
		return find(identifier) >= 0;
	}

	public void remove(int identifier) {
		int index = find(identifier);
		if (index >= 0) {
			// Closes the gap by moving the later entries left; the old last slot keeps a stale
			// copy beyond size.
			System.arraycopy(identifiers, index + 1, identifiers, index, size - index - 1);
			size--;
		}
	}

	public void clear() {
		// Only the count is reset; the array keeps its capacity and its old contents.
		size = 0;
	}

	public int size() {
		return size;
	}

	/* The identifier at an index (in increasing order). */
	public int get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("IdentifierSet : Index " + index + " out of range (size " + size + ")");
		}
		return identifiers[index];
	}

	/* The smallest identifier. */
	public int getFirst() {
		return get(0);
	}

	/* The largest identifier. */
	public int getLast() {
		// On an empty set size - 1 is -1, so get throws IndexOutOfBoundsException; getFirst fails
		// the same way.
		return get(size - 1);
	}

	/* The identifiers in increasing order. */
	public int[] list() {
		// Returns a copy trimmed to size, so changes made by the caller do not reach the set.
		return Arrays.copyOf(identifiers, size);
	}
}
