/*
 * Per-point boolean formula that marks points lying on a pole or on one of its attachments. The
 * constructor stores the pole and its optional pole and attachment bounds, reads the point cloud
 * and detector CRS, opens cable formulas for cable attachments and opens an optional selection
 * file. prepareFor must run for a level before the other calls, because isDefaultBlock and
 * isDefaultTile read the reader and level it stores. Those two methods use the bounds to report
 * blocks and tiles with no overlap as default. getFormulaValue then tests each point against the
 * selection, the pole and the attachments, and closePointCloudSelectionFormula releases the
 * selection formula.
 */
package com.torvibex.app.ext.feature_detection.pole_attachments;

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
 * Builds the Geometry Formula used for isolating the pole points and its attachments.
 */
public class PoleObjectClassifier extends AttributeFormula {

    /**
     * Attribute "polePt", one value per point, default false.
     */
    private PointAttribute poleAttribute = new PointAttribute("polePt", "Does the point belong to the pole?", 1, new AttributeValue(false));

    /**
     * Either bounds may be null; the flags record which are present, and a missing bounds turns
     * off the matching pole or attachment test throughout.
     */
    private SpatialBounds poleBounds, attachmentBounds;
    private boolean hasPoleBounds, hasAttachmentBounds;

    private PoleObject pole;
    private Detector detector;
    private String pointCloudCrs, detectorCrs;
    
    // Pour charger les nuages
    private int level;
    /**
     * Set by prepareFor; isDefaultBlock and isDefaultTile read these, so prepareFor must run first
     * for each level.
     */
    private PointCloudReaderMR pointCloudReader;

    // Pour les selections
    private AttributeFormula selectionFormula;


    /**
     * Class constructor.
     */
    public PoleObjectClassifier(PoleObject pole, SpatialBounds poleBounds, SpatialBounds attachmentBounds, Detector detector) {

        this.pole = pole;
        this.poleBounds = poleBounds;
        this.attachmentBounds = attachmentBounds;
        hasPoleBounds = this.poleBounds != null;
        hasAttachmentBounds = this.attachmentBounds != null;
        
        this.detector = detector;
        // Point coordinates and tile bounds are converted from the point cloud CRS to this
        // detector CRS before any test.
        detectorCrs = this.detector.detector.DETECTOR_CRS;
        pointCloudCrs = this.detector.detector.POINTCLOUD_CRS;

        Attachment[] attachments;
        // Cable formulas are opened only when attachment bounds exist, the pole has attachments
        // and a cable detector is present; the maximum point-to-cable distance comes from that
        // detector.
        if (hasAttachmentBounds && (attachments = this.pole.getAttachments()) != null && this.detector.cableDetector != null) {
        	double distMax = this.detector.cableDetector.getParameterDistancePtsToCableMax();
        	
        	for (Attachment attachment : attachments) {
        		
        		if (attachment.isType(AttachmentDefinitions.TYPE_CABLE)) {
        			attachment.openFormula(distMax, detectorCrs, pointCloudCrs);        			
        			
        		}
        		
        	}
        	
        }
        
        // .. in case there is ops selection
        try {
			// An absent or unreadable selection leaves selectionFormula null, and points are then
			// classified without a selection filter.
			this.selectionFormula = OPCFile.openSelectionFile(detector.detector.params._pointCloudSelection);
		} catch (Exception e) {
		}
        
    }

    @Override
    public AttributeValue getDefaultAttributeValue() {

        // Returns false, the default declared for the pole attribute.
        return poleAttribute.getDefaultValue();

    }

    @Override
    public void prepareFor(PointCloudReaderMR pointCloudReader, int level) throws Exception {

        this.level = level;
        this.pointCloudReader = pointCloudReader;

        Message.print(AttachmentsDetector.logTag, "Loading level " + this.level + ", with " + this.pointCloudReader.getBlockIndexes(this.level).length + " block.");
        
        // .. Cable detector prepareFor
        Attachment[] attachments;
        // Each attachment that has a cable formula is prepared for the same reader and level so it
        // can be evaluated during getFormulaValue.
        if (hasAttachmentBounds && (attachments = this.pole.getAttachments()) != null) {
        	for (Attachment attachment : attachments) {
        		if (attachment.cableFormula != null) {
        			attachment.cableFormula.prepareFor(pointCloudReader, level);
        		}
        	}
        }
        
        // The selection formula also needs preparing for this level before it is queried per
        // point.
        if (selectionFormula != null) {
        	selectionFormula.prepareFor(pointCloudReader, level);
        }
        
    }

    @Override
    public boolean isDefaultBlock(BlockIndex b) throws Exception {
    	
        // Block bounds come in the point cloud CRS and are transformed in place to the detector
        // CRS before the overlap tests.
        SpatialBounds tileBounds = this.pointCloudReader.getLevelBlockGrid(this.level).getTileBounds(b.getGridIndex());
        tileBounds.transformCRS(pointCloudCrs, detectorCrs);

        // A block overlapping either bounds must be evaluated point by point; it is reported as
        // default only when it overlaps neither.
        if (hasPoleBounds && poleBounds.hasOverlap3D(tileBounds)) {
            return false;
        }
        if (hasAttachmentBounds && attachmentBounds.hasOverlap3D(tileBounds)) {
            return false;
        }
        
        return true;
    }

    @Override
    public boolean isDefaultTile(BlockIndex b, TileIndex t) throws Exception {
    	
        // Same test as isDefaultBlock, but using the tile grid of the current level.
        SpatialBounds tileBounds = this.pointCloudReader.getLevelTileGrid(this.level).getTileBounds(t.getGridIndex());
        tileBounds.transformCRS(pointCloudCrs, detectorCrs);

        if (hasPoleBounds && poleBounds.hasOverlap3D(tileBounds)) {
            return false;
        }
        if (hasAttachmentBounds && attachmentBounds.hasOverlap3D(tileBounds)) {
            return false;
        }
        
        return true;
    }

    @Override
    public void getFormulaValue(BlockIndex b, TileIndex t, CloudPoint p, AttributeValue attributeValue) throws Exception {
    	
        // The output starts at false, so each early return leaves the point unmarked.
        getDefaultAttributeValue().copyTo(attributeValue);
        
        // .. Selection
        if (selectionFormula != null) {
        	// test if the point is in the selection
        	AttributeValue selectionValue = new AttributeValue(true);
        	// The selection value starts true and the selection formula overwrites it; a point it
        	// marks false stays unmarked.
        	selectionFormula.getFormulaValue(b, t, p, selectionValue);
        	
        	if (!(selectionValue.getBoolean())) {
        		return;
        	}
        	
        }
        
        Coord3dDouble coord = CRSTransform.transformCoordinate(p.getCoordinate(), pointCloudCrs, detectorCrs);

        // The attachment test runs only if the pole test fails; its tolerance grows with the
        // level, e.g. level 3 gives 3 * 0.01 = 0.03.
        if ((hasPoleBounds && pole.isCoordinatePole(coord, detectorCrs))
        		||
        	(hasAttachmentBounds && pole.isCoordinateAttachment(coord, level * 0.01, b, t, p, detector))) {
            attributeValue.setBoolean(true);
        }
        
    }


    public boolean needsGeometry() {
        // Always true for this formula.
        return true;
    }
    


    protected PointAttribute getAttribute() {
        // Gives callers the "polePt" attribute that this formula fills.
        return poleAttribute;
    }

    
    protected void closePointCloudSelectionFormula() {
    	// Closes the selection formula when one was opened; the cable formulas are not closed
    	// here.
    	if (selectionFormula != null) {
    		selectionFormula.close();
    	}
    }

}
