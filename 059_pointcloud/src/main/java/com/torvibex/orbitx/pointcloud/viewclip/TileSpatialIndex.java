package com.torvibex.orbitx.pointcloud.viewclip;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Index full of data blocks within 3D view.
 */
public final class TileSpatialIndex {
	
	/** Levels of tiling in the view clip geometry */
	private Level[] levels;
	/** The bounds of the data, used to intersect box requests to prevent overly
	 * wide bound requests */
	private SpatialBounds dataBounds;
	/** List of roots of indexed data */
	private ArrayList<Block> rootBlocks;
	
	/**
	 * Creates a new spatial index with the specified level geometry
	 * @param levels Info on the levels within the data
	 * @param dataBounds The total volume occupied by the data
	 */
	public TileSpatialIndex(Level[] levels, SpatialBounds dataBounds) {
		this.levels = levels;
		this.dataBounds = dataBounds;
		
		// Root blocks are found once on creation
		this.rootBlocks = findRootBlocks();
	}
	
	/**
	 * Prepares a list of 'root' blocks within the block index. A block is a
	 * root if it is on the last level, or if no block exists at its index on
	 * the next level.
	 * @return List of root blocks
	 */
	private ArrayList<Block> findRootBlocks() {
		// Search at most the last 6 levels for root blocks
		int levelIter = levels.length - 6;
		// For example, with 10 levels only levels 4 to 9 are searched. With fewer than 6 levels
		// all levels are searched. Blocks below the start level are never roots.
		if (levelIter < 0) { levelIter = 0; }
		
		Message.print("TileSpatialIndex", "Finding root blocks starting at " +
			"level index " + levelIter + " of " + levels.length);
		
		ArrayList<Block> rootList = new ArrayList<Block>();
		GridPoint3D tempPoint = new GridPoint3D(0, 0, 0);
		
		for (int i = levelIter; i < levels.length; ++i) {
			Level lvl = levels[i];
			Block[] blocks = lvl.getBlocks();
			
			for (Block b: blocks) {
				boolean isRoot = true;
				
				// On the last level every block is a root, because no coarser level exists.
				if (i+1 < levels.length) {
					// tempPoint is reused and receives the index that this block maps to on the
					// next, coarser level.
					b.getIndex().getGridIndex().getNextLevelIndex(tempPoint);
					Level nextLv = levels[i+1];
					
					Block test = nextLv.getBlockAt(tempPoint);
					if (test != null) { isRoot = false; }
					else {
						Message.print("TileSpatialIndex", "Block L" + i + " " +
							b.getIndex().getGridIndex() + " is non-top root");
					}
				}
				
				if (isRoot) { rootList.add(b); }
			}
		}
		
		Message.print("TileSpatialIndex", "Found " + rootList.size() +
			" root blocks");
		return rootList;
	}
	
	/** @return Number of levels in the indexing pyramid */
	public final int getLevelCount() { return levels.length; }
	/** @return Level at the requested index */
	public final Level getLevel(int levelIndex) { return levels[levelIndex]; }
	/** @return The data volume bounds set into the index, never clipped */
	public final SpatialBounds getDataBounds() { return dataBounds; }
	
	/**
	 * Set the blocks loaded for a level. This call initializes blocks in the
	 * list and sets them into the level, replacing the previous list of blocks.
	 * @param level Level to install block into
	 * @param blockIndices Indices used to create blocks
	 */
	public final void setLevelBlocks(Level level, BlockIndex[] blockIndices) {
		// A null array leaves the current block list in place.
		if (blockIndices == null) { return; }
		
		Block[] blocks = new Block[blockIndices.length];
		for (int i = 0; i < blockIndices.length; i++) {
			blocks[i] = new Block(blockIndices[i]);
		}
		// The new Block objects replace the old ones, so any tiles loaded into the old blocks are
		// dropped.
		level.setBlockList(blocks);
		
		Message.print("TileSpatialIndex", "Loaded " + blockIndices.length +
			" blocks for level " + level.getIndex());
	}
	
