/*
 * Holds an optional background sample and an optional missing sample, each with a display color,
 * and classifies raster values against them. getType decides the class, getColor maps it to the
 * color BufferedImages paints, and toStoredValue maps a typed SampleValue back to the value to
 * store.
 */
package com.torvibex.tool.image.sample;

import java.awt.Color;
import java.util.Objects;

/**
 * The special sample values of a raster, the background and the missing (no-data) sample,
 * each with the color it is shown in.
 */
public final class SpecialSamples {

	private Double background;
	private Color backgroundColor;
	private Double missing;
	private Color missingColor;

	public SpecialSamples() {
	}

	/* Set the background sample and its color; a null value removes it */
	public void setBackground(Double value, Color color) {
		background = value;
		backgroundColor = color;
	}

	/* Set the missing sample and its color; a null value removes it */
	public void setMissing(Double value, Color color) {
		missing = value;
		missingColor = color;
	}

	public boolean hasBackgroundSample() {
		return background != null;
	}

	/**
	 * Unboxing a null field throws NullPointerException, so check hasBackgroundSample first; the
	 * same holds for getMissingSample.
	 */
	public double getBackgroundSample() {
		return background;
	}

	public boolean hasMissingSample() {
		return missing != null;
	}

	public double getMissingSample() {
		return missing;
	}

	/**
	 * Return the sample type of a value: missing, background or normal. The missing sample is
	 * tested first; a NaN missing sample matches NaN values.
	 */
	public int getType(double value) {
		// The NaN test is needed because NaN == NaN is false. Background has no such test, so a
		// NaN value is never background. A value equal to both specials counts as missing.
		if (missing != null && (value == missing || (Double.isNaN(value) && Double.isNaN(missing)))) {
			return SampleValue.MISSING;
		}
		if (background != null && value == background) {
			return SampleValue.BACKGROUND;
		}
		return SampleValue.NORMAL;
	}

	/**
	 * Return the color of a special sample value, {@code null} for a normal value.
	 */
	public Color getColor(double value) {
		switch (getType(value)) {
		case SampleValue.MISSING: return missingColor;
		case SampleValue.BACKGROUND: return backgroundColor;
		default: return null;
		}
	}

	/**
	 * Return the value to store for a sample: the special sample matching its type, or its own
	 * value.
	 */
	public double toStoredValue(SampleValue sample) {
		// A special type with no matching special sample set keeps the sample's own value.
		if (sample.getType() == SampleValue.MISSING && missing != null) {
			return missing;
		}
		if (sample.getType() == SampleValue.BACKGROUND && background != null) {
			return background;
		}
		return sample.getValue();
	}

	public boolean equals(Object object) {
		if (!(object instanceof SpecialSamples)) {
			return false;
		}
		SpecialSamples other = (SpecialSamples) object;
		return Objects.equals(background, other.background) && Objects.equals(backgroundColor, other.backgroundColor)
			&& Objects.equals(missing, other.missing) && Objects.equals(missingColor, other.missingColor);
	}

	public int hashCode() {
		// Hashing only the values stays consistent with equals, which also compares the colors,
		// since equal objects always have equal values.
		return Objects.hash(background, missing);
	}

	public String toString() {
		return "[SpecialSamples:background=" + background + ",missing=" + missing + "]";
	}
}
