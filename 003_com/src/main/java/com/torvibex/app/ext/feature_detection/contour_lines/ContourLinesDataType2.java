package com.torvibex.app.ext.feature_detection.contour_lines;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.AreaClipProvider2;
import com.torvibex.orbitx.pointcloud.util.StandardProviderMR;
import com.torvibex.tool.message.Message;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the detector's point cloud, optionally clipped to an area. Each point is transformed to
 * the detector CRS and the list is thinned, then contour heights are derived from the Z range.
 */
public class ContourLinesDataType2 {
	/**
	 * The area that cloud points must be inside to be used.
	 */
	private SpatialArea area;
	
	/**
	 * The detector providing the parameters and the point cloud.
	 */
	private Detector detector;
	
	/**
	 * CRS of the point cloud.
	 */
	private String pointCloudCrs;

	/**
	 * CRS of the detector.
	 */
	private String detectorCrs;

	/**
	 * The Points given as input
	 */
	private ArrayList<OPoint3D> points;

	/**
	 * minimum height of the points
	 */
	private double minZ = Double.MAX_VALUE;
	/**
	 * maximum height of the points
	 */
	private double maxZ = -Double.MAX_VALUE;
	/**
	 * Calculated heights of the contour lines 
	 */
	private Double[] heights;
	/**
	 * Step size of the contour lines
	 */
	private double stepSize;
	/**
	 * The point cloud filter level to use
	 */
	private int filterLevel;
	
	
	
