/*
 * Holds band names, an optional ARGB color table, background and missing sample values and a
 * thematic flag, and answers questions from them. It finds which bands are Red, Green and Blue,
 * reports which special samples draw transparent, and checks whether two models share bands and
 * table. Models can also be read from a data key file. The set methods return new models that
 * share the band and table arrays with this one; only copy clones those arrays.
 */
package com.torvibex.tool.image;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;

/**
 * Describes how the samples of an image are turned into colors: the band names (a band named
 * Red, Green, Blue or Alpha gives that color component), an optional color table for indexed
 * images, and the background and missing sample values.
 * <p>
 * Models are not changed once made: the set methods return a changed copy.
 */
public final class ImageColorModel {

	private String[] bandNames;
	private int[] colorTable;
	/**
	 * Stored as Double whatever Number type was given; null means there is none.
	 */
	private Double background;
	private Double missingValue;
	private boolean thematicSamples;

	/**
	 * Create a color model.
	 *
	 * @param bandNames names of the bands
	 * @param colorTable ARGB color table for indexed images, {@code null} if none
	 * @param background background sample value, {@code null} if none
	 * @param missingValue missing (no-data) sample value, {@code null} if none
	 * @param thematicSamples {@code true} if the samples are thematic values
	 */
	public ImageColorModel(String[] bandNames, int[] colorTable, Number background,
		Number missingValue, boolean thematicSamples) {
		this.bandNames = bandNames;
		this.colorTable = colorTable;
		// Any Number is widened to double, so an Integer 0 and a Double 0.0 end up as the same
		// value; null stays null.
		this.background = background == null ? null : background.doubleValue();
		this.missingValue = missingValue == null ? null : missingValue.doubleValue();
		this.thematicSamples = thematicSamples;
	}

	public ImageColorModel copy() {
		// The arrays are cloned; the Double fields are immutable, so they can be shared.
		return new ImageColorModel(bandNames == null ? null : bandNames.clone(),
			colorTable == null ? null : colorTable.clone(), background, missingValue, thematicSamples);
	}

	public String[] getBandNames() {
		return bandNames;
	}

	public String getBandName(int band) {
		// Throws if bandNames is null or the index is out of range.
		return bandNames[band];
	}

	public int[] getColorTable() {
		return colorTable;
	}

	public ImageColorModel setColorTable(int[] colorTable) {
		// Builds a new model that shares the band array; this model is left as it was.
		return new ImageColorModel(bandNames, colorTable, background, missingValue, thematicSamples);
	}

	public Double getMissingValue() {
		return missingValue;
	}

	public ImageColorModel setMissingValue(Double missingValue) {
		return new ImageColorModel(bandNames, colorTable, background, missingValue, thematicSamples);
	}

	public boolean hasThematicSamples() {
		return thematicSamples;
	}

	/* Index of the named band (case insensitive), -1 if none */
	public int findBand(String name) {
		// A model without band names never finds a band.
		if (bandNames != null) {
			for (int i = 0; i < bandNames.length; i++) {
				// name must not be null because equalsIgnoreCase is called on it; a null entry in
				// bandNames simply does not match. The first match wins when names repeat.
				if (name.equalsIgnoreCase(bandNames[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Return the indexes of the red, green and blue bands, {@code null} if the model has no
	 * such three bands.
	 */
	public int[] getRGBIndexes() {
		int r = findBand("Red");
		int g = findBand("Green");
		int b = findBand("Blue");
		if (r < 0 || g < 0 || b < 0) {
			return null;
		}
		// For example, bands {Blue, Green, Red} give {2, 1, 0}; if any of the three names is
		// missing, the result is null.
		return new int[] { r, g, b };
	}

	/**
	 * Return the special samples of this model: the background and missing values, both shown
	 * transparent.
	 */
	public SpecialSamples getSpecialSamples() {
		SpecialSamples samples = new SpecialSamples();
		if (background != null) {
			// The color has alpha 0, so samples with these values draw nothing.
			samples.setBackground(background, new Color(0, 0, 0, 0));
		}
		if (missingValue != null) {
			samples.setMissing(missingValue, new Color(0, 0, 0, 0));
		}
		return samples;
	}

	/**
	 * Test if images with this model can be combined with images of the other model: the same
	 * bands and the same color table.
	 */
	public boolean isCompatible(ImageColorModel other) {
		// Arrays.equals treats two null arrays as equal and compares band names case-sensitively;
		// background, missing value and the thematic flag are not compared.
		return other != null && Arrays.equals(bandNames, other.bandNames)
			&& Arrays.equals(colorTable, other.colorTable);
	}

	/**
	 * Read a color model from a data key file with the children Bands (band names separated by
	 * commas), Background, MissingValue and Thematic.
	 */
	public static ImageColorModel readFromFile(File file) throws Exception {
		// Only the first key in the file is used; a null or empty result throws.
		DataKey[] keys = DataKeyStore.readFile(file.getPath());
		if (keys == null || keys.length == 0) {
			throw new RuntimeException("ImageColorModel : No color model in '" + file + "'");
		}
		DataKey key = keys[0];
		// Bands defaults to a single Gray band. For example, 'Red, Green ,Blue' becomes three
		// trimmed names.
		String[] bands = key.getChildValue("Bands", "Gray").split(",");
		for (int i = 0; i < bands.length; i++) {
			bands[i] = bands[i].trim();
		}
		String background = key.getChildValue("Background", "").trim();
		String missing = key.getChildValue("MissingValue", "").trim();
		// An empty Background or MissingValue means none, and a non-numeric one makes
		// Double.valueOf throw. The color table is always null here. Thematic is true only for the
		// text true, in any case.
		return new ImageColorModel(bands, null,
			background.length() == 0 ? null : Double.valueOf(background),
			missing.length() == 0 ? null : Double.valueOf(missing),
			key.getChildValue("Thematic", "false").trim().equalsIgnoreCase("true"));
	}

	public String toString() {
		// Only the length of the color table is printed, not its entries.
		return "[ImageColorModel:bands=" + Arrays.toString(bandNames) + ",colors="
			+ (colorTable == null ? 0 : colorTable.length) + ",background=" + background
			+ ",missing=" + missingValue + "]";
	}
}