	/**
	 * Set the tiles loaded for a block
	 * @param index Index containing level + ordinates of block to update
	 * @param tiles Tiles in block
	 */
	public final void setBlockTiles(BlockIndex index, TileIndex[] tiles) {
		// The block must already be in the level's list, because findBlock returns null otherwise.
		Level level = levels[index.getLevel()];
		Block block = level.findBlock(index);
		block.setTiles(tiles);
	}
	
	/**
	 * Collects heirarchical tiles under a tile. If the tile already has
	 * children, these are returned, otherwise the children are looked up.
	 * @param tile Parent tile to find children for
	 * @param childLevel Level to get children from
	 * @param childTiles Tile list updated with tile's children
	 * @param toLoadLevels Levels that have not been loaded for tile
	 * @param toLoadBlocks Blocks that have not yet been loaded
	 * @return True if method returned valid tiles, or false if it needed to
	 * register blocks to load
	 */
	private static boolean collectChildTiles(TileIndex tile, Level childLevel,
			ArrayList<TileIndex> childTiles, ArrayList<Level> toLoadLevels,
			ArrayList<BlockIndex> toLoadBlocks) {
		// The children of a tile are the 2x2x2 cells at double its index on the child level. For
		// example, tile (3,1,0) has children with x 6-7, y 2-3 and z 0-1.
		childTiles.clear();
		
		// If tile contains list of children, just return that list
		TileIndex[] children;
		if ((children = tile.getChildren()) != null) {
			for (TileIndex cTile: children) { childTiles.add(cTile); }
			return true;
		}
		
		boolean fullTileList = true;
		// If the child level has no blocks yet, the level is queued once and no children are
		// reported.
		if (childLevel.getBlockCount() == 0) {
			if (!toLoadLevels.contains(childLevel)) {
				toLoadLevels.add(childLevel);
			}
			return false;
		}
		
		// Scan for children, or create request to load block that should
		// contain them
		GridPoint3D tileIndex = tile.getGridIndex();
		GridPoint3D childTileIndex = new GridPoint3D(0, 0, 0);
		for (int nz = 0; nz < 2; ++nz) {
			for (int ny = 0; ny < 2; ++ny) {
				for (int nx = 0; nx < 2; ++nx) {
					childTileIndex.x = 2 * tileIndex.x + nx;
					childTileIndex.y = 2 * tileIndex.y + ny;
					childTileIndex.z = 2 * tileIndex.z + nz;
					
					// Find the block that should contain the child tile
					Block childBlock;
					childBlock = childLevel.findBlockForTile(childTileIndex);
					// A missing block leaves the list partial, so the children are not cached and
					// the search repeats on the next call.
					if (childBlock == null) {
						Message.printWarning("TileSpatialIndex", "Unable" +
							" to find tile block " + childTileIndex +
							" in child level " + childLevel.getIndex() + " (" +
							childLevel.getBlockCount() + " blocks)");
						
						fullTileList = false;
					}
					else if (!childBlock.hasTiles()) {
						// Child is not loaded, request load
						toLoadBlocks.add(childBlock.getIndex());
						// One block can receive several children, so its index may be added more
						// than once.
						fullTileList = false;
					}
					else {
						// Find the child tile in the block. If found, it is
						// added to the child list; child tiles may not exist
						TileIndex childTile;
						if ((childTile = childBlock.findTile(childTileIndex))
								!= null) { childTiles.add(childTile); }
					}
				}
			}
		}
		
		// Only install children if all blocks were searched
		if (fullTileList) {
			children = childTiles.toArray(new TileIndex[0]);
			tile.setChildren(children);
		}
		
		return fullTileList;
	}
	