	public ContourLinesDataType2(
		SpatialArea area,
		Detector detector)
	{
		this.area = area;
		this.detector = detector;

		this.pointCloudCrs = this.detector.detector.POINTCLOUD_CRS;
		this.detectorCrs = this.detector.detector.DETECTOR_CRS;

		// Load errors are only printed. points and heights may then be null or incomplete.
		try {
			loadPoints();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPoints() throws Exception
	{
		// get the ObjectDetector parameters
		Integer[] in = detector.detector.params._classificationInclude;
		Integer[] out = detector.detector.params._classificationExclude;	
		
		Message.print(ContourLinesDetector.MODULE, "Create point list with Point Cloud dataset from " +
			detector.detector.pointCloud.getFileName());

		// read filterlevel from parameter
		if (detector.detector.params._filterPointCloud == true) {
			filterLevel = detector.detector.params._filterLevel;
			Message.print(ContourLinesDetector.MODULE, "Filter Point Cloud at level " + filterLevel);
		} else {
			filterLevel = 0;
		}

		// set step size
		stepSize = detector.detector.params._contourStepSize;
		Message.print(ContourLinesDetector.MODULE, "Contour step size: " + stepSize);

		CloudPoint point;
		points = new ArrayList<>();
				
		// --------------------------------------
		// Create point cloud provider
		// --------------------------------------
		PointCloudProvider provider = createPointProvider(
				detector.detector.pointCloud,
				filterLevel,
				pointCloudCrs,
				area,
				detectorCrs
				);

			if(provider != null)
			{
				try
				{
				while(true) 
				{
					// Checked before every point. Cancelling returns before thinning and before
					// heights are computed, so heights stays null.
					if(detector.detector.monitorStopOrCancel()) {
						return;
					}

					// get next point in point cloud
					point = provider.nextPoint();
					
					// filter by classifications
					if(!PointCloudUtils.usePoint(point, in, out)) {
						continue;
					}

					if (point != null) {
						// extract the (X, Y, Z) values of the point
						Coord3dDouble c = point.getCoordinate();

						// transform into detector CRS
						Coord3dDouble idT = CRSTransform.transformCoordinate(c, pointCloudCrs, detectorCrs);
	
						// minZ and maxZ cover every point read, not just those kept by thinning.
						points.add(OPoint3D.fromCoordinate(idT, true));

						// Update min and max Z value for contour lines
						if (idT.getZ() < minZ) {
							minZ = idT.getZ();
						}
						if (idT.getZ() >  maxZ) {
							maxZ = idT.getZ();
						}
					} else {
						// All points from the PointCloudProvider are read, break from while loop
						provider.close();
						break;
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Thin out 3D-positions (sampling)
		this.points = thinPoints(points);

		Message.print(ContourLinesDetector.MODULE, "Number of all cloud points : " + points.size());

		// if detector stopped externally, return
		if (detector.detector.monitorStopOrCancel()) {
			return;
		}

		// Compute heights from minimum and maximum value of hight
		heights = computeHeights(minZ, maxZ, detector.detector.params._contourStepSize);

		Message.print(ContourLinesDetector.MODULE, "Number of heights : " + heights.length);
	}
	
	/**
	 * Returns the point list from detector
	 */
	protected ArrayList<OPoint3D> getPointList()
	{
		return this.points;
	}
	
	/**
	 * Returns the point cloud provider.
	 *
	 * @param pointCloud                PointCloudReader
	 * @param filterLevel               the OPC-level to be accessed
	 * @param pointCloudCrs             CRS of the point cloud
	 * @param area                      SpatialArea
	 * @param detectorCrs               CRS of the detector
	 * @return PointCloudProvider
	 */
	private static PointCloudProvider createPointProvider(
		PointCloudReader pointCloud,
		int filterLevel,
		String pointCloudCrs,
		SpatialArea area,
		String detectorCrs
	) {
		if (pointCloud == null) {
			return null;
		}
		
		try {
			// Without an area the whole cloud is read at filterLevel. A reader that is not a
			// PointCloudReaderMR fails the cast, and null is returned. filterLevel applies only in
			// this branch.
			if(area == null) {
				PointCloudReaderMR pointCloudMRReader = (PointCloudReaderMR)pointCloud;
				Message.print(ContourLinesDetector.MODULE, "The OPC-level is : " + (filterLevel));
				return new StandardProviderMR(pointCloudMRReader, true, filterLevel, ReadRequest.getGeometry());
			} else {
				SpatialObject detoSpatial;
				// The area is moved into the point cloud CRS so clipping happens in the cloud's
				// own coordinates.
				if(!pointCloudCrs.equals(detectorCrs)) {
					detoSpatial = area.transformCRS(detectorCrs, pointCloudCrs);
				} else {
					detoSpatial = area.copy();
				}
				
				Area detoArea = new Area(detoSpatial.getPath());

				return new AreaClipProvider2(pointCloudCrs,
					pointCloud,
					pointCloudCrs,
					detoArea);
			}
		} catch(Exception e) {
			Message.printError(ContourLinesDetector.MODULE, e, "Error while get point cloud provider");
		}
		
		// Returns null on failure. loadPoints then reads nothing and the point list stays empty.
		return null;
	}

	/**
	 * Get 3D-positions (X,Y,Z) of a point cloud and only save every
	 * 'skip.th'-position.
	 * 
	 * @param p the 3D-positions
	 * @return the thinned out list of 3D-positions
	 */
	private static ArrayList<OPoint3D> thinPoints(ArrayList<OPoint3D> p) {
		ArrayList<OPoint3D> newCloudPoints = new ArrayList<>();
		int size = p.size();
		// The step is size/100000 + 1, so at most 100,000 points are kept. For example, 250,000
		// points give a step of 3 and keep 83,334. Fewer than 100,000 points are all kept.
		int skip = size / 100000;
		skip = skip + 1;
		Message.print(ContourLinesDetector.MODULE, "Number of 3D-positions : " + size + " (increment : " + skip + ")");
		for (int i = 0; i < size; i = i + skip) {
			newCloudPoints.add(p.get(i));
		}
		Message.print(ContourLinesDetector.MODULE, "New list of 3D-positions : " + newCloudPoints.size());
		return newCloudPoints;
	}

	/**
	 * Compute heights based on minimum and maximum value from the points and stepSize.
	 * The first height is the minimum rounded down to a multiple of the step size plus one step.
	 * 
	 * @param minZ minimim value
	 * @param maxZ maximum value
	 * @param stepSize	stepSize
	 * @return the list of heights for the contour lines
	 */
	private static Double[] computeHeights(double minZ, double maxZ, double stepSize) {
		Message.print(ContourLinesDetector.MODULE, "Min = " + minZ);
		Message.print(ContourLinesDetector.MODULE, "Max = " + maxZ);
		
		double h = minZ;
		// Java's % keeps the sign of minZ, so a negative remainder is moved up by one step to
		// round down. The first height is always above minZ for a positive step: 12.3 with step 5
		// gives 15, and -12.3 gives -10. A step of 0 makes h NaN and yields a single NaN height.
		double r = h % stepSize;
		if (r < 0 && stepSize > 0) {
			r = r + stepSize;
		}
		h = h - r;
		h = h + stepSize;
		double minh = h;
		
		List<Double> heights = new ArrayList<>();
		Message.print(ContourLinesDetector.MODULE, "Add height : " + h);
		// The first height is added even if it lies above maxZ.
		heights.add(h);
		h = h + stepSize;

		// Without this guard a step of 0 would never advance h.
		if (stepSize != 0) {
			// h >= minh stops at once for a negative step, which otherwise would run downward
			// forever.
			while (h <= maxZ && h >= minh) {
				Message.print(ContourLinesDetector.MODULE, "Add height : " + h);
				heights.add(h);
				h = h + stepSize;
			}
		}

		return heights.toArray(new Double[0]);
	}

	/**
	 * Returns the calculated heights
	 */
	protected Double[] getCalculatedHeights()
	{
		return this.heights;
	}

	/**
	 * Before any point is read this returns Double.MAX_VALUE and -Double.MAX_VALUE.
	 */
	protected double[] getMinMax() {
		return new double[]{minZ,maxZ};
	}
}
