package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;

/**
 * Class representing a block of tile record indices at a position of the
 * block grid.
 */
final class TileBlock {
    private Grid3D grid;
    private GridPoint3D position;
    /**
     * Growable array in which only the first count entries are valid, so getIndices must always be
     * used together with getCount.
     */
    private int[] indices;
    private int count;

    /**
     * Create tile block description.
     * @param grid Grid-3D definition.
     * @param position Position of block in tile coordinates.
     */
    TileBlock(Grid3D grid, GridPoint3D position) {
        this.grid = grid;
        this.position = position;
        indices = new int[1];
        count = 0;
    }

    /**
     * Returns position of block in tile coordinates.
     * @return Position of block in tile coordinates.
     */
    final GridPoint3D getPosition() {
        return position;
    }

    /**
     * Set tile record indices.
     * @param indices Tile record indices.
     * @param count Number of valid tile indices.
     */
    final void setIndices(int[] indices, int count) {
        // The given array is adopted as it is; count must not exceed its length.
        this.indices = indices;
        this.count = count;
    }

    /**
     * Add tile index.
     * @param index Tile record index.
     */
    final void addIndex(int index) {
        // Capacity doubles when full: 1, 2, 4, 8 and so on.
        if (count == indices.length) {
            int[] i2 = indices;
            indices = new int[2 * i2.length];
            System.arraycopy(i2, 0, indices, 0, count);
        }
        indices[count] = index;
        count++;
    }

    /**
     * Get number of tile indices.
     * @return Number of tile indices.
     */
    final int getCount() {
        return count;
    }

    /**
     * Get array of tile indices.
     * @return Tile indices.
     */
    final int[] getIndices() {
        return indices;
    }

    /**
     * Get tile block spatial bounds.
     * @return Spatial bounds.
     */
    final SpatialBounds getBounds() {
        // grid is expected to be the tile-level grid, so one grid cell spans the whole block.
        double minX = grid.getTilePositionX(position.x);
        double maxX = minX + grid.getCellSizeX();
        double minY = grid.getTilePositionY(position.y);
        double maxY = minY + grid.getCellSizeY();
        double minZ = grid.getTilePositionZ(position.z);
        double maxZ = minZ + grid.getCellSizeZ();
        return SpatialBounds.fromXYZ(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Return tile block coordinate corresponding to given cell coordinate.
     * @param v Cell coordinate.
     * @return Tile block coordinate.
     */
    private static int toTileCoord(int v) {
        // Rounds toward negative infinity. Java division truncates toward zero, so v / 16 alone
        // would put -1..-15 in block 0 together with 0..15. Here -1 and -16 give -1, and -17 gives
        // -2.
        if (v < 0) {
            return ((v + 1) / 16) - 1;
        } else {
            return v / 16;
        }
    }

    /**
     * Return tile coordinate corresponding to given cell coordinate.
     * @param x Cell x coordinate.
     * @param y Cell y coordinate.
     * @param z Cell z coordinate.
     * @return Tile block coordinate.
     */
    static GridPoint3D fromCellCoords(int x, int y, int z) {
        return new GridPoint3D(toTileCoord(x), toTileCoord(y),
            toTileCoord(z));
    }
}
