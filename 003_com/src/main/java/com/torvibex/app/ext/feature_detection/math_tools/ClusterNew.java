package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents basic clustering, providing methods for
 * a centroid of a cluster.
 */
public class ClusterNew {
	
	// The coordinate model of points
	private CoordinateModel model;
	/**
	 * Holds the list passed to the constructor itself, not a copy, so points added here also show
	 * up in the caller's list.
	 */
	private List<Coordinate> coordinates;
	/**
	 * Set on the first getClusterRadius call and reused afterwards. Points added later do not move
	 * it.
	 */
	private Coordinate clusterCenter;
	
	public ClusterNew() {
		this.coordinates = new ArrayList<Coordinate>();
	}
	
	/**
	 * creates an empty cluster
	 */
	public ClusterNew(CoordinateModel model) {
		this(model, null);
	}
	
	/**
	 * A null list starts an empty cluster. A non-null list is used directly, not copied.
	 */
	public ClusterNew(CoordinateModel model, List<Coordinate> coordinates) {
		this.model = model;
		if (coordinates == null) {
			this.coordinates = new ArrayList<Coordinate>();
		} else {
			this.coordinates = coordinates;
		}
	}
	
	public boolean is3D() {
		if (model == CoordinateModel.CM_3D || model == CoordinateModel.CM_3DM)
			return true;
		return false;
	}
	
	public boolean is2D() {
		if (model == CoordinateModel.CM_2D || model == CoordinateModel.CM_2DM)
			return true;
		return false;
	}
	
	/**
	 * add a point to the cluster; points whose coordinates cannot be read are ignored
	 * @param coordinate
	 */
	public void addPoint(Coordinate coordinate) {
		// The reads act only as a check: if any getter throws, the point is not added and nothing
		// is reported. Z is read only for a 3D model.
		try {
			double x = coordinate.getX();
			double y = coordinate.getY();
			double z = 0.0;
			if (is3D()) {
				z = coordinate.getZ();
			}
			coordinates.add(coordinate);
		} catch (Exception e) {
		}
	}
	
	/**
	 * returns true if the given coordinate is in the cluster
	 * @param coordinate
	 * @return
	 */
	public boolean isInCluster(Coordinate coordinate) {
		// With a model that is neither 2D nor 3D, nothing matches and the result is false.
		for (Coordinate coord : coordinates) {
			if (is2D() && coord.isEqual2D(coordinate))
				return true;
			if (is3D() && coord.isEqual3D(coordinate))
				return true;
		}
		return false;
	}
	
	/**
	 * returns the 2D center of this cluster if its coordinate model
	 * is 2D or 3D, null otherwise
	 * @return
	 */
	public Coordinate getClusterCenter() {
		if (is2D())
			return getClusterCenter(CoordinateModel.CM_2D);
		if (is3D())
			return getClusterCenter(CoordinateModel.CM_2D);
		return null;
	}
	
	/**
	 * returns the center of this cluster, from the chosen
	 * coordinate model
	 * @return
	 */
	public Coordinate getClusterCenter(CoordinateModel model) {
		// The center is the middle of the bounding box of the points, not their mean. Invalid
		// bounds give null.
		SpatialBounds spatialBounds = SpatialBounds.fromCoordinateList(coordinates.toArray(new Coordinate[getNumPoints()]));
		if (spatialBounds.isInvalid())
			return null;
		if (model == CoordinateModel.CM_2D || model == CoordinateModel.CM_2DM) {
			return spatialBounds.getCenter2D();
		} else if (model == CoordinateModel.CM_3D || model == CoordinateModel.CM_3DM) {
			return spatialBounds.getCenter3D();
		}
		return null;
	}
	
	/**
	 * returns the radius of the cluster, according to the 
	 * coordinate model of this ClusterNew
	 * @return
	 */
	public double getClusterRadius() {
		// The radius is the largest distance from the center to any point. An empty cluster gives
		// 0.0.
		double clusterRadius = 0.0;
		double distTemp = 0.0;
		// If the center of this cluster is not yet computed
		if (clusterCenter == null) {
			clusterCenter = this.getClusterCenter(model);
		}
		for (Coordinate coordinate : coordinates) {
			// If this ClusterNew is 2D
			if (is2D()) {
				distTemp = CoordinateUtils.distance2D(coordinate, clusterCenter);
			}
			// If this ClusterNew is 3D
			else if (is3D()) {
				distTemp = CoordinateUtils.distance3D(coordinate, clusterCenter);
			}
			if (distTemp > clusterRadius) {
				clusterRadius = distTemp;
			}
		}
		return clusterRadius;
	}
	
	/**
	 * <pre>
	 * Each ClusterNew is split into 10 sectors, according to the radius r of the cluster.
	 * </pre>
	 * @param radiusThreshold
	 * @return double
	 */
	public double getClusterDispersion(double radiusThreshold) {
		// Sector width is radius / 10. For radius 5, sector i covers [0.5*i, 0.5*(i+1)]. A point
		// lying exactly on a boundary is counted in both adjacent sectors.
		double clusterDispersion = 0.0;
		int[] nbPointsInSectors = new int[10];
		Arrays.fill(nbPointsInSectors, 0);
		double distFromCenter = 0.0;
		// The total radius of the cluster
		double clusterRadius = getClusterRadius();
		for (Coordinate coordinate : coordinates) {
			// If this ClusterNew is 3D
			if (is3D()) {
				// Relies on clusterCenter having been set by the getClusterRadius call above, so
				// that call must stay first.
				distFromCenter = CoordinateUtils.distance3D(coordinate, clusterCenter);
			}
			// If this ClusterNew is 2D
			else if (is2D()) {
				distFromCenter = CoordinateUtils.distance2D(coordinate, clusterCenter);
			}
			// Sector addition for this point
			for (int i=0; i<nbPointsInSectors.length; i++) {
				if (distFromCenter >= (i*(clusterRadius/10.0)) && distFromCenter <= ((i+1)*(clusterRadius/10.0))) {
					nbPointsInSectors[i] += 1;
				}
			}
		}
		// For each sector, we compute the ratio : sector.nbPoints / totalNbPoints
		double ratio[] = new double[10];
		for (int i=0; i<ratio.length; i++) {
			// With no points this is 0/0 in double arithmetic, so every ratio is NaN.
			ratio[i] = (double)nbPointsInSectors[i] / coordinates.size();
		}
		// ClusterNew's dispersion
		for (int i=0; i<ratio.length; i++) {
			// Sums the sectors whose inner edge is at or beyond the threshold. For radius 5 and
			// threshold 2, sectors 4 and up count, since 4*0.5 = 2.0.
			if (i*(clusterRadius/10.0) >= radiusThreshold)
				clusterDispersion += ratio[i];
		}
		return clusterDispersion;
	}
	
	/**
	 * returns the number of points of this cluster
	 * @return
	 */
	public int getNumPoints() {
		return coordinates.size();
	}
	
	public List<Coordinate> getCoordinates() {
		return coordinates;
	}
	
	public List<Coord3dDouble> getCoordinates3D() {
		return PointsUtils.toCoordinates3D(coordinates);
	}
	
	public void addCoordinates(List<Coordinate> coordinates) {
		// Appends every coordinate without checking for duplicates.
		this.coordinates.addAll(coordinates);
	}
}
