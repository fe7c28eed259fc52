/*
 * Divides a 3D bounding box into equal cubic cells and uses them to compare two point clouds. A
 * caller obtains a grid through create and feeds every point of each cloud to addPointcloud1 or
 * addPointcloud2. It then calls setVoxelChange to flag cells and fill the addition and subtraction
 * lists, and may call cleanResults to drop isolated flagged cells. The count and list getters rely
 * on setVoxelChange having run, since the lists are built there. The query methods then test
 * points or regions against the flagged cells.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_change;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * A voxel grid is a grid of voxels, related to a rectangular bounding box.
 * It contains all the voxels that are contained in the bounding box, but it is not bigger.
 * Each voxel holds the 'count1' and the 'count2' integers, which provide information about the pointclouds.
 * The grid also keeps the 2 lists voxelsAddition and voxelsSubtraction.
 */
public class VoxelGrid {

    private SpatialBounds bounds;
    private double cellSize;
    private int countX;
    private int countY;
    private int countZ;
    /**
     * Indexed [x][y][z] from the grid's minimum corner; each cell is created once in initVoxels.
     */
    private Voxel[][][] voxels;

    /**
     * Null until setVoxelChange runs; cleanResults replaces these with filtered lists.
     */
    private List<Voxel> voxelsAddition;
    private List<Voxel> voxelsSubtraction;

    public VoxelGrid(SpatialBounds bounds, double cellSize) {
        this.bounds = bounds;
        this.cellSize = cellSize;
        initVoxels();
    }

    private void initVoxels() {

        // Determine number of voxels
        countX = (int) Math.ceil(bounds.getSizeX() / cellSize);
        countY = (int) Math.ceil(bounds.getSizeY() / cellSize);
        countZ = (int) Math.ceil(bounds.getSizeZ() / cellSize);

        // Prepare voxel array
        voxels = new Voxel[countX][countY][countZ];

        // Init voxels
        int x = -1;
        // Cells are created by stepping from the minimum by cellSize, so the last cell may reach
        // past the maximum. For example, a width of 5 with cell 2 gives 3 cells, and the last
        // spans 4 to 6. The index breaks stop floating-point accumulation from stepping into a
        // slot beyond the array.
        for (double vx1 = bounds.getMinX(); vx1 < bounds.getMaxX(); vx1 += cellSize) {
            x++;
            if (x == voxels.length) break;

            int y = -1;
            for (double vy1 = bounds.getMinY(); vy1 < bounds.getMaxY(); vy1 += cellSize) {
                y++;
                if (y == voxels[x].length) break;

                int z = -1;
                for (double vz1 = bounds.getMinZ(); vz1 < bounds.getMaxZ(); vz1 += cellSize) {
                    z++;
                    if (z == voxels[x][y].length) break;
                    
                    // Each cell spans its own lower corner plus cellSize on every axis, so
                    // neighbouring cells share faces.
                    voxels[x][y][z] = new Voxel(SpatialBounds.fromXYZ(vx1, vy1, vz1, vx1 + cellSize, vy1 + cellSize, vz1  + cellSize));
                }
            }
        }
    }

    /**
     * Using ceil minus one puts a coordinate lying exactly on a cell's lower edge into the
     * previous cell, except on the grid's minimum face, which belongs to the first cell. Example:
     * with min 0 and cell 2, x = 2 gives 0, x = 2.1 gives 1, and x = 0 gives 0. The result is not
     * range-checked here.
     */
    private int[] indexOf(Coord3dDouble coord) {
        int x = coord.getX() == bounds.getMinX() ? 0 : (int) Math.ceil((coord.getX() - bounds.getMinX()) / cellSize) - 1;
        int y = coord.getY() == bounds.getMinY() ? 0 : (int) Math.ceil((coord.getY() - bounds.getMinY()) / cellSize) - 1;
        int z = coord.getZ() == bounds.getMinZ() ? 0 : (int) Math.ceil((coord.getZ() - bounds.getMinZ()) / cellSize) - 1;

        return new int[] {x, y, z};
    }

    /**
     * The coordinate must fall inside the grid; otherwise the array access throws.
     */
    protected void addPointcloud1(Coord3dDouble coord) {
        int[] idx = indexOf(coord);
        Voxel voxel = voxels[idx[0]][idx[1]][idx[2]];
        voxel.countUp1();
    }

    /**
     * Counterpart of addPointcloud1 for the second cloud, with the same requirement that the
     * coordinate lies inside the grid.
     */
    protected void addPointcloud2(Coord3dDouble coord) {
        int[] idx = indexOf(coord);
        Voxel voxel = voxels[idx[0]][idx[1]][idx[2]];
        voxel.countUp2();
    }

