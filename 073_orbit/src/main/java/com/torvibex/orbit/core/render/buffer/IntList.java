/*
 * Int counterpart of FloatList: one backing array exposed by list(), doubling growth with a floor
 * of 16, and trim to size().
 */
package com.torvibex.orbit.core.render.buffer;

public final class IntList
{
	private int[] values;
	private int count;

	// Public methods

	public IntList(int[] values_, int count_) {
		// values_ is kept as given and must hold at least count_ entries.
		values = values_;
		count = count_;
	}

	public IntList(int capacity) {
		this(new int[capacity], 0);
	}

	public IntList() {
		this(16);
	}

	public final int[] list() {
		return values;
	}

	public final int size() {
		return count;
	}

	public final void clear() {
		count = 0;
	}

	public final void trim() {
		if(count < values.length) {
			int[] oldvalues = values;
			values = new int[count];
			for(int i=0; i<count; i++) values[i] = oldvalues[i];
		}
	}

	public final void add(int value) {
		if(count == values.length) {
			int[] oldvalues = values;
			values = new int[Math.max(2 * values.length, 16)];
			for(int i=0; i<count; i++) values[i] = oldvalues[i];
		}
		values[count++] = value;
	}

	public final int get(int i) {
		return values[i];
	}
}
