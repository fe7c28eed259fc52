/*
 * Narrows the ClassSelectionClassifier1 result with a line-of-sight test. A point that the mask
 * classifier accepts is rejected again when any of the given 3D points lies close to the line from
 * that point to endPoint, beyond a margin derived from the object thickness. prepareFor and the
 * block and tile default tests are passed to the wrapped classifier, so its reader and level are
 * set through this prepareFor.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

import java.util.List;

/**
 * Select points according to the line-of-sight of the selected ones
 *
 */
public class ClassSelectionClassifier2 extends AttributeFormula{

    private PointAttribute segmentationAttribute = new PointAttribute(
            "segmentationPt","Does the point belong to the segmentation?",
            1,
            new AttributeValue(false));
    
    private PointCloudFromSegmentation2DDetector detector;

    private PointCloudReaderMR reader;
    private int level;
    
    /**
     * Used together with detector-CRS point coordinates to build each line, so it is expected in
     * the detector CRS.
     */
    private Coord3dDouble endPoint;
    private List<OPoint3D> points;
    private ClassSelectionClassifier1 selectionClassifier;
    private double thickness;
    private double radius;

    public ClassSelectionClassifier2(Coord3dDouble endPoint,
            List<OPoint3D> points,
            ClassSelectionClassifier1 selectionClassifier,
            PointCloudFromSegmentation2DDetector detector) {
        this.endPoint = endPoint;
        this.points = points;
        this.selectionClassifier = selectionClassifier;
        this.detector = detector;
        // Both values are read once from the detector parameters when the object is built; later
        // changes to the parameters have no effect here.
        this.thickness = this.detector.params._objectThickness;
        this.radius = this.detector.params._lineOfSightRadius;
    }
    
    @Override
    public AttributeValue getDefaultAttributeValue() {
        return this.segmentationAttribute.getDefaultValue();
    }
    
    @Override
    public void prepareFor(PointCloudReaderMR reader, int level)
            throws Exception{
        this.level = level;
        this.reader = reader;
        Message.print(PointCloudFromSegmentation2DDetector.MODULE, "Loading level "+level+", with "
                + this.reader.getBlockIndexes(level).length + " block.");
        // The wrapped classifier does the block, tile and mask tests, so it needs the same reader
        // and level.
        selectionClassifier.prepareFor(reader, level);
    }
    
    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        return selectionClassifier.isDefaultBlock(blockIndex);
    }
    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex)
            throws Exception {
        return selectionClassifier.isDefaultTile(blockIndex, tileIndex);
    }

    public boolean needsGeometry() {
        return true;
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex,
            CloudPoint point, AttributeValue newValue) throws Exception {
        
        // Writes the mask result into newValue, either the false default or true.
        selectionClassifier.getFormulaValue(blockIndex, tileIndex,
                point, newValue);
        // Points that the mask already rejected keep false, and the more costly line tests are
        // skipped.
        if(!newValue.getBoolean())
            return;
        
        Coord3dDouble pointCoord = CRSTransform.transformCoordinate(
        		point.getCoordinate(),
                detector.POINTCLOUD_CRS,
                detector.DETECTOR_CRS);
        
       
        OLine3D line = OLine3D.fromCoordinates(pointCoord, this.endPoint);
        // max is the thickness expressed as a position along this line, computed by LineUtils.
        // Points whose projection is below max are skipped, so only points at least that far along
        // the line can block the point.
        double max = LineUtils.convertToLineDistance(line, this.thickness);
        
        // Each candidate is checked by its position along the line and then by its distance from
        // the line. The first point that blocks is enough.
        for(OPoint3D pt : points){
        	double proj = line.getProjection(pt);
        	if(proj < max)
        		continue;
        	double dist = line.getDistance(pt);
        	// For example, with a radius of 0.5, a point past max at a distance of 0.3 from the
        	// line turns the value back to false.
        	if(dist < radius){
        		newValue.setBoolean(false);
        		return;
        	}
        }
    }

    protected PointAttribute getAttribute(){
        return this.segmentationAttribute;
    }

}
