/*
 * Holds one decoded tile under its TileKey. The tile keeps either ImageLoader color data or an
 * ImageSampleRaster of samples, plus an optional CanClose cargo. The nested Image pairs a
 * TiledImageSet with its type code and passes on its file name. Nothing in this class closes the
 * cargo or the tile data, so whoever sets them has to release them.
 */
package com.torvibex.tool.image.cache;

import com.torvibex.tool.CanClose;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.tile.TileKey;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.ImageLoader;

/**
 * One decoded tile of a cached tiled image: color data (an image loader) for a color image, or
 * samples (a raster) for a height raster. A user may attach a cargo, such as the GL textures
 * made from the tile.
 */
public final class CachedTile {

	/**
	 * A cached tiled image set, typed as a height raster (1) or a color image (2).
	 */
	public static final class Image {

		private TiledImageSet imageSet;
		private int type;

		public Image(TiledImageSet imageSet, int type) {
			this.imageSet = imageSet;
			this.type = type;
		}

		public final TiledImageSet getImageSet() {
			return imageSet;
		}

		public final int getType() {
			return type;
		}

		public final String getFileName() {
			return imageSet.getFileName();
		}
	}

	private TileKey key;
	private ImageLoader imageData;
	private ImageSampleRaster rasterData;
	private CanClose cargo;

	public CachedTile(TileKey key, ImageLoader imageData, ImageSampleRaster rasterData) {
		this.key = key;
		this.imageData = imageData;
		this.rasterData = rasterData;
	}

	public final TileKey getKey() {
		return key;
	}

	public final Image getImage() {
		// The image is taken from the key, so a tile always reports the image its key was built
		// with.
		return key.image;
	}

	/* Color data of a color tile, null for a raster tile */
	public final ImageLoader getImageData() {
		return imageData;
	}

	/* Samples of a raster tile, null for a color tile */
	public final ImageSampleRaster getRasterData() {
		return rasterData;
	}

	public final CanClose getCargo() {
		return cargo;
	}

	public final void setCargo(CanClose cargo) {
		this.cargo = cargo;
	}
}
