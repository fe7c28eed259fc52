/*
 * Computes a boolean point attribute that marks lidar points lying inside an antenna. prepareFor
 * must run first: it stores the reader and level that isDefaultBlock and isDefaultTile use to
 * compare grid bounds, converted from fromCRS to toCRS, with the antenna's 3D bounds.
 * getFormulaValue sets each remaining point to false, applies the optional selection formula,
 * converts the point and asks the antenna whether it lies in the extended path nearest in height.
 */
package com.torvibex.app.ext.feature_detection.antennas;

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

public class AntennaClassifier extends AttributeFormula{
    private Antenna antenna;
    private PointCloudReaderMR reader;
    private int level;
    /**
     * The default value is false, so points outside the antenna or outside the selection keep
     * false.
     */
    private PointAttribute attribute= new PointAttribute("antennaPt", "Does the point belong to the antenna?", 1, new AttributeValue(false));
    private String toCRS;
    private String fromCRS;
    private AttributeFormula selectionFormula;

    public AntennaClassifier(Antenna antenna, String pointCloudSelectionFile, String toCRS, String fromCRS){
        this.antenna=antenna;
        this.toCRS=toCRS;
        this.fromCRS=fromCRS;
        try {
                // If opening fails, selectionFormula stays null and every point is tested against
                // the antenna.
                this.selectionFormula = OPCFile.openSelectionFile(pointCloudSelectionFile);
        } catch (Exception exc) {
                // not a selection file: classify without a selection
        }
    }

    @Override
    public AttributeValue getDefaultAttributeValue() {
            return attribute.getDefaultValue();
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint cloudPoint, AttributeValue value) throws Exception {
        // Resetting first matters because value may still hold an earlier point's result; only a
        // containment hit sets it to true.
        getDefaultAttributeValue().copyTo(value);
        if (selectionFormula != null) {
            AttributeValue selValue = new AttributeValue(true);
            selectionFormula.getFormulaValue(blockIndex, tileIndex, cloudPoint, selValue);
            // Points the selection rejects keep false and skip the coordinate transform and
            // containment test.
            if(!selValue.getBoolean())return;
        }
        Coord3dDouble pointCoordinate=cloudPoint.getCoordinate();
        // The antenna geometry is compared in toCRS, so the point is converted before the test.
        Coord3dDouble coordinate=CRSTransform.transformCoordinate(pointCoordinate, fromCRS, toCRS);
        if (antenna.contains(coordinate)) {
           value.setBoolean(true);
        }
    }

    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        // Needs the reader and level stored by prepareFor.
        SpatialBounds bound=reader.getLevelBlockGrid(level).getTileBounds(blockIndex.getGridIndex());
        bound.transformCRS(fromCRS, toCRS);
        // A block counts as default (all false) only when its bounds miss the antenna bounds.
        if(antenna.overlaps(bound))return false;
        return true;
    }

    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        SpatialBounds bound=reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
        bound.transformCRS(fromCRS, toCRS);
        if(antenna.overlaps(bound))return false;
        return true;
    }

    @Override
    public void prepareFor(PointCloudReaderMR reader, int levelIndex) throws Exception {
        this.level=levelIndex;
        this.reader=reader;
        Message.print(AntennaDetector.MODULE, "Loading level "+level+", with "+reader.getBlockIndexes(level).length+" block.");
    }

    public boolean needsGeometry() {
        return true;
    }

    protected PointAttribute getAttribute() {
        return attribute;
    }

    protected void closePointCloudSelectionFormula(){
        // Without a selection formula there is nothing to close.
        if (selectionFormula != null) {
            selectionFormula.close();
        }
    }
}
