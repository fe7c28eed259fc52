/*
 * Marks a point cloud point as belonging to a cluster when one of the cluster's coordinates lies
 * within level * 0.01 of it in 3D. Blocks and tiles whose bounds do not overlap the cluster's 2D
 * bounding box are reported as default. prepareFor must be called before the block, tile and point
 * tests, because they use the stored reader and level. Point coordinates are moved into the
 * detector CRS before they are compared, so the cluster coordinates are expected in that CRS.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D;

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

import java.util.List;

/**
 * Classifier used to create a cluster selection
 *
 */
public class ClusterClassifier extends AttributeFormula{

    private PointAttribute clusterAttribute = new PointAttribute(
            "clusterPt","Does the point belong to the cluster?",
            1,
            new AttributeValue(false));
    
	private PointCloudReaderMR reader;
    private int level;
    
    private PointCloudFromSegmentation2DDetector detector;
    
    private List<Coord3dDouble> coordinates;
    /**
     * Bounding box of all cluster coordinates, built once in the constructor. The block, tile and
     * point tests use it as a quick 2D filter.
     */
    private SpatialBounds bounds;
	
    public ClusterClassifier(List<Coord3dDouble> coordinates,
            PointCloudFromSegmentation2DDetector detector){
    	this.coordinates = coordinates;
    	this.bounds = new SpatialBounds();
    	if(this.coordinates == null)
    		return;
    	for(Coord3dDouble coord : coordinates){
    		this.bounds.addCoordinate(coord);
    	}
    	this.detector = detector;
    }
    
	@Override
	public AttributeValue getDefaultAttributeValue() {
		return this.clusterAttribute.getDefaultValue();
	}

	@Override
	public void prepareFor(PointCloudReaderMR reader, int level)
		throws Exception {
		this.level = level;
		this.reader = reader;
        Message.print(PointCloudFromSegmentation2DDetector.MODULE, "Loading level "+level+", with "
                + this.reader.getBlockIndexes(level).length + " block.");
	}

	@Override
	public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
		SpatialBounds blockBounds =
                this.reader.getLevelBlockGrid(level).getTileBounds(
                        blockIndex.getGridIndex());
        blockBounds.transformCRS(
               detector.POINTCLOUD_CRS,
               detector.DETECTOR_CRS);
      
        // Overlap is tested in 2D only, so a block above or below the cluster in height is still
        // processed.
        if(this.bounds.hasOverlap2D(blockBounds)){
            return false;
        }
      
        return true;
	}

	@Override
	public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex)
		throws Exception {
		SpatialBounds tileBounds =
                this.reader.getLevelTileGrid(level).getTileBounds(
                        tileIndex.getGridIndex());
        tileBounds.transformCRS(
               detector.POINTCLOUD_CRS,
               detector.DETECTOR_CRS);
      
        if(this.bounds.hasOverlap2D(tileBounds)){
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
		
		// Reset first, so that every early return below leaves false in newValue.
		getDefaultAttributeValue().copyTo(newValue);
		
		Coord3dDouble pointCoord = CRSTransform.transformCoordinate(
                        point.getCoordinate(),
                        detector.POINTCLOUD_CRS,
                        detector.DETECTOR_CRS);

       // A point outside the cluster's 2D bounding box cannot match, so the coordinate scan is
       // skipped.
       if(!bounds.contains2D(pointCoord))
    	   return;
       
       // Box around the point, sized level * 0.01 on each axis. It cheaply filters coordinates
       // before the exact distance is computed.
       SpatialBounds neighbourhood = SpatialBounds.fromCoordinate(
        		pointCoord, this.level * 0.01, this.level * 0.01,
        		this.level * 0.01);
        
       // Linear scan over all cluster coordinates for each point that passes the bounds test. It
       // stops at the first match.
       for(Coord3dDouble coord : this.coordinates){
    	   if(neighbourhood.contains3D(coord)){
    		   double dist = CoordinateUtils.distance3D(coord, pointCoord);
    		   // For example, at level 3 the radius is 0.03, so a coordinate 0.02 away sets the
    		   // value to true. At level 0, only a coordinate at distance 0 matches.
    		   if(dist <= this.level * 0.01){
    			   newValue.setBoolean(true);
    			   return;
    		   }
    	   }
       }
	}
	
	protected PointAttribute getAttribute(){
        return this.clusterAttribute;
    }

}
