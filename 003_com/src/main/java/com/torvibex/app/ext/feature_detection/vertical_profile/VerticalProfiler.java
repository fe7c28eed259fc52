package com.torvibex.app.ext.feature_detection.vertical_profile;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.SPathFile;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Class used to obtain the vertical surface profile of a pointcloud in order to detect and delimit
 * features (features may be lamp posts, trees, trash bins, benches, etc.).
 */
public class VerticalProfiler {

	/** String identifying the module for exception messages **/
	public static String MODULE = "VerticalProfiler";
	
	/** Define the CRS handled by the pointcloud **/
	protected String POINTCLOUD_CRS;
	/** Define the CRS handled by object detection algorithm **/
	protected String DETECTOR_CRS;

	/** The input points transformed to the detector CRS **/
	private List<Coord3dDouble> detectorPoints;

	/** Vertical profile points found **/
	private Coord3dDouble[] profileCoords;

	/** Pixel width (in meters) **/
	private double pixelWidth = 0.03;

	/** Maximum thickness of an object (if unknown, put Double.MAX_VALUE) **/
	private double maxThickness = 0.15;

	/** Apply a smooth function to the final generated line or not **/
	private boolean smoothLine = true;

	/** The output type, line inter-feature or point intra-feature (default line) **/
	private boolean lineOutput = true;

