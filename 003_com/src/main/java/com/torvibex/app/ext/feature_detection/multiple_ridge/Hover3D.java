package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fits two planes to a neighbourhood of points and compares plane pairs by their intersection line
 * and by which way each plane leans away from it.
 */
public class Hover3D {

	/** 
	Extracts two planes from coordinates. When three planes are found,
	the plane with the fewest nearest points is dropped.

	 @param coords
		 All near point's coordinates
	 @param ipoints
		 Minimum points on each plane
	 @param dmax
		 Inlier threshold (maximum distance from point to plane)

	 @return
		 Planes[2] or null (extracted planes).
*/		
	
	protected static OPlane3D[] getPlanes(List<Coord3dDouble> coords , int ipoints , double dmax){
		// Null input, or fewer coordinates than the minimum points per plane, returns null without
		// searching.
		if(coords != null && coords.size() >= ipoints){
			/* Convert to points */
			ArrayList<OPoint3D>pts = PointsUtils.toOPoints3D(coords);
			/* Generate inlier model (create order)*/
			CursorPlaneFinder finder = new CursorPlaneFinder(CursorPlaneFinder.getPoints(pts)); 
			SPath coplanar;
			if((coplanar = finder.getModel(ipoints, false, coords , dmax)) == null){
				return null;
			}
			/* Select points */
			SPart[] parts = coplanar.listParts();
			// One row per part of the inlier model, each holding that part's coordinates in order.
			Coord3dDouble[][] coord = new Coord3dDouble[parts.length][];
			for(int i = 0 ; i < coord.length ; i++){
				coord[i] = new Coord3dDouble[parts[i].getCoordinateCount()];
				for(int j = 0 ; j < coord[i].length ; j++){
					coord[i][j] = (Coord3dDouble)parts[i].getCoordinate(j);
				}
			}
			/* Calculate planes (allow up to 3)*/
			List<OPlane3D>planes_temp = new ArrayList<OPlane3D>();
			for(int i = 0 ; i < coord.length ; i++){
				// Each plane uses the first three coordinates of its part. A part with fewer than
				// three coordinates, or any other failure building the plane, is skipped, so
				// planes_temp can be shorter than parts.
				try{
					planes_temp.add(
						new OPlane3D(
								OPoint3D.fromCoordinate(coord[i][0] , false) , 
								OPoint3D.fromCoordinate(coord[i][1] , false) , 
								OPoint3D.fromCoordinate(coord[i][2] , false)));
				}catch(Exception e){}
			}
			/* Convert to array */
			OPlane3D[]planes = planes_temp.toArray(new OPlane3D[planes_temp.size()]);
			/* Select planes */
			if( planes.length == 2 ){
				// Exactly two planes are returned as they are. Any count other than two or three
				// falls through to the final null.
				return planes;
			}else if(planes.length == 3){
				/* Estimate number of points on each plane */
				int[] count = new int[planes.length];
				Arrays.fill(count , 0);
				/* Assign each coordinate to its nearest plane */
				for(Coord3dDouble test : coords){
					double[]distance = new double[planes.length];
					// Each input coordinate is counted once, for the plane closest to it. On equal
					// distances the lower plane index wins.
					for(int j=0;j<planes.length;j++)distance[j] = planes[j].getDistance(OPoint3D.fromCoordinate(test , true));
					int idx = 0; for(int j = 1 ; j < planes.length ; j++)if(distance[j] < distance[idx])idx = j;
					count[idx]++;
				}
				/* Find the plane with the fewest points */
				Integer index = 0; for(int j = 1 ; j < count.length ; j++ )if(count[j] < count[index])index = j;
				/* Return the other two planes */
				OPlane3D[]deduction = null;
				// On equal counts the lowest-index plane is dropped. The two survivors keep their
				// original order.
				if( index == 0 ){
					deduction = new OPlane3D[]{ planes[1] , planes[2] };
				}else if( index == 1 ){
					deduction = new OPlane3D[]{ planes[0] , planes[2] };
				}else{
					deduction = new OPlane3D[]{ planes[0] , planes[1] };
				}
				return deduction;
			}
		}
		return null;
	}

	/** 
	Extracts planes around a point with growing search radius until
	they match the given planes.

	@param planes
		Planes used to compare
	@param orig
		Origin, we assume that plane is build around this point
	@param rd
		Detector providing the parameters

	@return
		Matching planes or null.
*/	
	
