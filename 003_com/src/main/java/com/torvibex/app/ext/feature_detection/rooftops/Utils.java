/*
 * Static helpers for rooftop detection that work on lists of 3D points and on paths. They grow or
 * pick point clusters close to seed coordinates, filter points by height, and do 2D checks on
 * rectangles and polygons. print writes console logs only when its flag is set.
 */
package com.torvibex.app.ext.feature_detection.rooftops;

import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;

public class Utils {
	
	// Fonction printant un message ou non
	protected static void print(boolean log, String message) {
		if(log) System.out.println(message);
	}
	
	
	
	// fonction regroupant un petit nuage de point avec un autre.
	// retourne les points du second ensemble qui sont à moins de la tolérance d'un point du 1er ou d'un point déjà retenu
	protected static List<Coord3dDouble> clusterCoordinatesSAVE0(List<Coord3dDouble> coordinates, List<Coord3dDouble> terrain, double tolerance) {
		
		List<Coord3dDouble> results = new ArrayList<Coord3dDouble>();
		List<Coord3dDouble> rejected = new ArrayList<Coord3dDouble>();
		// A single pass in terrain order, so a point can join only through seeds or through points
		// accepted before it. If B is near a seed and A is near only B, A is still rejected when A
		// comes first.
		for(Coord3dDouble coordinate : terrain) {
			boolean valid = false;
			
			for(Coord3dDouble treeCoord: coordinates) {
				if(CoordinateUtils.distance3D(coordinate, treeCoord) <= tolerance){
					valid = true;
					break;
				}
			}
			
			if(!valid)
				for(Coord3dDouble value: results) {
					if(CoordinateUtils.distance3D(coordinate, value) <= tolerance) {
						valid = true;
						break;
					}
				}
			
			
			if(valid)
				results.add(coordinate);
			else
				rejected.add(coordinate);
		}
		return results;
	}
	
	// fonction regroupant un petit nuage de point avec un autre.
	// répète le regroupement tant que de nouveaux points du second ensemble sont retenus
	protected static List<Coord3dDouble> clusterCoordinatesSAVE(List<Coord3dDouble> coordinates, List<Coord3dDouble> terrain, double tolerance) {
		
		List<Coord3dDouble> results = new ArrayList<Coord3dDouble>();
		List<Coord3dDouble> terrainBis = new ArrayList<Coord3dDouble>(terrain);
		
		List<Coord3dDouble> indexVegetation = new ArrayList<Coord3dDouble>();
		// The seed entry only makes the loop start; coordinates must be non-empty, or get(0)
		// throws.
		indexVegetation.add(coordinates.get(0)); // coordinate indexing vegetation points from last found

		
		// Passes repeat until one adds nothing, so unlike the single-pass version the result does
		// not depend on point order. Within a pass, points accepted earlier in that pass already
		// count as neighbours.
		while(!indexVegetation.isEmpty()) {
			indexVegetation = new ArrayList<Coord3dDouble>();
			for(Coord3dDouble coordinate : terrainBis) {
				boolean valid = false;
				
				for(Coord3dDouble treeCoord: coordinates) {
					if(CoordinateUtils.distance3D(coordinate, treeCoord) <= tolerance){
						valid = true;
						break;
					}
				}
				
				if(!valid)
					for(Coord3dDouble value: results) {
						if(CoordinateUtils.distance3D(coordinate, value) <= tolerance) {
							valid = true;
							break;
						}
					}
				
				if(valid) {
					results.add(coordinate);
					indexVegetation.add(coordinate);
				}
			}
			// Removing accepted points stops them from being added again in later passes.
			terrainBis.removeAll(indexVegetation);
		}
		return results;
	}
	
	
	// usage de clustering
	protected static List<List<Coord3dDouble>> clusterCoordinates(List<Coord3dDouble> coordinates, double clusterSize, int minPointsInCluster) {
		// apply clustering
		List<List<Coord3dDouble>> clusters = Clustering.getClusters3D(coordinates, clusterSize, minPointsInCluster, null);
		
		return clusters;
	}

	/**
	 * Returns the first cluster in list order, not the nearest one, that has at least
	 * minPointsInCluster points each within clusterSize (3D) of some seed. It returns as soon as
	 * the count is reached. The check runs after each inner point, so an empty cluster is never
	 * returned, even when the minimum is 0. Returns null if no cluster qualifies.
	 */
	protected static List<Coord3dDouble> getClosestCluster(List<Coord3dDouble> coordinates, List<List<Coord3dDouble>> clusters, double clusterSize, int minPointsInCluster) {

		for(List<Coord3dDouble> cluster : clusters) {
			int found = 0;
			for(Coord3dDouble innerpoint : cluster) {
				for(Coord3dDouble point : coordinates) {
					if(CoordinateUtils.distance3D(point, innerpoint) <= clusterSize) {
						found++;
						break;
					}
				}
				if(found >= minPointsInCluster) {
					return cluster;
				}
			}
		}

		return null;
	}
	
