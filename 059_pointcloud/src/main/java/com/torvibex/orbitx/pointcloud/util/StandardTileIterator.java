package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-only iterator over an array of tile indexes.
 */
public final class StandardTileIterator implements Iterator<TileIndex> {

	private TileIndex[] tiles;
	private int index;


	/**
	 * Iterate all the tile indexes of a reader.
	 * 
	 * @param reader reader providing the tile indexes
	 * @param fast flag passed on to the reader
	 * @throws Exception
	 */
	public StandardTileIterator (PointCloudReader reader, boolean fast) throws Exception {
		this(reader.getAllTileIndexes(fast));
	}

	/**
	 * Iterate the given tile indexes.
	 * 
	 * @param tiles tile indexes to iterate
	 */
	public StandardTileIterator (TileIndex[] tiles) {
		this.tiles = tiles;
		// index is the position of the last returned tile, so -1 means nothing has been returned
		// yet.
		index = -1;
	}

	@Override
	public final boolean hasNext () {
		if (index+1 < tiles.length)
			return true;
		else
			return false;
	}

	@Override
	public final TileIndex next () {

		// index is incremented even when the call then throws, so every call past the end throws
		// NoSuchElementException.
		index++;

		if (index >= tiles.length)
			throw new NoSuchElementException();

		return tiles[index];
	}

	@Override
	public final void remove () {
		throw new RuntimeException("StandardTileIterator : This iterator cannot be modified");
	}

}
