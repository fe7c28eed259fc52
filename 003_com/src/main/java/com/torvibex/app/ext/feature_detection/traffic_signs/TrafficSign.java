/*
 * Holds one traffic sign found in a point cloud: its detected points, the full feature points, a
 * vertical plane fitted to the detected points, a center, and an optional outline with anchor
 * points. A sign is built either from detected points, taking its shape flags from the detector,
 * or from a center and a candidate. setFeatureLegend turns the geometry into stored legend values
 * and reads the verticalPlane field directly, so the plane must already exist (for example through
 * getVerticalPlane). The output methods only read those stored values, so setFeatureLegend has to
 * run before them. Results leave as a legend string or array, or as DetectedFeature and
 * SpatialInformationObject instances whose geometry is transformed from a source CRS to a target
 * CRS.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Point3D;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPlane3D;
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
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TrafficSign implements DetectionFeature.I_DetectionFeature {
	private List<CloudPoint> cloudPoints; // detected points of a traffic sign object
	private List<CloudPoint> allPoints; // all points of the feature
	/**
	 * Built lazily by getVerticalPlane and rebuilt by mergeWith whenever the detected points are
	 * replaced.
	 */
	private VerticalPlane verticalPlane;
	private Coord3dDouble center;
	private int featureId;
	/**
	 * Set by setShape or setUnknownShape; while it is null, getFeatureArea and
	 * getSpatialInformationObject fall back to the center or to no area.
	 */
	private SpatialArea shape = null;
	/**
	 * Filled only when a shape projection supplies anchors; getFeature outputs these instead of
	 * the center when shape output is on.
	 */
	private Coord3dDouble[] anchorPoints = null;
	/**
	 * Cached by getNormal; it stays null if reading the plane fails, so a later call tries again.
	 */
	private OPoint3D normal = null;
	private boolean detected = false;
	/**
	 * Taken from the detector parameters in the points constructor; the center constructor leaves
	 * both false, which switches off every shape-related output.
	 */
	protected boolean _legend_add_shape, _print_shape;
	/**
	 * Legend values written by setFeatureLegend and read back unchanged by the output methods.
	 */
	protected int _legend_num_points, _legend_intens_threshold, _legend_num_high_points, _legend_max_intens;
	protected double _legend_height, _legend_width, _legend_percent_intens;
	protected double _normal_x, _normal_y, _normal_z;
	
	protected String _legend_shape;
	/**
	 * Stored as 1 or 0 from the detected flag so it can go out as a plain integer attribute.
	 */
	protected int _legend_detected;
	
	private TrafficSignCandidate candidate;
	private TrafficSignSeedPoint seedPoint;
	
	/**
	 * allPoints stays null until setFeaturePoints is called, so getCoordinates returns an empty
	 * list and getTopBottomCoordinate cannot be used before then.
	 */
	public TrafficSign(List<CloudPoint> points, Detector detector) {
		this.cloudPoints = points;
		this._legend_add_shape = detector.detector.params._getShape;
		this._print_shape = detector.detector.params._printShape;
		this.detected = true;
		this.center = getCenter();
	}
	
	/**
	 * Has no point lists, so getNumPoints returns 0 and the legend point counts become missing
	 * values when setFeatureLegend runs.
	 */
	public TrafficSign(Coord3dDouble center, TrafficSignCandidate candidate, boolean detected) {
		this.center = center;
		this.candidate = candidate;
		this.detected = detected;
	}
	
	/**
	 * Center of the 3D bounding box, not the mean of the points: points with x at 0, 0.1 and 2
	 * give a center x of 1.
	 */
	protected Coord3dDouble getCenter() {
		SpatialBounds bb = Utils.getBounds(cloudPoints);
		return bb.getCenter3D();
	}
	
	protected List<CloudPoint> getPoints() {
		return cloudPoints;
	}

	protected List<CloudPoint> getAllPoints() {
		return allPoints;
	}

	protected void setFeaturePoints(List<CloudPoint> allPoints) {
		this.allPoints = allPoints;
	}

	/**
	 * Returns a fresh empty list instead of handing a null or empty list to PointsUtils.
	 */
	protected List<Coord3dDouble> getCoordinates() {
		if (allPoints == null || allPoints.isEmpty()) {
			return new ArrayList<Coord3dDouble>();
		}
		return PointsUtils.toCoordinates(allPoints);
	}

	private void updateVerticalPlane() {
		this.verticalPlane = VerticalPlane.fromCloudPoints(cloudPoints);
	}
	
	protected SpatialBounds getBounds() {
		return Utils.getBounds(cloudPoints);
	}
	
	/**
	 * Counts only the other sign's points that fall inside this sign's 3D box, skipping the loop
	 * when the boxes do not touch. The count is set against each sign's size, and either ratio
	 * reaching overlapRate is enough. Example: this sign has 100 points, the other 20, and 15 lie
	 * inside, so rate is 0.15 and rate2 is 0.75; with overlapRate 0.5 the result is true.
	 */
	protected boolean hasOverlapWith(TrafficSign pole, double overlapRate) {
		SpatialBounds bb = Utils.getBounds(cloudPoints);
		int overlappedPoints = 0;
		if (bb.hasOverlap3D(pole.getBounds())) {
			for (CloudPoint cp : pole.getPoints()) {
				if (bb.contains3D(cp.getCoordinate())) {
					overlappedPoints ++;
				}
			}
		}
		double rate = (1.0*overlappedPoints)/(1.0*cloudPoints.size());
		double rate2 = (1.0*overlappedPoints)/(1.0*pole.getPoints().size());
		if (rate >= overlapRate || rate2 >= overlapRate) {
			return true;
		}
		return false;
	}
	
	protected VerticalPlane getVerticalPlane() {
		if (verticalPlane == null) {
			updateVerticalPlane();
		}
		return verticalPlane;
	}
	
	/**
	 * Adopts the other sign's points only if its average reflectivity is at least 80% of this
	 * sign's and it has at least as many points. Example: reflect1 50 and reflect2 42 pass, since
	 * 42 ≥ 40, provided the point count 120 ≥ 100 also holds. Both lists become copies of the
	 * other's points, and the plane and center are then recomputed from them.
	 */
	protected boolean mergeWith(TrafficSign pole, double radii, ProgressMonitor pm) {
		double reflect1 = Reflectivity.getAverageReflectivity(cloudPoints, radii, pm);
		double reflect2 = Reflectivity.getAverageReflectivity(pole.getPoints(), radii, pm);
		boolean merge = false;
		if (reflect2 >= reflect1*0.8 && pole.getNumPoints() >= getNumPoints()) {
			merge = true;
			// Copies are taken so later changes to the other sign's list do not reach this one.
			this.cloudPoints = new ArrayList<CloudPoint>(pole.getPoints());
			this.allPoints = new ArrayList<CloudPoint>(pole.getPoints());
			updateVerticalPlane();
			this.center = getCenter();
		}
		return merge;	
	}
	
	protected int getNumPoints() {
		if (cloudPoints == null) return 0;
		return cloudPoints.size();
	}
	
	/**
	 * Finds the bounding box of the detected points in the plane's 2D frame and maps its four
	 * corners back to 3D.
	 */
	protected Coord3dDouble[] getCorners() {
		VerticalPlane vPlane = getVerticalPlane();		
		SpatialBounds bb2D = vPlane.convertBoundsTo2D(Utils.getBounds(cloudPoints));
		Point3D corners[] = new Point3D[4];
		// Corners come in min/min, min/max, max/min, max/max order, which is not the order around
		// the rectangle.
		corners[0] = vPlane.convertTo3D(new Point2D.Double(bb2D.getMinX(), bb2D.getMinY()));
		corners[1] = vPlane.convertTo3D(new Point2D.Double(bb2D.getMinX(), bb2D.getMaxY()));
		corners[2] = vPlane.convertTo3D(new Point2D.Double(bb2D.getMaxX(), bb2D.getMinY()));
		corners[3] = vPlane.convertTo3D(new Point2D.Double(bb2D.getMaxX(), bb2D.getMaxY()));
		
		Coord3dDouble _corners[] = new Coord3dDouble[4];
		for (int i=0; i<4; ++i) {
			_corners[i] = new Coord3dDouble(corners[i].getX(), corners[i].getY(), corners[i].getZ());
		}
		return _corners;
	}
	
	/**
	 * Reads the verticalPlane field directly, so the plane must have been built first. The default
	 * outline is placed on that plane around the bounding-box center.
	 */
	protected void setUnknownShape() {
		Coord3dDouble center = getCenter();
		OPlane3D plane = verticalPlane.getPlane();
		Coord3dDouble corners[] = ShapeDetector.getDefaultShape(plane, center);
		_legend_shape = Shape.UNKNOWN_SHAPE;
		shape = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(corners, true)));
	}
	
	/**
	 * The projection's path is in 2D plane coordinates. Each point is lifted with z = 0 and
	 * converted back to 3D, and the ring is closed.
	 */
	protected void setShape(Shape.Projection proj, OPlane3D plane) {		
		Coordinate coords[] = proj.getSPath().listCoordinates();
		Coord3dDouble _coords[] = new Coord3dDouble[coords.length];
		for (int i=0; i<coords.length; ++i) {
			_coords[i] = PlaneUtils.convertFromPlaneCoordinate(plane, new Coord3dDouble(coords[i].getX(),coords[i].getY(), 0));
		}
		shape = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(_coords, true)));

		//set anchor points
		Coord2dDouble anchors[] = proj.getAnchorPoints();
		// When the projection has no anchors, any anchor points stored earlier are left in place.
		if (anchors != null) {
			anchorPoints = new Coord3dDouble[anchors.length];
			for (int i=0; i<anchors.length; ++i) {
				anchorPoints[i] = PlaneUtils.convertFromPlaneCoordinate(plane,  
						new Coord3dDouble(anchors[i].getX(), anchors[i].getY(), 0));
			}
		}
		_legend_shape = proj.getShapeID();
	}
	
	protected SpatialArea getShape() {
		return shape;
	}

	/////////////////////////////////////////////////////////////////////////////
	/////////implement I_DetectionFeature //////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Get the detection feature legend. The legend will contain the attributes describing the detection feature. 
	 * @return Object[] The detection feature legend.
	 */
	@Override
	public Object[] getModelLegend(String modelType) {
		Object[] result;
		// Two forms with one attribute order. Detector model types get a single string built from
		// name/value pairs. Other types get a value array that must match the attribute order
		// getModel builds for the same addShape flag.
		if (DetectionFeature.modelTypeDetector(modelType)) {
			List<String> listDef = new ArrayList<String>();
			List<String> listValues = new ArrayList<String>();
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.ID));
			listValues.add(""+featureId);
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.POINTS_COUNT));
			listValues.add("" + _legend_num_points);
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.Z_RANGE));
			listValues.add(""+_legend_height);
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.WIDTH));
			listValues.add(""+_legend_width);
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.INTENSITY_THRESHOLD));
			listValues.add("" + _legend_intens_threshold);
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.HIGH_INTENSITTY_POINTS_COUNT));
			listValues.add("" + _legend_num_high_points);
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.HIGH_INTENSITY_POINTS_PERCENTAGE));
			listValues.add("" + _legend_percent_intens);
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.INTENSITY_MAXIMUM));
			listValues.add("" + _legend_max_intens);
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.NORMAL_X));
			listValues.add("" + _normal_x);
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.NORMAL_Y));
			listValues.add("" + _normal_y);
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.NORMAL_Z));
			listValues.add("" + _normal_z);
			// The shape entry appears only when shape output is on, matching getModel, which adds
			// SHAPE_ATTRIBUTE under the same flag.
			if (_legend_add_shape) {
				listDef.add(DetectionAttributes.getFD(FeatureAttributes.SHAPE));
				listValues.add("" + _legend_shape);
			}
			listDef.add(DetectionAttributes.getFD(FeatureAttributes.FEATURE_DETECTED));
			listValues.add("" + _legend_detected);
			String as = DetectionFeature.createFeatureLegend(listDef, listValues);
			result = new Object[] { as };
		}
		else {
			List<Object> values = new ArrayList<Object>();
			values.add(featureId);
			values.add(_legend_num_points);
			values.add(_legend_height);
			values.add(_legend_width);
			values.add(_legend_intens_threshold);
			values.add(_legend_num_high_points);
			values.add(_legend_percent_intens);
			values.add(_legend_max_intens);
			values.add(_normal_x);
			values.add(_normal_y);
			values.add(_normal_z);
			if (_legend_add_shape) {
				values.add(_legend_shape);
			}
			values.add(_legend_detected);
			result = values.toArray(new Object[values.size()]);
		}
		return result;
	}
	/** 
	 * Adds additional intermediate data output for this detection feature
	 * @param detectedFeatures 
	 * @param extraDataPoints
	 * @param dataPoints
	 * @param dataLines
	 * @param dataAreas
	 */
	@Override
	public void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures,
			ArrayList<SpatialInformationObject> extraDataPoints, ArrayList<SpatialPoint> dataPoints,
			ArrayList<SpatialLine> dataLines, ArrayList<SpatialArea> dataAreas) {
		try {
			// The center is copied before it is added to the list. Any exception is swallowed, so
			// a failure just adds no point.
			dataPoints.add(new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{(Coord3dDouble) getCenter().copy()}));
		}
		catch (Exception e) {
		}
	}
	/**
	 * Set the detection feature identifier.
	 * @param fid The detection feature identifier.
	 */
	@Override
	public void setFeatureID(int fid) {
		featureId = fid;
	}
	/**
	 * Get the detection feature identifier.
	 * @return The detection feature identifier.
	 */
	@Override
	public int getFeatureID() {
		return featureId;
	}

	/**
	 * unit is passed to UnitManager to convert the height and width. The other values stay in
	 * their original form, and each value that cannot be computed is set to MISSING_VALUE.
	 */
	protected void setFeatureLegend(String unit) {
		if (allPoints != null) {
			_legend_num_points = allPoints.size();
		}
		else {
			_legend_num_points = (int)FeatureAttributes.MISSING_VALUE;
		}
		
		
		List <double[]> widthHeightList = new ArrayList<double[]>(1);
		double[] wh = null;
		// Height and width are measured only on the detected points, not on allPoints.
		if (cloudPoints == null || cloudPoints.isEmpty()) { wh = null; }
		else {
			List<Coord3dDouble> cp3dList = new ArrayList<Coord3dDouble>();
			for (CloudPoint p : cloudPoints) {
				cp3dList.add(p.getCoordinate());
			}
			OPlane3D plane = verticalPlane.getPlane();
			if (plane == null) {
				wh = null;
			}
			else {
				// The points are projected into the plane's frame so the box axes follow the sign
				// face instead of the world axes.
				List <Coord3dDouble> pointsPlane = PlaneUtils.convertToPlaneCoordinates(plane, cp3dList);
				SpatialBounds bb = PointsUtils.getBounds(pointsPlane);
				if (bb.isInvalid()) {
					wh = null;
				}
				else {
					// Height runs along plane Y through the box center and width along plane X.
					// The endpoints are converted back to 3D so the distances are measured in
					// world space. Example: a plane box with X from -0.4 to 0.4 and Y from -0.3 to
					// 0.3 uses the segments (0,-0.3)–(0,0.3) and (-0.4,0)–(0.4,0).
					Coord3dDouble endPointHeight[] = {new Coord3dDouble(bb.getCenterX(), bb.getMinY(), 0), new Coord3dDouble(bb.getCenterX(), bb.getMaxY(), 0)};
					Coord3dDouble endPointWidth[] = {new Coord3dDouble(bb.getMinX(), bb.getCenterY(),0), new Coord3dDouble(bb.getMaxX(), bb.getCenterY(),0)};
					
					for (int i=0; i<2; ++i) {
						endPointHeight[i] = PlaneUtils.convertFromPlaneCoordinate(plane, endPointHeight[i]);
						endPointWidth[i] = PlaneUtils.convertFromPlaneCoordinate(plane, endPointWidth[i]);
					}
					double h = CoordinateUtils.distance3D(endPointHeight[0], endPointHeight[1]);
					double w = CoordinateUtils.distance3D(endPointWidth[0], endPointWidth[1]);
					// Rounded to 4 decimals before unit conversion.
					h = Percents.convertToNDecimalPlaces(h, 4);
					w = Percents.convertToNDecimalPlaces(w, 4);
					wh = new double[]{h, w};
				}
			}
		}
		
		if (wh != null) {
			widthHeightList.add(wh);
		}
		// The list holds at most one pair; when it is empty, both values become missing.
		if (widthHeightList.isEmpty()) {
			_legend_height = FeatureAttributes.MISSING_VALUE;
			_legend_width = FeatureAttributes.MISSING_VALUE;
		}
		else {
			double h = widthHeightList.get(0)[0];
			double w = widthHeightList.get(0)[1]; 
			_legend_height = UnitManager.getNewValue(0, h, unit);
			_legend_width = UnitManager.getNewValue(0, w, unit);
		}
		
		
		Integer min = Utils.getMinIntensity(cloudPoints);
		if (min == null) {
			_legend_intens_threshold = (int)FeatureAttributes.MISSING_VALUE;
		}
		else {
			_legend_intens_threshold = min;
		}
		
		// The high-intensity count is the number of detected points, and the threshold above is
		// their lowest intensity.
		_legend_num_high_points = ((cloudPoints == null) ? (int)FeatureAttributes.MISSING_VALUE : cloudPoints.size());

		// The ratio is detected points over all feature points. Example: 30 of 120 gives 0.25,
		// which is then passed to Percents.convertToPercent.
		if (_legend_num_points != (int)FeatureAttributes.MISSING_VALUE && _legend_num_high_points != (int)FeatureAttributes.MISSING_VALUE)
			_legend_percent_intens = Percents.convertToPercent((1.0*_legend_num_high_points)/(1.0*_legend_num_points));
		else
			_legend_percent_intens = FeatureAttributes.MISSING_VALUE;
	 
		_legend_max_intens = Utils.getMaxIntensity(cloudPoints);
		// A maximum intensity of 0 is treated as having no value.
		if (_legend_max_intens == 0) {
			_legend_max_intens = (int)FeatureAttributes.MISSING_VALUE;
		}
		
		normal = getNormal();
		
		if (normal != null) {
			_normal_x = normal.getX();
			_normal_y = normal.getY();
			_normal_z = normal.getZ();
		}
		else {
			_normal_x = FeatureAttributes.MISSING_VALUE;
			_normal_y = FeatureAttributes.MISSING_VALUE;
			_normal_z = FeatureAttributes.MISSING_VALUE;
		}
		if (detected) {
			_legend_detected = 1;
		}
		else {
			_legend_detected = 0;
		}
	}
	
	/**
	 * Any exception while reading the plane, such as a missing plane, is caught and leaves normal
	 * null. setFeatureLegend then writes missing values for all three components.
	 */
	protected OPoint3D getNormal() {
		if (normal == null) {
			try {
				OPlane3D plane = verticalPlane.getPlane();
				normal = plane.getNormal();
			}
			catch(Exception e) {
			}
		}
		return normal;
	}
	
	/**
	 * Height comes first, then width. Both are the stored legend values, so they are only
	 * meaningful after setFeatureLegend.
	 */
	protected double[] getHeightWidth() {
		return new double[]{_legend_height, _legend_width};
	}
	
	/**
	 * Returns null when shape output is off, even if a shape ID was stored.
	 */
	protected String getShapeDetected() {
		if (!_legend_add_shape) return null;
		return _legend_shape;
	}

	@Override
	public Object[] getModelLegend(String modelType, int index) {
		return null;
	}
	
	/**
	 * A shape with anchors is output as a multi-point of the anchors; otherwise the output is the
	 * single center point. Both are transformed from sourceCRS to targetCRS.
	 */
	@Override
	public DetectedFeature getFeature(String sourceCRS, String targetCRS, String modelType) {
		// properties stays empty. The attribute values come from getModelLegend with the same
		// modelType, so they line up with the model that getModel builds.
		TreeMap<String, Object> properties = new TreeMap<String, Object>();
		Model m = getModel(_legend_add_shape, _print_shape, modelType);
		AttributeSet as = AttributeSet.create(m.getDefinition().getAttributeSet(0), 0, getModelLegend(modelType), true);
		SpatialInformationObject spatialObject;
		// Anchors are used only when shape output is on and a projection supplied them. Otherwise
		// the single stored center is output.
		if (_legend_add_shape && anchorPoints != null) {
			Coord3dDouble points[] = new Coord3dDouble[anchorPoints.length];
			for (int i=0; i<points.length; ++i) {
				points[i] = CRSTransform.transformCoordinate(anchorPoints[i], sourceCRS, targetCRS);
			}
			SpatialPoint sp = new SpatialPoint(CoordinateModel.CM_3D, points);
			spatialObject = SpatialInformationObject.create(featureId, sp, as);
		}
		else {
			Coord3dDouble p[] = {CRSTransform.transformCoordinate(center, sourceCRS, targetCRS)};
			SpatialPoint sp = new SpatialPoint(CoordinateModel.CM_3D, p);
			spatialObject = SpatialInformationObject.create(featureId, sp, as);
		}
		DetectedFeature df = new DetectedFeature(m.getDefinition(), targetCRS, spatialObject, properties, 100.0);
		return df;
	}
	
	/**
	 * The caller supplies the model. Without a shape, the area is a one-point open path at the
	 * transformed bounding-box center.
	 */
	protected DetectedFeature getFeatureArea(Model m, String sourceCRS, String targetCRS, String modelType) {
		AttributeSet as = AttributeSet.create(m.getDefinition().getAttributeSet(0), 0, getModelLegend(modelType), true);
		TreeMap<String, Object> properties = new TreeMap<String, Object>();
		SpatialArea area;
		if (shape != null) {
			area = (SpatialArea)shape.transformCRS(sourceCRS, targetCRS);
		}
		else {
			Coord3dDouble p[] = {CRSTransform.transformCoordinate(getCenter(), sourceCRS, targetCRS)};
			area = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(p, false)));
		}
		SpatialInformationObject spatialObject = SpatialInformationObject.create(featureId, area, as);
		DetectedFeature df = new DetectedFeature(m.getDefinition(), targetCRS, spatialObject, properties, 100.0);
		return df;		
	}

	@Override
	public DetectedFeature[] getFeatures(String sourceCRS, String targetCRS, String modelType) {
		return null;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	
	protected static Model getModel(boolean addShape, boolean printShape, String modelType) {
		//prepare attribute set definition - for features points
		//Attribute Set for detection features model
		final AttributeSetDefinition result2;
		// Detector model types take their definition from DetectionAttributes. Otherwise the list
		// is built here in the same order as the value array from getModelLegend.
		if (DetectionFeature.modelTypeDetector(modelType)) {
			result2 = DetectionAttributes.getAttributeSetDefinition();
		}
		else {
			result2 = new AttributeSetDefinition( 
					AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
					"Attributes");
			
			result2.add(FeatureAttributes.ID_ATTRIBUTE);
			result2.add(FeatureAttributes.POINTS_COUNT_ATTRIBUTE);
			result2.add(FeatureAttributes.Z_RANGE_ATTRIBUTE);
			result2.add(FeatureAttributes.WIDTH_ATTRIBUTE);
			result2.add(FeatureAttributes.INTENSITY_THRESHOLD_ATTRIBUTE);
			result2.add(FeatureAttributes.HIGH_INTENSITTY_POINTS_COUNT_ATTRIBUTE);
			result2.add(FeatureAttributes.HIGH_INTENSITY_POINTS_PERCENTAGE_ATTRIBUTE);
			result2.add(FeatureAttributes.INTENSITY_MAXIMUM_ATTRIBUTE);
			result2.add(FeatureAttributes.NORMAL_X_ATTRIBUTE);
			result2.add(FeatureAttributes.NORMAL_Y_ATTRIBUTE);
			result2.add(FeatureAttributes.NORMAL_Z_ATTRIBUTE);
			
			if (addShape) {
				result2.add(FeatureAttributes.SHAPE_ATTRIBUTE);
			}
			result2.add(FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE);
		}
		int pointsCount = 1;
		int linesCount = 0;     		
		// The point and line counts passed to the model definition change only when both shape
		// output and shape printing are on.
		if (addShape && printShape) {
			pointsCount = 6;
			linesCount = 2;
		}
		return Model.create(ModelDefinition.create(
				1,
				"Model",
				CoordinateModel.CM_3D,
				pointsCount,
				linesCount,
				new AttributeSetDefinition[]{result2}));
	}
	
	/**
	 * Always includes SHAPE_ATTRIBUTE whatever the shape flag. getModelDefinition uses this list
	 * to add attributes missing from an input model.
	 */
	public static AttributeDefinition[] getAttributeDefinitionList() {
		return new AttributeDefinition[] {
			FeatureAttributes.ID_ATTRIBUTE,
			FeatureAttributes.POINTS_COUNT_ATTRIBUTE,
			FeatureAttributes.Z_RANGE_ATTRIBUTE,
			FeatureAttributes.WIDTH_ATTRIBUTE,
			FeatureAttributes.INTENSITY_THRESHOLD_ATTRIBUTE,
			FeatureAttributes.HIGH_INTENSITTY_POINTS_COUNT_ATTRIBUTE,
			FeatureAttributes.HIGH_INTENSITY_POINTS_PERCENTAGE_ATTRIBUTE,
			FeatureAttributes.INTENSITY_MAXIMUM_ATTRIBUTE,
			FeatureAttributes.NORMAL_X_ATTRIBUTE,
			FeatureAttributes.NORMAL_Y_ATTRIBUTE,
			FeatureAttributes.NORMAL_Z_ATTRIBUTE,
			FeatureAttributes.SHAPE_ATTRIBUTE,
			FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE
		};
	}

	/**
	 * Links both ways: this sign records the seed point, and the seed point records this sign.
	 */
	protected void addSeedPoint(TrafficSignSeedPoint ssp) {
		seedPoint = ssp;
		ssp.addDetectedFeature(this);
	}
	
	/**
	 * Values start as the seed point's attributes, copied by position, so the "Attributes" set
	 * must list those attributes first with at least as many slots. getModelDefinition lays it out
	 * that way. Each attribute of this sign that the definition contains, found by name, then
	 * overwrites its slot. Attributes not found are skipped.
	 */
	protected SpatialInformationObject getSpatialInformationObject(ModelDefinition mDef, final String inputCRS, final String outputCRS) {
		if (mDef == null) System.out.println(" ***** model definition == null");

		AttributeSetDefinition adS0 = mDef.getAttributeSet(0);
		final AttributeSetDefinition attDef = mDef.findAttributeSet("Attributes");
		AttributeDefinition[] adList = attDef.list();
		Object values[] = new Object[adList.length];
		Object seedPointValues[];
		
		if (seedPoint != null && ((seedPointValues=seedPoint.seedPoint.getAttributes()) != null)) {
			for (int i=0; i<seedPointValues.length; ++i) {
				values[i] = seedPointValues[i];
			}
		}

		int index;
		if ((index=attDef.indexOf(FeatureAttributes.ID)) >= 0)  {
			values[index] = featureId;
		}
		if ((index=attDef.indexOf(FeatureAttributes.POINTS_COUNT_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _legend_num_points;
		}
		if ((index=attDef.indexOf(FeatureAttributes.Z_RANGE_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _legend_height;
		}
		if ((index=attDef.indexOf(FeatureAttributes.WIDTH_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _legend_width;
		}
		if ((index=attDef.indexOf(FeatureAttributes.INTENSITY_THRESHOLD_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _legend_intens_threshold;
		}
		if ((index=attDef.indexOf(FeatureAttributes.HIGH_INTENSITTY_POINTS_COUNT_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _legend_num_high_points;
		}
		if ((index=attDef.indexOf(FeatureAttributes.HIGH_INTENSITY_POINTS_PERCENTAGE_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _legend_percent_intens;
		}
		if ((index=attDef.indexOf(FeatureAttributes.INTENSITY_MAXIMUM_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _legend_max_intens;
		}
		if ((index=attDef.indexOf(FeatureAttributes.NORMAL_X_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _normal_x;
		}
		if ((index=attDef.indexOf(FeatureAttributes.NORMAL_Y_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _normal_y;
		}
		if ((index=attDef.indexOf(FeatureAttributes.NORMAL_Z_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _normal_z;
		}
		if ((index=attDef.indexOf(FeatureAttributes.SHAPE_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _legend_shape;
		}
		if ((index=attDef.indexOf(FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE.getName())) >= 0)  {
			values[index] = _legend_detected;
		}
		// The error value is written only when a seed point is linked.
		if ((index=attDef.indexOf(FeatureAttributes.ERROR_ATTRIBUTE.getName())) >= 0 && seedPoint != null)  {
			values[index] = seedPoint.getError();
		}
	 	       		
		AttributeSet as = AttributeSet.create(adS0, 0, values, true);
	
		SpatialObject spatialObject = null;
		final int spatialObjectType = mDef.getSpatialObjectType();
		// 1: point object, 6: area object
		if (spatialObjectType == SpatialPoint.TYPE && center != null) {
			Coord3dDouble p = CRSTransform.transformCoordinate(center, inputCRS, outputCRS);
			spatialObject = SpatialPoint.create(CoordinateModel.CM_3D, p);
			
		}
		else if (spatialObjectType == SpatialArea.TYPE && shape != null) {
			spatialObject = (SpatialArea)shape.transformCRS(inputCRS, outputCRS);
		}
		final SpatialInformationObject sio = SpatialInformationObject.create(featureId, spatialObject, as);

		return sio;
	}	
	
	protected boolean isDetected() {
		return detected;
	}
	
	
	/**
	 * Takes x and y from the center and z from the highest and lowest of all feature points,
	 * returning the top coordinate first. allPoints must already be set.
	 */
	protected CRSCoordinate[] getTopBottomCoordinate(String inputCRS, String outputCRS) {
		SpatialBounds bb = new SpatialBounds();
		for (CloudPoint p: this.allPoints) {
			bb.addCoordinate(p.getCoordinate());
		}
		return new CRSCoordinate[]{
		new CRSCoordinate(outputCRS, CRSTransform.transformCoordinate(new Coord3dDouble(center.getX(), center.getY(), bb.getMaxZ()), inputCRS, outputCRS)),
		new CRSCoordinate(outputCRS, CRSTransform.transformCoordinate(new Coord3dDouble(center.getX(), center.getY(), bb.getMinZ()), inputCRS, outputCRS))		
		};
	}

 	/**
 	 * Starts from a copy of the input model's "Attributes" set, so the input's attribute positions
 	 * stay first, and makes sure an ID exists. It then appends any attribute from
 	 * getAttributeDefinitionList that is not yet there by name. Without an input model, a fresh
 	 * set is built and no error attribute is added.
 	 */
 	protected static ModelDefinition getModelDefinition(ModelDefinition mDef, int pointLabelsCount) {
		final AttributeSetDefinition posAttrDef;
		
		if (mDef != null) {
			posAttrDef = mDef.findAttributeSet("Attributes").copy();
			int index = posAttrDef.indexOf(FeatureAttributes.ID);
			if (index < 0) posAttrDef.add(FeatureAttributes.ID_ATTRIBUTE);
		}
		else {
			posAttrDef = new AttributeSetDefinition( 
					AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
					"Attributes");
		}

		AttributeDefinition[] ad = getAttributeDefinitionList();
		for (AttributeDefinition a: ad) {
			int index = posAttrDef.indexOf(a.getName());
			if (index < 0) {
				posAttrDef.add(a);
			}
		}		
		if (mDef != null) {
			// ERROR_ATTRIBUTE is added only for models built from an input model, which is where
			// seed-point errors are written.
			posAttrDef.add(FeatureAttributes.ERROR_ATTRIBUTE);
		}

		return ModelDefinition.create(
				1,
				"Model",
				CoordinateModel.CM_3D,
				pointLabelsCount,
				0,
				new AttributeSetDefinition[]{posAttrDef});
	}

	
}
