/*
 * Marks a point TRUE when its X,Y, transformed from the source to the target coordinate system,
 * lies inside a 2D fence area, and FALSE otherwise; height plays no part. Blocks and tiles whose
 * transformed bounding rectangle does not intersect the fence are reported as default, so their
 * points can be skipped. prepareFor must run before those checks because it sets the grids they
 * read.
 */
package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Selects the points lying inside a 2D fence area.
 *
 */
public final class FenceSelection extends AttributeFormula {
    private String targetCrs;

    /**
     * Fence area, in the target coordinate system.
     */
    private Area fence;

    /**
     * Shared by the skip tests and the per-point evaluation, so both compare against the fence in
     * the same system.
     */
    private CRSTransform crsTransform;

    /**
     * Reused per point to avoid allocation, so one instance must not evaluate two points at the
     * same time.
     */
    private Coord3dDouble scratchPoint;

    /**
     * The cuboid grid, normally at the output level, used for fast tile find.
     */
    private Grid3D blockGrid;

    /**
     * The tile grid, normally at output level, used for fast tile find.
     */
    private Grid3D tileGrid;

    public FenceSelection(String sourceCrs, String targetCrs, Area fence) {
        this.targetCrs = targetCrs;
        this.fence = fence;
        this.crsTransform = new CRSTransform(sourceCrs, targetCrs);
        this.scratchPoint = new Coord3dDouble(0.0, 0.0, 0.0);
    }

    @Override
    public void prepareFor(PointCloudReaderMR totalLevelRange, int outputLevel) throws Exception {
        blockGrid = totalLevelRange.getLevelBlockGrid(outputLevel);
        tileGrid = totalLevelRange.getLevelTileGrid(outputLevel);
    }

    @Override
    public AttributeValue getDefaultAttributeValue() {
        return AttributeFormula.FALSE;
    }

    @Override
    public boolean needsGeometry() {
        return true;
    }

    @Override
    public boolean isDefaultBlock(BlockIndex block) throws Exception {
        SpatialBounds tileBounds = blockGrid.getTileBounds(block.getGridIndex());
        tileBounds.transform(crsTransform, false);
        // The fence is tested against the axis-aligned rectangle of the transformed bounds, so a
        // block counts as non-default when that rectangle touches the fence, even if none of its
        // points do.
        Rectangle2D.Double tileRectangle = tileBounds.getRectangle();
        if (!fence.intersects(tileRectangle)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception {
        SpatialBounds tileBounds = tileGrid.getTileBounds(tile.getGridIndex());
        tileBounds.transform(crsTransform, false);
        Rectangle2D.Double tileRectangle = tileBounds.getRectangle();
        if (!fence.intersects(tileRectangle)) {
            return true;
        }
        return false;
    }

    @Override
    public void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point, AttributeValue value) throws Exception {
        // Starts as FALSE so the early return leaves points outside the fence unselected.
        FALSE.copyTo(value);

        // select the point only if it lies inside the fence
        scratchPoint.setX(point.getX());
        scratchPoint.setY(point.getY());
        scratchPoint.setZ(point.getZ());
        crsTransform.transformTo(scratchPoint, scratchPoint);
        // Only X and Y are tested; the transformed Z is ignored.
        if (!fence.contains(scratchPoint.getX(), scratchPoint.getY())) {
            return;
        }
        TRUE.copyTo(value);
    }
}