	/**
	 * Get an object block for a tile that is not closed. If the object block is
	 * closed it is unregistered with it's tile
	 * @param tile Tile to get block for
	 * @return Non-null object block, or null if tile does not have one
	 */
	private static ObjectBlock getLiveCargo(TileIndex tile) {
		// A closed block is detached from its tile, so later checks see the tile as having no
		// cargo.
		if (tile.getCargo() == null) { return null; }
		ObjectBlock obb = (ObjectBlock)tile.getCargo();
		if (obb.isClosed()) {
			tile.setCargo(null);
			obb = null;
		}
		
		return obb;
	}
	
	/**
	 * Iterates through tiles, touching object blocks that exist
	 * @param view View update
	 * @param tiles List of tiles that are touched
	 * @param noCargoOut List of tiles found that have no object block cargo
	 */
	private static void touchCachedTiles(ViewRequest view,
			ArrayList<TileIndex> tiles, ArrayList<TileIndex> noCargoOut) {
		noCargoOut.clear();
		for (TileIndex tile: tiles) {
			ObjectBlock tileBlock;
			if ((tileBlock = getLiveCargo(tile)) == null) {
				noCargoOut.add(tile);
				continue;
			}
			
			// Only live blocks are touched. Tiles without cargo are only collected.
			tileBlock.setAccessTime(view.getFrameTime());
		}
	}
	
	/**
	 * Collect visible tiles for rendering. Tiles that are large in the view
	 * are refined into their children when all children have cargo.
	 * @param view View update
	 * @param level Level of tiles in list
	 * @param tiles Array of tiles to check
	 * @param toLoadLevels Levels that need blocks loaded
	 * @param toLoadBlocks Blocks that are not yet loaded
	 * @param toLoadTiles List of tiles that don't have point block cargo
	 * @param tilesOut Array of tiles with cargo
	 */
	private void collectVisibleTiles(ViewRequest view, Level level,
			TileIndex[] tiles, ArrayList<Level> toLoadLevels,
			ArrayList<BlockIndex> toLoadBlocks, ArrayList<TileIndex> toLoadTiles,
			ArrayList<TileIndex> tilesOut) {
		if (tiles == null) { return; }
		
		// Both lists are reused for every tile. The recursion below receives a copied array
		// because childTiles is cleared on the next search.
		ArrayList<TileIndex> childTiles = new ArrayList<TileIndex>();
		ArrayList<TileIndex> noCargo = new ArrayList<TileIndex>();
		for (TileIndex tile: tiles) {
			// Test visibility of tile bounds
			SpatialBounds tileBounds = level.getTileGrid().getTileBounds(
				tile.getGridIndex());
			// Bounds are clipped to the data volume first, so empty parts of a tile cannot make it
			// count as visible.
			if (!view.isVisibleSpatialBox(tileBounds.getIntersection(
					dataBounds))) { continue; }
			
			// Get and touch valid cargo
			ObjectBlock tileBlock;
			boolean isAccess;
			if ((tileBlock = getLiveCargo(tile)) != null) {
				isAccess = true;
				tileBlock.setAccessTime(view.getFrameTime());
			}
			else { isAccess = false; }
			
			// A tile without cargo is queued for loading but may still be refined below.
			if (!isAccess) { toLoadTiles.add(tile); }
			
			// If the voxels of the tile are large in the view, refine the
			// tile into its children on the next more detailed level
			double vSize = view.getTileVoxelSizeInViewPixels(
				level.getIndex(), level.getTileGrid(), tile);
			boolean refine;
			// Refines when half the voxel size is at least 0.75 of the maximum. With the default
			// maximum of 2, that means a voxel of 3 pixels or more. Level 0 is the most detailed
			// and never refines.
			refine = (level.getIndex() > 0
				&& vSize * 0.5 >= 0.75 * view.getMaxPixelsPerVoxel());
			if (refine) {
				Level childLevel = levels[level.getIndex()-1];
				
				boolean childDraw;
				childDraw = collectChildTiles(tile, childLevel, childTiles,
					toLoadLevels, toLoadBlocks);
				
				if (!childDraw) {
					// Children not available, draw this tile if it has data
					if (isAccess) { tilesOut.add(tile); }
					continue;
				}
				else {
					// Have the children. If any lack cargo, it is loaded in
					// queue for processing, and this tile is drawn instead.
					// Otherwise children have cargo, so they are drawn
					touchCachedTiles(view, childTiles, noCargo);
					// Children replace the parent only when every child has cargo, so no holes
					// appear. Otherwise the parent is drawn if it has data, and the missing
					// children are queued.
					if (noCargo.size() == 0) {
						TileIndex[] children;
						children = childTiles.toArray(new TileIndex[0]);
						collectVisibleTiles(view, childLevel, children,
							toLoadLevels, toLoadBlocks, toLoadTiles,
							tilesOut);
						
						continue;
					}
					else {
						for (TileIndex nTile: noCargo) { toLoadTiles.add(nTile); }
						if (isAccess) { tilesOut.add(tile); }
						
						continue;
					}
				}
			}
			
			if (isAccess) { tilesOut.add(tile); }
			continue;
		}
	}
	
