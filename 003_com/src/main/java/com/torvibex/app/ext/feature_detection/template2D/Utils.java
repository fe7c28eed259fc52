package com.torvibex.app.ext.feature_detection.template2D;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.app.ext.feature_detection.math_tools.Vector;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for 2D template detection. Coordinates passed in and returned are in the detector
 * CRS.
 */
public class Utils
{

	/**
	 * Gets ground high intensity points within bounds.
	 * @param detector				access to pointcloud, etc.
	 * @param areaOfInterest		in the DETECTOR CRS, to search for ground points.
	 * @param my_coord				coordinate in DETECTOR CRS, to search for ground points.
	 * @param bounds				if null, area is used as the bounds.
	 * @return
	 */
	protected static List<CloudPoint> getGroundHighIntensityPoints(Template2DDetector detector, SpatialArea areaOfInterest, SpatialBounds bounds, Coord3dDouble my_coord)
	{
		// get parameters
		double groundThickness = detector.params._groundThickness;
		// The ground Z window depends on my_coord. With it, the band is centred on its Z: Z 10 and
		// thickness 0.4 keep 9.8 to 10.2. Without it, only an upper limit applies.
		double intensity_minimum = detector.params._intensityMin;

		// get cloud points within searching area, with ground thickness.
		// 1. find all points within bounds
		SpatialBounds search_bounds = (bounds == null) ? areaOfInterest.getBounds() : bounds;
		// When bounds is null, points are fetched from the area's bounds and are then tested
		// against the area's path below.
		List<CloudPoint> my_points = PointCloudUtils.getCloudPointsBounds2D(detector.pointCloud, detector.POINTCLOUD_CRS, detector.DETECTOR_CRS, search_bounds, detector.params._pointCloudPixelSize, detector.params._classificationInclude, detector.params._classificationExclude);

		// 2. find ground bounds
		Double my_groundMax = null;
		Double my_groundMin = null;
		if (my_coord != null) {
			// by considering only the points within 'my_coord'.
			my_groundMin = my_coord.getZ() - groundThickness * 0.5;
			my_groundMax = my_coord.getZ() + groundThickness * 0.5;
		} else {
			// by taking the lowest point plus 'groundThickness'.
			SpatialBounds all_points_bbox = new SpatialBounds();
			for (CloudPoint point : my_points) {
				all_points_bbox.addCoordinate(point.getCoordinate());
			}
			// Example: lowest point at Z 5.0 and thickness 0.3 keep Z up to 5.3. No lower limit is
			// needed, because no point lies below the minimum.
			my_groundMax = all_points_bbox.getMinZ() + groundThickness;
		}

		// 3. filter by areaOfInterest and intensity
		List<CloudPoint> filtered = new ArrayList<>();
		// The area path is fetched once, outside the loop. It is used whether or not explicit
		// bounds were given.
		SPath bbox_bounds = areaOfInterest.getPath();
		for (CloudPoint point : my_points) {
			// get point coordinate
			double my_px = point.getX();
			double my_py = point.getY();
			
			// validate against bbox_bounds, if provided
			if (bbox_bounds != null && !bbox_bounds.contains(my_px, my_py)) {
				continue;
			}
			// validate against Z bounds
			if ((my_groundMin != null && point.getZ() < my_groundMin) || (my_groundMax != null && point.getZ() > my_groundMax)) {
				continue;
			}
			// validate against intensity
			if (point.getIntensity() < intensity_minimum) {
				continue;
			}
			
			// add to list
			filtered.add(point);
		}

		// return
		return filtered;
	}
	


	/**
	 * Determines if 'my_coord' is contained within 'cluster'.
	 * Checks 3D.
	 * @param cluster			cluster of points.
	 * @param my_coord			coordinate to check if is within 'cluster'.
	 * @param prox_distance		minimum distance from any point in 'cluster' to 'my_coord'.
	 * @return true if 'my_coord' is contained within 'cluster' with 'prox_distance'. else, false.
	 */
	protected static boolean clusterContains(List<Coord3dDouble> cluster, Coord3dDouble my_coord, double prox_distance) 
	{
		// *********************************************************************************************************************************************************************
		// *** this version uses a SpatialBounds to check if 'my_coord' is contained within bounds of 'cluster'
		// *********************************************************************************************************************************************************************
		// --- 1. create bounds of 'cluster'
		SpatialBounds my_bounds = new SpatialBounds();
		// An empty cluster can never return true, because the distance loop below finds no point.
		for (Coord3dDouble coord : cluster) {
			my_bounds.addCoordinate(coord);
		}
		// --- 2. check if 'cluster' 2D bounds contain 'my_coord'. if not, return false. cuts conditions.
		if (!my_bounds.contains2D(my_coord)) {
			// The 2D box test is a cheap prefilter before the per-point distance loop. A
			// coordinate just outside the box returns false even if a point lies within
			// prox_distance of it.
			return false;
		}
		
		// --- 3. check if any point in cluster is within 'prox_distance' of my_coord
		for (Coord3dDouble coord : cluster) {
			// The limit is inclusive and the distance is 3D, so a Z difference alone can exceed
			// prox_distance.
			if (CoordinateUtils.distance3D(coord, my_coord) <= prox_distance) {
				return true;
			}
		}
		// --- 4. else, return false
		return false;
	}

	
	
	
	// ****************************************************************************************************************************************************
	// --- PUBLIC STATIC METHODS FOR PROJECTED TEMPLATE DETECTION IN 2D ---
	// ****************************************************************************************************************************************************
	
