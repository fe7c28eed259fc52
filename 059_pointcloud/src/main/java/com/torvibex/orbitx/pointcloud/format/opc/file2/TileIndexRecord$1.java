/*
 * Orders tile index records nearest first, by squared grid distance to a focus cell fixed at
 * construction.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbitx.pointcloud.model.GridPoint3D;

import java.util.Comparator;

// A sort of tile index records by their squared grid distance to a focus cell
class TileIndexRecord$1 implements Comparator<TileIndexRecord> {

    // The focus cell
    private GridPoint3D focus;

    TileIndexRecord$1(GridPoint3D focus) {
        this.focus = focus;
    }

    @Override
    public int compare(TileIndexRecord r1, TileIndexRecord r2) {
        // Records at the same distance compare as equal.
        return Integer.compare(distanceSquared(r1), distanceSquared(r2));
    }

    // The squared distance of a record's cell to the focus cell
    private int distanceSquared(TileIndexRecord record) {
        int dx = record.getGridX() - focus.x;
        int dy = record.getGridY() - focus.y;
        int dz = record.getGridZ() - focus.z;
        // For focus (0,0,0) and a record at (1,2,2) this gives 1 + 4 + 4 = 9; no square root is
        // taken since only the order matters.
        return dx * dx + dy * dy + dz * dz;
    }
}
