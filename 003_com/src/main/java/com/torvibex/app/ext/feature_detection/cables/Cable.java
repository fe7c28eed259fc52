package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A cable built from one or more PPCables. firstPPCable is the anchor for connections, smoothing,
 * trimming, length and direction checks.
 */
public class Cable implements DetectionFeature.I_DetectionFeature{

    protected List<PPCable>ppcables;
    //the first pp_cable entered in the cable (used for connections)
    private PPCable firstPPCable;
    //id of a detected feature
    private int featureID;
    private SpatialBounds cableBounds;

    /**
     * Leaves ppcables and firstPPCable null. Among the methods here, only isWellFormed copes with
     * that.
     */
    public Cable() {

    }

    /**
     * An entire cable is defined by a starting point.
     *
     * @param firstPPCable the first pp_cable entered in the cable
     */
    public Cable(PPCable firstPPCable) {
        ppcables= new ArrayList<PPCable>();
        this.firstPPCable = firstPPCable;
        ppcables.add(firstPPCable);
    }

    /**
     * This methods tests if the first pp_cable is well formed.
     * @return isWellFormed
     */
    protected boolean isWellFormed() {
        if ( firstPPCable == null ) {
            return false;
        }
        return firstPPCable.isWellFormed();
    }

    public PPCable getFirstPPCable() {
        return firstPPCable;
    }

    /**
     * Allows to put a given pp_cable at a given position in the list
     * @param i position
     * @param pp_cable cable added
     */
    protected void addPPCable(Integer i,PPCable pp_cable){
        // A null index appends. Otherwise the PPCable is inserted and later ones shift right, and
        // the index must lie in 0..size.
        if(i != null){
            this.ppcables.add(i, pp_cable);
        }
        else{
            this.ppcables.add(pp_cable);
        }
    }

    /**
     * Allows to smooth the end of the cables that aren't the same
     * @param leftList list of the cables that are before the first pp_cable in the cable (needs to be smooth with it too)
     * @param rightList list of the cables that are after the first pp_cable in the cable (needs to be smooth with it too)
     */
    protected void smoothConnections(List<PPCable> leftList,List<PPCable>rightList){
        if(leftList.isEmpty() && rightList.isEmpty()){
            return;
        }
        if(!leftList.isEmpty()){
            //smooth cables together
            for(int i = 0; i<leftList.size()-1;i++){
                Utils.smoothConnection(leftList.get(i), leftList.get(i+1));
            }
            //smooth the cable with the first one
            Utils.smoothConnection(firstPPCable, leftList.get(0));
        }
        if(!rightList.isEmpty()){
            for(int i = 0; i<rightList.size()-1;i++){
                Utils.smoothConnection(rightList.get(i), rightList.get(i+1));
            }
            Utils.smoothConnection(firstPPCable, rightList.get(0));
        }
    }

    /**
     * Retrieve the model used to display cables
     * @param modelType the modeltype choosen to display information
     * @return the model that will be displayed in TorviBex
     */
    public static Model getModel(String modelType){
    	AttributeSetDefinition asb = null;
        //first we lay down the attributeSetDefinition.
    	if(DetectionFeature.modelTypeDetector(modelType)){
    		asb = DetectionAttributes.getAttributeSetDefinition();
    	}
    	else{
    		asb = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
    	}
    	DetectionAttributes.getAttributeSetDefinition();

        //we can now create the model Definition
        ModelDefinition mod = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[]{asb});