	/**
	 * Creates array of X and Y coordinates of a template.
	 * @param center			center of the template, in Cartesian coordinates and considering that the radius is the unit.
	 * @param radius			radius of the template, in the same units as 'center' coordinate.
	 * @param nodes				number of nodes to create.
	 * @return Coord2dDouble[] 	ennumeration of nodes, arranged in an array.
	 */
	protected static Coord2dDouble[] createCircle(Coord2dDouble center, double radius, int nodes)
	{
		// initialize
		Coord2dDouble[] nodes_list;
		
		// get angle between nodes, in radians
		double alpha = Math.PI * 2 / (1.0 * nodes);
		
		// generate points
		nodes_list = new Coord2dDouble[nodes];
		
		// first point, circumferentially
		nodes_list[0] = new Coord2dDouble(radius * Math.cos(alpha), radius * Math.sin(alpha));
		
		// iterate from nodes 1 to n to create points.
		for (int i = 1; i < nodes; i++) {
			// Each node is the previous one rotated by alpha about the origin. The first node sits
			// at angle alpha, not 0, so the last lands at angle 2π, that is (radius, 0). Example:
			// nodes 4 gives (0,r), (-r,0), (0,-r), (r,0). Rounding error accumulates along the
			// chain. nodes 0 throws when index 0 is written, and a negative count throws on array
			// creation.
			nodes_list[i] = new Coord2dDouble(
					nodes_list[i - 1].getX() * Math.cos(alpha) - nodes_list[i - 1].getY() * Math.sin(alpha),
					nodes_list[i - 1].getX() * Math.sin(alpha) + nodes_list[i - 1].getY() * Math.cos(alpha)
			);
		}
		
		// shift all nodes by center.
		for (Coord2dDouble node : nodes_list) {
			// The centre is added only after all rotations, so the rotation stays about the
			// origin. Nodes are modified in place.
			node.setX(node.getX() + center.getX());		// add X
			node.setY(node.getY() + center.getY());		// add Y
		}
		
		// return
		return nodes_list;
	}
	
	/**
	 * Creates a SPath from an array of {@code Coord2dDouble}.
	 * 
	 * @param coords			ennumeration of coordinates of SPath.
	 * @return SPath 			created from coordinates.
	 */
	protected static SPath getSPath(Coord2dDouble[] coords) 
	{
		// get the coordinates in 3D format
		Coord3dDouble[] coordinates = new Coord3dDouble[coords.length];
		// Z is set to 0 for every coordinate.
		for (int i = 0; i < coordinates.length; i++) {
			coordinates[i] = new Coord3dDouble(coords[i].getX(), coords[i].getY(), 0.0);
		}
		// The true flag builds a closed part, the same argument shiftBy fills from
		// path.isClosed().
		return SPath.fromPart(SPart.fromCoordinates(coordinates, true));
	}
	
	/**
	 * Gets the axis (line with minimum average distance) of the SPath coordinates.
	 * @param path				SPATH representing the template.
	 * @return OLine2D 			axis of the SPath coordinates.
	 */
	protected static OLine2D getAxis(SPath path)
	{
		// *** 1) get coordinates
		List<Coord2dDouble> coordinates = new ArrayList<>();		// initialize
		// Only X and Y are kept; Z plays no part in the axis.
		for (Coordinate coord : path.listCoordinates()) {
			coordinates.add(new Coord2dDouble(coord.getX(), coord.getY()));
		}
		
		// return
		return getAxis(coordinates);
	}
	
