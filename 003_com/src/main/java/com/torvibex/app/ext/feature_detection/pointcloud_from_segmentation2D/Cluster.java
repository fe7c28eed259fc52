/*
 * Holds one group of coordinates for a segmentation class and builds its outputs: a selection
 * file, a point feature at a representative point, and a 2D ground outline or 3D outline feature.
 * createOutline has to run before getSpatialInformationObjectOutline, which returns null while
 * groundOutline is unset. The two static model definitions share the same four attributes, filled
 * from getAttributeValues in the same order. The representative point is computed once and then
 * reused by later calls.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D;

import com.torvibex.app.ext.feature_detection.math_tools.Outline2D;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;

import java.util.List;

/**
 * Store a cluster of coordinates and create its outlines
 *
 */
public class Cluster {
    
    /**
     * Starts at 0 until setID is called. It is used both as an attribute value and as the object
     * id.
     */
    private int clusterId;
    private int segmentationClass;
    private String classLabel;
    private SPath groundOutline;
    private SPath outline3D;
    
    private List<Coord3dDouble> coordinates;
    /**
     * Computed on demand by getSpatialInformationObject. Once set, it is not recomputed, even if
     * the coordinates change.
     */
    private Coord3dDouble representativePoint;
    
    public Cluster(int segmentationClass,
    		String segmentationClassLabel,
            List<Coord3dDouble> coordinates){
        this.segmentationClass = segmentationClass;
        this.classLabel = segmentationClassLabel;
        this.coordinates = coordinates;
    }
    
    protected void setID(int clusterId){
    	this.clusterId = clusterId;
    }
    
    protected int getID(){
    	return this.clusterId;
    }
    
    /**
     * Writes a selection file for this cluster's points, using ClusterClassifier to mark them.
     * Does nothing for a null or empty cluster.
     */
    protected void createSelection(String selectionPath,
    		PointCloudFromSegmentation2DDetector detector){
    	if(coordinates == null || coordinates.isEmpty()){
    		return;
    	}
    	
    	ClusterClassifier clusterClassifier =
    			new ClusterClassifier(coordinates,detector);
    	
        try {
			 // If the selection file cannot be created, the exception is printed and not passed
			 // on. Execution continues, so the classifier is still closed.
			 OPCFile.createSelectionFile(
			 		 detector.pointCloud.getFileName(),
			 		 selectionPath,
					 clusterClassifier.getAttribute(),
					 clusterClassifier,
					 detector.getProgressMonitor());
		} catch (Exception e) {
			e.printStackTrace();
		}
        clusterClassifier.close();
    }
    
	/**
	 * The order must match getAttributeValues: id, class, class label, point count.
	 */
	private static AttributeDefinition[] defaultAttributeDefinitions(){
        return new AttributeDefinition[] {
                FeatureAttributes.ID_ATTRIBUTE,
                FeatureAttributes.CLASS_ATTRIBUTE,
                FeatureAttributes.CLASS_LABEL_ATTRIBUTE,
                FeatureAttributes.POINTS_COUNT_ATTRIBUTE};
    }
	
	private Object[] getAttributeValues(){
		return new Object[] {
				this.clusterId,
				this.segmentationClass,
				this.classLabel,
                this.coordinates.size()};
	}

	/**
	 * Model definition for the representative-point features. It has the same four attributes as
	 * getModelDefinitionOutlines.
	 */
	protected static ModelDefinition getModelDefinition() {
        DetectionAttributes.getAttributeSetDefinition();
        AttributeSetDefinition attributeSetDefinition =
                new AttributeSetDefinition(
                        AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                        "Attributes");
        AttributeDefinition[] attDef = defaultAttributeDefinitions();
        // Adds all four default attributes; the count matches the array built by
        // defaultAttributeDefinitions.
        for(int i = 0; i < 4; i++){
        	attributeSetDefinition.add(attDef[i]);
        }

        ModelDefinition modDef = ModelDefinition.create(1L,
                "Model",
                CoordinateModel.CM_3D, 1,
                0,
                new AttributeSetDefinition[] { 
                        attributeSetDefinition
                });

        return Model.create(modDef).getDefinition();
    }

    protected static ModelDefinition getModelDefinitionOutlines(){
        DetectionAttributes.getAttributeSetDefinition();
        AttributeSetDefinition attributeSetDefinition =
                new AttributeSetDefinition(
                        AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                        "Attributes");
        AttributeDefinition[] attDef = defaultAttributeDefinitions();
        for(int i = 0; i < 4; i++){
        	attributeSetDefinition.add(attDef[i]);
        }

        // Differs from getModelDefinition only in the two integer arguments passed after the
        // coordinate model.
        ModelDefinition modDef = ModelDefinition.create(1L,
                "Model",
                CoordinateModel.CM_3D, 6,
                2,
                new AttributeSetDefinition[] { 
                        attributeSetDefinition
                });

        return Model.create(modDef).getDefinition();
    }
    
