package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

import java.util.List;

/**
 * Point formula flagging points that lie within tolerance of any cable. Cable coordinates are in
 * targetCRS, so block, tile and point coordinates are transformed from sourceCRS first.
 */
public class CableClassifier extends AttributeFormula {

    private PointAttribute cablePointAttribute = new PointAttribute("cablePt",
            "Does the point belong to a cable?",
            1,
            new AttributeValue(false));

    private List<Cable> cables;

    private double tolerance;
    
    private int level;
    private PointCloudReaderMR reader;

    private AttributeFormula selectionFormula;

    //In case of different CRS
    private String targetCRS;
    private String sourceCRS;

    public CableClassifier(List<Cable> cables, double tolerance,
                           String pointCloudSelectionFormulaFileName,
                           String targetCRS, String sourceCRS) {
        super();
        this.cables = cables;
        this.tolerance = tolerance;
        this.targetCRS = targetCRS;
        this.sourceCRS = sourceCRS;
        // If the selection file cannot be opened, selectionFormula stays null and every point is
        // tested against the cables.
        try{
        	this.selectionFormula = OPCFile.openSelectionFile(pointCloudSelectionFormulaFileName);
        }
        catch (Exception e){
        	//workflow won't use this file.
        }
        
    }

    @Override
    public AttributeValue getDefaultAttributeValue() {
        return cablePointAttribute.getDefaultValue();
    }

    @Override
    public void prepareFor(PointCloudReaderMR reader, int levelOfDetail) throws Exception {
        this.level=levelOfDetail;
        this.reader=reader;
        Message.print("DetectorCables", "Loading level "+this.level+", with "+this.reader.getBlockIndexes(this.level).length+" block.");
        if(this.selectionFormula!=null){
            this.selectionFormula.prepareFor(reader, levelOfDetail);
        }
    }
    
    @Override
    public boolean isDefaultBlock(BlockIndex indexBlock) throws Exception {
        GridPoint3D indexOfBlock = indexBlock.getGridIndex();
        //computing Tilebounds corresponding to the block in the current srs
    	SpatialBounds blockBounds = reader.getLevelBlockGrid(level).getTileBounds(indexOfBlock);
    	blockBounds.transformCRS(this.sourceCRS, this.targetCRS);
    	blockBounds.extendMargin(this.tolerance, true);
        for (Cable c : cables){
            if (c.overlaps(blockBounds)){//If any cable overlaps the block, we consider that this block is not default block.
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isDefaultTile(BlockIndex indexBlock, TileIndex indexSubI) throws Exception {
        GridPoint3D tileIndexID= indexSubI.getGridIndex();
        //computing tilebounds
    	SpatialBounds tileBounds = reader.getLevelTileGrid(level).getTileBounds(tileIndexID);
    	//putting it in the target CRS
        tileBounds.transformCRS(this.sourceCRS, this.targetCRS);
        tileBounds.extendMargin(this.tolerance, true);

        for (Cable c : cables){
            if (c.overlaps(tileBounds)){//If any cable overlaps the tile, we consider that this tile is not default tile.
                return false;
            }
        }
        return true;
    }

    @Override
    public void getFormulaValue(BlockIndex indexBlock,
                                TileIndex indexSubI,
                                CloudPoint pointSpldf,
                                AttributeValue output) throws Exception {
        // The output is reset to false first, so every early return leaves the point unflagged.
        getDefaultAttributeValue().copyTo(output); // default

        // if a selection formula exists and the point is not selected then skip to next point
        if(selectionFormula!=null) {
            // Preset to true, so a point is skipped only if the selection formula sets false.
            AttributeValue formulaOutput = new AttributeValue(true);
            selectionFormula.getFormulaValue(indexBlock, indexSubI, pointSpldf, formulaOutput);
            if(!formulaOutput.getBoolean()) {
                return;
            }
        }
        
        //Convert the point (which is in currentPCCRS) to targetCRS
        Coord3dDouble coord3Ds = CRSTransform.transformCoordinate(pointSpldf.getCoordinate(), this.sourceCRS, this.targetCRS);
        
        for (Cable c : cables){
        	// The bounding-box test is a cheap filter before the per-PPCable distance test. The
        	// box around the point is padded by the tolerance, as the block and tile bounds are,
        	// since every cable point and segment lies inside the cable's bounds.
        	if(c.overlaps(SpatialBounds.fromCoordinate(coord3Ds, tolerance, tolerance, tolerance)) && c.contains(coord3Ds, tolerance)){
                //the point is within a cable
                output.setBoolean(true);
                return;
        	}
        }
    }

    public boolean needsGeometry() {
        return true;
    }

    protected PointAttribute getAttribute() {
        return cablePointAttribute;
    }

    /**
     * The caller must call this to release the selection formula. It does nothing when none was
     * loaded.
     */
    protected void closePointCloudSelectionFormula() {
        if(selectionFormula!=null) {
            selectionFormula.close();
        }
    }

}
