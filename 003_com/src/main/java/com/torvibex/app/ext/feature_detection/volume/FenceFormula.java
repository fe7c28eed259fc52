/*
 * Point cloud formula that marks each point with a boolean `fencePt` attribute, true when the
 * point's X/Y falls inside the area polygon. The reader calls `prepareFor` first, which stores the
 * level and reader that the block and tile checks need. Blocks and tiles whose bounds, converted
 * to the area CRS, do not overlap the area are reported as default, so their points take the false
 * default. With a null area, nothing is default and every point gets true.
 */
package com.torvibex.app.ext.feature_detection.volume;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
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

/**
 * Formula to select all LiDAR points enclosed inside a fence, used to select the area to work on.
 */

public class FenceFormula extends AttributeFormula {

    // Parameters
    private SpatialArea area;
    private String sourceCrs;
    private String areaCrs;

    private int level;
    private PointCloudReaderMR reader;

    /**
     * Default value false: any point not shown to be inside the area stays unselected.
     */
    private PointAttribute fenceAttribute = new PointAttribute("fencePt","Does the point belong to the fence?",1,new AttributeValue(false));


    public FenceFormula(SpatialArea area, String areaCrs, String sourceCrs){
        this.area = area;
        this.areaCrs = areaCrs;
        this.sourceCrs = sourceCrs;
    }

    @Override
    public AttributeValue getDefaultAttributeValue() {
        return this.fenceAttribute.getDefaultValue();
    }

    /**
     * Must run before the `isDefault*` checks, since they read `level` and `reader`.
     */
    @Override
    public void prepareFor(PointCloudReaderMR pointCloudReaderMR, int level) throws Exception {
        this.level = level;
        this.reader = pointCloudReaderMR;
        Message.print(VolumeDetector.MODULE,"Loading level " + this.level + ", with " +
                this.reader.getBlockIndexes(this.level).length + " block.");
    }

    /**
     * Returns true, meaning the whole block takes the default value, when the block's bounds miss
     * the area.
     */
    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        if(area==null) return false;
        SpatialBounds blockBounds =
                reader.getLevelBlockGrid(level).getTileBounds(blockIndex.getGridIndex());
        // The bounds are in the point cloud CRS and are converted to the area CRS before the
        // overlap test.
        blockBounds.transformCRS(sourceCrs, areaCrs);
        if(area.hasOverlap(blockBounds))
            return false;
        else
            return true;
    }

    /**
     * Same test as for blocks, at tile granularity on the level's tile grid.
     */
    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        if(area==null) return false;
        SpatialBounds tileBounds =
                reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
        tileBounds.transformCRS(sourceCrs, areaCrs);
        if(area.hasOverlap(tileBounds))
            return false;
        else
            return true;
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint pt,
                                AttributeValue formulaValue) throws Exception {
        // The value is reset to the default first, so a reused `formulaValue` cannot carry over
        // the previous point's result.
        this.getDefaultAttributeValue().copyTo(formulaValue);
        if(area==null) {
            formulaValue.setBoolean(true); // Do not filter
            return;
        }

        Coord3dDouble cd =CRSTransform.transformCoordinate(pt.getCoordinate(), sourceCrs, areaCrs);
        // Only X and Y are tested against the polygon; the point's height plays no part.
        if(area.getPath().contains(cd.getX(),cd.getY()))
            formulaValue.setBoolean(true);
    }

    /**
     * Geometry is needed because each point's coordinate is read.
     */
    public boolean needsGeometry() {
        return true;
    }

    public PointAttribute getFormulaAttribute(){
        return this.fenceAttribute;
    }

}