	protected static OPlane3D[] forcePlanes(OPlane3D[]planes , Coord3dDouble orig , MultipleRidgeDetector rd){

		// Without reference planes there is nothing to match against.
		if(planes == null)return null;	/* no refinement */

		/* Extract parameters */
		final double dist = rd.params._radiusSearch;
		final int 	  ipts = rd.params._minPointsPlane;
		double dmax = rd.params._maxDistPoint2Plane;
		final double dprd = rd.params._maxRelCrossProduct , dmin = rd.params._distanceBetweenIntersections;


		/* Retry with a growing search radius */
		for(double i = 0.5 ; i < 2 ; i+=0.1 ){
			OPlane3D[] conf;
			// The radius runs from 0.5 times _radiusSearch in steps of 0.1 while below 2 times it.
			// The first radius whose planes pass comparePlanes is returned, so smaller
			// neighbourhoods take priority.
			List<Coord3dDouble>input = Utils.getCoordinates(orig, i * dist, rd);
			if((conf = getPlanes( input , ipts , dmax)) != null){
				/* compare plane to test conditions */
				if( comparePlanes(conf , planes , dprd , dmin ) ){
					/* Matching planes found */ 
					return conf;
				};
			}
		}
		return null;
	}

	/**
	 * Returns the edge whose direction is nearest to 90 degrees from perpen. NaN angles are
	 * ignored, equal angles prefer o1, then o2, and null means every angle was NaN.
	 */
	private static OLine3D selectPerpendicularLine(OPoint3D perpen,OLine3D o1,OLine3D o2,OLine3D o3){
		double angle0 = Math.abs(OPoint3D.getAngle(perpen, o1.getDirection()) - Math.PI/2);
		double angle1 = Math.abs(OPoint3D.getAngle(perpen, o2.getDirection()) - Math.PI/2);
		double angle2 = Math.abs(OPoint3D.getAngle(perpen, o3.getDirection()) - Math.PI/2);

		Double screen = null; // smallest deviation from perpendicular, ignoring NaN
		if( !Double.isNaN(angle0) ) 	screen = angle0;
		if( !Double.isNaN(angle1) && (screen == null || angle1 < screen)) { screen = angle1; }
		if( !Double.isNaN(angle2) && (screen == null || angle2 < screen)) { screen = angle2; }

		if( screen == null )return null;
		/* Select the line closest to perpendicular */
		if( screen == angle0 ){
			return o1;
		}else if( screen == angle1 ){
			return o2;
		}else if( screen == angle2 ){
			return o3;
		}
		return null;
	}

	/** 
	Intersect plane0 and plane1 to produce the line of intersection.

	@param plane0
		Input plane 0
	@param plane1
		Input plane 1

	@return
		OLine3D (Intersection line or null in case of any problem)
*/
	private static OLine3D intersectPlanes(OPlane3D plane0 , OPlane3D plane1){
		/* Direction of the intersection */
		OPoint3D lndir; 	

		/* first, check if planes are the same */
		if(OPoint3D.getAngle(plane1.getNormal(),plane0.getNormal()) < 0.001){
			// Normals less than 0.001 rad apart give no usable intersection line.
			return null;
		}
		/* Find a candidate for intersection(perpendicular) */
		if( (lndir = plane1.getNormal().crossProduct(plane0.getNormal())).isZero() )return null;

		/* Calculate perpendicular */
		OLine3D perA = new OLine3D(plane0.getPoint0() , plane0.getPoint1() , false);
		// Edges of plane0's defining triangle. The one most perpendicular to the intersection
		// direction is intersected with plane1 to get a point on the line, because an edge running
		// nearly along the line would meet plane1 far off or not at all.
		OLine3D perB = new OLine3D(plane0.getPoint0() , plane0.getPoint2() , false);
		OLine3D perC = new OLine3D(plane0.getPoint1() , plane0.getPoint2() , false);

		/* Extract line */		
		OLine3D to_line = selectPerpendicularLine(lndir,perA,perB,perC);
		OPoint3D base = plane1.getLineIntersection(to_line);

		// If plane0's edges miss plane1, the roles are swapped and plane1's edges are tried
		// against plane0.
		if( base == null ){
			/* base point is not in the plane (try in plane 0). */
			perA = new OLine3D(plane1.getPoint0() , plane1.getPoint1() , false);
			perB = new OLine3D(plane1.getPoint0() , plane1.getPoint2() , false);
			perC = new OLine3D(plane1.getPoint1() , plane1.getPoint2() , false);

			/* Extract line */		
			to_line = selectPerpendicularLine(lndir,perA,perB,perC);
			base = plane0.getLineIntersection(to_line);
			if( base == null ){
				return null;
			}
		}
		// The line runs from base by the full cross-product vector, so its length depends on the
		// normals and the angle between them.
		return new OLine3D( base , base.add(lndir) , false  );
	}