	/**
	 * Gets the axis (line with minimum average distance) of the coordinates.
	 * @param coordinates		coordinates combination.
	 * @return OLine2D 			axis of the coordinates.
	 */
	protected static OLine2D getAxis(List<Coord2dDouble> coordinates)
	{
		// get center of the coordinates
		double cx_sum = 0;
		double cy_sum = 0;
		for (Coord2dDouble coord : coordinates) {
			cx_sum += coord.getX();
			cy_sum += coord.getY();
		}
		// An empty list divides 0 by 0.0, giving a NaN centre.
		double cx = cx_sum / (1.0 * coordinates.size());
		double cy = cy_sum / (1.0 * coordinates.size());
		Coord2dDouble center = new Coord2dDouble(cx, cy);

		// *** 2) create a line from left to right which contains center and is horizontal.
		// initialize
		OLine2D center_horizontal = new OLine2D(new OPoint2D(center.getX() - 0.5, center.getY(), false), new OPoint2D(center.getX() + 0.5, center.getY(), false), false);
				
		// *** 3) rotate axis every 5 degrees, to find min average distance.
		OLine2D center_axis_collection = null;
		// The starting 0 is never compared against, because the null check accepts the first
		// candidate.
		double center_axis_average_min = 0;
		
		// iterate 36 times, 5 degrees each time, from 0 to 180 degrees.
		for (double a = 0; a < 180; a += 5) {
			// get new line
			OLine2D new_line = rotateLine(center_horizontal, Math.toRadians(a));

			// get average distance of points to this line
			double my_average = averageDistance(new_line, coordinates);

			// validate if minimum
			if (center_axis_collection == null || my_average < center_axis_average_min) {
				// set new axis as being = center_axis_collection
				center_axis_collection = new_line;
				center_axis_average_min = my_average;
			}
		}
		
		// *** 4) fine search, 1 degree each time, +/- 4 degrees from minimum.
		OLine2D center_axis = null;
		// Fine pass over ±0..4° in 1° steps around the coarse best, which covers the gap to both
		// coarse neighbours. At a = 0 the positive line is the coarse axis itself and is always
		// taken. Later candidates must beat the running minimum strictly.
		for (double a = 0; a < 5; a += 1) {
			// Rotation is about the line's midpoint, which is the centre, so every candidate still
			// passes through it.
			OLine2D new_line_positive = rotateLine(center_axis_collection, Math.toRadians(a));
			OLine2D new_line_negative = rotateLine(center_axis_collection, Math.toRadians(a * -1));
			
			// get average distances
			double av_positive = averageDistance(new_line_positive, coordinates);
			double av_negative = averageDistance(new_line_negative, coordinates);
			
			// validate if either is better than the minimum
			if (center_axis == null || av_positive < center_axis_average_min) {
				// set axis and minimum average.
				center_axis = new_line_positive;
				center_axis_average_min = av_positive;
			}
			if (center_axis == null || av_negative < center_axis_average_min) {
				// set axis and minimum average.
				center_axis = new_line_negative;
				center_axis_average_min = av_negative;
			}
		}

		// return
		return center_axis;
	}
	
	/**
	 * Rotates {@code line} by {@code radians}.
	 * @param line		line to rotate.
	 * @param radians	radians to rotate {@code line}.
	 * @return new rotated line OLine2D.
	 */
	protected static OLine2D rotateLine(OLine2D line, double radians) 
	{
		// *** algorithm
		// 1. translate coordinates by vector ab, where 'a' is the middle point of the given axis, and 'b' is (0, 0)
		// 2. rotate new coordinates by 'radians'
		// 3. translate new coordinates back by vector (-1 * ab)
		
		// get middle point
		Coord2dDouble middle = line.getPoint(0.5).getCoordinate();
		// get vector ab to translate lines by.
		Coord2dDouble b = new Coord2dDouble(0.0, 0.0);
		// ab moves the midpoint to the origin and ba moves it back. The rotation therefore keeps
		// the midpoint fixed and the length unchanged.
		Vector ab = new Vector(middle, b);
		Vector ba = new Vector(b, middle);
		
		// translate coordinates
		Coord2dDouble[] coords = new Coord2dDouble[] {
				line.getPoint0().getCoordinate(),
				line.getPoint1().getCoordinate()
		};
		coords = Vector.translateCoordinates(coords, ab);
		
		// rotate coordinates
		coords = Rotations.rotateCoordinates2D(coords, radians);
		
		// translate coordinates back by vector ba
		coords = Vector.translateCoordinates(coords, ba);
		
		// create new line
		return new OLine2D(
				OPoint2D.fromCoordinate(coords[0], false),
				OPoint2D.fromCoordinate(coords[1], false),
				false
		);
	}
	