    /**
     * Both lists are rebuilt from scratch on each call by scanning every cell. A cell flagged on
     * an earlier call stays flagged, because Voxel never clears its flags. An empty cell lands in
     * both lists when threshold is 0 or less.
     */
    protected void setVoxelChange(int threshold) {
        voxelsAddition = new ArrayList<>();
        voxelsSubtraction = new ArrayList<>();

        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                for (int z = 0; z < countZ; z++) {
                    Voxel voxel = voxels[x][y][z];
                    voxel.setVoxelChange(threshold);
                    if (voxel.added()) voxelsAddition.add(voxel);
                    if (voxel.removed()) voxelsSubtraction.add(voxel);
                }
            }
        }
    }

    protected int getVoxelsAdditionCount() {
        return voxelsAddition.size();
    }

    protected int getVoxelsSubtractionCount() {
        return voxelsSubtraction.size();
    }

    /**
     * Scans every cell and returns true at the first one that overlaps the region in 3D and is
     * flagged added. The parameter shadows the grid's own bounds field.
     */
    protected boolean boundsContainAdded(SpatialBounds bounds) {
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                for (int z = 0; z < countZ; z++) {
                    if (voxels[x][y][z].getBounds().hasOverlap3D(bounds) && voxels[x][y][z].added()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same scan as boundsContainAdded, but for cells flagged removed.
     */
    protected boolean boundsContainRemoved(SpatialBounds bounds) {
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                for (int z = 0; z < countZ; z++) {
                    if (voxels[x][y][z].getBounds().hasOverlap3D(bounds) && voxels[x][y][z].removed()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Unlike addPointcloud1, this range-checks the index, so points outside the grid yield false.
     * Example: with min 0 and cell 2, x = -1 gives ceil(-0.5) - 1 = -1 and is rejected.
     */
    protected boolean pointIsAdded(Coord3dDouble coord) {
        int[] index = indexOf(coord);

        if (index[0] < 0 || index[0] >= countX) return false;
        if (index[1] < 0 || index[1] >= countY) return false;
        if (index[2] < 0 || index[2] >= countZ) return false;

        if (voxels[index[0]][index[1]][index[2]].added()) return true;

        return false;
    }

    /**
     * Same bounds checks as pointIsAdded, reporting the removed flag instead.
     */
    protected boolean pointIsRemoved(Coord3dDouble coord) {
        int[] index = indexOf(coord);

        if (index[0] < 0 || index[0] >= countX) return false;
        if (index[1] < 0 || index[1] >= countY) return false;
        if (index[2] < 0 || index[2] >= countZ) return false;

        if (voxels[index[0]][index[1]][index[2]].removed()) return true;

        return false;
    }

    protected List<Voxel> getVoxelsAddition() {
        return voxelsAddition;
    }

    protected List<Voxel> getVoxelsSubtraction() {
        return voxelsSubtraction;
    }

    /**
     * Without extraBounds, the grid covers bounds1 grown by bounds2. With extraBounds, its XY
     * extent is kept and points at its centre are added at both clouds' minimum and maximum Z, so
     * the vertical range spans both clouds. Either way, the grid is built on the very object that
     * was passed in, after those calls.
     */
    protected static VoxelGrid create(SpatialBounds bounds1, SpatialBounds bounds2, SpatialBounds extraBounds, double cellSize) {
        SpatialBounds voxelBounds;

        if(extraBounds != null) {
            voxelBounds = extraBounds;
            extraBounds.addXYZ(extraBounds.getCenterX(),extraBounds.getCenterY(), bounds1.getMaxZ());
            extraBounds.addXYZ(extraBounds.getCenterX(),extraBounds.getCenterY(), bounds1.getMinZ());
            extraBounds.addXYZ(extraBounds.getCenterX(),extraBounds.getCenterY(), bounds2.getMaxZ());
            extraBounds.addXYZ(extraBounds.getCenterX(),extraBounds.getCenterY(), bounds2.getMinZ());
        }
        else {
            voxelBounds = bounds1;
            bounds1.add(bounds2);
        }

        VoxelGrid voxelGrid = new VoxelGrid(voxelBounds, cellSize);
        return voxelGrid;
    }

    /**
     * Keeps only flagged cells with enough flagged neighbours of the same kind. Each cell's bounds
     * are widened by one cellSize and compared in 2D against the whole unfiltered list, so Z is
     * ignored. Example: minCount 3 keeps a cell only if at least three cells of its list overlap
     * the widened footprint.
     */
    protected void cleanResults(int minCount) {
        List<Voxel> addition = new ArrayList<>();
        for (Voxel voxel : voxelsAddition) {
            SpatialBounds bounds = voxel.getBounds();
            bounds.extendMargin(cellSize, true);
            if (countOverlaps(bounds, voxelsAddition) >= minCount) {
                addition.add(voxel);
            }
        }

        List<Voxel> subtraction = new ArrayList<>();
        for (Voxel voxel : voxelsSubtraction) {
            SpatialBounds bounds = voxel.getBounds();
            bounds.extendMargin(cellSize, true);
            if (countOverlaps(bounds, voxelsSubtraction) >= minCount) {
                subtraction.add(voxel);
            }
        }

        // Add filtered voxels to handle further
        voxelsAddition = addition;
        voxelsSubtraction = subtraction;
    }

    /**
     * Counts list entries whose bounds overlap the given bounds in the XY plane only.
     */
    private static int countOverlaps(SpatialBounds bounds, List<Voxel> voxels) {
        int count = 0;

        for (Voxel voxel : voxels) {
            if (bounds.hasOverlap2D(voxel.getBounds()))  count++;
        }

        return count;
    }

}
