/*
 * Holds everything an OIF file says about its image apart from the tile data: the sample and color
 * description, compression, tile size, transform, band 0 range and, per level, an index of tile
 * offsets and lengths. A writer creates it with an empty index from the image models, fills the
 * index through setTile as tiles are written, and writes it near the end of the file with write. A
 * reader gets it from read or openFile, which find it through the offset stored just before the
 * trailing marker. write and the private read must keep exactly the same field order.
 */
package com.torvibex.toolx.image.ext.oif.model;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.license.Resources;

import java.awt.geom.AffineTransform;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The record of an OIF image file (extension omi or oif): the description of the image and the
 * index of its tiles.
 * <p>
 * A file starts with its 4 byte marker (the type, "OMI" or "OIF", and a zero byte), then holds
 * the tiles of all levels, then this record, the file offset of the record (a long) and the marker
 * again. Numbers are big endian. Level 0 is the full resolution image; each next level halves the
 * one before (rounding up), until the image fits in one tile.
 * <p>
 * The record holds: version, flags (the licence type bits 0x08 to 0x100 of the product that wrote
 * the file, as in the other Orbit formats), samples per pixel, sample data type, band names, color
 * table, background and missing samples, thematic flag, compression, tile width and height,
 * geographic transform, transparent color, minimum and maximum sample of band 0, and per level
 * its width, height and the offset and length of each tile, row by row. A tile of length 0 has no
 * data. Tiles hold their samples as a raster of the sample model (little endian, pixel
 * interleaved, clipped to the image), deflated or not, or the JPEG or PNG picture of them.
 */
public final class FileRecord {

	/** Tile compression: raw samples. */
	public static final int COMPRESSION_NONE = 0;
	/** Tile compression: deflated (zlib) samples. */
	public static final int COMPRESSION_DEFLATE = 1;
	/** Tile compression: JPEG picture. */
	public static final int COMPRESSION_JPEG = 2;
	/** Tile compression: PNG picture. */
	public static final int COMPRESSION_PNG = 3;

	/** Version of the files written. */
	public static final int VERSION = 1;

	/**
	 * Reader of the parts of a file.
	 */
	public interface PartReader {
		/**
		 * Returns length bytes of the file, starting at the given offset.
		 */
		byte[] readPart(long offset, int length) throws Exception;
	}

	private int version;
	/**
	 * A single licence bit, set by toLicenseFlag from the licence type of the product that wrote
	 * the file.
	 */
	private int flags;
	private int samplesPerPixel;
	private int sampleDataType;
	private String[] bandNames;
	private int[] colorTable;
	private Double background;
	private Double missingValue;
	private boolean thematic;
	private int compression;
	private int tileWidth;
	private int tileHeight;
	/**
	 * The six AffineTransform matrix values in getMatrix order, or null when there is no
	 * transform.
	 */
	private double[] geoTransform;
	private Integer transparentColor;
	private double[] minMaxSample;
	private int[] levelWidths;
	private int[] levelHeights;
	/**
	 * Per level, the tile offsets in row order (tileY times the tile count in x, plus tileX),
	 * counted from the first marker byte.
	 */
	private long[][] tileOffsets;
	/**
	 * The matching tile lengths, where 0 means the tile has no data.
	 */
	private int[][] tileLengths;

	private FileRecord() {
	}

