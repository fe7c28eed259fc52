/*
 * Growable float list over one array exposed by list(). Capacity doubles when full, never below
 * 16, and trim cuts the array to exactly size() entries.
 */
package com.torvibex.orbit.core.render.buffer;

public final class FloatList
{
	private float[] values;
	private int count;

	// Public methods

	public FloatList(float[] values_, int count_) {
		values = values_;
		count = count_;
	}

	public FloatList(int capacity) {
		this(new float[capacity], 0);
	}

	public FloatList() {
		this(16);
	}

	public final float[] list() {
		return values;
	}

	public final int size() {
		return count;
	}

	/**
	 * Keeps the array and its values, resetting only the count.
	 */
	public final void clear() {
		count = 0;
	}

	public final void trim() {
		if(count < values.length) {
			float[] oldvalues = values;
			values = new float[count];
			for(int i=0; i<count; i++) values[i] = oldvalues[i];
		}
	}

	public final void add(float value) {
		if(count == values.length) {
			float[] oldvalues = values;
			values = new float[Math.max(2 * values.length, 16)];
			for(int i=0; i<count; i++) values[i] = oldvalues[i];
		}
		values[count++] = value;
	}

	public final float get(int i) {
		return values[i];
	}
}
