/*
 * Runs light cone detection on one or more point clouds, starting from user-picked test
 * coordinates, and returns the cones found as detected features. detectFeatures resets the
 * parameters and feature list, reads the detection parameters into Params and turns the test
 * coordinates into an array. For each data set it then opens the point cloud, clips it to the
 * optional selection, moves the test points into DETECTOR_CRS and hands them to a new Detector.
 * Features are collected through addDetectedFeature, which numbers and converts them, and
 * getFeatures returns the list. The static standalone flag, set by the main entry points, lets a
 * run work without data sets by using pointCloudPath instead.
 */
package com.torvibex.app.ext.feature_detection.light_cones;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LightConeDetector extends StandardDetector implements FeatureDetector{

	/**
	 * Tag placed in front of log lines from this package; LightConeClassifier uses it too.
	 */
	protected static String MODULE = "LigthConeDetector";
	/**
	 * A fresh Params replaces this on each detectFeatures run, so the property lists returned
	 * below show the values of the last run, or the defaults before any run.
	 */
	protected Params params;

	/**
	 * Map supplied by the caller for extra outputs; when it is null, addResponseParameter drops
	 * every value.
	 */
	protected Map<String, Object> responseParameters;

	private ArrayList<DetectedFeature> features;

	public LightConeDetector() {
		params = new Params();
	}

	/**
	 * Both strings must match exactly; a null featureType throws a NullPointerException, while a
	 * null detectionMethod only yields false.
	 */
	public boolean canDetectFeatures(String featureType, String detectionMethod) {
		if (featureType.equals(DetectorManager.FEATURETYPE_LIGHT_CONE) && detectionMethod.equals("semi_automated")) {
			return true;
		}
		return false;
	}

	@Override
	public ArrayList<DetectedFeature> detectFeatures(String featureType,	String detectionMethod, ArrayList<I_DataSet> dataSets, Object testCoordinates, String testCoordinatesCRS, Map<String, Object> detectionParameters,	Map<String, Object> responseParameters, ProgressMonitor monitor)throws Exception {
		// In standalone mode dataSets may be null, and the single point cloud at pointCloudPath is
		// used instead.
		if (standalone || (dataSets != null && dataSets.size() > 0)) {
			if (canDetectFeatures(featureType, detectionMethod)) {

				params = new Params();
				features = new ArrayList<DetectedFeature>();
				this.responseParameters = null;
				setProgressMonitor(monitor);

				params.setDetectionParameters(detectionParameters);
				this.responseParameters = responseParameters;

				// testCoordinates may be an array or a single point, so each cast is tried and a
				// ClassCastException from the wrong one is swallowed. An array passes the first
				// cast and fails the second, so the array is kept. A single point fails the first
				// cast and is wrapped into a one-element array. null passes both casts and leaves
				// testPoints null.
				Coord3dDouble[] testPoints = null;
				try{
					//several test points
					testPoints = (Coord3dDouble[])testCoordinates;
				}
				catch(Exception e){}
				try{
					//only one test point
					Coord3dDouble testPoint = (Coord3dDouble)testCoordinates;
					if(testPoint!=null){
						testPoints = new Coord3dDouble[1];
						testPoints[0]=testPoint;
					}
				}
				catch(Exception e){}
				// Without any test point detection cannot start, so null is returned before any
				// point cloud is opened.
				if(testPoints == null){
					Message.print(MODULE, "No starting point found.");
					return null;
				}

				// There is one pass per data set, or exactly one pass in standalone mode with no
				// data sets.
				int dataSetCount = (dataSets != null) ? dataSets.size() : 1;
				for (int i=0;i<dataSetCount;i++) {
					setPointCloudAndLocalCRS(dataSets != null ? dataSets.get(i).getDataSetName() : pointCloudPath);
					// Params supplies a null selection when no selection path was given or it was
					// empty.
					clipToSelection( params._pointCloudSelection );
					//transform test point coordinates
					Coord3dDouble[] testPointsLocal = Utils.transformCRS(testPoints, testCoordinatesCRS, DETECTOR_CRS);	
					Detector detector = new Detector(this);
					// A new Detector is made for each data set, while the features gathered in
					// this object accumulate across all of them.
					detector.startDetection(testPointsLocal);
				}
				// A cancelled run returns null instead of a partial list.
				if (monitorCancel()) {
					return null;
				}
				ArrayList<DetectedFeature> detectedFeatures = getFeatures();
				finishTaskMonitorFinal();
				closePointCloud();
				return detectedFeatures;
			} 
			else {
				Message.print(MODULE, "Incorrect feature or detection method.");
			}
		}
		else {
			Message.print(MODULE, "No dataset found.");
		}
		return null;
	}

	/**
	 * Values are silently ignored when the caller passed no response map.
	 */
	protected void addResponseParameter(String key, Object value) {
		if(responseParameters==null){
			return;
		}
		responseParameters.put(key, value);
	}

	/**
	 * IDs are 1-based and follow insertion order: with two features already stored, the next one
	 * gets ID 3. The feature is converted with DETECTOR_CRS, POINTCLOUD_CRS and the detector model
	 * type before it is stored.
	 */
	protected void addDetectedFeature(LightCone feature) {
		if (features == null) {
			features = new ArrayList<DetectedFeature>();
		}
		feature.setFeatureID(features.size() + 1);
		features.add(feature.getFeature(DETECTOR_CRS, POINTCLOUD_CRS, DetectionFeature.MODEL_TYPE_DETECTOR));
	}

	/**
	 * @return the featureList
	 */
	public ArrayList<DetectedFeature> getFeatures() {
		// This never returns null, so callers can call size() even when nothing was detected.
		if (features == null) {
			return new ArrayList<DetectedFeature>();
		}
		Message.print(MODULE, "Number of features to return: " + features.size());
		return features;
	}

	public boolean displayProgressbar() {
		return true;
	}

	/**
	 * No attachments are produced; this variant and the list variant both return null.
	 */
	public ArrayList<AttachmentObject> getAttachments(File file) {
		return null;
	}

	public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatures) {
		return null;
	}

	/**
	 * dimension is ignored; the same list comes from LightCone for any value.
	 */
	public AttributeDefinition[] getAttributeDefinitionList(int dimension) {
		return LightCone.getAttributeDefinitionList();
	}

	/**
	 * The name is looked up under a language key, with the English text passed as the second
	 * argument.
	 */
	public String getFeatureName() {
		return Settings.getLanguage("feature_detection.light_cone.feature_name", "Light Cone");
	}

	public String getFeaturesName() {
		return Settings.getLanguage("feature_detection.light_cone.features_name", "Light Cones");
	}

	public String getFeatureType() {
		return DetectorManager.FEATURETYPE_LIGHT_CONE;
	}

	public String getIntermediateResults(ArrayList<DetectedFeature> basicFeatures, ArrayList<SpatialInformationObject> zones, ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas) {
		return null;
	}

	public String getName() {
		return Settings.getLanguage("feature_detection.light_cone.name", "Light Cone Detector");
	}

	/**
	 * Only the main entry points set this flag; it lets detectFeatures accept null dataSets.
	 */
	private static boolean standalone = false;
	/**
	 * The point cloud that is read in standalone mode, when no data sets are passed.
	 */
	private static String pointCloudPath;
	/**
	 * Output file path chosen by the main entry points, kept in a static field with package
	 * access.
	 */
	static String resultPath;

	/**
	 * Command-line entry that reads the point cloud from the "source" argument and the test
	 * coordinates from the file named by "usercoordinate", taking their CRS from that file. It
	 * exits with status 0 on success, or prints the stack trace and exits with 1 on any exception.
	 */
	public static void main0(String[] args) throws Exception {
		standalone = true;

		try {
			Arguments arguments = new Arguments(args);

			Start.init(arguments);
			long t0 = System.currentTimeMillis();

			pointCloudPath  = arguments.getValue("source");
			String testPointCoordPath = arguments.getValue("usercoordinate");

			Utils.print(true, " point cloud = " + pointCloudPath );

			DetectorExtension extension = new DetectorExtension();
			extension.register();			
			FeatureDetector etd = new LightConeDetector();
			Map<String, Object> detectionParameters = Params.getParameters(arguments);
			Map<String, Object> responseParameters = new TreeMap<String, Object>();
			// The result path reuses the selection path with its extension swapped, so
			// "out/run.ops" becomes "out/run.ovf"; this needs TARGET_SELECTION_PATH among the
			// arguments.
			resultPath  = detectionParameters.get(ParamsDefinition.TARGET_SELECTION_PATH).toString();
			resultPath = resultPath.substring( 0, resultPath.lastIndexOf(".") ) + ".ovf";  
			Coord3dDouble[] testPointCoord = FileUtils.getCoordinates3DFromFile( testPointCoordPath );
			String testPointCoordCRS = DataSetCRS.getResourceCRS( testPointCoordPath );

			if( testPointCoord == null) {
				Utils.print(true, " test coordinates == null" );
			}
			else {
				Utils.print(true, " test coordinates != null" );
			}
			Utils.print(true, " test coordinates crs = " + testPointCoordCRS );

			// Passing null data sets works only because standalone was set above; the progress
			// monitor is null as well.
			ArrayList<DetectedFeature> detectedFeatures = etd.detectFeatures(DetectorManager.FEATURETYPE_LIGHT_CONE, "semi_automated", null, testPointCoord, testPointCoordCRS, detectionParameters, responseParameters, null);
			Utils.print(true, " results size = " + detectedFeatures.size() );

			System.out.println( " *** Execution time: " + (System.currentTimeMillis() - t0) / 1000d );
			Start.exit(0);
			extension.unregister();
		} 
		catch (Exception e) {
			e.printStackTrace();
			Start.exit(1);
		}
	}
	
	
	/**
	 * Test entry with fixed input and output paths that also turns colorization on and sets the
	 * field of view to 70 degrees instead of the 30-degree default.
	 */
	public static void main1(String[] args) throws Exception {
		standalone = true;

		try {
			Arguments arguments = new Arguments(args);

			Start.init(arguments);
			long t0 = System.currentTimeMillis();

			pointCloudPath  = "D:\\DATA\\Optech\\Sample 1\\point_cloud.opc";
			String testPointCoordPath = "D:\\DEV\\35 light cones\\test1.ovf";

			Utils.print(true, " point cloud = " + pointCloudPath );

			DetectorExtension extension = new DetectorExtension();
			extension.register();			
			LightConeDetector etd = new LightConeDetector();
			Map<String, Object> detectionParameters = Params.getParameters(arguments);
			Map<String, Object> responseParameters = new TreeMap<String, Object>();
			resultPath  = "D:\\DEV\\35 light cones\\test_result1.ovf";
			
			//=== test colorization
            detectionParameters.put( ParamsDefinition.GET_COLORIZATION, true );
            detectionParameters.put( ParamsDefinition.TARGET_COLORIZATION_PATH, "D:\\DEV\\35 light cones\\test1_result.opa" );
			// The value is an Integer; Params reads it through toString and a number parser, so 70
			// becomes 70.0.
			detectionParameters.put( ParamsDefinition.LAMP_FOV, 70 );
			
			Coord3dDouble[] testPointCoord = FileUtils.getCoordinates3DFromFile( testPointCoordPath );
			String testPointCoordCRS = DataSetCRS.getResourceCRS( testPointCoordPath );

			if( testPointCoord == null) {
				Utils.print(true, " test coordinates == null" );
			}
			else {
				Utils.print(true, " test coordinates != null" );
			}
			Utils.print(true, " test coordinates crs = " + testPointCoordCRS );

			ArrayList<DetectedFeature> detectedFeatures = etd.detectFeatures(DetectorManager.FEATURETYPE_LIGHT_CONE, "semi_automated", null, testPointCoord, testPointCoordCRS, detectionParameters, responseParameters, null);
			Utils.print(true, " results size = " + detectedFeatures.size() );

			System.out.println( " *** Execution time: " + (System.currentTimeMillis() - t0) / 1000d );
			Start.exit(0);
			extension.unregister();
		} 
		catch (Exception e) {
			e.printStackTrace();
			Start.exit(1);
		}
	}	

	/**
	 * Default entry point that follows the same flow as main1 with another fixed data set and
	 * colorization output, keeping the default field of view.
	 */
	public static void main(String[] args) throws Exception {
		standalone = true;

		try {
			Arguments arguments = new Arguments(args);

			Start.init(arguments);
			long t0 = System.currentTimeMillis();

			DetectorExtension extension = new DetectorExtension();
			extension.register();			
			FeatureDetector etd = new LightConeDetector();
			Map<String, Object> detectionParameters = Params.getParameters(arguments);
			Map<String, Object> responseParameters = new TreeMap<String, Object>();

			
			//=== OPTECH test data =====================================
			pointCloudPath  = "D:\\DATA\\Optech\\Sample 1\\point_cloud.opc";
			String testPointCoordPath = "D:\\DEV\\35 light cones\\1.2\\optech\\test0.ovf";
			resultPath = "D:\\DEV\\35 light cones\\1.2\\optech\\test0_result.ovf";
            String optechColorizationPath = "D:\\DEV\\35 light cones\\1.2\\optech\\test0_result.opa";
            Coord3dDouble[] testPointCoord = FileUtils.getCoordinates3DFromFile( testPointCoordPath );
			String testPointCoordCRS = DataSetCRS.getResourceCRS( testPointCoordPath ); 
			if( testPointCoord == null) {
				Utils.print(true, " test coordinates == null" );
			}
			else {
				Utils.print(true, " test coordinates != null" );
			}
			Utils.print(true, " test coordinates crs = " + testPointCoordCRS );
            //=== test colorization
            detectionParameters.put( ParamsDefinition.GET_COLORIZATION, true );
            detectionParameters.put( ParamsDefinition.TARGET_COLORIZATION_PATH, optechColorizationPath );
            //===========================================================			

			ArrayList<DetectedFeature> detectedFeatures = etd.detectFeatures(DetectorManager.FEATURETYPE_LIGHT_CONE, "semi_automated", null, testPointCoord, testPointCoordCRS, detectionParameters, responseParameters, null);
			Utils.print(true, " results size = " + detectedFeatures.size() );

			System.out.println( " *** Execution time: " + (System.currentTimeMillis() - t0) / 1000d );
			Start.exit(0);
			extension.unregister();
		} 
		catch (Exception e) {
			e.printStackTrace();
			Start.exit(1);
		}
	}	
	
	
	/**
	 * Logs the number of points, then passes them together with this detector to Utils.print.
	 */
	protected void print(List<Coord3dDouble> testPoints) {
		Utils.print(true, "[print] print " + testPoints.size() );
		Utils.print(testPoints, this);
	}

	@Override
	public boolean detectObjects(String featureType, String detectionMethod, ArrayList<I_DataSet> dataSets, Map<String, Object> detectionParameters, Map<String, Object> responseParameters, ProgressMonitor monitor) throws Exception {
		return false;
	}

	/**
	 * Selection file creation, like ground clearing below, is not done by this detector and
	 * reports false.
	 */
	public boolean createSelectionFile(I_DataSet ds, File f, SpatialBox sBox, ViewDefinition view, Map<String, Object> detectionParameters, ProgressMonitor monitor) throws Exception {
		return false;
	}

	@Override
	public boolean clearGround(File currentPointCloudFile, File groundFile, ViewDefinition view, Map<String, Object> detectionParameters, ProgressMonitor monitor) throws Exception {
		return false;
	}

	/**
	 * Eight entries are built from the current params: five algorithm values and three output
	 * values.
	 */
	public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
		return params.getDetectionPropertyListMeasureFunction();
	}

	/**
	 * This gives null, because Params.getDetectionPropertyList returns null.
	 */
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		return params.getDetectionPropertyList();
	}
}
