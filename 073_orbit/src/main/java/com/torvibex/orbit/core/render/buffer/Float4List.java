/*
 * Growable list of float quadruples in four parallel arrays exposed through list0 to list3, with
 * the same growth and trim rules as Float3List. Entries past size() are spare slots or stale
 * values.
 */
package com.torvibex.orbit.core.render.buffer;

public final class Float4List
{
	private float[] xs;
	private float[] ys;
	private float[] zs;
	private float[] ws;
	private int count;

	// Public methods

	public Float4List(float[] xs_, float[] ys_, float[] zs_, float[] ws_, int count_) {
		xs = xs_;
		ys = ys_;
		zs = zs_;
		ws = ws_;
		count = count_;
	}

	public Float4List(int capacity) {
		this(new float[capacity], new float[capacity], new float[capacity], new float[capacity], 0);
	}

	public Float4List() {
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

	public final float[] list3() {
		return ws;
	}

	public final int size() {
		return count;
	}

	public final void clear() {
		count = 0;
	}

	public final void trim() {
		if(count < xs.length) {
			float[] oldxs = xs;
			xs = new float[count];
			for(int i=0; i<count; i++) xs[i] = oldxs[i];
			float[] oldys = ys;
			ys = new float[count];
			for(int i=0; i<count; i++) ys[i] = oldys[i];
			float[] oldzs = zs;
			zs = new float[count];
			for(int i=0; i<count; i++) zs[i] = oldzs[i];
			float[] oldws = ws;
			ws = new float[count];
			for(int i=0; i<count; i++) ws[i] = oldws[i];
		}
	}

	/**
	 * When full, each array becomes max(2*length, 16) long and the first count values are copied
	 * over; a list of capacity 5 grows to 16, then 32.
	 */
	public final void add(float x, float y, float z, float w) {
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
			float[] oldws = ws;
			ws = new float[Math.max(2 * ws.length, 16)];
			for(int i=0; i<count; i++) ws[i] = oldws[i];
		}
		xs[count] = x;
		ys[count] = y;
		zs[count] = z;
		ws[count] = w;
		count++;
	}

	/**
	 * Index checks reach only the array length, not size(), so an index between size() and the
	 * capacity returns a leftover or zero value.
	 */
	public final float get0(int i) {
		return xs[i];
	}

	public final float get1(int i) {
		return ys[i];
	}

	public final float get2(int i) {
		return zs[i];
	}

	public final float get3(int i) {
		return ws[i];
	}
}
