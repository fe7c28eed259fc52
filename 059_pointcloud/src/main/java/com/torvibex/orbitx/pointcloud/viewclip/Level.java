package com.torvibex.orbitx.pointcloud.viewclip;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;

import java.util.TreeMap;

/**
 * Level represents a single level of the tile space hierarchy. Levels are
 * numbered from 0 at the most detailed level; the children of a tile are
 * found on the level with the next lower index.
 */
public final class Level {
	
	/** The level index number, 0 for the most detailed level */
	private int index;
	/** Grid of blocks */
	private Grid3D blockGrid;
	/** The grid used to index through the tiles of the level */
	private Grid3D tileGrid;
	/** The list of 'tile blocks' within the grid */
	private Block[] blocks;
	/** Maps grid index within the grid to a block in the blocks list */
	private TreeMap<GridPoint3D, Block> blockMap;
	
	/**
	 * Creates a new level with grids describing the indexing of blocks and
	 * tiles for the level, and a store of the current list of blocks on the
	 * level
	 * @param index Level index number, 0 for the most detailed level
	 * @param blockGrid Grid of blocks
	 * @param tileGrid Grid in level used to index tiles
	 * @param blocks Blocks found on the level
	 */
	public Level(int index, Grid3D blockGrid, Grid3D tileGrid, Block[] blocks) {
		this.index = index;
		this.blockGrid = blockGrid;
		this.tileGrid = tileGrid;
		
		// The blocks are installed through setBlockList so the grid-index map is built at
		// construction as well.
		setBlockList(blocks);
	}
	
	/**
	 * Installs an array of blocks for the level. Note the passed array
	 * is used directly within the level after this call.
	 * @param blocks Array of blocks installed, the block is used
	 */
	public final void setBlockList(Block[] blocks) {
		// TreeMap orders keys by their natural ordering, so GridPoint3D keys must be comparable.
		// If two blocks share a grid index, the map keeps the later one while the array keeps
		// both.
		this.blocks = blocks;
		this.blockMap = new TreeMap<GridPoint3D, Block>();
		for (Block b: blocks) { blockMap.put(b.getIndex().getGridIndex(), b); }
	}
	
	/** @return Level index number */
	public final int getIndex() { return index; }
	/** @return Get grid indexing blocks */
	public final Grid3D getBlockGrid() { return blockGrid; }
	/** @return Get grid indexing tiles */
	public final Grid3D getTileGrid() { return tileGrid; }
	/** @return Get array of blocks loaded */
	final Block[] getBlocks() { return blocks; }
	/** @return Get number of blocks at level */
	final int getBlockCount() { return blocks.length; }

	/**
	 * Finds the block on the level with the specified block index
	 * @param index Index to search for
	 * @return Block found, or null if not found
	 */
	final Block findBlock(BlockIndex index) {
		// This is a linear scan comparing the whole block index with same(). getBlockAt instead
		// looks up only the grid index in the map.
		for (Block block: blocks) {
			if (block.getIndex().same(index)) { return block; }
		}
		return null;
	}
	
	/**
	 * Finds the block that contains the specified grid point index child. This
	 * uses the center of the indexed tile to find the block it lies within.
	 * @param gridPoint Grid point to find tile for
	 * @return Found block, or null if the block does not exist
	 */
	final Block findBlockForTile(GridPoint3D gridPoint) {
		// The tile centre is converted into the block grid. The centre lies inside a single block
		// even where tile edges coincide with block edges.
		Coord3dDouble ptCoord = tileGrid.getTileCenter(gridPoint);
		GridPoint3D gridIndex = blockGrid.getTileIndex(ptCoord);
		return blockMap.get(gridIndex);
	}
	
	/**
	 * Finds the block at the specified grid point. Call this function to search
	 * for a specific block
	 * @param gridPoint Grid point to search for
	 * @return Found block, or null if block does not exist
	 */
	final Block getBlockAt(GridPoint3D gridPoint) {
		// Exact block grid index only, with no spatial conversion.
		return blockMap.get(gridPoint);
	}
}