	/**
	 * Create the record of a file written by the running product, with an empty tile index.
	 *
	 * @param geoTransform pixel to world transform, {@code null} if none
	 * @param transparentColor RGB transparent color, {@code null} if none
	 */
	public FileRecord(ImageSampleModel sampleModel, ImageColorModel colorModel, int compression, int tileSize,
		AffineTransform geoTransform, Integer transparentColor, int[] levelWidths, int[] levelHeights) {
		SpecialSamples specials = colorModel.getSpecialSamples();
		this.version = VERSION;
		// The running product's licence type is stamped into the record so that readers can check
		// it later through getLicenseType.
		this.flags = toLicenseFlag(Resources.getLicenseType());
		this.samplesPerPixel = sampleModel.getSamplesPerPixel();
		this.sampleDataType = sampleModel.getSampleDataType();
		this.bandNames = colorModel.getBandNames();
		this.colorTable = colorModel.getColorTable();
		// The background is stored only when the special samples define one.
		this.background = specials.hasBackgroundSample() ? Double.valueOf(specials.getBackgroundSample()) : null;
		this.missingValue = colorModel.getMissingValue();
		this.thematic = colorModel.hasThematicSamples();
		this.compression = compression;
		this.tileWidth = tileSize;
		this.tileHeight = tileSize;
		if (geoTransform != null) {
			this.geoTransform = new double[6];
			geoTransform.getMatrix(this.geoTransform);
		}
		this.transparentColor = transparentColor;
		this.levelWidths = levelWidths;
		this.levelHeights = levelHeights;
		// Each level gets one zeroed slot per tile, so a tile never passed to setTile keeps length
		// 0.
		this.tileOffsets = new long[levelWidths.length][];
		this.tileLengths = new int[levelWidths.length][];
		for (int level = 0; level < levelWidths.length; level++) {
			tileOffsets[level] = new long[getTileCountX(level) * getTileCountY(level)];
			tileLengths[level] = new int[tileOffsets[level].length];
		}
	}

	/* The licence flag of a licence type (Resources.TYPE_*) */
	private static int toLicenseFlag(int licenseType) {
		switch (licenseType) {
		// Each listed type maps to one bit, 0x08 shifted left by its place in the list. Any other
		// type gives no bit.
		case 0: return 0x08;
		case 101: return 0x10;
		case 102: return 0x20;
		case 103: return 0x40;
		case 104: return 0x80;
		case 105: return 0x100;
		default: return 0;
		}
	}

	public int getVersion() {
		return version;
	}

	/**
	 * The licence type (Resources.TYPE_*) of the product that wrote the file: the lowest licence
	 * bit set decides, no bit gives 0.
	 */
	public int getLicenseType() {
		// Mirrors toLicenseFlag: bit 0x08 << i maps back to types[i]. For example, 0x40 is i = 3
		// and gives 103.
		int[] types = { 0, 101, 102, 103, 104, 105 };
		for (int i = 0; i < types.length; i++) {
			if ((flags & (0x08 << i)) != 0) {
				return types[i];
			}
		}
		return 0;
	}

	/* The sample model of the tile rasters (samples in a byte buffer) */
	public ImageSampleModel getSampleModel() {
		// A new model is built on each call from the stored sample count and data type.
		return new ImageSampleModel(samplesPerPixel, 1, sampleDataType, 0, false);
	}

	public ImageColorModel getColorModel() {
		return new ImageColorModel(bandNames, colorTable, background, missingValue, thematic);
	}

	public Double getBackground() {
		return background;
	}

	public Double getMissingValue() {
		return missingValue;
	}

