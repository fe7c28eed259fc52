/*
 * Places one copy of a reference template's outline over a point cloud, scores how well point
 * intensities agree with that outline, and packages the result as a detected feature. analyze
 * collects points near the outline, splits them into inside and outside, and derives matchIn,
 * matchOut and intensity statistics; it also moves the outline to the inside points' average
 * height. finalize then shifts and rotates the template's anchor points and direction line onto
 * this placement and records orientations in degrees. The feature, legend and model methods read
 * these fields, so analyze and finalize must run first: getMatch stays null until analyze has set
 * both scores, and the legends multiply it by 100.
 */
package com.torvibex.app.ext.feature_detection.template2D;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.app.ext.feature_detection.math_tools.Vector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class TemplateProjection {
	/**
	 * Outline of the placement; setAverageZ replaces it, and copy and updateFrom share the same
	 * instance.
	 */
	private SPath path; //perimeter of the projection
	private Coord3dDouble[] anchorPoints3D; //new anchor points
	private OLine2D direction; //new orientation line
	/**
	 * Set only through setFeatureID; it becomes the spatial object id and is kept unchanged by
	 * updateFrom.
	 */
	private int featureID;
	
	private String referenceTemplateID; //reference to the template
	/**
	 * Null until analyze runs, and 0.0 when analyze finds no inside or no outside points.
	 */
	private Double matchIn; //how well interior is matched
	private Double matchOut; //how well exterior is matched
	
	/**
	 * These three statistics are filled only when analyze gets past its empty inside/outside
	 * check.
	 */
	private double intensityAverage;
	private int highIntensityPointsCount;
	private double highIntensityPointsPercentage;
	/**
	 * Set by finalize in degrees: 0.0 when there is no direction line, MISSING_VALUE when the
	 * angle is NaN.
	 */
	private Double orientationFromTemplate, orientationAbsolute;
	
	/**
	 * Points inside the outline, taken from the full point list at the end of analyze; null until
	 * then.
	 */
	private List<CloudPoint> cloudPoints;
		
	/**
	 * Stores only the outline and template id; scores, anchors and orientations stay unset until
	 * analyze and finalize.
	 */
	public TemplateProjection(SPath path, String referenceTemplateID){
		this.path = path;
		this.referenceTemplateID = referenceTemplateID;
	}
	
	protected Coordinate[] getCoordinates(){
		return path.listCoordinates();
	}
	
	protected SPath getSPath(){
		return path;
	}
	
	/**
	 * Fraction of test points inside the outline, e.g. 3 of 4 inside gives 0.75. An empty list
	 * gives 0.0/0.0, which is NaN in Java.
	 */
	protected double match(List<Coord2dDouble> testPoints){
		if (testPoints == null || path == null)
			return 0.0;
		int num=0;
		for (Coord2dDouble testPoint : testPoints){
			if (path.contains(testPoint.getX(), testPoint.getY()))
				num++;
		}
		return 1.0*num/(1.0*testPoints.size());
	}
	
	/**
	 * The new projection gets the shifted outline and the same template id; scores, anchors and
	 * orientations are not carried over.
	 */
	protected TemplateProjection shiftBy(Vector shift){
		return new TemplateProjection(ProjectionUtils.pathShift(path, shift), this.referenceTemplateID);
	}

	/**
	 * The new projection shares this outline instance and template id; nothing else is copied.
	 */
	protected TemplateProjection copy(){
		return new TemplateProjection(this.path, this.referenceTemplateID);
	}
	
	protected String getReferenceTemplateID(){
		return this.referenceTemplateID;
	}
	
	protected SpatialBounds getBounds(){
		return SpatialBounds.fromCoordinateList(path.listCoordinates());
	}
	
	/**
	 * Scores this placement against nearby cloud points. pointSpacing sets both the sampling step
	 * along edges and the buffer width, and highPointIntensity is the threshold for counting
	 * bright points.
	 */
	protected void analyze(List<CloudPoint> allPoints, double pointSpacing, double highPointIntensity){
		Coordinate[] coord = path.listCoordinates();
		
		//1. process the polygon vertices
		int[][] direct = new int[][]{ {-1, -1}, {-1, 1}, {1,1}, {1,-1} };
		List<Coord2dDouble> corners = new ArrayList<Coord2dDouble>();
		
		// The last vertex pairs with the first, so the closing edge is also sampled.
		for (int v=0; v<coord.length; v++){
			OLine2D seg;
			if (v == coord.length-1) seg = OLine2D.fromCoordinates(coord[v], coord[0]);
			else seg = OLine2D.fromCoordinates(coord[v], coord[v+1]);
			
			//step = point spacing / segment length
			double step = pointSpacing/seg.getLength();
			for (double t=0.0; t<1.0; t+=step){
				OPoint2D sp = seg.getPoint(t);
				for (int[]dir : direct)
					corners.add(new Coord2dDouble(sp.getX()+dir[0]*pointSpacing, sp.getY()+dir[1]*pointSpacing));
				if (t+step>=1.0) {
					sp = seg.getPoint(1.0);
					for (int[]dir : direct)
						corners.add(new Coord2dDouble(sp.getX()+dir[0]*pointSpacing, sp.getY()+dir[1]*pointSpacing));					
				}
			}
		}
		
		// enclosing shape: the offset corners nearest to a 16-point circle around their bounds
		SpatialBounds bds = SpatialBounds.fromCoordinateList(corners.toArray(new Coord2dDouble[corners.size()]));
		// Half the diagonal of the buffered bounds, so the circle passes through the box corners;
		// bounds of 6 by 8 give r = 0.5 * 10 = 5.
		double r = 0.5*Math.sqrt(Math.pow(bds.getSizeX(),2)+Math.pow(bds.getSizeY(),2));
		Coord2dDouble center = bds.getCenter2D();
		
		Coord2dDouble[] circle = Utils.createCircle(center, r, 16);
		Coord2dDouble[] corners2 = new Coord2dDouble[circle.length];
		// Each of the 16 circle points takes the nearest buffered point. Ties keep the first
		// found, and two circle points can pick the same one.
		for (int i=0; i<circle.length; i++){
			Coord2dDouble found = null;
			double distan = 0.0;
			for (Coord2dDouble c : corners){
				double d = CoordinateUtils.distance2D(c, circle[i]);
				if (found == null || d<distan ){
					found = c;
					distan = d;
				}
			}
			corners2[i] = new Coord2dDouble(found.getX(), found.getY());
		}
		
		// The 16 picked points form a coarse outer hull of the buffered outline, used only to
		// prefilter the cloud.
		SPath alphaPath = Utils.getSPath(corners2);
		
		//2. select points within alphaShape
		List<CloudPoint> points = new ArrayList<CloudPoint>();
		for (CloudPoint point : allPoints){
			if (alphaPath.contains(point.getX(), point.getY()))
				points.add(point);
		}
		
		//3. select points within actual shape
		List<CloudPoint> inPoints = new ArrayList<CloudPoint>();
		List<CloudPoint> outPoints = new ArrayList<CloudPoint>();
		// The outline's bounds, widened by pointSpacing, bound the points that take part in
		// scoring.
		SpatialBounds templBounds = getBounds();
		templBounds.extendMargin(pointSpacing, false);
		for (CloudPoint point : points){
			// Only prefiltered points inside the widened bounds count; the outline test then sorts
			// them into inside and outside.
			if (templBounds.contains2D(point.getCoordinate())){
				if (path.contains(point.getX(), point.getY()))
					inPoints.add(point);
				else
					outPoints.add(point);
			}
		}
		// Both scores become 0.0 and the method returns early, so Z, cloudPoints and the intensity
		// statistics keep their earlier values.
		if (inPoints.isEmpty() || outPoints.isEmpty()){
			matchIn = 0.0;
			matchOut = 0.0;
			return;
		}
		//4.1 get average intensity of inside points and average intensity of outside points
		double intAvg = ProjectionUtils.getAverageIntensity(inPoints);
		double intAvgOut = ProjectionUtils.getAverageIntensity(outPoints);
		
		//4.2. check the outside points
		List<CloudPoint> shouldBeInside = new ArrayList<CloudPoint>();
		List<CloudPoint> shouldBeOutside = new ArrayList<CloudPoint>();
		// Outside points between the two thresholds go to neither list and do not affect the
		// score.
		for (CloudPoint point : outPoints){
			if (point.getIntensity()>intAvg) //should be IN
				shouldBeInside.add(point);
			else if (point.getIntensity()<intAvgOut)
				shouldBeOutside.add(point);
		}
		
		//4.3 check the inside points
		List<CloudPoint> shouldBeOutside2 = new ArrayList<CloudPoint>();
		List<CloudPoint> shouldBeInside2 = new ArrayList<CloudPoint>();
		// Inside points are classified in the same way; those between the thresholds are ignored.
		for (CloudPoint point : inPoints){
			if (point.getIntensity()<intAvgOut) //should be OUT
				shouldBeOutside2.add(point);
			else if (point.getIntensity()>intAvg)
				shouldBeInside2.add(point);
		}
		
		// Example: 10 bright and 2 dark inside points give 1 - 2/10 = 0.8. The value goes negative
		// when dark points outnumber bright ones, e.g. 5 dark and 2 bright give -1.5.
		matchIn = shouldBeInside2.isEmpty() ? 0.0 : 1.0 -(1.0 * shouldBeOutside2.size())/(1.0 * shouldBeInside2.size());
		// Mirrors matchIn: outside points that look inside are set against those that look
		// outside, e.g. 1 against 4 gives 0.75.
		matchOut = shouldBeOutside.isEmpty() ? 0.0 : 1.0 - (1.0 * shouldBeInside.size())/(1.0 * shouldBeOutside.size());
		
		//5. set Z to the average Z of the inside points
		setAverageZ(inPoints);
		
		// Taken from allPoints rather than the prefiltered set, so the statistics cover every
		// point inside the outline.
		cloudPoints = ProjectionUtils.getPointsWithin(path, allPoints);
		intensityAverage = ProjectionUtils.getAverageIntensity(cloudPoints);
		
		//6. rest of the analysis
		highIntensityPointsCount = ProjectionUtils.getNumHighIntensityPoints(cloudPoints, highPointIntensity);
		// Kept as a fraction, e.g. 12 bright of 48 gives 0.25; the output methods multiply it by
		// 100.
		highIntensityPointsPercentage = (1.0*highIntensityPointsCount)/(1.0*cloudPoints.size());
	}
	
	/**
	 * Sets every vertex's Z to the mean Z of the inside points, then rebuilds the path with the
	 * same closed flag. It does nothing when there are no inside points.
	 */
	private void setAverageZ(List<CloudPoint> inPoints){
		if (path == null || inPoints.isEmpty()) return;
		List<Coord3dDouble> xyz = PointsUtils.toCoordinates(inPoints);
		double averageZ = Statistics.getAverageZ(xyz);
		Coordinate[] coords = path.listCoordinates();
		for (int i=0; i<coords.length; i++)
			coords[i].setZ(averageZ);		
		path = SPath.fromPart(SPart.fromCoordinates(coords, path.isClosed()));
	}
	
	protected Double getMatchIn(){
		return matchIn;
	}
	
	protected Double getMatchOut(){
		return matchOut;
	}
	
	/**
	 * Mean of the two scores, e.g. 0.8 and 0.6 give 0.7; null while either score is unset.
	 */
	protected Double getMatch(){
		if (matchIn == null || matchOut == null)
			return null;
		return 0.5*(matchIn+matchOut);
	}
	
	/**
	 * Maps the reference template's anchor points and direction line into this placement with a
	 * translation followed by a rotation about this outline's first vertex. A null template leaves
	 * everything unchanged.
	 */
	protected void finalize(ReferenceTemplate refTempl){
		if (refTempl == null) return;
		SPath refTemplPath = refTempl.getShape();
				
		//1. calculate the vector for getting from refTempl to the templ
		Vector vec = ProjectionUtils.getVector(refTemplPath, this.path);
		
		//2. get the rotation angle
		Coordinate mcp = this.path.getCoordinate(0);
		Coord2dDouble myCurrPoint = new Coord2dDouble(mcp.getX(), mcp.getY());
		
		// The reference outline is shifted first, so the remaining difference from this outline is
		// a pure rotation about the pivot.
		double rot = ProjectionUtils.getRotationAngle( ProjectionUtils.pathShift(refTemplPath, vec), this.path, myCurrPoint);
		
		//3. calculate the final anchor points
		Coord2dDouble[] anchorPoints = refTempl.getAnchorPoints();
		// Anchors go through the same shift and then rotation as the outline, so they land where
		// the template places them.
		anchorPoints = ProjectionUtils.translateCoordinates(anchorPoints, vec);
		anchorPoints = ProjectionUtils.rotateCoordinates(anchorPoints, myCurrPoint, rot);
		
		// When the transformed anchors are null, anchorPoints3D keeps its earlier value.
		if (anchorPoints != null) {
			this.anchorPoints3D = new Coord3dDouble[anchorPoints.length];
			for (int i=0; i<anchorPoints.length; i++)
				this.anchorPoints3D[i] = new Coord3dDouble(anchorPoints[i].getX(), anchorPoints[i].getY(), vec.getZ());
		}

		//4. calculate the final orientation line
		OLine2D templOrientation = refTempl.getDirection();
		// A template without a direction leaves this.direction unchanged, which is null unless
		// updateFrom set it.
		if (templOrientation != null){
			this.direction = ProjectionUtils.translateLine(templOrientation, vec);
			this.direction = ProjectionUtils.rotateLine(this.direction, myCurrPoint, rot);
		}
		
		if (this.direction == null){    
			this.orientationFromTemplate = 0.0;
			this.orientationAbsolute = 0.0;
			return;
		}
		double absolu = ProjectionUtils.calculateRotationFromNorth(this.direction);
		// calculateRotationFromNorth yields radians, since the result is passed through
		// Math.toDegrees. Example: 1.0 for this line and 0.5 for the template gives about 28.6
		// degrees.
		this.orientationFromTemplate = Math.toDegrees(absolu-ProjectionUtils.calculateRotationFromNorth(refTempl.getDirection()));
		this.orientationAbsolute = Math.toDegrees(absolu);
		if (Double.isNaN(this.orientationFromTemplate)) this.orientationFromTemplate = FeatureAttributes.MISSING_VALUE;
		if (Double.isNaN(this.orientationAbsolute)) this.orientationAbsolute = FeatureAttributes.MISSING_VALUE;
	}
		
	/**
	 * Wraps each 3D anchor as its own 3D point; null before finalize has set anchors.
	 */
	protected SpatialPoint[] getAnchorPoints(){
		if (anchorPoints3D == null)
			return null;
		SpatialPoint[] spatialPoints = new SpatialPoint[anchorPoints3D.length];
		for (int i=0; i<anchorPoints3D.length; i++)
			spatialPoints[i] = SpatialPoint.create(CoordinateModel.CM_3D, anchorPoints3D[i]);
		return spatialPoints;
	}
	
	protected void getIntermediateResults(ArrayList<DetectedFeature> df, ArrayList<SpatialInformationObject> sio,
			ArrayList<SpatialPoint> p, ArrayList<SpatialLine> l, ArrayList<SpatialArea> a){}
	
	protected void setFeatureID(int featureID){
		this.featureID = featureID;
	}
	
	protected int getFeatureID(){
		return this.featureID;
	}
	
	/**
	 * Builds a point feature (geometry type 1) from the anchor points; the feature info map stays
	 * empty.
	 */
	public DetectedFeature getFeature(String scrResource, String destResource, String modelType){		
		TreeMap<String, Object> featureInfo = new TreeMap<String, Object>();

		Model m =getModel(modelType,1,null);
		SpatialInformationObject sio = getSpatialInformationObject(m.getDefinition(), modelType, 1, scrResource,destResource);
		
		DetectedFeature feature = 
				new DetectedFeature(m.getDefinition(), destResource, 
					sio, featureInfo, 100.0);
		return feature; 
	}	

	/**
	 * Same as getFeature but with geometry type 6, so the outline itself becomes an area.
	 */
	public DetectedFeature getFeatureArea(String scrResource, String destResource, String modelType){		
		TreeMap<String, Object> featureInfo = new TreeMap<String, Object>();

		Model m =getModel(modelType,6,null);
		SpatialInformationObject sio = getSpatialInformationObject(m.getDefinition(), modelType, 6, scrResource,destResource);
		
		DetectedFeature feature = 
				new DetectedFeature(m.getDefinition(), destResource, 
					sio, featureInfo, 100.0);
		 
		return feature; 
	}	
	
	public DetectedFeature[] getFeatures(String scrResource, String destResource,String modelType){
		return null;
	}

	/**
	 * Orientations read "N/A" when NaN. Detector model types get one legend object built from
	 * parallel attribute and value lists; others get a flat array in the order of
	 * getAttributeDefinitionList.
	 */
	public Object[] getModelLegendSAVE(String modelType) {		
		String orientationFromTemplate = "" + this.orientationFromTemplate;
		if (Double.isNaN(this.orientationFromTemplate))
			orientationFromTemplate = "N/A";
		
		String orientationAbsolute = "" + this.orientationAbsolute;
		if (Double.isNaN(this.orientationAbsolute))
			orientationAbsolute = "N/A";
		
		Object[] legend = null;
		if (DetectionFeature.modelTypeDetector(modelType)){
			// atts and vals stay parallel: each value belongs to the attribute added just before
			// it.
			List atts = new ArrayList<>();
			List<String> vals = new ArrayList<String>();
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.ID));
			vals.add(""+this.featureID);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.TEMPLATE_ID));
			vals.add(this.referenceTemplateID);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.MATCH_PERCENTAGE));
			// Needs analyze to have set both scores, since getMatch is unboxed here.
			vals.add(100*this.getMatch() +"");	
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.INTENSITY_AVERAGE));
			vals.add(""+this.intensityAverage);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.HIGH_INTENSITTY_POINTS_COUNT));
			vals.add(""+this.highIntensityPointsCount);		
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.HIGH_INTENSITY_POINTS_PERCENTAGE));
			vals.add(""+100*this.highIntensityPointsPercentage);	
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.ORIENTATION_FROM_TEMPLATE));
			vals.add(orientationFromTemplate);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.ORIENTATION_ABSOLUTE));
			vals.add(orientationAbsolute);
			
			
			legend = new Object[]{DetectionFeature.createFeatureLegend(atts, vals)};
			
		} else {
			legend = new Object[]{this.featureID, this.referenceTemplateID, 100*this.getMatch(), intensityAverage, highIntensityPointsCount, 100*highIntensityPointsPercentage,
					orientationFromTemplate, orientationAbsolute};
		}
		return legend;
	}

	/**
	 * Same layout as getModelLegendSAVE, but orientations are written as they are, with no "N/A"
	 * substitution.
	 */
	public Object[] getModelLegendSAVE2(String modelType) {		
		Object[] legend = null;
		
		if (DetectionFeature.modelTypeDetector(modelType)){
			List atts = new ArrayList<>();
			List<String> vals = new ArrayList<String>();
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.ID));
			vals.add(""+this.featureID);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.TEMPLATE_ID));
			vals.add(this.referenceTemplateID);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.MATCH_PERCENTAGE));
			vals.add(100*this.getMatch() +"");	
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.INTENSITY_AVERAGE));
			vals.add(""+this.intensityAverage);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.HIGH_INTENSITTY_POINTS_COUNT));
			vals.add(""+this.highIntensityPointsCount);		
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.HIGH_INTENSITY_POINTS_PERCENTAGE));
			vals.add(""+100*this.highIntensityPointsPercentage);	
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.ORIENTATION_FROM_TEMPLATE));
			vals.add(""+orientationFromTemplate);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.ORIENTATION_ABSOLUTE));
			vals.add(""+orientationAbsolute);
			
			legend = new Object[]{DetectionFeature.createFeatureLegend(atts, vals)};
			
		} else {
			legend = new Object[]{this.featureID, this.referenceTemplateID, 100*this.getMatch(), intensityAverage, highIntensityPointsCount, 100*highIntensityPointsPercentage,
					orientationFromTemplate, orientationAbsolute};
		}
		return legend;
	}
	
	public Object[] getModelLegendSAVE(String modelType, int geometryType) {
		return null;
	}
	
	/**
	 * Always builds a model with geometry type 1 and dimension 0.
	 */
	protected static Model getModelSAVE(String modelType){
		AttributeSetDefinition attributeSet;
		if (DetectionFeature.modelTypeDetector(modelType))
			attributeSet = DetectionAttributes.getAttributeSetDefinition();			
		else {
			attributeSet = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
			for (AttributeDefinition orbitAttributes:getAttributeDefinitionList())
				attributeSet.add(orbitAttributes);	
		}

		return Model.create(ModelDefinition.create(1L,
			"Model",CoordinateModel.CM_3D,1,0,new AttributeSetDefinition[]{attributeSet}));
	}	
	
	/**
	 * Detector types use the shared detection attribute set. Other types start from a copy of
	 * modDef's "Attributes" set, or a new one, so modDef itself is not changed.
	 */
	protected static Model getModel(String modelType, int geometryType, ModelDefinition modDef) {
		AttributeSetDefinition attributeSet;		
		if (DetectionFeature.modelTypeDetector(modelType))
			attributeSet = DetectionAttributes.getAttributeSetDefinition();			
		else {
			if (modDef != null) attributeSet = modDef.findAttributeSet("Attributes").copy();
			else attributeSet = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
			
			for (AttributeDefinition orbitAttributes:getAttributeDefinitionList()){
				// Adds an attribute only when its name is absent, so repeated calls with the same
				// definition create no duplicates.
				if (attributeSet.indexOf(orbitAttributes.getName()) < 0)
					attributeSet.add(orbitAttributes);
			}
		}
		
		int geometryDimension = 0;
		// Type 6 (area) gets dimension 2; every other type, including 1, gets 0.
		if (geometryType == 6)
			geometryDimension = 2;
		
		return Model.create(ModelDefinition.create(1L,
				"Model",CoordinateModel.CM_3D,geometryType,geometryDimension,new AttributeSetDefinition[]{attributeSet}));
	}
	
	/**
	 * Copies references to the other projection's results; featureID and cloudPoints keep this
	 * object's values.
	 */
	protected void updateFrom(TemplateProjection templProj){
		this.path = templProj.path;
		this.anchorPoints3D = templProj.anchorPoints3D;
		this.direction = templProj.direction;
		this.referenceTemplateID = templProj.referenceTemplateID;
		this.matchIn = templProj.matchIn;
		this.matchOut = templProj.matchOut;
		this.intensityAverage = templProj.intensityAverage;
		this.highIntensityPointsCount = templProj.highIntensityPointsCount;
		this.highIntensityPointsPercentage = templProj.highIntensityPointsPercentage;
		this.orientationFromTemplate = templProj.orientationFromTemplate;
		this.orientationAbsolute = templProj.orientationAbsolute;
	}
	
	/**
	 * The order here matches the flat legend arrays in the legend methods.
	 */
	public static AttributeDefinition[] getAttributeDefinitionList(){
		return new AttributeDefinition[]{
			FeatureAttributes.ID_ATTRIBUTE,
			FeatureAttributes.TEMPLATE_ID_ATTRIBUTE,
			FeatureAttributes.MATCH_PERCENTAGE_ATTRIBUTE,
			FeatureAttributes.INTENSITY_AVERAGE_ATTRIBUTE,
			FeatureAttributes.HIGH_INTENSITTY_POINTS_COUNT_ATTRIBUTE,			
			FeatureAttributes.HIGH_INTENSITY_POINTS_PERCENTAGE_ATTRIBUTE,
			FeatureAttributes.ORIENTATION_FROM_TEMPLATE_ATTRIBUTE,
			FeatureAttributes.ORIENTATION_ABSOLUTE_ATTRIBUTE
		};
	}	
	
	protected SpatialPoint getSpatialObject(){
				
		// One point object holding every anchor coordinate, not one object per anchor;
		// anchorPoints3D is unset until finalize.
		SpatialPoint sp = new SpatialPoint(CoordinateModel.CM_3D, anchorPoints3D);
		
		return sp;
	}		
	

	/**
	 * Fills attribute values for this projection and attaches either its anchor point geometry or
	 * its outline area, moved from scrResource to destResource.
	 */
	protected SpatialInformationObject getSpatialInformationObject(ModelDefinition definition, String modelType, int geometryType, String scrResource,String destResource){
		
		AttributeSetDefinition attributes = definition.getAttributeSet(0);
		
		//fill the remaining attributes
		Object[] attributeValues; 
		
		// Each value is placed at the index of its attribute name in the "Attributes" set. Names
		// the set lacks are skipped, and slots left unset stay null.
		if (DetectionFeature.modelTypeAttributes(modelType)){
			AttributeSetDefinition attributesDef = definition.findAttributeSet("Attributes");
			attributeValues = new Object[attributesDef.list().length];
			int index = attributesDef.indexOf(FeatureAttributes.ID);
			if (index >= 0) attributeValues[index] = this.featureID;
			index = attributesDef.indexOf(FeatureAttributes.TEMPLATE_ID_ATTRIBUTE.getName());
			if (index >= 0) attributeValues[index] = this.referenceTemplateID;
			index = attributesDef.indexOf(FeatureAttributes.MATCH_PERCENTAGE_ATTRIBUTE.getName());
			if (index >= 0) attributeValues[index] = 100*this.getMatch();
			index = attributesDef.indexOf(FeatureAttributes.INTENSITY_AVERAGE_ATTRIBUTE.getName());
			if (index >= 0) attributeValues[index] = this.intensityAverage;
			index = attributesDef.indexOf(FeatureAttributes.HIGH_INTENSITTY_POINTS_COUNT_ATTRIBUTE.getName());
			if (index >= 0) attributeValues[index] = this.highIntensityPointsCount;
			index = attributesDef.indexOf(FeatureAttributes.HIGH_INTENSITY_POINTS_PERCENTAGE_ATTRIBUTE.getName());
			if (index >= 0) attributeValues[index] = 100*this.highIntensityPointsPercentage;
			index = attributesDef.indexOf(FeatureAttributes.ORIENTATION_FROM_TEMPLATE_ATTRIBUTE.getName());
			if (index >= 0) attributeValues[index] = this.orientationFromTemplate;
			index = attributesDef.indexOf(FeatureAttributes.ORIENTATION_ABSOLUTE_ATTRIBUTE.getName());
			if (index >= 0) attributeValues[index] = this.orientationAbsolute;  
			index = attributesDef.indexOf(FeatureAttributes.ERROR_ATTRIBUTE.getName());
			if (index >= 0) attributeValues[index] = ""; 
		} else {
			// Non-attribute model types get a single legend object, in the same order as the
			// legend methods.
			List atts = new ArrayList<>();
			List<String> vals = new ArrayList<String>();
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.ID));
			vals.add(""+this.featureID);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.TEMPLATE_ID));
			vals.add(this.referenceTemplateID);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.MATCH_PERCENTAGE));
			vals.add(100*this.getMatch() +"");	
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.INTENSITY_AVERAGE));
			vals.add(""+this.intensityAverage);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.HIGH_INTENSITTY_POINTS_COUNT));
			vals.add(""+this.highIntensityPointsCount);		
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.HIGH_INTENSITY_POINTS_PERCENTAGE));
			vals.add(""+100*this.highIntensityPointsPercentage);	
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.ORIENTATION_FROM_TEMPLATE));
			vals.add(""+this.orientationFromTemplate);
			
			atts.add(DetectionAttributes.getFD(FeatureAttributes.ORIENTATION_ABSOLUTE));
			vals.add(""+this.orientationAbsolute);
			
			
			attributeValues = new Object[]{DetectionFeature.createFeatureLegend(atts, vals)};
		}
		
		boolean createAttributeSet = true;
		AttributeSet attSet = AttributeSet.create(attributes, 0L, attributeValues, createAttributeSet);
		
		SpatialObject spatialObject = null;
		// Type 1 uses the anchor points and type 6 the outline; any other type leaves
		// spatialObject null.
		if (geometryType==1){
			SpatialPoint sp = getSpatialObject();
			spatialObject = sp.transformCRS(scrResource,destResource);
		} else if (geometryType==6){
			SpatialArea sa = new SpatialArea(path);
			spatialObject = sa.transformCRS(scrResource,destResource);
		}
		
		// The feature id doubles as the id of the created object.
		SpatialInformationObject spatialInformatioIbject = SpatialInformationObject.create(this.featureID, spatialObject, attSet);
		
		return spatialInformatioIbject;
		
	}
	
	/**
	 * Null until analyze has got past its empty inside/outside check.
	 */
	protected List<CloudPoint> getCloudPoints(){
		return cloudPoints;
	}
	
}
