/*
 * Describes one level of a tiled image set: its pixel size, tile size and tile grid, how its
 * pixels map to world coordinates and to the base level, and how tile data is read. Tiles are
 * addressed by column and row indexes into a grid of getTileCountX by getTileCountY tiles. The
 * readers take a run of tileCount tiles along one row. Tile data comes back directly, through a
 * FileContents whose tile metadata readTileMetaData reads, or as a promise.
 */
package com.torvibex.tool.image.tile;

import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.promise.APromise;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

//------------------------------------------------------------------------------------------------------------------//
// TiledImage
//------------------------------------------------------------------------------------------------------------------//

/**
 * This interface defines one image (level) of a tiled image set: its size, its tile grid and the
 * reading of its tile data.
 * <p>
 * <br>&nbsp;<br>
 */

public interface TiledImage
{
	/** Index of the image in its set. */
	public int getImageIndex();

	public int getWidth();

	public int getHeight();

	public int getTileWidth();

	public int getTileHeight();

	public int getTileCountX();

	public int getTileCountY();

	/** Transform from image pixels to world coordinates, or null. */
	public AffineTransform getGeoTransform();

	/** Position of the tile grid origin in image pixels. */
	public Point2D.Double getTileGridOffset();

	/** Pixel size of this image relative to the base image. */
	public double getPixelSizeScale();

	/** Pixel bounds of a tile in the image. */
	public Rectangle getTileBounds(int tileX, int tileY);

	public boolean isTileAvailable(int tileX, int tileY);

	/** Reads tileCount tiles along the row from (tileX, tileY). */
	public TileData readTileData(int tileX, int tileY, int tileCount)
		throws Exception;

	/** Reads the tile metadata through the file contents; false if not yet available. */
	public boolean readTileMetaData(FileContents contents)
		throws Exception;

	/** Reads tile data as readTileData does, through the file contents. */
	public TileData readTileData2(int tileX, int tileY, int tileCount, FileContents contents)
		throws Exception;

	/**
	 * Takes the same arguments as readTileData and gives the tile data through a promise;
	 * exceptions may also be thrown here, before any promise is returned.
	 */
	public APromise<TileData> readTileDataAsync(int tileX, int tileY, int tileCount)
		throws Exception;

	/** Reads the information of a tile (a document, or null if none). */
	public APromise<Object> readTileInfoAsync(int tileX, int tileY)
		throws Exception;

	/** Minimum and maximum sample of a band in the tiles, or null if unknown. */
	public double[] getMinMaxRasterSample(TileData tileData, int bandIndex);
}
