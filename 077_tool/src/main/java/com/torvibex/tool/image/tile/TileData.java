/*
 * Groups the position and count of a run of tiles with the byte arrays read for it and, once set,
 * the loaders of its tiles. The byte arrays and loaders can be replaced through setters, while the
 * position and count stay fixed after construction.
 */
package com.torvibex.tool.image.tile;

import com.torvibex.tool.image.util.ImageLoader;

//------------------------------------------------------------------------------------------------------------------//
// TileData
//------------------------------------------------------------------------------------------------------------------//

/**
 * This class holds the data read for a run of tiles along a row of a tiled image: the header
 * data and the tile data as stored in the file, or the loaders of the tiles once decoded.
 * <p>
 * <br>&nbsp;<br>
 */

public final class TileData
{
	/** Image of the set the tiles belong to. */
	private int imageIndex;
	/** First tile of the run. */
	private int tileX;
	private int tileY;
	/** Number of tiles in the run. */
	private int tileCount;
	private byte[] headerData;
	private byte[] tileData;
	private ImageLoader[] tileLoaders;

	/**
	 * Creates the data of tileCount tiles from tile (tileX, tileY) along the row.
	 */

	public TileData(int imageIndex, int tileX, int tileY, int tileCount, byte[] headerData, byte[] tileData)
	{
		// The arrays are stored by reference, not copied, and tileLoaders stays null until
		// setTileLoaders is called.
		this.imageIndex = imageIndex;
		this.tileX = tileX;
		this.tileY = tileY;
		this.tileCount = tileCount;
		this.headerData = headerData;
		this.tileData = tileData;
	}

	public int getTileCount()
	{
		return(this.tileCount);
	}

	public byte[] getHeaderData()
	{
		return(this.headerData);
	}

	public void setHeaderData(byte[] headerData)
	{
		this.headerData = headerData;
	}

	public byte[] getTileData()
	{
		return(this.tileData);
	}

	public void setTileData(byte[] tileData)
	{
		this.tileData = tileData;
	}

	public ImageLoader[] getTileLoaders()
	{
		// Returns null before setTileLoaders; the array returned is the stored one itself.
		return(this.tileLoaders);
	}

	public void setTileLoaders(ImageLoader[] tileLoaders)
	{
		this.tileLoaders = tileLoaders;
	}
}