	/**
	 * Called by view renderer to collect tiles that require point cloud drawing
	 * @param view View request
	 * @param objPool Allocation pool for object blocks
	 * @param toLoadLevels Levels that have no blocks and need them created
	 * @param toLoadBlocks Blocks that have no tiles and need them created
	 * @param toLoadTiles Tiles that do not have cargo and require it
	 * @param tilesOut List of renderable tiles available, up to date
	 */
	public final void renderView3D(ViewRequest view, ObjectPool objPool,
			ArrayList<Level> toLoadLevels, ArrayList<BlockIndex> toLoadBlocks,
			ArrayList<TileIndex> toLoadTiles, ArrayList<TileIndex> tilesOut) {
		// Only tilesOut is cleared here. The caller owns clearing the three load lists between
		// calls.
		tilesOut.clear();
		
		for (Block block: rootBlocks) {
			BlockIndex index = block.getIndex();
			Level lv = levels[index.getLevel()];
			
			SpatialBounds blockBounds = block.getBounds(lv);
			if (!view.isVisibleSpatialBox(blockBounds.getIntersection(
					dataBounds))) { continue; }
			
			boolean renderChildren = true;
			
			// Get the block's tiles, or register the block for loading
			TileIndex[] blockTiles;
			// A root block without tiles is registered for loading and skipped for this frame.
			blockTiles = block.getTilesOrRegister(toLoadBlocks);
			if (blockTiles == null) { renderChildren = false; }
			
			if (renderChildren) {
				collectVisibleTiles(view, lv, blockTiles, toLoadLevels,
					toLoadBlocks, toLoadTiles, tilesOut);
			}
		}
	}
	
	/** Tests to see if any tiles have lost their cargo due to closure */
	public final void doGarbageCollect() {
		for (Level lv: levels) {
			for (Block block: lv.getBlocks()) {
				if (!block.hasTiles()) { continue; }
				// The null list is never used here, because hasTiles has already been checked.
				TileIndex[] tiles = block.getTilesOrRegister(null);
				
				for (TileIndex tile: tiles) {
					if (tile.getCargo() == null) { continue; }
					ObjectBlock ob = (ObjectBlock)tile.getCargo();
					if (ob.isClosed()) { tile.setCargo(null); }
				}
			}
		}
	}
	
	/** Flushes all tile point data */
	public final void flushPointData() {
		for (Level lv: levels) {
			for (Block block: lv.getBlocks()) {
				if (!block.hasTiles()) { continue; }
				TileIndex[] tiles = block.getTilesOrRegister(null);
				for (TileIndex tile: tiles) {
					// Cargo is detached here, not closed.
					tile.setCargo(null);
				}
			}
		}
	}
}
