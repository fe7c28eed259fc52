/*
 * Selects points lying above a digital elevation model. Each point is transformed into the
 * raster's coordinate system, mapped to fractional pixel coordinates, and marked TRUE when its
 * height exceeds the bilinearly interpolated DEM height plus a fixed offset. Points outside the
 * raster stay FALSE. Whole blocks or tiles whose 2D bounds miss the raster extent are reported as
 * default, so they can be skipped. prepareFor must run before the default checks, since it sets
 * the grids they read.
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
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.raster.DoubleRaster;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class DEMSelection extends AttributeFormula {
    /**
     * Coordinate system in which points are defined
     */
    private String sourceCrs;

    /**
     * Coordinate system of the raster's geo transform; points and block or tile bounds are
     * transformed into it before any test.
     */
    private String targetCrs;

    private RasterImage demRaster;

    /**
     * Added to the interpolated DEM height, so with an offset of 2.0 over ground at 100.0 a point
     * is selected only when its Z exceeds 102.0.
     */
    private double heightOffset;

    /**
     * Inverse of the raster geo transform, turning target X,Y into fractional pixel coordinates;
     * the constructor throws if the geo transform cannot be inverted.
     */
    private AffineTransform worldToRaster;

    /**
     * Target-CRS extent spanned by the images of pixel corners (0,0) and (width,height), used only
     * by the block and tile skip tests.
     */
    private SpatialBounds demBounds;

    private CRSTransform crsTransform;

    /**
     * Reused between calls to avoid a per-point allocation, so one instance must not evaluate two
     * points at the same time.
     */
    private Coord3dDouble scratchPoint;

    private Point2D.Double rasterPoint;

    /**
     * The cuboid grid, normally at the output level, used for fast tile find.
     */
    private Grid3D blockGrid;

    /**
     * The tile grid, normally at output level, used for fast tile find.
     */
    private Grid3D tileGrid;

    public DEMSelection(String sourceCrs, String targetCrs, RasterImage demRaster, double heightOffset) throws Exception {
        this.sourceCrs = sourceCrs;
        this.targetCrs = targetCrs;
        this.demRaster = demRaster;
        this.heightOffset = heightOffset;
        this.crsTransform = new CRSTransform(sourceCrs, targetCrs);
        this.scratchPoint = new Coord3dDouble(0.0, 0.0, 0.0);

        this.rasterPoint = new Point2D.Double();
        this.worldToRaster = demRaster.getGeoTransform().createInverse();
        this.demBounds = new SpatialBounds();
        Point2D.Double world_ = new Point2D.Double();
        world_.x = 0;
        world_.y = 0;
        demRaster.getGeoTransform().transform(world_, world_);
        demBounds.addXY(world_.x, world_.y);
        world_.x = demRaster.getWidth();
        world_.y = demRaster.getHeight();
        demRaster.getGeoTransform().transform(world_, world_);
        demBounds.addXY(world_.x, world_.y);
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
        // Only X,Y overlap is tested; an overlapping block is still evaluated point by point.
        SpatialBounds tileBounds = blockGrid.getTileBounds(block.getGridIndex());
        tileBounds.transform(crsTransform, false);
        if (!tileBounds.hasOverlap2D(demBounds)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception {
        SpatialBounds tileBounds = tileGrid.getTileBounds(tile.getGridIndex());
        tileBounds.transform(crsTransform, false);
        if (!tileBounds.hasOverlap2D(demBounds)) {
            return true;
        }
        return false;
    }

    /**
     * Bilinear interpolation over the four pixels around the point, read from a row-major
     * DoubleRaster buffer. The caller must ensure 0 <= x, 0 <= y, x + 1 < width and y + 1 <
     * height, otherwise the corner reads fall outside the buffer. For (2.25, 3.5) the cell is (2,
     * 3), and the weights are 0.375 for each left corner and 0.125 for each right corner, summing
     * to 1.
     */
    public static double getDEMZ(RasterImage rasterImage, Point2D.Double rasterPoint) {
        // compute surface from height in 4 corners of point's cell
        double[] data = ((DoubleRaster) rasterImage.getRaster()).getDoubleBuffer();
        int cellX = (int) rasterPoint.x;
        int cellY = (int) rasterPoint.y;
        double cellRatioRight = rasterPoint.x - cellX;
        double cellRatioTop = rasterPoint.y - cellY;
        // compute
        double factorLeft = 1.0 - cellRatioRight;
        double factorRight = cellRatioRight;
        double factorBottom = 1.0 - cellRatioTop;
        double factorTop = cellRatioTop;
        // get image heights
        double cornerBottomLeft = data[cellY * rasterImage.getWidth() + cellX];
        double cornerBottomRight = data[cellY * rasterImage.getWidth() + (cellX + 1)];
        double cornerTopRight = data[(cellY + 1) * rasterImage.getWidth() + (cellX + 1)];
        double cornerTopLeft = data[(cellY + 1) * rasterImage.getWidth() + cellX];
        // now compute interpolated point
        double projectedZ = 0.0;
        projectedZ += factorLeft * factorBottom * cornerBottomLeft;
        projectedZ += factorRight * factorBottom * cornerBottomRight;
        projectedZ += factorRight * factorTop * cornerTopRight;
        projectedZ += factorLeft * factorTop * cornerTopLeft;
        return projectedZ;
    }

    @Override
    public void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point, AttributeValue value) throws Exception {
        // The result starts as FALSE so every early return below leaves the point unselected.
        FALSE.copyTo(value);

        scratchPoint.setX(point.getX());
        scratchPoint.setY(point.getY());
        scratchPoint.setZ(point.getZ());
        crsTransform.transformTo(scratchPoint, scratchPoint);
        // we need the world to raster transform !
        rasterPoint.x = scratchPoint.getX();
        rasterPoint.y = scratchPoint.getY();
        worldToRaster.transform(rasterPoint, rasterPoint);
        // skip points outside the raster
        if (rasterPoint.x < 0) {
            return;
        }
        if (rasterPoint.y < 0) {
            return;
        }
        // Together with the checks above, this keeps cellX + 1 and cellY + 1 inside the raster for
        // the interpolation.
        if (rasterPoint.x + 1 >= demRaster.getWidth()) {
            return;
        }
        if (rasterPoint.y + 1 >= demRaster.getHeight()) {
            return;
        }
        double projectedZ = getDEMZ(demRaster, rasterPoint) + heightOffset;
        // Compared in the target CRS with a strict test, so a point exactly at DEM height plus
        // offset stays FALSE.
        if (scratchPoint.getZ() > projectedZ) {
            TRUE.copyTo(value);
        }
    }
}