    /**
     * Builds a point feature for the cluster. The point is the coordinate nearest to the mean of
     * all coordinates, moved from inputCRS to outputCRS.
     */
    protected SpatialInformationObject getSpatialInformationObject(
            ModelDefinition modelDefintion,
    		String inputCRS,
    		String outputCRS){

        AttributeSet attributeSet =
            AttributeSet.create(modelDefintion.getAttributeSet(0),
                0L,
                getAttributeValues(),
                true);
        
        // The representative point is computed only once. Its calculation is skipped for a null or
        // empty coordinate list.
        if(representativePoint == null && !(coordinates == null ||
    			coordinates.isEmpty())){
    		double sumX = 0;
    		double sumY = 0;
    		double sumZ = 0;
    		
    		for(Coord3dDouble coord : coordinates){
    			sumX += coord.getX();
    			sumY += coord.getY();
    			sumZ += coord.getZ();
    		}
    		
    		double x = sumX / (coordinates.size() * 1.0);
    		double y = sumY / (coordinates.size() * 1.0);
    		double z = sumZ / (coordinates.size() * 1.0);
    		
    		this.representativePoint = new Coord3dDouble(x,y,z);
    		
    		// The mean is replaced by the nearest real coordinate, so the feature lies on a
    		// measured point. For example, for (0,0,0), (2,0,0) and (4,0,3) the mean is (2,0,1),
    		// at distances of 2.24, 1 and 2.83, so (2,0,0) is chosen.
    		Coord3dDouble callibratedCoord = null;
    		double distCalib = Double.MAX_VALUE;
    		for(Coord3dDouble coord : coordinates){
    			double dist = CoordinateUtils.distance3D(coord, representativePoint);
    			if(dist < distCalib){
    				distCalib = dist;
    				callibratedCoord = coord;
    			}
    		}
    		if(callibratedCoord != null)
    			this.representativePoint = callibratedCoord;
    	}
        // Without coordinates there is no point, so no object is created.
        if(representativePoint == null)
        	return null;

        Coord3dDouble transformedCoordinate =
                CRSTransform.transformCoordinate(
                    this.representativePoint,
                    inputCRS,
                    outputCRS);
        SpatialPoint spatialPoint =
            SpatialPoint.create(
                CoordinateModel.CM_3D,
                transformedCoordinate);

        SpatialInformationObject object =
            SpatialInformationObject.create(
            		this.clusterId,
                    spatialPoint,
                    attributeSet);

        return object;
    }
    
    /**
     * Builds an area feature from groundOutline for CM_2D or from outline3D for CM_3D, moved from
     * inputCRS to outputCRS.
     */
    protected SpatialInformationObject getSpatialInformationObjectOutline(
    		ModelDefinition modelDefintion,
    		CoordinateModel coordModel,
    		String inputCRS,
    		String outputCRS){

        AttributeSet attributeSet =
            AttributeSet.create(modelDefintion.getAttributeSet(0),
            		0L,
                getAttributeValues(),
                true);
        
        if(this.groundOutline == null)
        	return null;

        SpatialArea area = null;
        if(coordModel == CoordinateModel.CM_2D){
        	area = new SpatialArea(groundOutline);
        }else if(coordModel == CoordinateModel.CM_3D){
        	area = new SpatialArea(outline3D);
        }
       
        area = (SpatialArea) area.transformCRS(inputCRS, outputCRS);

        SpatialInformationObject object =
            SpatialInformationObject.create(
            		this.clusterId,
                    area,
                    attributeSet);

        return object;
    }
    
    /**
     * Does nothing unless the ground outline or the 3D outline is requested. The ground outline is
     * always computed first, because the 3D outline is built from it.
     */
    protected void createOutline(PointCloudFromSegmentation2DDetector detector){

        boolean get2DOutline = detector.params._getGroundOutline;
        boolean get3DOutline = detector.params._get3DOutline;
        double step = detector.params._outlineStep;
        boolean getEnclosedRectangle = detector.params._fitRectangle;
    	if(!get2DOutline && !get3DOutline)
    		return;
    	this.groundOutline = Utils.createOutline(
                this.coordinates,
                step,
                detector.getProgressMonitor());
    	
    	// Replaces the traced outline with an enclosing rectangle, which the 3D outline then uses
    	// as well.
    	if(getEnclosedRectangle){
    		this.groundOutline = Outline2D.getEnclosingRectangle(
    				this.groundOutline,
            		detector.getProgressMonitor());
    	}
    	if(get3DOutline){
    		// The bounding box of the cluster's own coordinates is used with the ground outline to
    		// build the 3D outline.
    		SpatialBounds bbox = new SpatialBounds();
    		for(Coord3dDouble coord : this.coordinates){
    			bbox.addCoordinate(coord);
    		}
    		this.outline3D = Utils.create3DOutline(this.groundOutline, bbox);
    	}
    }
}
