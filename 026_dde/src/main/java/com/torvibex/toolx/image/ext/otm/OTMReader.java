/*
 * Reads an otm tile map as a single multi-resolution image. Each open variant closes the previous
 * map, builds an OTMFileReader on the parsed FormatGeneric and wraps it in an
 * OIFTileReader.LevelImage, which serves the whole image and its windows. getImageInfo and
 * getImage need a prior open because they read the fields set there, and close clears both fields
 * together.
 */
package com.torvibex.toolx.image.ext.otm;

import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageInfo;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemInputStream;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.resource.UsesRemoteResources;
import com.torvibex.toolx.image.ext.oif.tile.OIFTileReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/**
 * Reader of otm files (tile maps, see {@link FormatGeneric}): the image is the multi-resolution
 * image of the zoom levels of the tile map, whose tiles are fetched over HTTP.
 */
public final class OTMReader implements I_ImageReader, UsesRemoteResources {

	/**
	 * The single format entry of this reader, for files ending in otm.
	 */
	private static final ImageFormat[] FORMATS = { new ImageFormat("Orbit Tile Map", "otm", true, false) };

	private OTMFileReader tiles;
	private OIFTileReader.LevelImage image;

	public ImageFormat[] getFormats() {
		return FORMATS;
	}

	public void open(String fileName) throws Exception {
		close();
		tiles = new OTMFileReader();
		tiles.openFile(fileName);
		image = new OIFTileReader.LevelImage(tiles);
	}

	/* The input holds the lines of an otm file */
	public void open(ItemInput input) throws Exception {
		// Reads the input as UTF-8 text, splits it into lines and parses them as a file would be
		// parsed; the input description becomes the name.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ItemInputStream(input), StandardCharsets.UTF_8));
		open(input.getDescription(), FormatGeneric.read(reader.lines().collect(Collectors.toList())));
	}

	/* Open a tile map */
	public void open(FormatGeneric format) throws Exception {
		// The template URL serves as the name of a map built in code.
		open(format.getURL(), format);
	}

	private void open(String name, FormatGeneric format) throws Exception {
		close();
		tiles = new OTMFileReader();
		tiles.open(name, format);
		image = new OIFTileReader.LevelImage(tiles);
	}

	public int getImageCount() {
		return 1;
	}

	public ImageInfo getImageInfo(int index) {
		// Zoom factor per level, halving each time: level 0 gives 1.0, level 1 gives 0.5 and level
		// 2 gives 0.25.
		double[] zooms = new double[image.getLevelCount()];
		for (int level = 0; level < zooms.length; level++) {
			zooms[level] = 1.0 / (1 << level);
		}
		return new ImageInfo(image.getWidth(), image.getHeight(), image.getGeoTransform(), tiles.getCRS(), zooms);
	}

	public StandardImage getImage(int index) {
		return image;
	}

	public StandardImage getImage(int index, int x, int y, int width, int height, MDouble zoom) throws Exception {
		return image.getWindow(x, y, width, height, zoom);
	}

	public void close() {
		// Does nothing when no map is open, which lets every open call it first.
		if (tiles != null) {
			tiles.closeFile();
			tiles = null;
			image = null;
		}
	}

	/* The tiles come from a tile server */
	public boolean hasRemoteResources() {
		// Always true: tiles come from a tile server unless the disk cache already holds them.
		return true;
	}
}
