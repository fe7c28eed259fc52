package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.util.Comparator;

/**
 * A sorting method for tiles, based on their distance from a point.
 *
 */
final class TileDistanceSorter
        implements Comparator<TileIndex> {
    
    /**
     * The sorting origin grid point.
     */
    private GridPoint3D origin;

    /**
     * Create a sorting method for tiles.
     *
     * @param origin the sorting origin grid point
     */
    TileDistanceSorter(GridPoint3D origin) {
        
        super();
        
        this.origin = origin;
    }
    
    @Override
    public int compare(TileIndex tile0, TileIndex tile1) {
        
        int dist0 = TileRecord.squaredDistance(tile0, this.origin);
        int dist1 = TileRecord.squaredDistance(tile1, this.origin);
        // Larger distances sort first, so the tile farthest from the origin comes first in the
        // list.
        return dist1 - dist0;
    }
}