	/**
	 * Gets the average distance between the points in {@code coord} and the axis.
	 * @param line			axis to get distance from.
	 * @param coord			points coordinate list.
	 * @return distance		average distance of points in {@code coord} to {@code line}.
	 */
	private static double averageDistance(OLine2D line, List<Coord2dDouble> coord) 
	{
		// calculate average distance of points to axis.
		double dist = 0.0;
		for (Coord2dDouble c : coord) {
			dist += line.getDistance(OPoint2D.fromCoordinate(c, false));
		}
		// An empty list gives 0.0 / 0.0, which is NaN. Every comparison with NaN is false, so in
		// getAxis a NaN average never replaces an axis already chosen.
		dist /= (1.0 * coord.size());	// average distance.
		
		// return
		return dist;
	}

	
	
	// ****************************************************************************************************************************************************
	// --- PUBLIC STATIC METHODS FOR GENERAL USAGE ---
	// ****************************************************************************************************************************************************

	/**
	 * Translates {@code path} by vector {@code vector}.
	 * Returns null if {@code path} is null.
	 * Returns {@code path} if {@code vector} is null.
	 * @param path			SPATH to translate.
	 * @param vector		Vector to translate {@code path}.
	 * @return new SPath translated by {@code vector}.
	 */
	protected static SPath shiftBy(SPath path, Vector vector) 
	{
		// validate
		if (path == null) {
			return null;		// cannot translate null spath.
		} else if (vector == null) {
			return path;		// cannot translate by null vector.
		}
		
		// get coordinates
		Coordinate[] coords = path.listCoordinates();
		// Array entries are replaced with new coordinates rather than changed. The result is
		// always a single part built from listCoordinates().
		for (int i = 0; i < coords.length; i++) {
			Coordinate coord = coords[i];
			// The vector's Z is applied too, not just X and Y.
			coords[i] = new Coord3dDouble(coord.getX() + vector.getX(), coord.getY() + vector.getY(), coord.getZ() + vector.getZ());
		}
		
		// create new SPath with translated coordinates
		return SPath.fromPart(SPart.fromCoordinates(coords, path.isClosed()));
	}
	
	/**
	 * Gets the 2D coordinates of provided {@code SPath}.
	 * @param spath				SPath to extract coordinates from.
	 * @return array of 2D coordinates of {@code spath}.
	 */
	protected static Coord2dDouble[] getCoordinatesSPath(SPath spath) 
	{
		// validate
		if (spath == null)							return null;
		else if (spath.getPartCount() == 0)			return null;
		
		// initialize
		List<Coord2dDouble> my_coords = new ArrayList<>();

		// get coordinates
		for (int p = 0; p < spath.getPartCount(); p++) {
			// A null path or one with no parts returns null, not an empty array. Parts are joined
			// in order and Z is dropped.
			for (int c = 0; c < spath.getPart(p).getCoordinateCount(); c++) {
				Coordinate my_coord = spath.getPart(p).getCoordinate(c);
				my_coords.add(new Coord2dDouble(my_coord.getX(), my_coord.getY()));
			}
		}
		
		// return array of coordinates
		return my_coords.toArray(new Coord2dDouble[my_coords.size()]);
	}

	
	
	// ****************************************************************************************************************************************************
	// --- PUBLIC STATIC METHODS FOR TRAJECTORY ---
	// ****************************************************************************************************************************************************

