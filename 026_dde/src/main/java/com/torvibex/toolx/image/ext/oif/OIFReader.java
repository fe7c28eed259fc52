/*
 * Opens OIF files, from a path or from bytes held in memory, through an OIFTileReader and exposes
 * each as one StandardImage with several zoom levels. Opening always closes any previous file
 * first, then keeps the tile reader and the LevelImage built on it. close clears both again. The
 * static methods check a file's licence type by reading only its record.
 */
package com.torvibex.toolx.image.ext.oif;

import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageInfo;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemInputStream;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.toolx.image.ext.oif.model.FileRecord;
import com.torvibex.toolx.image.ext.oif.tile.OIFTileReader;

/**
 * Reader of OIF image files (extensions omi and oif, see {@link FileRecord}). The image of a file
 * is a multi-resolution image of its levels. A file opens only when its licence type is allowed
 * for the running product.
 */
public final class OIFReader implements I_ImageReader {

	private static final ImageFormat[] FORMATS = {
		new ImageFormat("Orbit Multi-resolution Image", "omi", true, true),
		new ImageFormat("Orbit Image Format", "oif", true, true) };

	private OIFTileReader tiles;
	/**
	 * The image of all levels is built on tiles. It is set together with tiles in open and cleared
	 * together with it in close.
	 */
	private OIFTileReader.LevelImage image;

	/**
	 * Test if the licence type of an OIF file allows the running product to open it. A file that
	 * does not exist is allowed.
	 */
	public static boolean hasValidLicenseType(String fileName) throws Exception {
		// A missing file passes this check, so the later open reports its own error.
		if (!FileSystem.exists(fileName)) {
			return true;
		}
		return Resources.isOpenAllowed(fileName, getLicenseType(fileName), false);
	}

	/**
	 * The licence type (Resources.TYPE_*) of the product that wrote an OIF file.
	 */
	public static int getLicenseType(String fileName) throws Exception {
		// The record is read with the type that OIFTileReader derives from the name. No record
		// means the file is not of that type, which is thrown as an error.
		FileRecord record = FileRecord.openFile(fileName, OIFTileReader.getType(fileName));
		if (record == null) {
			throw new RuntimeException("OIFReader : '" + fileName + "' is no OIF image file");
		}
		return record.getLicenseType();
	}

	public ImageFormat[] getFormats() {
		return FORMATS;
	}

	public void open(String fileName) throws Exception {
		close();
		OIFTileReader reader = new OIFTileReader();
		reader.openFile(fileName);
		open(reader);
	}

	/* The input holds the content of a file; its description names it */
	public void open(ItemInput input) throws Exception {
		close();
		OIFTileReader reader = new OIFTileReader();
		// The whole input is read into one byte array, and its description is passed where a file
		// name would go.
		reader.openData(input.getDescription(), new ItemInputStream(input).readAllBytes());
		open(reader);
	}

	private void open(OIFTileReader reader) {
		tiles = reader;
		image = new OIFTileReader.LevelImage(reader);
	}

	public int getImageCount() {
		return 1;
	}

	public ImageInfo getImageInfo(int index) {
		// Level n gets zoom 1/2^n, matching each level halving the one below. For example, three
		// levels give 1, 0.5 and 0.25.
		double[] zooms = new double[image.getLevelCount()];
		for (int level = 0; level < zooms.length; level++) {
			zooms[level] = 1.0 / (1 << level);
		}
		return new ImageInfo(image.getWidth(), image.getHeight(), image.getGeoTransform(), tiles.getCRS(), zooms);
	}

	public StandardImage getImage(int index) {
		// The index is not looked at, since getImageCount is always 1.
		return image;
	}

	public StandardImage getImage(int index, int x, int y, int width, int height, MDouble zoom) throws Exception {
		return image.getWindow(x, y, width, height, zoom);
	}

	public void close() throws Exception {
		// Calling close twice, or before any open, does nothing because tiles is then null.
		if (tiles != null) {
			tiles.closeFile();
			tiles = null;
			image = null;
		}
	}
}
