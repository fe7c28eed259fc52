/*
 * Marks a point cloud point as part of the segmentation when it lies inside the area outline and
 * its image projection falls on a true cell of the 2D mask. prepareFor stores the reader and
 * level, and the block and tile tests read both, so it has to be called before them. Blocks and
 * tiles are reported as default when their bounds, moved into the detector CRS, do not overlap the
 * area's bounding box in 2D. For every other point, getFormulaValue starts from the false default
 * and sets the value to true only when the mask test passes.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;

/**
 * Classifies points in the pointcloud that are in the image mask after the 3D
 * projection
 *
 */
public class ClassSelectionClassifier1 extends AttributeFormula{

    /**
     * Boolean attribute with a default value of false. getDefaultAttributeValue and getAttribute
     * both return it, so every point that is rejected ends with this false value.
     */
    private PointAttribute segmentationAttribute = new PointAttribute(
            "segmentationPt","Does the point belong to the segmentation?",
            1,
            new AttributeValue(false));
    
    private PointCloudFromSegmentation2DDetector detector;
    
    private PointCloudReaderMR reader;
    private int level;
    
    private SpatialArea area;
    private PhotoProjection projection;
    /**
     * Indexed as mask[row][column], that is mask[y][x] in image pixel coordinates.
     */
    private boolean[][] mask;

    public ClassSelectionClassifier1(SpatialArea area,
            PhotoProjection projection,
            boolean[][] mask,
            PointCloudFromSegmentation2DDetector detector) {
        this.area = area;
        this.projection = projection;
        this.mask = mask;
        this.detector = detector;
    }
    
    @Override
    public AttributeValue getDefaultAttributeValue() {
        return this.segmentationAttribute.getDefaultValue();
    }
    
    /**
     * Must run before isDefaultBlock and isDefaultTile, because both use the reader and level
     * stored here.
     */
    @Override
    public void prepareFor(PointCloudReaderMR reader, int level)
            throws Exception{
        this.level = level;
        this.reader = reader;
        Message.print(PointCloudFromSegmentation2DDetector.MODULE, "Loading level "+level+", with "
                + this.reader.getBlockIndexes(level).length + " block.");
    }
    
    /**
     * Returns true (default) only when the block's bounds, moved into the detector CRS, have no 2D
     * overlap with the area's bounding box. Only a box is tested here; the exact outline is
     * checked per point.
     */
    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        SpatialBounds blockBounds =
                reader.getLevelBlockGrid(level).getTileBounds(
                        blockIndex.getGridIndex());
        // The grid bounds are in the point cloud CRS, but the area is in the detector CRS, so the
        // bounds are moved before the overlap test.
        blockBounds.transformCRS(
               detector.POINTCLOUD_CRS,
               detector.DETECTOR_CRS);
      
        if(area.getBoundingBox().hasOverlap2D(blockBounds)){
            return false;
        }
      
        return true;
    }
    /**
     * Same test as isDefaultBlock, using the finer tile grid of the same level.
     */
    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex)
            throws Exception {
        SpatialBounds tileBounds =
                this.reader.getLevelTileGrid(level).getTileBounds(
                        tileIndex.getGridIndex());
        tileBounds.transformCRS(
                detector.POINTCLOUD_CRS,
                detector.DETECTOR_CRS);
        
        if(area.getBoundingBox().hasOverlap2D(tileBounds)){
            return false;
        }
        return true;
    }

    public boolean needsGeometry() {
        return true;
    }

    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex,
            CloudPoint point, AttributeValue newValue) throws Exception {
        
	// Reset first, so that every early return below leaves the false default in newValue.
	getDefaultAttributeValue().copyTo(newValue);
        
        // The point is moved into the detector CRS so that it can be compared with the area path
        // and passed to the projection.
        Coord3dDouble pointCoord = CRSTransform.transformCoordinate(
        		point.getCoordinate(),
                detector.POINTCLOUD_CRS,
                detector.DETECTOR_CRS);
        
        //Does the point belongs to the area?
        if (!area.getPath().contains(pointCoord.getX(),pointCoord.getY()))
            return;
        
        //Does the point belongs to the mask?
        OPoint3D pt = OPoint3D.fromCoordinate(pointCoord, true);
        Point2D.Double imagePt;

    	//Does the point belongs to the mask?
        imagePt = Utils.getPixelPosition(projection, detector.DETECTOR_CRS, pt);

        // A null pixel position means the point does not project into the image, so the value
        // stays false.
        if(imagePt == null)
        	return;

        // The pixel position is truncated to integer indices, row from y and column from x. For
        // example, an image point (12.7, 5.2) reads mask[5][12].
        if(mask[(int) imagePt.y][(int) imagePt.x])
        	newValue.setBoolean(true);
        
        //Does the point belongs to the mask?
    	imagePt = Utils.getPixelPosition(projection, detector.DETECTOR_CRS, pt);

        if(mask[(int) imagePt.y][(int) imagePt.x])
        	newValue.setBoolean(true);
     
    }

    protected PointAttribute getAttribute(){
        return this.segmentationAttribute;
    }

}