	/**
	 * Gets the neighborhood point cloud around the bounds area.
	 * @param bounds		bounds, referenced to detector CRS.
	 * @param my_location	3D coordinate, referenced to detector CRS.
	 * @param detector		detector, to get parameters and point cloud.
	 * @return list of point cloud points, within th bounds of 1/2 * trajectory section length in all directions and Z given by my_location.
	 */
	protected static List<CloudPoint> getNeighborhood(SpatialBounds bounds, Coord3dDouble my_location, Template2DDetector detector) 
	{
		// initialize
		double length = 0.5 * detector.params._trajectorySection;
		// The margin is half the section length. Example: a section of 10 extends the copied
		// bounds by 5.
		double groundThickness = detector.params._groundThickness;
		SpatialBounds new_bounds = bounds.copy();
		
		// extend bounds
		new_bounds.extendMargin(length, true);
		
		// get point cloud points within bounds
		List<CloudPoint> points = PointCloudUtils.getCloudPointsBounds2D(detector.pointCloud, detector.POINTCLOUD_CRS, detector.DETECTOR_CRS, new_bounds, detector.params._pointCloudPixelSize, detector.params._classificationInclude, detector.params._classificationExclude);
		
		// initialize max and min Z height.
		List<CloudPoint> neighborhood = new ArrayList<>();
		Double my_groundZMax = null;
		Double my_groundZMin = null;
		if (my_location != null) {
			// by considering only the points within 'my_coord'.
			my_groundZMax = my_location.getZ() + groundThickness;
			my_groundZMin = my_location.getZ() - groundThickness;
		} else {
			// by taking the lowest point found within points plus 'groundThickness'.
			SpatialBounds all_points_bbox = new SpatialBounds();
			for (CloudPoint point : points) {
				all_points_bbox.addCoordinate(point.getCoordinate());
			}
			// Returns the empty list when the accumulated bounds are invalid, before their min Z
			// is read.
			if (all_points_bbox.isInvalid()) {
				return neighborhood;
			}
			// get Z ground max as 'groundThickness' > Z lowest point.
			my_groundZMax = all_points_bbox.getMinZ() + groundThickness;
			// Here the lowest point is also the lower limit. Both limits are inclusive in the test
			// below.
			my_groundZMin = all_points_bbox.getMinZ();
		}

		// iterate through points and find within bounds and within groundMin-groundMax
		for (CloudPoint point : points) {
			if (point.getZ() >= my_groundZMin && point.getZ() <= my_groundZMax) {
				// add to neighborhood
				neighborhood.add(point);
			}
		}
		
		// return neighborhood
		return neighborhood;
	}

	/**
	 * Gets a list of 2D coordinates of the provided 3D cloudpoint coordinates.
	 * @param cloudpoints	list of cloud points to extract 3D coordinates from.
	 * @return List<Coord2dDouble> of the provided {@code cloudpoints} coordinates.
	 */
	protected static List<Coord2dDouble> toCoordinates2D(List<CloudPoint> cloudpoints) 
	{
		// validate
		if (cloudpoints == null)		return null;
		
		// initialize
		List<Coord2dDouble> result = new ArrayList<>();
		
		// iterate through cloudpoints and convert to Coord2dDouble.
		for (CloudPoint point : cloudpoints) {
			// Z is dropped. A null input returns null rather than an empty list.
			result.add(new Coord2dDouble(point.getX(), point.getY()));
		}
		
		// return
		return result;
	}
	
	/**
	 * Gets the 3D coordinate which was inferred to be at ground height in the provided {@code coordinates}.
	 * @param axis				axis to project the center of the coordinates onto.
	 * @param coordinates		list of all 3D coordinate collection.
	 * @param groundThreshold	height added to the projected point's Z.
	 * @return Coord3dDouble	3D coordinate inferred to be at ground height.
	 */
	protected static Coord3dDouble getGroundCoordinate(OLine3D axis, List<Coord3dDouble> coordinates, double groundThreshold)
	{
		// initialize the 'bounds' SpatialBounds
		SpatialBounds bounds = new SpatialBounds();
		// The bounding-box centre is used, not the mean of the coordinates, so outliers move it.
		for (Coord3dDouble coord : coordinates) {
			bounds.addCoordinate(coord);
		}
		
		// center of the coordinates' bounds
		OPoint3D my_location = OPoint3D.fromCoordinate(bounds.getCenter3D(), true);
		
		// project point onto axis
		my_location = axis.getProjectionPoint(my_location);
		
		// get 3D coordinate
		Coord3dDouble my_coord = new Coord3dDouble(my_location.getX(), my_location.getY(), my_location.getZ() + groundThreshold);
		
		// return 3D coordinate at ground height
		return my_coord;
	}
	
	/**
	 * Gets the 3D coordinate which is inferred to be at ground height at the location of provided {@code my_coord} projected onto {@code axis}.
	 * @param axis				axis to project {@code my_coord} onto.
	 * @param my_coord			original coordinate to be converted into a new ground height 3D coordinate.
	 * @param groundThreshold	height added to the projected point's Z.
	 * @return Coord3dDouble	new 3D coordinate at ground height, on axis.
	 */
	protected static Coord3dDouble getGroundCoordinate(OLine3D axis, Coord3dDouble my_coord, double groundThreshold) 
	{
		// Same as the list version, but a single coordinate is projected onto the axis instead of
		// a bounds centre.
		OPoint3D my_location = OPoint3D.fromCoordinate(my_coord, true);
		
		// project point onto axis
		my_location = axis.getProjectionPoint(my_location);
		
		// get 3D coordinate
		Coord3dDouble my_coord_projected = new Coord3dDouble(my_location.getX(), my_location.getY(), my_location.getZ() + groundThreshold);
		
		// return 3D coordinate at ground height
		return my_coord_projected;
	}
	
}
