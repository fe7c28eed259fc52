/*
 * Growable list of float triples kept in three parallel arrays, so callers can read each
 * coordinate array directly through list0, list1 and list2. Only the first size() entries are
 * valid; the arrays may be longer.
 */
package com.torvibex.orbit.core.render.buffer;

public final class Float3List
{
	private float[] xs;
	private float[] ys;
	private float[] zs;
	private int count;

	// Public methods

	public Float3List(float[] xs_, float[] ys_, float[] zs_, int count_) {
		xs = xs_;
		ys = ys_;
		zs = zs_;
		count = count_;
	}

	public Float3List(int capacity) {
		this(new float[capacity], new float[capacity], new float[capacity], 0);
	}

	public Float3List() {
		this(16);
	}

	public final float[] list0() {
		return xs;
	}

	public final float[] list1() {
		return ys;
	}

	public final float[] list2() {
		return zs;
	}

	public final int size() {
		return count;
	}

	public final void clear() {
		count = 0;
	}

	/**
	 * Shrinks each array to exactly count entries, leaving no spare slots; the next add grows the
	 * arrays again.
	 */
	public final void trim() {
		if(count < xs.length) {
			float[] oldxs = xs;
			xs = new float[count];
			for(int i=0; i<count; i++)xs[i] = oldxs[i];
			float[] oldys = ys;
			ys = new float[count];
			for(int i=0; i<count; i++)ys[i] = oldys[i];
			float[] oldzs = zs;
			zs = new float[count];
			for(int i=0; i<count; i++)zs[i] = oldzs[i];
		}
	}

	/**
	 * Grows to twice the old length, with a minimum of 16, so a list built with capacity 0 still
	 * works: 0 grows to 16, then 32 and so on.
	 */
	public final void add(float x, float y, float z) {
		if(count == xs.length) {
			float[] oldxs = xs;
			xs = new float[Math.max(2 * xs.length, 16)];
			for(int i=0; i<count; i++) xs[i] = oldxs[i];
			float[] oldys = ys;
			ys = new float[Math.max(2 * ys.length, 16)];
			for(int i=0; i<count; i++) ys[i] = oldys[i];
			float[] oldzs = zs;
			zs = new float[Math.max(2 * zs.length, 16)];
			for(int i=0; i<count; i++) zs[i] = oldzs[i];
		}
		xs[count] = x;
		ys[count] = y;
		zs[count] = z;
		count++;
	}

	public final float get0(int i) {
		return xs[i];
	}

	public final float get1(int i) {
		return ys[i];
	}

	public final float get2(int i) {
		return zs[i];
	}
}
