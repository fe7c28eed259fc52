/*
 * Fills a float "edl" attribute for each point of a point cloud file, one tile of the local grid
 * per instance. A point inside the 2D bounds, and inside the area's path when an area is set, gets
 * the shading ratio from the shared calculator; every other point keeps the default value. Blocks
 * and tiles whose bounds miss the tile bounds or the area are reported as default. prepareFor must
 * run before the block and tile checks, because they read the reader, level and file CRS it
 * stores.
 */
package com.torvibex.app.ext.feature_detection.eye_dome_lighting;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

public class EDLClassifier extends AttributeFormula {


    public static PointAttribute ATTRIBUTE = new PointAttribute("edl", "Eye Dome Lighting",
        6, AttributeValue.createFloat4(0));

    private SpatialBounds bounds;
    private SpatialArea area;
    /**
     * CRS of bounds and area, the calculator's local CRS, into which block and tile bounds are
     * converted from fileCRS.
     */
    private String crs;
    private PointCloudReaderMR reader;
    private String fileCRS;
    private int level;

    private EDLCalculator calculator;

    public EDLClassifier(SpatialArea area, SpatialBounds bounds, String crs, EDLCalculator calculator) {
        this.area = area;
        this.bounds = bounds;
        this.crs = crs;
        this.calculator = calculator;
    }

    @Override
    public AttributeValue getDefaultAttributeValue() {
        return ATTRIBUTE.getDefaultValue();
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint cloudPoint, AttributeValue result) throws Exception {
        // Writing the default first leaves 0 in result for any point rejected by the tests below.
        getDefaultAttributeValue().copyTo(result); // preset default value
        boolean pointIsOk = true;
        Coord3dDouble coordinate = cloudPoint.getCoordinate();
        // The area test runs only for points inside the tile bounds, so a null area filters by
        // bounds alone.
        if (!bounds.contains2D(coordinate)) {
            pointIsOk = false;
        } else {
            if (area != null) {
                if (!area.getPath().contains(coordinate.getX(), coordinate.getY())) {
                    pointIsOk = false;
                }
            }
        }

        if (pointIsOk) {
            // The ratio of shaded dome points lies between 0 and 1 and is stored as a float.
            double shading = calculator.calculateShading(cloudPoint);
            result.setFloat4((float) shading);
        }

    }

    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        // Check 2D overlap
        SpatialBounds blockBounds2D = reader.getLevelBlockGrid(level).getTileBounds(blockIndex.getGridIndex());
        blockBounds2D.transformCRS(fileCRS, crs);
        boolean blockHintersectsPCloud2D = bounds.hasOverlap2D(blockBounds2D);
        // No 2D overlap with the tile bounds means no point of this block can be computed here.
        if (!blockHintersectsPCloud2D) {
            return true;
        }

        // Without an area, overlap with the bounds alone decides, so the block must be processed.
        if (area == null) return false;

        boolean hasOverlap = area.hasOverlap(blockBounds2D);

        if (!hasOverlap) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        // Check 2D overlap
        SpatialBounds tileBounds2D = reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
        tileBounds2D.transformCRS(fileCRS, crs);
        boolean tileIntersectsPCloud2D = bounds.hasOverlap2D(tileBounds2D);
        // Same rule as for blocks, applied to one tile of the level's tile grid.
        if (!tileIntersectsPCloud2D) {
            return true;
        }

        if (area == null) return false;

        boolean hasOverlap = area.hasOverlap(tileBounds2D);

        if (!hasOverlap) {
            return true;
        }

        return false;
    }

    @Override
    public void prepareFor(PointCloudReaderMR reader, int level) throws Exception {
        // Stored for the block and tile checks, which use this level's grids and the file CRS.
        this.level = level;
        this.reader = reader;
        this.fileCRS = reader.getFileCRS();
        Message.print(EDLCalculator.MODULE, "Loading level "+this.level+", with "+reader.getBlockIndexes(this.level).length+" block.");
    }

    public boolean needsGeometry() {
        return true;
    }
}
