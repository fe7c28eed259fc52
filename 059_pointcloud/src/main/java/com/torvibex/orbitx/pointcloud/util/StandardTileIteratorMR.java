package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.util.Iterator;

/**
 * Read-only iterator over the tile indexes of one level of a multi-resolution reader, block by block.
 */
public final class StandardTileIteratorMR implements Iterator<TileIndex> {

	private PointCloudReaderMR reader;
	private int level;
	private BlockIndex[] blockIndexes;
	private TileIndex[] tileIndexes;
	private int blockIndex;
	private int tileIndex;


	/**
	 * Iterate the tile indexes of a level.
	 * 
	 * @param reader multi-resolution reader providing the indexes
	 * @param level resolution level to iterate
	 * @throws Exception
	 */
	public StandardTileIteratorMR (PointCloudReaderMR reader, int level) throws Exception {
		this.reader = reader;
		this.level = level;
		blockIndexes = reader.getBlockIndexes(level);
		blockIndex = -1;
		// The empty array makes the first hasNext() or next() load block 0.
		tileIndexes = new TileIndex[0];
		tileIndex = -1;
	}

	// Load the tiles of the next block; returns true when no block is left
	private boolean advanceBlock () {
		blockIndex++;
		if (blockIndex >= blockIndexes.length)
			return true;
		try {
			tileIndexes = reader.getBlockTileIndexes(blockIndexes[blockIndex]);
		} catch (Exception e) {
			// The checked exception is wrapped because Iterator methods can't declare it.
			throw new RuntimeException("StandardTileIteratorMR : Error while reading tile indexes", e);
		}
		tileIndex = -1;
		return false;
	}

	@Override
	public final boolean hasNext () {
		for (;;) {
			if (tileIndex+1 < tileIndexes.length)
				return true;
			// Blocks with no tiles are passed over. hasNext() advances blocks itself, so it
			// changes the state and can throw when tile indexes fail to load.
			for (;;) {
				if (advanceBlock())
					return false;
				if (tileIndexes.length > 0)
					break;
			}
		}
	}

	@Override
	public final TileIndex next () {

		tileIndex++;

		// This loops to pass over empty blocks. At the end it throws RuntimeException, not
		// NoSuchElementException.
		while (tileIndex >= tileIndexes.length) {
			if (advanceBlock())
				throw new RuntimeException("StandardTileIteratorMR : No more tile available");
			tileIndex = 0;
		}

		return tileIndexes[tileIndex];
	}

	@Override
	public final void remove () {
		throw new RuntimeException("StandardTileIteratorMR : This iterator cannot be modified");
	}

}
