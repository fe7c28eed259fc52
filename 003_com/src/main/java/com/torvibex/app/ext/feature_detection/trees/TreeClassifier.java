/*
 * Marks point-cloud points that fall inside a given tree as a boolean point attribute, evaluated
 * point by point by the point-cloud formula machinery. prepareFor must run first, since it stores
 * the reader and level that the block and tile checks read. Whole blocks or tiles whose bounds,
 * moved from the source to the target CRS, do not overlap the tree are reported as default, so
 * their points keep false. The remaining points pass an optional selection filter and then a
 * containment test in the target CRS.
 */
package com.torvibex.app.ext.feature_detection.trees;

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

/**
 * Classifier used to extract the point that belongs to a tree.
 */
public class TreeClassifier extends AttributeFormula {
    private PointCloudReaderMR reader;
    /**
     * The default value is false, so any point not explicitly matched counts as outside the tree.
     */
    private PointAttribute pointAttribute = new PointAttribute("treePt", "Does the point belong to the tree?", 1, new AttributeValue(false));
    private String sourceCrs, targetCrs;
    private int level;
    private Tree tree;
    private AttributeFormula selectionFormula;

    /**
     * If the selection file cannot be opened, the exception is swallowed and selectionFormula
     * stays null, which makes getFormulaValue skip filtering entirely.
     */
    public TreeClassifier(Tree tree, String filter, String targetCRS, String sourceCRS){
        this.tree = tree;
        try {
            this.selectionFormula = OPCFile.openSelectionFile(filter);
        } catch (Exception e) {
        }
        this.sourceCrs = sourceCRS;
        this.targetCrs = targetCRS;
    }


    @Override
    public AttributeValue getDefaultAttributeValue() {
        return this.pointAttribute.getDefaultValue();
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint cloudPoint, AttributeValue attributeValue) throws Exception {
        // Reset to the false default first, so every early return below leaves a defined result.
        this.getDefaultAttributeValue().copyTo(attributeValue);
        if(selectionFormula!=null){
            // Starts at true, so the filter rejects a point only when it explicitly sets false.
            AttributeValue selectValue = AttributeValue.createBoolean(true);
            selectionFormula.getFormulaValue(blockIndex,tileIndex,cloudPoint,selectValue);
            if(!selectValue.getBoolean())return;
        }
        Coord3dDouble coordinate = cloudPoint.getCoordinate();
        // The tree geometry is compared in the target CRS, so each point is transformed before the
        // containment test.
        coordinate = CRSTransform.transformCoordinate(coordinate,this.sourceCrs,this.targetCrs);
        if(this.tree.contains(coordinate)){
            attributeValue.setBoolean(true);
        }
    }

    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        // Relies on the reader and level stored by prepareFor; the bounds are moved into the
        // target CRS before the overlap test.
        SpatialBounds bounds = this.reader.getLevelBlockGrid(this.level).getTileBounds(blockIndex.getGridIndex());
        bounds.transformCRS(this.sourceCrs,this.targetCrs);
        return !this.tree.overlaps(bounds);
    }

    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        SpatialBounds bounds = this.reader.getLevelTileGrid(this.level).getTileBounds(tileIndex.getGridIndex());
        bounds.transformCRS(this.sourceCrs,this.targetCrs);
        return !this.tree.overlaps(bounds);
    }

    @Override
    public void prepareFor(PointCloudReaderMR mr, int i) throws Exception {
        this.level=i;
        this.reader=mr;
        Message.print(TreeDetector.logTag,"Loading level "+this.level+", with "+mr.getBlockIndexes(this.level).length+" block.");
        // The selection formula is prepared for the same reader and level so it can be evaluated
        // alongside this one.
        if(this.selectionFormula!=null) this.selectionFormula.prepareFor(mr,i);
    }

    public boolean needsGeometry() {
        return true;
    }

    protected PointAttribute getAttribute() {
        return this.pointAttribute;
    }

    /**
     * Releases the selection formula once evaluation is finished; does nothing when no filter was
     * loaded.
     */
    protected void closePointCloudSelectionFormula(){
        if(this.selectionFormula!=null)this.selectionFormula.close();
    }
}
