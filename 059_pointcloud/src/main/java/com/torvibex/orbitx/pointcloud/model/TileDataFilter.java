package com.torvibex.orbitx.pointcloud.model;

import java.util.ArrayList;

/**
 * The TileDataFilter interface defines the method which can be called
 * to filter point arrays before they are written to data blocks.
 * 
 */

public interface TileDataFilter
{
    /**
     * Filters point data before it is mapped to a point cloud block.
     * 
     * @param blockIndexKey                 the block index key
     * @param tile                          the tile holding the points
     * @param blockGridIndex                the cell index of the block
     * @param pointArray                    the array with the points to be mapped
     * @exception Exception
     */
    public void filterTileData(String blockIndexKey, Grid3D tile, GridPoint3D blockGridIndex, ArrayList<CloudPoint> pointArray) throws Exception;
}