	/**
	 * Get the obtained profile as model, ready to be saved to a file.
	 * 
	 * @return Profile line as an ORBIT model with ID value
	 */
	public Model getFeatureModel() {
		// The fields are read once into locals, so the whole model is built from one pair of
		// values.
		Coord3dDouble[] cds = profileCoords;
		boolean lineOut = lineOutput;
		// An empty profile yields no model rather than a model with no objects.
		if (cds.length == 0) {
			return null;
		}
		Model model;
		AttributeSetDefinition asd = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
				"Attributes");
		SpatialInformationObject[] result;
		if (lineOut) {
			model = Model.create(ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[] { asd }));
			AttributeSet as = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0, new Object[0], true);
			result = new SpatialInformationObject[1];
			// Line output stores the whole profile as a single open line with ID 0.
			result[0] = SpatialInformationObject.create(0, new SpatialLine(SPath.fromPart(SPart.fromCoordinates(cds, false))), as);
		} else {
			model = Model.create(ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[] { asd }));
			AttributeSet as = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0, new Object[0], true);
			// Point output stores one point object per profile coordinate, with IDs 0 to n-1, and
			// all of them share one attribute set.
			result = new SpatialInformationObject[cds.length];
			for (int i = 0; i < cds.length; i++) {
				result[i] = SpatialInformationObject.create(i, SpatialPoint.create(CoordinateModel.CM_3D, cds[i]), as);
			}
		}
		for (SpatialInformationObject n : result) {
			model.addObject(n, true);
		}
		return model;
	}

	/**
	 * Getter of profilePath, which consists in an "SPath" object generated
	 * based on the profile coordinates obtained.
	 * 
	 * @return	List holding one SPath built from the profile coordinates
	 */
	public List<SPath> getProfilePath() {
		List<SPath> profilePath = new ArrayList<>();
		profilePath.add(SPath.fromPart(SPart.fromCoordinates(profileCoords, false)));
		return profilePath;
	}

	/**
	 * Identify the vertical slice for a given AOI/extent of a pointcloud
	 * (identified by this class). 
	 * The points are transformed to a local CRS, a vertical plane is built from them,
	 * and a 2D vertical profile is created on this plane.
	 * 
	 * @param pointsOut			List of input points
	 * @param pointcloudCRS		String representing the CRS of the pointcloud data
	 * @param params			TreeMap of parameters that can be manually modified by the system 
	 */
	public void identifyProfile(List<CloudPoint> pointsOut, String pointcloudCRS, TreeMap<String, Object> params) {
		// Empty or missing input leaves profileCoords and detectorPoints unchanged from any
		// earlier call.
		if (pointsOut == null || pointsOut.size() == 0 || pointcloudCRS == null) {
			return;
		}

		/** Read pairmap parameters */
		try {
			// Each parameter is read on its own. A missing key (null unboxing) or a value of the
			// wrong type throws, is swallowed, and leaves the field at its current value.
			pixelWidth = (double) params.get(ParamsDefinition.PIXELWIDTH);
		} catch (Exception ex) {}
		try {
			maxThickness = (double) params.get(ParamsDefinition.MAXTHICKNESS);
		} catch (Exception ex) {}
		try {
			smoothLine = (boolean) params.get(ParamsDefinition.SMOOTHLINE);
		} catch (Exception ex) {}

		/**Define CRS for the pointcloud and the CRS for points detection**/
		this.POINTCLOUD_CRS = pointcloudCRS;
		// The local CRS is anchored at the first input point, so the detector works in coordinates
		// near that point.
		this.DETECTOR_CRS = LocalGeoGraphicPlane.getLocalCRS(pointcloudCRS,
				pointsOut.get(0).getCoordinate());

		/**
		 * Transform points from POINTCLOUD_CRS to the local CRS for the detector:
		 * DETECTOR_CRS
		 */
		this.detectorPoints = transformCloudPoints(pointsOut, POINTCLOUD_CRS, DETECTOR_CRS);
		OPlane3D plane = planeFromPoints(detectorPoints);

		//Create the profile based on the previous plane
		Profile2D profile = new Profile2D(plane, this.pixelWidth, this.maxThickness, params);
		Message.print(MODULE, "Creating the profile for the vertical slice.");
		profile.identifyProfile(detectorPoints);
		List<Coord3dDouble> l = profile.getProfileProjected(this.smoothLine, true);
		// The list is turned into an array because transformCoords and the output builders take
		// arrays.
		this.profileCoords = l.toArray(new Coord3dDouble[l.size()]);
		// Profile coordinates go back to the pointcloud CRS, so callers and the saved files get
		// the same CRS as the input.
		this.profileCoords = transformCoords(profileCoords, DETECTOR_CRS, POINTCLOUD_CRS);
	}

	/**
	 * Create a vertical plane through the two ends of the 2D line fitted to the points,
	 * spanning from the minimum to the maximum elevation of the points.
	 * 
	 * @param pts: list of found points
	 * @return OPlane3D built from coordinates of the points
	 */
	private static OPlane3D planeFromPoints(List<Coord3dDouble> pts) {
		// Each call gets its own copy of the list, so the detector points held by the instance are
		// not shared with the math tools.
		Coord2dDouble[] lines2D = Points2D.getEnds2DLine(new ArrayList<Coordinate>(pts));
		Equation2D eq = new Equation2D(new ArrayList<Coordinate>(pts));
		for (Coord2dDouble np : lines2D) {
			eq.getCloserOnLine(np);
		}
		SpatialBounds bounds = SpatialBounds.fromCoordinateList(
				pts.toArray(new Coord3dDouble[pts.size()]));
		// The first two points lie at the two line ends at the lowest Z, and the third lies above
		// the first end at the highest Z. This makes the plane vertical and lets it span the full
		// height of the points.
		return new OPlane3D(
				new OPoint3D(lines2D[0].getX(), lines2D[0].getY(), bounds.getMinZ(), false),
				new OPoint3D(lines2D[1].getX(), lines2D[1].getY(), bounds.getMinZ(), false),
				new OPoint3D(lines2D[0].getX(), lines2D[0].getY(), bounds.getMaxZ(), false));
	}

	/**
	 * Transform a list of coordinates between a source and a target LocalGeoGraphicPlane.
	 * 
	 * @param coords Coordinates to transform
	 * @param sourceLocalCRS Source CRS
	 * @param targetLocalCRS Target CRS
	 * @return Transformed coordinates
	 */
	private static Coord3dDouble[] transformCoords(Coord3dDouble[] coords, String sourceLocalCRS, String targetLocalCRS) {
		// The output keeps the input order and length, which the profile line depends on.
		Coord3dDouble[] out = new Coord3dDouble[coords.length];
		for (int i = 0; i < coords.length; i++) {
			out[i] = CRSTransform.transformCoordinate(coords[i], sourceLocalCRS, targetLocalCRS);
		}
		return out;
	}

	/**
	 * Transform a list of CloudPoints between a source and a target LocalGeoGraphicPlane.
	 * 
	 * @param pts CloudPoints to transform
	 * @param sourceLocalCRS Source CRS
	 * @param targetLocalCRS Target CRS
	 * @return Transformed coordinates
	 */
	private static List<Coord3dDouble> transformCloudPoints(List<CloudPoint> pts, String sourceLocalCRS, String targetLocalCRS) {
		List<Coord3dDouble> out = new ArrayList<>();
		for (CloudPoint p : pts) {
			// Only the coordinate of each CloudPoint is kept, so its attributes are dropped here.
			out.add(CRSTransform.transformCoordinate(p.getCoordinate(), sourceLocalCRS, targetLocalCRS));
		}
		return out;
	}

	/**
	 * Entry point. It will get as input the paths for the source point cloud
	 * and the target SHP/OVF file.
	 * 
	 * @param args Input arguments
	 */
	public static void main(String[] args) {
		
		// Any exception not caught by the steps inside ends up here and ends the run with exit
		// code 1.
		try {
			Arguments as;
			Start.init(as = new Arguments(args));
			String sourcePath = null;
			String targetPath = null;
			String detectorCRS = null;

			//		(1) Reading input PC file		
			try {
				sourcePath = as.getValue("source");
				System.out.println(" SUCCESS source");
			} catch (Exception ex) {
				System.out.println(" ERROR: could not get source file");
			}

			// 		(2) Reading target file
			try {
				targetPath = as.getValue("target");
				System.out.println(" SUCCESS target");
			} catch (Exception ex) {
				System.out.println(" ERROR: could not get target file");
			}

			try {
				// The CRS is read from the source file, and the profile is later written in this
				// same CRS.
				detectorCRS = DataSetCRS.getResourceCRS(sourcePath);
				System.out.println(" SUCCESS target crs, " + detectorCRS);
			} catch (Exception ex) {
				System.out.println(" ERROR: could not get pointcloud CRS");
			}

			// Reading all the parameters for this usage, if not defined, default one is applied.
			TreeMap<String, Object> params = readParams(as);

			//		(3) Creating vertical profile
			VerticalProfiler detector = new VerticalProfiler();
			List<CloudPoint> pc = readPointCloud(sourcePath);
			detector.identifyProfile(pc, detectorCRS, params);

			//		(4) Exporting the result (SHP or OVF)
			String[] parts = targetPath.split(Pattern.quote("."));
			// Only the text after the last dot decides the format, compared without case. Any
			// extension other than shp or ovf writes nothing, yet the run still ends with "Done"
			// and exit code 0.
			if (parts.length != 0 && parts[parts.length - 1].equalsIgnoreCase("shp")) {
				List<SPath> p = detector.getProfilePath();
				SPathFile.save(p, false, targetPath);
				// The source CRS is attached to the output because the profile coordinates were
				// transformed back into it.
				DataSetCRS.setResourceCRS(targetPath, detectorCRS);

			} else if (parts.length != 0 && parts[parts.length - 1].equalsIgnoreCase("ovf")) {
				Model m = detector.getFeatureModel();
				MemoryDataSet mds = new MemoryDataSet(new DataSetDescription(targetPath),
						DataSetPermissions.FULL_EDITING, new Model[] { m }, null);
				mds.saveFile(targetPath, false, false);
				DataSetCRS.setResourceCRS(targetPath, detectorCRS);

				mds.close();
			}
			Message.print(MODULE, "Done");
			Start.exit(0);
		} catch (Exception ex) {
			Message.printError(MODULE, ex, "Error while detecting traffic signs");
			Start.exit(1);
		}
	}

	/**
	 * Read given arguments to set parameters we want to modify. If not defined,
	 * default parameter is applied.
	 * 
	 * @param as Input arguments
	 * @return Map of parameters to modify
	 */
	private static TreeMap<String, Object> readParams(Arguments as) {
		// A parameter that is absent or fails to parse is left out of the map, so the defaults in
		// VerticalProfiler and Profile2D apply.
		TreeMap<String, Object> p = new TreeMap<>();
		//Parameters for vertical profiler
		try {
			p.put(ParamsDefinition.PIXELWIDTH, Double.parseDouble(as.getValue(ParamsDefinition.PIXELWIDTH)));
		}catch (Exception ex) {}
		try {
			p.put(ParamsDefinition.MAXTHICKNESS, Double.parseDouble(as.getValue(ParamsDefinition.MAXTHICKNESS)));
		}catch (Exception ex) {}
		try {
			p.put(ParamsDefinition.NUMPTSPIXEL, Integer.parseInt(as.getValue(ParamsDefinition.NUMPTSPIXEL)));
		}catch (Exception ex) {}
		try {
			p.put(ParamsDefinition.PERCENTPTSPIXEL, Double.parseDouble(as.getValue(ParamsDefinition.PERCENTPTSPIXEL)));
		}catch (Exception ex) {}
		try {
			p.put(ParamsDefinition.MARGINFLOOR, Double.parseDouble(as.getValue(ParamsDefinition.MARGINFLOOR)));
		}catch (Exception ex) {}
		try {
			p.put(ParamsDefinition.PERCENTPARALLEL, Double.parseDouble(as.getValue(ParamsDefinition.PERCENTPARALLEL)));
		}catch (Exception ex) {}
		try {
			String smooth = as.getValue(ParamsDefinition.SMOOTHLINE);
			if (!smooth.isEmpty() && smooth != null) {
				// Any value other than "true" in any case, e.g. "yes", turns smoothing off.
				if (smooth.equalsIgnoreCase("true")) {
					p.put(ParamsDefinition.SMOOTHLINE, true);
				} else {
					p.put(ParamsDefinition.SMOOTHLINE, false);
				}
			}
		}catch (Exception ex) {}
		try {
			// Angles are given in degrees on the command line but are stored in radians, so
			// consumers of the map get radians.
			p.put(ParamsDefinition.STRAIGHTANGLEMORETHAN, Math.toRadians(Double.parseDouble(as.getValue(ParamsDefinition.STRAIGHTANGLEMORETHAN))));
		}catch (Exception ex) {}
		try {
			p.put(ParamsDefinition.SHARPENANGLESLESSTHAN, Math.toRadians(Double.parseDouble(as.getValue(ParamsDefinition.SHARPENANGLESLESSTHAN))));
		}catch (Exception ex) {}

		return p;
	}

	private static List<CloudPoint> readPointCloud(String pcPath) throws Exception {
		PointCloudReader pcReader = null;

		// GET THE POINT CLOUD READER
		try { 
			// If no reader fits the file, null is returned, and identifyProfile then does nothing.
			pcReader = StandardReaders.getReader(pcPath); // Get the reader for this type of file (supported std PC formats)
		} catch (Exception e) {
			e.printStackTrace(); 
			return null;
		}

		// REQUEST GEOMETRY AND ATTRIBUTES FROM THE PC USING A REQUEST MODEL
		ReadRequest request = ReadRequest.getGeometryAndAttributes();

		// GET ALL THE TILE INDEXES FROM THE POINT CLOUD (TILE IS A SPACE OF THE BB OF THE PC)
		TileIndex[] allTiles = pcReader.getAllTileIndexes(true);

		// CREATE A LIST OF CLOUD POINTS
		CloudPointList points = new CloudPointList(new ArrayList<>());

		// READ ALL THE TILES FROM THE POINT CLOUD, WITH A REQUEST AND A STORE LIST OF POINT
		for (TileIndex tileIndex : allTiles) {
			pcReader.readTilePoints(tileIndex, request, points);
		}
		return points.getList();
	}
	
}