	public int getCompression() {
		return compression;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	/* The transform of level 0 pixels to world coordinates, null if none */
	public AffineTransform getGeoTransform() {
		// A new AffineTransform is built on each call, so changing it leaves the record unchanged.
		return (geoTransform == null) ? null : new AffineTransform(geoTransform);
	}

	public Integer getTransparentColor() {
		return transparentColor;
	}

	/* The minimum and maximum normal sample of band 0, null if unknown */
	public double[] getMinMaxSample() {
		return minMaxSample;
	}

	public void setMinMaxSample(double[] minMaxSample) {
		this.minMaxSample = minMaxSample;
	}

	public int getLevelCount() {
		return levelWidths.length;
	}

	public int getLevelWidth(int level) {
		return levelWidths[level];
	}

	public int getLevelHeight(int level) {
		return levelHeights[level];
	}

	public int getTileCountX(int level) {
		// Rounds up. For example, width 1000 with 256 pixel tiles gives (1000 + 255) / 256 = 4
		// tiles.
		return (levelWidths[level] + tileWidth - 1) / tileWidth;
	}

	public int getTileCountY(int level) {
		return (levelHeights[level] + tileHeight - 1) / tileHeight;
	}

	public long getTileOffset(int level, int tileX, int tileY) {
		return tileOffsets[level][tileY * getTileCountX(level) + tileX];
	}

	public int getTileLength(int level, int tileX, int tileY) {
		return tileLengths[level][tileY * getTileCountX(level) + tileX];
	}

	public void setTile(int level, int tileX, int tileY, long offset, int length) {
		// The slot index is row-major. For example, with 4 tiles per row, tile (1, 2) is slot 9.
		tileOffsets[level][tileY * getTileCountX(level) + tileX] = offset;
		tileLengths[level][tileY * getTileCountX(level) + tileX] = length;
	}

	/* The 4 byte marker of a file type ("OMI" or "OIF") */
	public static byte[] getMarker(String type) {
		// The type is upper-cased, and Arrays.copyOf pads with zero bytes to 4. For example, "omi"
		// becomes 'O', 'M', 'I' and one 0 byte.
		return Arrays.copyOf(type.toUpperCase().getBytes(StandardCharsets.US_ASCII), 4);
	}

	/**
	 * Write the record.
	 */
	public void write(ItemOutput output) throws Exception {
		// The field order here is the file format, so read must consume the same fields in the
		// same order.
		output.writeInt(version);
		output.writeInt(flags);
		output.writeInt(samplesPerPixel);
		output.writeInt(sampleDataType);
		output.writeInt(bandNames.length);
		for (String name : bandNames) {
			output.writeString(name);
		}
		// A count of -1 marks a missing color table, which keeps it apart from an empty one.
		output.writeInt(colorTable == null ? -1 : colorTable.length);
		for (int i = 0; colorTable != null && i < colorTable.length; i++) {
			output.writeInt(colorTable[i]);
		}
		// Optional single numbers go through writeDoubles as a one-element array, or null when
		// absent.
		writeDoubles(output, background == null ? null : new double[] { background });
		writeDoubles(output, missingValue == null ? null : new double[] { missingValue });
		output.writeByte((byte) (thematic ? 1 : 0));
		output.writeInt(compression);
		output.writeInt(tileWidth);
		output.writeInt(tileHeight);
		writeDoubles(output, geoTransform);
		// The transparent color is stored as a double. A 24 bit RGB value fits a double exactly,
		// so the int cast in read restores it.
		writeDoubles(output, transparentColor == null ? null : new double[] { transparentColor });
		writeDoubles(output, minMaxSample);
		output.writeInt(levelWidths.length);
		for (int level = 0; level < levelWidths.length; level++) {
			output.writeInt(levelWidths[level]);
			output.writeInt(levelHeights[level]);
			for (int i = 0; i < tileOffsets[level].length; i++) {
				output.writeLong(tileOffsets[level][i]);
				output.writeInt(tileLengths[level][i]);
			}
		}
	}

	/* An optional array of doubles: its length (-1 for none) and its values */
	private static void writeDoubles(ItemOutput output, double[] values) throws Exception {
		// A count of -1 for null lets readDoubles return null instead of an empty array.
		output.writeInt(values == null ? -1 : values.length);
		for (int i = 0; values != null && i < values.length; i++) {
			output.writeDouble(values[i]);
		}
	}

	private static double[] readDoubles(ItemInput input) throws Exception {
		int count = input.readInt();
		if (count < 0) {
			return null;
		}
		double[] values = new double[count];
		for (int i = 0; i < count; i++) {
			values[i] = input.readDouble();
		}
		return values;
	}

	/* The record as written by write */
	private static FileRecord read(ItemInput input) throws Exception {
		FileRecord record = new FileRecord();
		record.version = input.readInt();
		record.flags = input.readInt();
		record.samplesPerPixel = input.readInt();
		record.sampleDataType = input.readInt();
		// Unlike the color table, band names have no -1 case; a count of 0 gives an empty array.
		record.bandNames = new String[input.readInt()];
		for (int i = 0; i < record.bandNames.length; i++) {
			record.bandNames[i] = input.readString();
		}
		int colors = input.readInt();
		if (colors >= 0) {
			record.colorTable = new int[colors];
			for (int i = 0; i < colors; i++) {
				record.colorTable[i] = input.readInt();
			}
		}
		double[] value = readDoubles(input);
		// Only the first element of what readDoubles returns is used for these single values.
		record.background = (value == null) ? null : Double.valueOf(value[0]);
		value = readDoubles(input);
		record.missingValue = (value == null) ? null : Double.valueOf(value[0]);
		record.thematic = input.readByte() != 0;
		record.compression = input.readInt();
		record.tileWidth = input.readInt();
		record.tileHeight = input.readInt();
		record.geoTransform = readDoubles(input);
		value = readDoubles(input);
		record.transparentColor = (value == null) ? null : Integer.valueOf((int) value[0]);
		record.minMaxSample = readDoubles(input);
		int levels = input.readInt();
		record.levelWidths = new int[levels];
		record.levelHeights = new int[levels];
		record.tileOffsets = new long[levels][];
		record.tileLengths = new int[levels][];
		for (int level = 0; level < levels; level++) {
			record.levelWidths[level] = input.readInt();
			record.levelHeights[level] = input.readInt();
			// The tile count of each level is derived from the level size and the tile size read
			// above, so it matches the slots the writer made for the same sizes.
			int tiles = record.getTileCountX(level) * record.getTileCountY(level);
			record.tileOffsets[level] = new long[tiles];
			record.tileLengths[level] = new int[tiles];
			for (int i = 0; i < tiles; i++) {
				record.tileOffsets[level][i] = input.readLong();
				record.tileLengths[level][i] = input.readInt();
			}
		}
		return record;
	}

	/**
	 * Read the record of a file through a part reader.
	 *
	 * @param length length of the file
	 * @param type file type ("OMI" or "OIF")
	 * @return the record, {@code null} if the file is no file of the type
	 */
	public static FileRecord read(PartReader file, long length, String type) throws Exception {
		byte[] marker = getMarker(type);
		// 16 bytes is the smallest possible file: two 4 byte markers around an 8 byte offset.
		if (length < 16) {
			return null;
		}
		// The last 12 bytes are the record offset (bytes 0 to 7) followed by the closing marker
		// (bytes 8 to 11).
		byte[] tail = file.readPart(length - 12, 12);
		if (!Arrays.equals(marker, Arrays.copyOfRange(tail, 8, 12))) {
			return null;
		}
		ByteArrayInput input = new ByteArrayInput(tail, 0, 8, type);
		long offset = input.readLong();
		// The offset must lie after the opening marker and no later than the start of the tail.
		// Otherwise the file is not taken as one of the type.
		if (offset < 4 || offset > length - 12) {
			return null;
		}
		// The record runs from its offset up to the tail. For example, a 10000 byte file with
		// offset 9000 gives a 988 byte record.
		byte[] data = file.readPart(offset, (int) (length - 12 - offset));
		return read(new ByteArrayInput(data, 0, data.length, type));
	}

	/**
	 * Read the record of a file.
	 *
	 * @param type file type ("OMI" or "OIF")
	 * @return the record, {@code null} if there is no such file or it is no file of the type
	 */
	public static FileRecord openFile(String fileName, String type) throws Exception {
		// A missing file gives null rather than an exception.
		if (!FileSystem.fileExists(fileName)) {
			return null;
		}
		// Parts are read from the file on demand, so only the tail and the record are read, not
		// the tiles.
		return read((offset, length) -> FileSystem.readFilePart(fileName, offset, length),
			FileSystem.getFileLength(fileName), type);
	}
}