	/**
	 * Same selection as getClosestCluster, but it first skips clusters whose vertical gap to the
	 * seeds exceeds zMax, and it counts matches by 2D distance.
	 */
	protected static List<Coord3dDouble> getClosestClusterZ(List<Coord3dDouble> coordinates, List<List<Coord3dDouble>> clusters, double clusterSize, int minPointsInCluster, double zMax) {
		
		for(List<Coord3dDouble> cluster : clusters) {
			double zDiff = 0;
			// does the cluster overlap, if not verify the zDiff
			SpatialBounds bounds1 = PointsUtils.getBounds(coordinates);
			SpatialBounds bounds2 = PointsUtils.getBounds(cluster);
			// Invalid bounds, such as from an empty list, leave zDiff at 0, so the height test
			// cannot reject that cluster.
			if(bounds1.isInvalid() || bounds2.isInvalid()) {
				// DO NOTHING
			}
			else if((bounds1.getMaxZ() >= bounds2.getMinZ() && bounds1.getMaxZ() <= bounds2.getMaxZ()) || (bounds2.getMaxZ() >= bounds1.getMinZ() && bounds2.getMaxZ() <= bounds1.getMaxZ())) {
				// do nothing, zDiff = 0.
			} else if (bounds1.getMaxZ() < bounds2.getMinZ()) {
				// Example: seeds span Z 10 to 12 and the cluster spans 15 to 20, which gives zDiff
				// = 3.
				zDiff = bounds2.getMinZ() - bounds1.getMaxZ();
			} else if (bounds2.getMaxZ() < bounds1.getMinZ()) {
				zDiff = bounds1.getMinZ() - bounds2.getMaxZ();
			}
			
			print(true,  " *** cluster : z diff = " + zDiff + "  max = " + zMax);
			// si le z du cluster est trop loin on rejette
			if(zDiff > zMax)
				continue;
			
			int found = 0;
			for(Coord3dDouble innerpoint : cluster) {
				for(Coord3dDouble point : coordinates) {
					if(CoordinateUtils.distance2D(point, innerpoint) <= clusterSize) {
						found++;
						break;
					}
				}
				if(found >= minPointsInCluster) {
					return cluster;
				}
			}
			print(true,  " ***      closest pts count = " +found);
			print(true,  " ***      n = " +minPointsInCluster);
		}
		return null;
	}
	
	
	
	/**
	 * Keeps only X and Y of each coordinate read by index and sets every Z to value. The result is
	 * rebuilt as a single part.
	 */
	protected static SPath addZ(SPath path, double value) {
		Coordinate[] coords = new Coordinate[path.getCoordinateCount()];
		for(int i = 0; i < coords.length; i++) {
			Coordinate coord = path.getCoordinate(i);
			coords[i] = new Coord3dDouble(coord.getX(), coord.getY(), value);
		}
		return SPath.fromPart(SPart.fromCoordinates(coords, true));
	}
	
	protected static OPoint2D[] getPathPoints(SPath path) {
		OPoint2D[] points = new OPoint2D[path.getCoordinateCount()];
		for(int i = 0; i < path.getCoordinateCount(); i++) {
			points[i] = OPoint2D.fromCoordinate(path.getCoordinate(i), true);
		}
		return points;
	}

	protected static double getAreaRectangle(OPoint2D[] rectangle) {
		double area = 0;
		try {
			// Multiplies side 0-1 by side 1-2, so the first three points must be consecutive
			// corners: (0,0), (4,0), (4,3) gives 12. With fewer than three points the index
			// exception is caught and 0 is returned.
			area = rectangle[0].getDistance(rectangle[1]) * rectangle[1].getDistance(rectangle[2]);
		}
		catch (Exception e) {
			// do nothing
		}
		return area;
	}
	
	protected static List<Coord3dDouble> getTopCoordinates(List<Coord3dDouble> coordinates, double maxZDiff){
		SpatialBounds bounds = PointsUtils.getBounds(coordinates);
		// Invalid bounds return the input list itself, not a copy.
		if(bounds.isInvalid()) return coordinates;
		List<Coord3dDouble> topCoords = new ArrayList<Coord3dDouble>();
		for(Coord3dDouble coord: coordinates) {
			coord = coord;
			// Keeps points within maxZDiff of the highest Z: with a maximum of 20 and a diff of
			// 1.5, Z values of 18.5 and above are kept.
			if(coord.getZ() >= bounds.getMaxZ() - maxZDiff)
			topCoords.add(coord);
		}
		return topCoords;
	}
	
	//must be min oxyane rectangles
	protected static boolean containsAll(OPoint2D[] oversized, OPoint2D[] items) {
		Coord2dDouble[] sizedCoordinates = new Coord2dDouble[oversized.length];
		for(int i = 0; i < oversized.length; i++)
			sizedCoordinates[i] = oversized[i].getCoordinate();
		// The oversized corners form a polygon. The method returns false at the first item whose
		// X,Y lies outside it, and true for an empty items array.
		SPath oversizedPath = SPath.fromPart(SPart.fromCoordinates(sizedCoordinates, true));
		
		for(OPoint2D item: items) {
			if(! oversizedPath.contains(item.getX(), item.getY()))
				return false;
		}
		
		return true;
	}
	
	protected static List<Coord3dDouble> clipCoordinatesZ(List<Coord3dDouble> coordinates, Coord3dDouble reference, double zMax) {
		
		// Only a lower limit is applied: reference Z 12 with zMax 5 keeps points at Z 7 and above,
		// however high they are.
		double zMin = reference.getZ() - zMax;
		
		List<Coord3dDouble> clippedCoordinates = new ArrayList<Coord3dDouble>();
		for(Coord3dDouble coordinate : coordinates) {
			if(coordinate.getZ() >= zMin)
				clippedCoordinates.add(coordinate);
		}
		
		return clippedCoordinates;
	}
}
