/*
 * Marks each cloud point whose position lies within a distance tolerance of any template
 * coordinate, writing true into the point attribute and otherwise leaving its default. prepareFor
 * must run first, since it stores the reader, the level and the tolerance that the block, tile and
 * point checks use. Blocks and tiles whose bounds overlap no template are reported as default, so
 * only points in overlapping regions reach getFormulaValue.
 */
package com.torvibex.app.ext.feature_detection.template3D;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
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
 * Attribute formula to use template file as classificator.
 *
 */
public class TemplateClassifier extends AttributeFormula {

    //Attribute
    private PointAttribute attribute;
    private Template3D templates[];
    private String sourceCRS;
    private String targetCRS;
    private int level;
    private double tolerance;
    /**
     * Null until prepareFor is called.
     */
    private PointCloudReaderMR reader;
    private static String classifierTag = "ShapeClassifier";

    /**
     * Level, tolerance and reader stay unset here and are filled by prepareFor.
     */
    public TemplateClassifier(PointAttribute attribute, Template3D[] templates, String sourceCRS, String targetCRS) {
        this.attribute = attribute;
        this.templates = templates;

        this.targetCRS = targetCRS;
        this.sourceCRS = sourceCRS;
    }

    @Override
    public AttributeValue getDefaultAttributeValue() {
        return attribute.getDefaultValue();
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint cloudPoint, AttributeValue dest) throws Exception {
        // Start from the default so that a point with no match keeps it; only a match overwrites
        // the value.
        getDefaultAttributeValue().copyTo(dest);
        //Point coordinate
        Coord3dDouble coordinate = cloudPoint.getCoordinate();
        //Transform the CRS
        coordinate = CRSTransform.transformCoordinate(coordinate, sourceCRS, targetCRS);

        //Checking for an overlap
        boolean contains = false;
        // Stops at the first template that matches; later templates are not scanned.
        for (Template3D template3D : templates){
            // The cheap bounds test comes first so that the per-coordinate distance scan runs only
            // for templates whose box holds the point.
            if (template3D.getBounds().contains3D(coordinate)){
                for (Coord3dDouble pos : template3D.getCoordinates()){
                    // The distance is measured in the units of the target CRS, because the point
                    // has just been transformed there.
                    if (CoordinateUtils.distance3D(pos, coordinate) <= tolerance){
                        contains = true;
                        break;
                    }
                }
            }
            if (contains){
                break;
            }
        }

        if (contains){
            dest.setBoolean(true);
        }
    }

    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        //check if the block overlaps one of our templates.
        //Block bounds
        SpatialBounds blockBounds = reader.getLevelBlockGrid(level).getTileBounds(blockIndex.getGridIndex());

        //Checking for an overlap
        for (Template3D template3D : templates){
            // One overlapping template is enough to make the block non-default.
            if (template3D.overlaps(blockBounds, sourceCRS)){
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        //check if the tile overlaps one of our templates.
        //Tile bounds
        SpatialBounds blockBounds = reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());

        //Checking for an overlap
        for (Template3D template3D : templates){
            if (template3D.overlaps(blockBounds, sourceCRS)){
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true because getFormulaValue reads each point's coordinate.
     */
    public boolean needsGeometry() {
        return true;
    }

    @Override
    public void prepareFor(PointCloudReaderMR pointCloudReaderMR, int i) throws Exception {
        level = i;
        reader = pointCloudReaderMR;
        // Tags the log line with the shared classifier tag.
        Message.print(classifierTag, "Loading level "+level+", with "+pointCloudReaderMR.getBlockIndexes(level).length+" block.");
        // The tolerance grows with the level: level 3 gives 0.03, and level 0 gives 0, which only
        // counts a template coordinate at the exact same position.
        tolerance = level*0.01;
    }


}
