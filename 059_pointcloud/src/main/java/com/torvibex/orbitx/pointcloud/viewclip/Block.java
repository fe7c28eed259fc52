package com.torvibex.orbitx.pointcloud.viewclip;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.identifier.IdentifierMap;

import java.util.ArrayList;

/**
 * A block represents an area of data points in the point cloud source, and
 * provides a context for finding tile chunks of data within it.
 */
public final class Block {
	
	/** Index of the block */
	private BlockIndex index;
	/** Array of tile children loaded after block read */
	private TileIndex[] tiles;
	/** Map to lookup tile from tile's grid index */
	private IdentifierMap<IdentifierMap<IdentifierMap<TileIndex>>> tileMap;
	
	/**
	 * Creates a new block with the specified index
	 * @param index Index of the block
	 */
	public Block(BlockIndex index) {
		this.index = index;
	}
	
	/**
	 * @return Block index
	 */
	final BlockIndex getIndex() {
		return index;
	}
	
	/**
	 * Get the bounding box of the block cell from the block grid of the parent
	 * tile space level. The returned bounds are *NOT* intersected with the data
	 * bounds
	 * @param level Level to get bounds in
	 * @return Bounds returned
	 */
	final SpatialBounds getBounds(Level level) {
		return level.getBlockGrid().getTileBounds(index.getGridIndex());
	}
	
	/**
	 * Sets the tile list for this block. The array is stored and used directly
	 * by the block.
	 * @param tiles Tiles found in block
	 */
	final void setTiles(TileIndex[] tiles) {
		// Rebuilds the lookup map from the new array. If two tiles share a grid index, both stay
		// in the array but only the later one can be found through findTile.
		this.tiles = tiles;
		
		// The map nests x, then y, then z, so a lookup needs no composite key.
		this.tileMap = new IdentifierMap<IdentifierMap<IdentifierMap<TileIndex>>>();
		for (TileIndex tile: this.tiles) {
			int gridX = tile.getGridIndex().x;
			IdentifierMap<IdentifierMap<TileIndex>> levelX;
			if ((levelX = tileMap.get(gridX)) == null) {
				levelX = new IdentifierMap<IdentifierMap<TileIndex>>();
				tileMap.put(gridX, levelX);
			}
			
			int gridY = tile.getGridIndex().y;
			IdentifierMap<TileIndex> levelY;
			if ((levelY = levelX.get(gridY)) == null) {
				levelY = new IdentifierMap<TileIndex>();
				levelX.put(gridY, levelY);
			}
			
			int gridZ = tile.getGridIndex().z;
			levelY.put(gridZ, tile);
		}
	}
	
	/**
	 * @return True if tiles have been set
	 */
	final boolean hasTiles() {
		return (this.tiles != null);
	}
	
	/**
	 * Get the array of tiles within the block, or register the block to be
	 * loaded. If the tiles are null then they are not immediately available.
	 * Call <code>setTiles</code> once they are available to cause the installed
	 * array to be returned.
	 * @param toLoad List to update with this block's index if tiles need load
	 * @return Tiles returned
	 */
	final TileIndex[] getTilesOrRegister(ArrayList<BlockIndex> toLoad) {
		// Tiles are null until setTiles is called. In that case the block index is added to toLoad
		// at most once and null is returned. Duplicates are detected with same(), by a linear
		// scan. toLoad may be null only when tiles are already set.
		if (tiles == null) {
			// Find if block has already been registered for loading
			boolean exists, match;
			exists = false;
			for (BlockIndex inList: toLoad) {
				if ((match = inList.same(index))) {
					exists = true;
					break;
				}
			}
			
			if (!exists) { toLoad.add(index); }
		
			return null;
		}
		else {
			return tiles;
		}
	}
	
	/**
	 * Searches for a tile with the specified index
	 * @param gridPoint Grid point to search for
	 * @return Tile found, or null
	 */
	final TileIndex findTile(GridPoint3D gridPoint) {
		// Before setTiles, every lookup misses.
		if (tileMap == null) { return null; }
		
		IdentifierMap<IdentifierMap<TileIndex>> levelX;
		if ((levelX = tileMap.get(gridPoint.x)) == null) { return null; }
		
		IdentifierMap<TileIndex> levelY;
		if ((levelY = levelX.get(gridPoint.y)) == null) { return null; }
		
		return levelY.get(gridPoint.z);
	}
}
