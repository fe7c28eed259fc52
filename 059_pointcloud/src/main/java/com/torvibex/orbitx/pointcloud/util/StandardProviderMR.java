package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.awt.geom.Rectangle2D;

/**
 * Implementation of {@link PointCloudProvider} that iterates the points of one level
 * of a multi-resolution reader, block by block and tile by tile.
 */
public final class StandardProviderMR implements PointCloudProvider {

	private PointCloudReaderMR reader;
	private boolean ownsReader;
	private int level;
	
	private ReadRequest request;
	private BlockIndex[] blockIndexes;
	private TileIndex[] tileIndexes;
	private CloudPointList pointList;
	private int blockIndex;
	private int tileIndex;
	private int pointIndex;


	/**
	 * Get a provider for one level of a multi-resolution reader.
	 * 
	 * @param reader open reader from which to read the data
	 * @param ownsReader true to close the reader when this provider is closed
	 * @param level resolution level to read
	 * @param request selection filters that should be applied
	 * @throws Exception
	 */
	public StandardProviderMR (PointCloudReaderMR reader, boolean ownsReader, int level, ReadRequest request) throws Exception {
		this.reader = reader;
		this.ownsReader = ownsReader;
		this.level = level;
		this.request = request;
		// The block list is fetched once, for the level given at construction.
		blockIndexes = reader.getBlockIndexes(level);
		pointList = new CloudPointList(null);
		rewind();
	}

	/**
	 * @return the underlying multi-resolution reader
	 */
	public final PointCloudReaderMR getReader() {
		return reader;
	}
	
	/**
	 * @return the resolution level being read
	 */
	public final int getLevel() {
		return level;
	}
	
	/**
	 * Close the underlying reader if this provider owns it.
	 */
	@Override
	public final void close () {
		if (ownsReader)
			reader.close();
	}
	
	/**
	 * Set the provider at the position before the start of its underlying data.
	 */
	@Override
	public final void rewind () throws Exception {
		blockIndex = -1;
		tileIndex = -1;
		// The empty tile array makes the first nextPoint() call advanceBlock() to load block 0.
		tileIndexes = new TileIndex[0];
		pointList.getList().clear();
		pointIndex = 0;
	}

	/**
	 * Get the underlying reader.
	 */
	@Override
	public final PointCloudReader hasReader () {
		return reader;
	}

	/**
	 * Get the point attributes of each point.
	 */
	@Override
	public final PointAttribute[] getPointAttributes () throws Exception {
		return reader.getPointAttributes();
	}

	/**
	 * Test if a point attribute is present.
	 */
	@Override
	public final boolean hasPointData (String key) throws Exception {
		return reader.hasPointData(key);
	}

	/**
	 * Get the number of points of the level being read.
	 */
	@Override
	public final long getPointCountEstimate() throws Exception {
		return reader.getLevelPointCount(level);
	}

	// Move to the next block intersecting the area filter; returns true when no block is left
	private boolean advanceBlock () throws Exception {
		
		for (;;) {
			blockIndex++;
			if (blockIndex >= blockIndexes.length)
				return true;
			if (request.getAreaFilter() != null) {
				// Blocks whose grid bounds miss the area filter are passed over without loading
				// their tile indexes.
				Rectangle2D.Double blockRect = reader.getLevelBlockGrid(level).getTileBounds(blockIndexes[blockIndex].getGridIndex()).getRectangle();
				if (!blockRect.intersects(request.getAreaFilter()))
					continue;
			}
			tileIndexes = reader.getBlockTileIndexes(blockIndexes[blockIndex]);
			tileIndex = -1;
			break;
		}
		
		return false;
	}
	
	/**
	 * Get the next point from the reader.
	 */
	@Override
	public final CloudPoint nextPoint() throws Exception {
		
		// This loops past tiles that return no points, as well as tiles and blocks outside the
		// area filter.
		while (pointIndex >= pointList.getList().size()) {

			boolean allDone = false;

			for (;;) {

				tileIndex++;
				
				if (tileIndex >= tileIndexes.length) {
					if (advanceBlock()) {
						allDone = true;
						break;
					}
					// advanceBlock resets tileIndex, so the next pass starts at the first tile
					continue;
				}

				if (request.getAreaFilter() != null) {
					// Only the tile bounds are tested here; tiles outside the filter are never
					// read.
					Rectangle2D.Double tileRect = reader.getLevelTileGrid(level).getTileBounds(tileIndexes[tileIndex].getGridIndex()).getRectangle();
					if (!tileRect.intersects(request.getAreaFilter())) {
						continue;
					}
				}
				
				pointList.getList().clear();
				reader.readTilePoints(tileIndexes[tileIndex], request, pointList);
				pointIndex = 0;
				break;
			}
			if (allDone)
				return null;
		}

		CloudPoint point = pointList.getList().get(pointIndex);
		pointIndex++;
		return point;
	}
	
	/**
	 * Skip some points.
	 * Whole tiles and blocks are skipped by their point count, without applying the area filter.
	 */
	@Override
	public final long skipPoints (long points) throws Exception {
		
		if (points <= 0) return 0;
		
		long skipped = 0;
		int skip = pointList.getList().size()-pointIndex;
		if (skip > points) skip = (int)points;
		pointIndex += skip;
		skipped += skip;
		points -= skip;
		
		if (points <= 0) return skipped;
		
		while ((tileIndex+1 < tileIndexes.length) && tileIndexes[tileIndex+1].getPointCount() >= 0 && tileIndexes[tileIndex+1].getPointCount() <= points) {

			long tilePoints = tileIndexes[tileIndex+1].getPointCount();
			skipped += tilePoints;
			points -= tilePoints;
			
			tileIndex++;
			pointList.getList().clear();
			pointIndex = 0;
		}
		
		// Whole blocks can be skipped by count only once every tile of the current block has been
		// consumed.
		if (tileIndex+1 == tileIndexes.length) {
			
			// A negative block count means unknown and stops the block skipping.
			while ((blockIndex+1 < blockIndexes.length) && blockIndexes[blockIndex+1].getPointCount() >= 0 && blockIndexes[blockIndex+1].getPointCount() <= points) {

				long blockPoints = blockIndexes[blockIndex+1].getPointCount();
				skipped += blockPoints;
				points -= blockPoints;
				
				blockIndex++;
				// The empty tile array and tileIndex -1 keep the position consistent, so the next
				// advanceBlock() starts after the skipped block.
				tileIndexes = new TileIndex[0];
				tileIndex = -1;
				pointList.getList().clear();
				pointIndex = 0;
			}
			
			// Loads the next block, applying the area filter, so skipping can continue by tile;
			// nothing is left when it returns true.
			if (advanceBlock())
				return skipped;

			while ((tileIndex+1 < tileIndexes.length) && tileIndexes[tileIndex+1].getPointCount() >= 0 && tileIndexes[tileIndex+1].getPointCount() <= points) {

				long tilePoints = tileIndexes[tileIndex+1].getPointCount();
				skipped += tilePoints;
				points -= tilePoints;
				
				tileIndex++;
				pointList.getList().clear();
				pointIndex = 0;
			}
		}
		
		// Whatever remains is skipped by reading points one at a time.
		skipped += StandardProvider.doLazySkipPoints(this, points);

		return skipped;
	}
}
