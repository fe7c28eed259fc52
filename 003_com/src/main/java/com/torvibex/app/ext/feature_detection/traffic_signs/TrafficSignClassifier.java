/*
 * Acts as a per-point attribute formula that marks points lying on one traffic sign. prepareFor
 * must run first, since it stores the reader and level that isDefaultBlock and isDefaultTile use,
 * and it widens the distance tolerance by level. Blocks and tiles whose bounds, moved from the
 * source to the target CRS, miss the sign's bounds keep the default value. For other points,
 * getFormulaValue writes the default, applies the optional selection formula, then sets true if
 * the point lies within tolerance of a sign coordinate.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

public class TrafficSignClassifier extends AttributeFormula {
    private static String moduleName="ShapeClassifier";

    private PointAttribute attribute;
    private TrafficSign sign;
    private String targetCrs,sourceCrs;

    private int level;
    private PointCloudReaderMR reader;
    private double tolerance = 0.01;
    private AttributeFormula selectionFormula;

    /**
     * Constructor
     * @param pointAttribute {@link PointAttribute} to give to this formula
     */
    public TrafficSignClassifier(PointAttribute pointAttribute, TrafficSign sign, String selectionFile, String targetCrs, String outputCrs){
        attribute = pointAttribute;
        this.sign = sign;
        // The targetCrs argument is used as the CRS points arrive in, and outputCrs as the CRS of
        // the sign, for every transform below.
        this.targetCrs = outputCrs;
        this.sourceCrs = targetCrs;
        try {
            // If the selection file cannot be opened, selectionFormula stays null and no point is
            // filtered by selection.
            this.selectionFormula = OPCFile.openSelectionFile(selectionFile);
        }catch (Exception ignored ){}
    }



    @Override
    public AttributeValue getDefaultAttributeValue() {
        return attribute.getDefaultValue();
    }


    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint cloudPoint, AttributeValue attributeValue) throws Exception {
        //set by default the default value
        getDefaultAttributeValue().copyTo(attributeValue);
        //check if the point pass the selection formula
        if(selectionFormula != null){
            // A point that the selection formula evaluates to false keeps the default value
            // already copied in.
            AttributeValue value = new AttributeValue(true);
            selectionFormula.getFormulaValue(blockIndex, tileIndex, cloudPoint, value);
            if(!value.getBoolean()) return;
        }
        //check if the point is near the sign
        Coord3dDouble coordinates = cloudPoint.getCoordinate();
        if(isNearSign(coordinates)){
            attributeValue.setBoolean(true);
        }
    }

    private boolean isNearSign(Coord3dDouble coordinates){
        coordinates = CRSTransform.transformCoordinate(coordinates, sourceCrs, targetCrs);
        // The bounds test is a cheap prefilter. Only points inside it are compared with each sign
        // coordinate, and a distance equal to tolerance still counts.
        if(sign.getBounds().contains3D(coordinates)) {
            for (Coord3dDouble c : sign.getCoordinates()) {
                if (CoordinateUtils.distance3D(c, coordinates) <= tolerance) return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        SpatialBounds s = reader.getLevelBlockGrid(level).getTileBounds(blockIndex.getGridIndex());
        // Grid bounds are transformed before being compared with the sign bounds. Returning true
        // lets the whole block keep the default value.
        s.transformCRS(sourceCrs,targetCrs);
        if(sign.getBounds().hasOverlap3D(s)){
            return false;
        }else{
            return true;
        }
    }


    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex)throws Exception {
        SpatialBounds s = reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
        s.transformCRS(sourceCrs,targetCrs);
        if(sign.getBounds().hasOverlap3D(s)){
            return false;
        }else{
            return true;
        }
    }


    @Override
    public void prepareFor(PointCloudReaderMR pointCloudReaderMR, int level) throws Exception {
        this.level = level;
        this.reader = pointCloudReaderMR;
        Message.print(moduleName, "Loading level "+level+", with "+pointCloudReaderMR.getBlockIndexes(level).length+" block.");
        // Adds to the current tolerance instead of resetting it. Starting from 0.01, a first call
        // at level 2 gives 0.03 and a second call at level 2 gives 0.05.
        tolerance += level*0.01;
        if(selectionFormula != null) selectionFormula.prepareFor(reader,level);
    }

    public boolean needsGeometry() {
        return true;
    }

    protected void closePointCloudSelectionFormula() {
        if (selectionFormula != null) selectionFormula.close();
    }

}