	/** Compare if two planes intersect with the specified (similar-same direction) */


	protected static boolean comparePlanes(OPlane3D[]plane0 , OPlane3D[]plane1, double direct , final double dmin ){
		/* Find intersection of plane0 & plane1 */
		OLine3D rid1 = intersectPlanes(plane0[0] , plane0[1]);
		OLine3D rid2 = intersectPlanes(plane1[0] , plane1[1]);

		/* control if any null */
		if(rid1 == null || rid2 == null){
			Utils.print(false,"[compare planes] return null, intersection 0 or 1 == null");
			return false;
		}

		/* find perpendicular (lets compare, just need a vector) */
		OPoint3D perpen = rid1.getDirection().crossProduct(rid2.getDirection());
		/* compare cross product relative to the mean line length */
		double percent = perpen.getLength() ;
		// The threshold scales with the mean line length. For example, with both lengths 2 and
		// direct 0.1, a cross product longer than 0.2 rejects the pair.
		double length = 0.5 * ( rid1.getLength() + rid2.getLength() );

		if( percent > direct * length ){
			Utils.print(false,"[compare planes] return null, intersection lines are not parallel");
			return false;
		}

		/* Test distance (just direct points not weighted values) */
		double t0 = rid2.getDistance(rid1.getPoint(0.5));
		double t1 = rid1.getDistance(rid2.getPoint(0.5));
		// This rejects the pair when the smaller of the two midpoint-to-line distances exceeds
		// dmin. For example, t0 0.3, t1 0.8 and dmin 0.5 passes.
		if( (t0 > t1 && t1 > dmin) || (t1 >= t0 && t0 > dmin) ) return false;

		/* Test direction ( OFFSET VECTORS ALIKE ) */
		OPoint3D[]vector_0 = getOffsetVectors(plane0) , vector_1 = getOffsetVectors(plane1);
		// If either pair has no offset vectors, the direction tests are skipped and the pair is
		// accepted.
		if( vector_0 != null && vector_1 != null ){
			/* Compare both vectors */
			OPoint3D v0_1 = vector_0[0],v0_2 = vector_0[1];
			OPoint3D v1_1 = vector_1[0],v1_2 = vector_1[1];

			double error = 0.05;

			/* reduce false removal by adding a bit of error */

			if(
					(Math.abs(v0_1.getX()) > error && Math.abs(v1_1.getX()) > error && 
							(v0_1.getX() * v1_1.getX() ) < 0 ) || 
							(Math.abs(v0_1.getY()) > error && Math.abs(v1_1.getY()) > error && 
									(v0_1.getY() * v1_1.getY() ) < 0)) {
				// First offset vectors pointing opposite ways in X or in Y reject the pair. A
				// component within 0.05 of zero on either side is not compared.
				return false;
			}

			/* Check center direction */
			double vz = v0_2.getZ() * v1_2.getZ();
			// Second offset vectors pointing opposite ways in Z reject the pair. A zero Z on
			// either side passes.
			if( vz < 0 ){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same tests as the overload above, but print decides whether the rejection messages are
	 * printed. The two bodies must be kept in step.
	 */
	protected static boolean comparePlanes(OPlane3D[]plane0 , OPlane3D[]plane1, double direct , final double dmin , boolean print){
		/* Find intersection of plane0 & plane1 */
		OLine3D rid1 = intersectPlanes(plane0[0] , plane0[1]);
		OLine3D rid2 = intersectPlanes(plane1[0] , plane1[1]);

		/* control if any null */
		if(rid1 == null || rid2 == null){
			Utils.print(print,"[compare planes] return null, intersection 0 or 1 == null");
			return false;
		}

		/* find perpendicular (lets compare, just need a vector) */
		OPoint3D perpen = rid1.getDirection().crossProduct(rid2.getDirection());
		/* compare cross product relative to the mean line length */
		double percent = perpen.getLength() ;
		double length = 0.5 * ( rid1.getLength() + rid2.getLength() );

		if( percent > direct * length ){
			Utils.print(print,"[compare planes] return null, intersection lines are not parallel");
			return false;
		}

		/* Test distance (just direct points not weighted values) */
		double t0 = rid2.getDistance(rid1.getPoint(0.5));
		double t1 = rid1.getDistance(rid2.getPoint(0.5));
		if( (t0 > t1 && t1 > dmin) || (t1 >= t0 && t0 > dmin) ) return false;

		/* Test direction ( OFFSET VECTORS ALIKE ) */
		OPoint3D[]vector_0 = getOffsetVectors(plane0) , vector_1 = getOffsetVectors(plane1);
		if( vector_0 != null && vector_1 != null ){
			/* Compare both vectors */
			OPoint3D v0_1 = vector_0[0],v0_2 = vector_0[1];
			OPoint3D v1_1 = vector_1[0],v1_2 = vector_1[1];

			double error = 0.05;

			/* reduce false removal by adding a bit of error */

			if(
					(Math.abs(v0_1.getX()) > error && Math.abs(v1_1.getX()) > error && 
							(v0_1.getX() * v1_1.getX() ) < 0 ) || 
							(Math.abs(v0_1.getY()) > error && Math.abs(v1_1.getY()) > error && 
									(v0_1.getY() * v1_1.getY() ) < 0)) {
				return false;
			}

			/* Check center direction */
			double vz = v0_2.getZ() * v1_2.getZ();
			if( vz < 0 ){
				return false;
			}
		}
		return true;
	}

/*  
	Get OFFSET VECTORS: for each of the two planes, the vector from the
	intersection line to the plane's defining point farthest from it.
 */
	private static OPoint3D[]getOffsetVectors(OPlane3D[] planes){

		// Point0 intersection + Intersection direction (vector)
		OLine3D inter = intersectPlanes(planes[0] , planes[1]);
		if(inter == null){
			return null;
		}

		// Points of plane 0
		OPoint3D[] points = new OPoint3D[]{planes[0].getPoint0() , planes[0].getPoint1() , planes[0].getPoint2()};

		/* Generate vector */
		Integer l1 = null;
		/* Get distance ( calculate projection ) */
		OPoint3D[] projection = new OPoint3D[3];
		double[] distance 	  = new double[3];
		// Picks the defining point farthest from the intersection line. On equal distances the
		// lower index is kept.
		for(int j = 0 ; j < 3 ; j++){

			projection[j] = inter.getProjectionPoint(points[j]);
			distance[j]   = projection[j].getDistance(points[j]);

			/* Select one of the points as center of vector */
			if(l1 == null || distance[j] > distance[l1])
				l1 = j;
		}

		// Points of plane 1
		OPoint3D[] poins = new OPoint3D[]{planes[1].getPoint0() , planes[1].getPoint1() , planes[1].getPoint2()};

		/* Generate vector */
		Integer l2 = null;
		/* Get distance ( calculate projection ) */
		OPoint3D[] lproject = new OPoint3D[3];
		double[] ldistance 	  = new double[3];
		for(int j = 0 ; j < 3 ; j++){

			lproject[j] = inter.getProjectionPoint(poins[j]);
			ldistance[j]   = lproject[j].getDistance(poins[j]);

			/* Select one of the points as center of vector */
			if(l2 == null || ldistance[j] > ldistance[l2])
				l2 = j;
		}

		OPoint3D v_1 , v_2 = null;

		if((Math.abs(points[l1].getZ() - projection[l1].getZ()) < Math.abs(poins[l2].getZ() - lproject[l2].getZ())	)){

			/* Generate first vector */
			v_1 = new OPoint3D(points[l1].getX() - projection[l1].getX(), 
					points[l1].getY() - projection[l1].getY(), 
					points[l1].getZ() - projection[l1].getZ(), true);		

			v_2 = new OPoint3D(poins[l2].getX() - lproject[l2].getX(), 
					poins[l2].getY() - lproject[l2].getY(), 
					poins[l2].getZ() - lproject[l2].getZ(), true);		
		}else{

			/* Generate first vector */
			v_1 = new OPoint3D(points[l1].getX() - projection[l1].getX(), 
					points[l1].getY() - projection[l1].getY(), 
					points[l1].getZ() - projection[l1].getZ(), true);		

			v_2 = new OPoint3D(poins[l2].getX() - lproject[l2].getX(), 
					poins[l2].getY() - lproject[l2].getY(), 
					poins[l2].getZ() - lproject[l2].getZ(), true);		
		}

		// Element 0 comes from planes[0] and element 1 from planes[1]. comparePlanes reads X and Y
		// from element 0 and Z from element 1.
		return new OPoint3D[]{v_1,v_2};
	}
}