        //now we got our ModelDefinition
        return Model.create(mod);
    }

    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> arrayList, ArrayList<SpatialInformationObject> arrayList1, ArrayList<SpatialPoint> arrayListPPOrigin, ArrayList<SpatialLine> arrayListCable, ArrayList<SpatialArea> arrayListB2C) {

    }

    @Override
    public void setFeatureID(int i) {
        featureID = i;
    }

    @Override
    public int getFeatureID() {
        return featureID;
    }

    /**
     * With several PPCables, their points are joined in list order. Each part is flipped in place
     * with Collections.reverse, so that its start lies nearer, in 2D, to the end of the points
     * gathered so far.
     */
    @Override
    public DetectedFeature getFeature(String sourceCRS, String targetCRS, String modelType) {
        List<CloudPoint> points;

//        if at least two ppcables are detected, the first one must be in between the first and the last one (the previous first)
        if (ppcables.size() == 1){
        	points = ppcables.get(0).getPoints();
        }
        else{
        	points = new ArrayList<CloudPoint>();
        	//this works only in the case everything is connected
        	//first tries to attach to the left cables, then we go to the right ones
        	for(int i=0; i<ppcables.size(); i++){
        		List<CloudPoint> cPoints2 = ppcables.get(i).getPoints();
        		// Each PPCable needs at least one point here, because of get(0).
        		Coord3dDouble[] cablePointCoords = new Coord3dDouble[]{cPoints2.get(0).getCoordinate(), cPoints2.get(cPoints2.size()-1).getCoordinate()};
        		// The first part has no predecessor, so it is oriented to end near the average of
        		// the next PPCable's ends. This needs a second PPCable at i+1.
        		if(points.isEmpty()){
        			//first set to the right position the first ppcable.
            		CloudPoint[] cabEnds = ppcables.get(i+1).getCableEnds();
            		//keeps the startPoint and the endPoint
            		Coord3dDouble startPoint = Statistics.getAverage(PointsUtils.toCoordinates(cabEnds));
            		if(CoordinateUtils.distance2D(cablePointCoords[0], startPoint)<CoordinateUtils.distance2D(cablePointCoords[1], startPoint)){
            			Collections.reverse(cPoints2);
            		}
        			points.addAll(cPoints2);
        		}
        		else{
        			if(CoordinateUtils.distance2D(cablePointCoords[0], points.get(points.size()-1).getCoordinate())
        			  >CoordinateUtils.distance2D(cablePointCoords[1], points.get(points.size()-1).getCoordinate())){
            			Collections.reverse(cPoints2);
        			}
        			points.addAll(cPoints2);
        		}//end else
        	}//end for
        }
        
        // Only the single-PPCable branch can leave points null.
        if(points == null || points.isEmpty()){
            return null;
        }
        
        Coordinate[] coords = new Coordinate[points.size()];
        for(int i=0; i<coords.length; i++){
            // Copies are used so the geometry does not share coordinate objects with the cloud
            // points.
            coords[i] = points.get(i).getCoordinate().copy();
        }

        //creating the model used for display

    	Model model = Cable.getModel(modelType);
    	//getting an empty map
        TreeMap<String, Object> attValues = new TreeMap<String, Object>();
        //levels d'info
        AttributeSet att = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0, this.getModelLegend(modelType), true);
        
        //first we transform the Feature in the srs of the model
        SpatialLine geometry = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(coords, false)));
        geometry = (SpatialLine) geometry.transformCRS(sourceCRS, targetCRS);
        //using the line to get the info to fill the DetectedFeature that will be returned
        SpatialInformationObject spatialInfoObj = SpatialInformationObject.create(featureID, geometry , att);
        
        //creating the maximal certitude element
        DetectedFeature detFeat = new DetectedFeature(model.getDefinition(), targetCRS, spatialInfoObj, attValues, 100);
        return detFeat;
    }

    @Override
    public DetectedFeature[] getFeatures(String sourceCRS, String targetCRS, String modelType) {
    	return null;
    }

    @Override
    public Object[] getModelLegend(String modelType) {
    	if(DetectionFeature.modelTypeDetector(modelType)){
    		return new Object[]{DetectionFeature.createFeatureLegend(null, null)};
    	}
    	else{
        	return new Object[]{};
    	}
    }
    
    @Override
    public Object[] getModelLegend(String modelType, int index) {
        return null;
    }

    /**
     * Cut the cable so that it stick to the pole
     * @param lastPointPole coordinate of the last point in the pole
     */
    public void trimToPole(Coord3dDouble lastPointPole) {
        //cut the first PPCable because it's the nearest to the pole
        this.firstPPCable.trimToPole(lastPointPole);
    }

    /**
     * Return the 2d length of a cable, as the 2D distance between the ends of its first pp_cable
     * @return the length of the cable
     */
    public double getLength2D() {
        CloudPoint[] cablesEnds=firstPPCable.getCableEnds();
        try{
            //the distance between the start and the end point in 2D
            return CoordinateUtils.distance2D(cablesEnds[0].getCoordinate(), cablesEnds[1].getCoordinate());
        }
        catch(Exception e){
            return 0;
        }
    }

    /**
     * Get a string explaining what type of feature is detected by TorviBex during the detection process
     * @return a string corresponding to the kind of feature this class can detect
     */
    public static String getFeatureType() {
        return DetectorManager.FEATURETYPE_CABLE;
    }

    protected static AttributeDefinition[] getAttributeDefinitionList(){
        return new AttributeDefinition[]{};
    }

    /**
     * A PPCable matches only after three filters. First, the point projects within its end-to-end
     * 2D line, with projections below 0 or above 1 skipped. Second, its 2D distance is strictly
     * below averageDistPPCables. Third, some 3D segment between consecutive points is within that
     * distance, inclusive, with the projection inside that segment.
     */
    protected boolean isCloseTo(OPoint3D poSearched, double averageDistPPCables){
        for(PPCable pp_cable : ppcables){
            //if at least one of the pp_cable is close enough then this set of cables can be considered as the one searched
            //compute shortest distance in 2D between the pole and the cable
            CloudPoint[] circs = pp_cable.getCableEnds();
            OLine2D lineCable = OLine2D.fromCoordinates(circs[0].getCoordinate(), circs[1].getCoordinate());

            //compute the projection of the pole on the cable. if it's in between the cable choose the one in this case
            double proj = lineCable.getProjection(poSearched.to2D());
            if(proj<0 || proj>1){
                continue;
            }
            //else compute the distance between the pole and the line in 2D. Return the distance between the nearest point and the cable
            //uses the averageDistPPCables because a pole is relatively big and it's better to be broad
            if(lineCable.getDistance(poSearched.to2D())>=averageDistPPCables){
            	continue;
            }
            //the distance is in the 2d between the pole and the cable is close enough.
            //we also need to verify it is anywhere near the 3d
            for(int j=0; j< pp_cable.points.size()-1; j++){
            	OLine3D line3d = OLine3D.fromCoordinates(pp_cable.points.get(j).getCoordinate(), pp_cable.points.get(j+1).getCoordinate());
            	double projOn3dLine = line3d.getProjection(poSearched);
            	if(projOn3dLine<0 || projOn3dLine>1){
            		continue;
            	}
            	if(line3d.getDistance(poSearched)<=averageDistPPCables){
            		return true;
            	}
            }
        }
        //if none is under the threshold return false
        return false;
    }
    
    /**
     * Tests if this cable and the cable in parameter are located globally the same way.
     * @param cable2test the cable to compare with
     * @param max_Angle the maximum angle allowed between the two cables
     * @return true if the directions match
     */
    protected boolean isDirectionOk(Cable cable2test, double max_Angle){
    	return this.getFirstPPCable().isDirectionOk(cable2test.getFirstPPCable(), max_Angle);
    }
    
    /**
     * Test if a cable overlaps or is contained in the SPatialBounds
     * @param envBuildings
     * @return true if it overlaps and false if not
     */
    protected boolean overlaps(SpatialBounds envBuildings){
    	if(this.cableBounds == null){
    		getCableBounds();
    	}
    	if(this.cableBounds == null || this.cableBounds.isInvalid()){
    		return false;
    	}
    	return this.cableBounds.hasOverlap3D(envBuildings);
    }
    
    /**
     * Computes the SpatialBounds of this cable
     * @return the SpatialBounds of the cable
     */
    protected SpatialBounds getCableBounds(){
    	if(this.cableBounds != null){
    		return this.cableBounds;
    	}
    	this.cableBounds = new SpatialBounds();
    	for(PPCable ppCable: ppcables){
    		if(ppCable.getPoints() != null){
	    		for(CloudPoint point :ppCable.getPoints()){
	    			this.cableBounds.addCoordinate(point.getCoordinate());
	    		}
    		}
    	}
    	return this.cableBounds;
    }
    
    /**
     * Tests if this cable contains the coordinate in entry
     * @param coordinate3d the coordinate to search
     * @param threshold the distance tolerance
     * @return true whether it contains the coordinate given in argument, false if not.
     */
    protected boolean contains(Coord3dDouble coordinate3d, double threshold){
    	// Returns at the first PPCable holding the coordinate within threshold.
    	for(PPCable pp : ppcables){
    		if(pp.contains(coordinate3d, threshold)){
    			return true;
    		}
    	}
    	return false;
    }
}
