/*
 * Pairs a double with a type code so that readers of a raster can report background and missing
 * samples along with the value. Instances are mutable: callers such as BufferedImages create one
 * and pass it to every getSample call, which overwrites it.
 */
package com.torvibex.tool.image.sample;

/**
 * A sample value together with its type: a normal sample, a background sample or a missing
 * sample (see {@link SpecialSamples}).
 */
public final class SampleValue {

	/** Type of a normal sample. */
	public static final int NORMAL = 0;
	/** Type of a background sample. */
	public static final int BACKGROUND = 1;
	/** Type of a missing sample. */
	public static final int MISSING = 2;

	private double value;
	private int type;

	private SampleValue(double value) {
		this.value = value;
		// create therefore always starts a value as NORMAL.
		this.type = NORMAL;
	}

	/* Create a normal sample with the value */
	public static SampleValue create(double value) {
		return new SampleValue(value);
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void addValue(double value) {
		this.value += value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isNormal() {
		return type == NORMAL;
	}

	public String getTypeDescription() {
		switch (type) {
		case NORMAL: return "normal";
		case BACKGROUND: return "background";
		case MISSING: return "missing";
		// Unknown codes are shown by number rather than rejected.
		default: return "type " + type;
		}
	}

	public String toString() {
		return value + " (" + getTypeDescription() + ")";
	}
}
