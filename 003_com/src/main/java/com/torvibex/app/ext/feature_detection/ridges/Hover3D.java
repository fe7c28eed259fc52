/*
 * Fits planes to a set of cloud points and narrows the result to two intersecting planes, whose
 * intersection line is treated as a ridge. Fitting goes through a CursorPlaneFinder that returns a
 * model path. Each path part becomes a plane built from its first three coordinates. Extra planes
 * are removed either by dropping the plane that is nearest to the fewest points or by keeping the
 * first pair that intersects. The intersection line is used by getPointIntersection, which fits
 * the points lying near it, and by comparePlanes, which checks whether two ridges agree in
 * direction, position and edge orientation. newForceRidge splits the points along a 2D line, fits
 * each side and keeps a side that matches a reference ridge.
 */
package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is used to extract ridges formed by the intersection of two planes.
 */
public class Hover3D {

    /**
     * Supplies the tuning values read through detector.params: minimum points per plane, maximum
     * point-to-plane distance, search radius, relative cross-product limit and intersection
     * distance limit.
     */
    private RidgeDetector detector;

    public Hover3D(RidgeDetector detector) {
        this.detector = detector;
    }

    /**
     * Returns exactly two planes, or null when there are too few points, no model is found, or the
     * fit yields a plane count other than two or three. A third plane is removed by finding, for
     * every point, its nearest plane and discarding the plane that is nearest to the fewest
     * points.
     */
    public OPlane3D [] getPlanes(List<CloudPoint> points){
        if (points!=null && points.size()>=detector.params._minPointsPlane){
            ArrayList<OPoint3D> oPoints = new ArrayList<OPoint3D>();
            for (CloudPoint cpoint : points) {
                oPoints.add(cpoint.getOPoint3D());
            }
            // CursorPlaneFinder works on its own point form, so the OPoint3D list is converted
            // through its static getPoints before fitting.
            CursorPlaneFinder finder = new CursorPlaneFinder(CursorPlaneFinder.getPoints(oPoints));
            SPath path = finder.getModel(detector.params._minPointsPlane,false,points,detector.params._maxDistPoint2Plane);
            if (path==null) return null;
            Coord3dDouble[][] coordinates = new Coord3dDouble[path.listParts().length][];
            for (int i=0;i<path.listParts().length;i++){
                coordinates[i] = new Coord3dDouble[path.listParts()[i].getCoordinateCount()];
                for (int j=0;j<coordinates[i].length;j++){
                    coordinates[i][j] = (Coord3dDouble)path.listParts()[i].getCoordinate(j);
                }
            }
            List<OPlane3D> ind = new ArrayList<OPlane3D>();
            for (int i=0;i<coordinates.length;i++){
                // A part whose coordinates cannot form a plane, including one with fewer than
                // three coordinates, throws and is skipped, so the plane count can be lower than
                // the part count.
                try {
                    ind.add(new OPlane3D(
                            OPoint3D.fromCoordinate(coordinates[i][0],false),
                            OPoint3D.fromCoordinate(coordinates[i][1],false),
                            OPoint3D.fromCoordinate(coordinates[i][2],false)));
                }catch(Exception e){
                    // do nothing
                }
            }
            OPlane3D[] rep =  ind.toArray(new OPlane3D[]{});
            if(rep.length==2){
                return rep;
            } else if(rep.length==3){
                // Example: if 100 points are nearest to planes 0, 1 and 2 for 45, 50 and 5 of
                // them, indexMin becomes 2 and planes 0 and 1 are returned. Equal distances go to
                // the lower plane index, and equal counts drop the lower index.
                int[] counter = new int[rep.length];
                Arrays.fill(counter,0);
                for(CloudPoint oPoint : points){
                    double[] d = new double[rep.length];
                    for(int i=0;i<rep.length;i++){
                        d[i] = rep[i].getDistance(oPoint.getOPoint3D());
                    }
                    int j = 0;
                    for(int i=1;i<rep.length;i++){
                        if(d[i]<d[j]) j = i;
                    }
                    counter[j]++;
                }
                Integer indexMin = 0;
                for(int i=1;i<counter.length;i++){
                    if(counter[i]<counter[indexMin]) indexMin = i;
                }
                if(indexMin==0) return new OPlane3D[]{rep[1],rep[2]};
                if(indexMin==1) return new OPlane3D[]{rep[0],rep[2]};
                return new OPlane3D[]{rep[0],rep[1]};
            } else { 
                return null;
            }
        }
        return null;
    }

    /**
     * This function returns, among the input points, two planes forming a ridge.
     * @param points : input points
     * @param point : a point that should lie near the intersection line of the output planes
     * @return (optional) : an array of two planes
     */
    public OPlane3D [] getFirstPlanes(List<CloudPoint> points, Coord3dDouble point) {
        Utils.print(false, " [get planes] start");
        if (points!=null && points.size()>=detector.params._minPointsPlane){
            OPlane3D[] rep = findPlanes(points);
            if(rep==null) {
            	return null;
            }
            if(rep.length==2){
                OLine3D interseting = rep[0].getPlaneIntersection(rep[1]);
                if(interseting==null) return null;
                // The ridge is accepted only if its intersection line passes within half the
                // search radius of the given point; otherwise a second, tighter fit is tried.
                double d = interseting.getDistance(OPoint3D.fromCoordinate(point, false));
                Utils.print(false, " [get planes] distance start point to intersection line = " + d);
                if(d<0.5*detector.params._radiusSearch){
                    Utils.print(false, " [get planes] gonna return planes");
                    return rep;
                } else {
                	Utils.print(false, " [get planes] try harder baby!!");
                	Utils.print(false, " [get planes] get new set of points");
                	List<CloudPoint> pointSet2 = new ArrayList<CloudPoint>();
                	for(CloudPoint oPoint : points) {
						if(CoordinateUtils.distance3D(oPoint.getCoordinate(), point)<d) pointSet2.add(oPoint);
					}
                	if(pointSet2.isEmpty()) {
        				Utils.print(false, " [get planes] new set of points is empty");
                		return rep;
                	}
                	Utils.print(false, " [get planes] get new planes");
        			OPlane3D[] rep2 = findPlanes(pointSet2);
        			if(rep2==null) {
        				Utils.print(false, " [get planes] new planes == null");
        			}else {
        				Utils.print(false, " [get planes] new planes == " + rep2.length);
        			}
        			if(rep2!=null && rep2.length==2) {
        				OLine3D l2 = rep2[0].getPlaneIntersection(rep2[1]);
        				if(l2==null) {
        					Utils.print(false, " [get planes] new intersection == null");
        					return rep;
                		}
        				Utils.print(false, " [get planes] new intersection != null");
        				double d2 = l2.getDistance(OPoint3D.fromCoordinate(point, false));
        				Utils.print(false, " [get planes] distance to coordinate = " + d2);
        				if(d2<0.5*detector.params._radiusSearch) {
        					Utils.print(false, " [get planes] perfect, return new planes ");
        					return rep2;
        				}
        			}
                	return rep;
                }
            } else if(rep.length==3){
                int[] counter = new int[rep.length];
                Arrays.fill(counter,0);
                for(CloudPoint oPoint : points){
                    double[] d = new double[rep.length];
                    for(int i=0;i<rep.length;i++){
                        d[i] = rep[i].getDistance(oPoint.getOPoint3D());
                    }
                    int j = 0;
                    for(int i=1;i<rep.length;i++){
                        if(d[i]<d[j]) j = i;
                    }
                    counter[j]++;
                }
                Integer indexMin = 0;
                for(int i=1;i<counter.length;i++){
                    if(counter[i]<counter[indexMin]) indexMin = i;
                }
                if(indexMin==0) return new OPlane3D[]{rep[1],rep[2]};
                if(indexMin==1) return new OPlane3D[]{rep[0],rep[2]};
                return new OPlane3D[]{rep[0],rep[1]};
            } else {
                return null;
            }
        } else {
        	return null;
        }
    }

    /**
     * Find the planes of the model fitted to a set of points.
     * @param points : a set of points
     * @return an array of planes
     */
	private OPlane3D[] findPlanes(List<CloudPoint> points) {
		// No point-count check is made here, so the refit on a reduced set reaches getModel even
		// below _minPointsPlane. The result may hold any number of planes, including zero.
		ArrayList<OPoint3D> oPoints = Utils.getOPoints(points);
		CursorPlaneFinder finder = new CursorPlaneFinder(CursorPlaneFinder.getPoints(oPoints));
		SPath path = finder.getModel(detector.params._minPointsPlane,false,points,detector.params._maxDistPoint2Plane);
		if (path==null) {
			return null;
		}
		return planesFromPath(path);
	}

    /**
     * This function returns, among the input points, two planes forming a ridge, guided by reference ridges if given.
     * @param points : input points
     * @param ref : reference ridges (may be null or empty)
     * @return (optional) : an array of two planes
     */
    protected OPlane3D [] getPlanesForced(List<CloudPoint> points, List<OPlane3D[]> ref){
        // points must not be null, since it is iterated before any check.
        ArrayList<OPoint3D> oPoints = new ArrayList<OPoint3D>();
        for (CloudPoint cpoint : points) {
            oPoints.add(cpoint.getOPoint3D());
        }
        CursorPlaneFinder finder = new CursorPlaneFinder(CursorPlaneFinder.getPoints(oPoints));
        SPath path = null;
        // Without reference ridges the finder runs its general model search with the flag set to
        // true, where getPlanes and findPlanes pass false. With references it runs
        // forceFindEdgeUltimate with its last flag set to false.
        if (ref==null||ref.size()==0){
            path = finder.getModel(detector.params._minPointsPlane, true, points, detector.params._maxDistPoint2Plane);
        } else {
            path = finder.forceFindEdgeUltimate(ref, points, detector.params._maxDistPoint2Plane, false);
        }
        if (path==null) {
            return null;
        } else {
            OPlane3D[] rep = planesFromPath(path);
            // Fewer than two planes gives null. More than two are cut to the first intersecting
            // pair rather than by point counts.
            if (rep.length<2) return null;
            if (rep.length==2){
                return rep;
            } else {
                return reduceToTwoPlanes(rep);
            }
        }
    }


    /**
     * Works like getPlanesForced with reference ridges, except that forceFindEdgeUltimate always
     * runs, with its last flag set to true; ref is passed on unchecked.
     */
    protected OPlane3D [] getPlanesUltimate(List<CloudPoint> points, List<OPlane3D[]> ref){
        ArrayList<OPoint3D> oPoints = new ArrayList<OPoint3D>();
        for (CloudPoint cpoint : points) {
            oPoints.add(cpoint.getOPoint3D());
        }
        CursorPlaneFinder finder = new CursorPlaneFinder(CursorPlaneFinder.getPoints(oPoints));
        SPath path = finder.forceFindEdgeUltimate(ref, points, detector.params._maxDistPoint2Plane, true);
        if (path==null) {
            return null;
        } else {
            OPlane3D[] rep = planesFromPath(path);
            if (rep.length<2) return null;
            if (rep.length==2){
                return rep;
            } else {
                return reduceToTwoPlanes(rep);
            }
        }
    }


    /**
     * Builds one plane per path part from that part's first three coordinates, casting each to
     * Coord3dDouble. Parts that throw while building, including parts with fewer than three
     * coordinates, are left out, so the array can be shorter than the part list or empty.
     */
    private static OPlane3D [] planesFromPath(SPath path){
        Coord3dDouble[][] coordinates = new Coord3dDouble[path.listParts().length][];
        for (int i=0;i<path.listParts().length;i++){
            coordinates[i] = new Coord3dDouble[path.listParts()[i].getCoordinateCount()];
            for (int j=0;j<coordinates[i].length;j++){
                coordinates[i][j] = (Coord3dDouble)path.listParts()[i].getCoordinate(j);
            }
        }
        List<OPlane3D> ind = new ArrayList<OPlane3D>();
        for (int i=0;i<coordinates.length;i++){
            try {
                ind.add(new OPlane3D(OPoint3D.fromCoordinate(coordinates[i][0],false),OPoint3D.fromCoordinate(coordinates[i][1],false),OPoint3D.fromCoordinate(coordinates[i][2],false)));
            }catch(Exception e){
                // do nothing
            }
        }
        return ind.toArray(new OPlane3D[]{});
    }

    /**
     * Returns the first pair, in index order, whose intersection line exists, or null when no pair
     * yields a line. Example: for planes A, B, C where A and B give no line but A and C do, the
     * result is {A, C}.
     */
    private static OPlane3D [] reduceToTwoPlanes(OPlane3D[] planes){
        if (planes.length<=2) return planes;

        OPlane3D d1 = null,d2 = null;
        OLine3D li = null;
        int i=0;
        // The outer loop stops as soon as li is set. d1 was assigned before i was incremented, so
        // it still holds the matching first plane.
        while (i< planes.length-1 && li==null) {
            d1 = planes[i];
            for (int i2=i+1;i2<planes.length;i2++) {
                d2 = planes[i2];
                li = getPlaneIntersection(d1, d2);
                if(li!=null) break;
            }
            i++;
        }
        if (li==null){
            return null;
        }
        return new OPlane3D[]{d1,d2};
    }

    /**
     * Picks, among three lines, the one whose direction is closest to perpendicular to ref,
     * measured as the absolute difference between their angle and pi/2. Lines whose angle is NaN
     * are ignored, ties go to the earlier line, and null is returned if all three are NaN.
     */
    private static OLine3D selectLineByAngle(OPoint3D ref, OLine3D line1, OLine3D line2, OLine3D line3){
        double a1 = Math.abs(OPoint3D.getAngle(ref,line1.getDirection())-Math.PI/2);
        double a2 = Math.abs(OPoint3D.getAngle(ref,line2.getDirection())-Math.PI/2);
        double a3 = Math.abs(OPoint3D.getAngle(ref,line3.getDirection())-Math.PI/2);
        Double aF = null;
        if (!Double.isNaN(a1)){
            aF = a1;
        }
        if (!Double.isNaN(a2) && (aF==null || a2<aF)){
            aF = a2;
        }
        if (!Double.isNaN(a3) && (aF==null || a3<aF)){
            aF = a3;
        }
        if (aF==null) return null;
        // aF holds one of a1, a2 or a3 unchanged, so exact comparison finds which line it came
        // from.
        if (aF==a1) return line1;
        if (aF==a2) return line2;
        if (aF==a3) return line3;
        return null;
    }


    // given two planes, get their intersection line and return the point on the line fitted to the points near it
    protected static Coord3dDouble getPointIntersection(OPlane3D[] planes, List<CloudPoint> points, Coord3dDouble center){
        // If no line is found, a fallback uses the cross product of the normals as the direction
        // and meets the best edge of plane 0's defining triangle with plane 1; if that also fails,
        // null is returned.
        OLine3D li = getPlaneIntersection(planes[0], planes[1]);
        if (li==null){
            OPoint3D ref1 = planes[1].getNormal().crossProduct(planes[0].getNormal());
            OLine3D l1 = selectLineByAngle(ref1, new OLine3D(planes[0].getPoint0(),planes[0].getPoint1(),false), new OLine3D(planes[0].getPoint0(),planes[0].getPoint2(),false),new OLine3D(planes[0].getPoint1(),planes[0].getPoint2(),false));
            OPoint3D inter = planes[1].getLineIntersection(l1);
            if (inter==null){
                return null;
            }
            li = new OLine3D(inter, inter.add(ref1), false);
        }
        List<CloudPoint> rep = new ArrayList<CloudPoint>();
        // The capture distance starts at 0.02 and grows by 0.01 until at least five points lie
        // that close to the line or the distance reaches 0.1. The set is rebuilt on each pass, so
        // only the last width counts. Example: if 3 points lie within 0.02 and 6 within 0.03, the
        // loop stops with those 6.
        double dist = 0.02;
        while (rep.size()<5 && dist<0.1){
            rep.clear();
            for (CloudPoint oPoint : points){
                if (li.getDistance(oPoint.getOPoint3D())<dist){
                    rep.add(oPoint);
                }
            }
            dist+=0.01;
        }
        // Fewer than five points, even at the widest distance, gives null.
        if (rep.size()<5){
            return null;
        }
        // The nearby points, not the plane line itself, are fitted into an Equation3D, and the
        // result is that equation's getClosestOnLine for center.
        Equation3D myEquation3D = new Equation3D(Points3D.convertToCoordinates(rep));
        return myEquation3D.getClosestOnLine(center);
    }


    /**
     * Get the intersection line of two planes. Planes are not necessarily in a good order.
     * @param planes : array of two planes
     * @return OLine3D : the intersection line between the two planes.
     */
    public static OLine3D getPlaneIntersection(OPlane3D[] planes){
        // Any array length other than two gives null.
        if (planes.length!=2) return null;
        return getPlaneIntersection(planes[0],planes[1]);

    }
    
    /**
     * Get the intersection line of two planes.
     * @param pl1 : first plane
     * @param pl2 : second plane
     * @return OLine3D : the intersection line between the two planes.
     */
    public static OLine3D getPlaneIntersection(OPlane3D pl1, OPlane3D pl2){
        // Normals at an angle under 0.001 radians count as parallel and yield no line.
        double pi = OPoint3D.getAngle(pl2.getNormal(),pl1.getNormal());
        if (pi<0.001) return null;
        // The cross product of the normals is perpendicular to both, so it gives the direction of
        // the intersection line.
        OPoint3D ref1 = pl2.getNormal().crossProduct(pl1.getNormal());
        if (ref1.isZero()) return null;
        // A point on the line is found by meeting pl2 with the edge of pl1's defining triangle
        // that is most perpendicular to that direction; a point on pl1's edge and on pl2 lies on
        // both planes. If that fails, pl2's edges are tried against pl1.
        OLine3D l2 = selectLineByAngle(ref1, new OLine3D(pl1.getPoint0(),pl1.getPoint1(),false), new OLine3D(pl1.getPoint0(),pl1.getPoint2(),false),new OLine3D(pl1.getPoint1(),pl1.getPoint2(),false));
        OPoint3D inter = pl2.getLineIntersection(l2);
        if (inter==null){
            l2 = selectLineByAngle(ref1, new OLine3D(pl2.getPoint0(),pl2.getPoint1(),false), new OLine3D(pl2.getPoint0(),pl2.getPoint2(),false),new OLine3D(pl2.getPoint1(),pl2.getPoint2(),false));
            inter = pl1.getLineIntersection(l2);
            if(inter==null) return null;
        }
        // The line runs from the found point to that point plus ref1, so its length equals the
        // length of the cross product.
        OLine3D li = new OLine3D(inter, inter.add(ref1), false);
        return li;

    }
    
    /**
     * Compare two ridges. We don't wanna pick different ridges in the same cloud point.
     * @param planes1 : first ridge
     * @param planes2 : second ridge
     * @return a boolean stating if the two input ridge are similar
     */
    protected boolean comparePlanes(OPlane3D[] planes1, OPlane3D[] planes2){
        // If either ridge has no intersection line, the ridges count as not similar.
        OLine3D li1 = getPlaneIntersection(planes1[0],planes1[1]);
        OLine3D li2 = getPlaneIntersection(planes2[0],planes2[1]);
        if (li1==null||li2==null) return false;
        // same direction ?
        OPoint3D crossProduct = li1.getDirection().crossProduct(li2.getDirection());
        if (crossProduct.getLength()>detector.params._maxRelCrossProduct*(0.5*(li1.getLength()+li2.getLength()))) {
            return false;
        }
        // Distance
        double d1 = li2.getDistance(li1.getPoint(0.5));
        double d2 = li1.getDistance(li2.getPoint(0.5));
        if ((d1>d2&&d2>detector.params._distanceBetweenIntersections)||(d2>=d1&&d1>detector.params._distanceBetweenIntersections)) {
            return false;
        }
        // aligned ?
        // edges
        OPoint3D[] edge1 = getEdgeOffsets(planes1);
        OPoint3D[] edge2 = getEdgeOffsets(planes2);
        // If the offsets cannot be computed, the direction and distance tests alone decide, and
        // the ridges count as similar.
        if (edge1==null||edge2==null) return true;
        OPoint3D e11 = edge1[0], e12 = edge1[1], e21 = edge2[0], e22 = edge2[1];
        // Horizontal
        if (Math.abs(e11.getX())>0.05&&Math.abs(e21.getX())>0.05&&e11.getX()*e21.getX()<0
                ||Math.abs(e11.getY())>0.05&&Math.abs(e21.getY())>0.05&&e11.getY()*e21.getY()<0){
            return false;
        } else if (e12.getZ()*e22.getZ()<0){
            return false;
        }
        return true;

    }

    /**
     * Get the offset from a plane intersection line to its corresponding plane edge
     * @param planes : the two planes
     * @return : their respective offsets
     */
    private static OPoint3D[] getEdgeOffsets(OPlane3D[] planes){
        // Without an intersection line there are no offsets, and null is returned.
        OLine3D li1 = getPlaneIntersection(planes[0],planes[1]);
        if (li1==null) return null;
        OPoint3D[] point0 = new OPoint3D[]{planes[0].getPoint0(),planes[0].getPoint1(),planes[0].getPoint2()};
        OPoint3D[] project0 = new OPoint3D[3];
        double[] dist0 = new double[3];
        // Each defining point of the first plane is projected onto the line. The farthest one, the
        // first on ties, stands for that plane's side away from the ridge.
        for (int i=0;i<3;i++){
            project0[i] = li1.getProjectionPoint(point0[i]);
            dist0[i] = project0[i].getDistance(point0[i]);
        }
        Integer index0 = null;
        for (int i=0;i<3;i++){
            if (index0==null || dist0[i]>dist0[index0]){
                index0 = i;
            }
        }
        OPoint3D[] point1 = new OPoint3D[]{planes[1].getPoint0(),planes[1].getPoint1(),planes[1].getPoint2()};
        OPoint3D[] project1 = new OPoint3D[3];
        double[] dist1 = new double[3];
        for (int i=0;i<3;i++){
            project1[i] = li1.getProjectionPoint(point1[i]);
            dist1[i] = project1[i].getDistance(point1[i]);
        }
        Integer index1 = null;
        for (int i=0;i<3;i++){
            if (index1==null || dist1[i]>dist1[index1]){
                index1 = i;
            }
        }
        OPoint3D rep0,rep1;
        if (Math.abs(point0[index0].getZ()-project0[index0].getZ())<Math.abs(point1[index1].getZ()-project1[index1].getZ())){
            rep0 =new OPoint3D(point0[index0].getX()-project0[index0].getX(),point0[index0].getY()-project0[index0].getY(),point0[index0].getZ()-project0[index0].getZ(),true);
            rep1 =new OPoint3D(point1[index1].getX()-project1[index1].getX(),point1[index1].getY()-project1[index1].getY(),point1[index1].getZ()-project1[index1].getZ(),true);
        } else {
            rep0 =new OPoint3D(point0[index0].getX()-project0[index0].getX(),point0[index0].getY()-project0[index0].getY(),point0[index0].getZ()-project0[index0].getZ(),true);
            rep1 =new OPoint3D(point1[index1].getX()-project1[index1].getX(),point1[index1].getY()-project1[index1].getY(),point1[index1].getZ()-project1[index1].getZ(),true);
        }

        // Each offset is the vector from the projection to the farthest point, so it is
        // perpendicular to the line and points from the ridge toward that plane's farthest
        // defining point. Index 0 is for planes[0] and index 1 for planes[1].
        return new OPoint3D[]{rep0,rep1};
    }
    

    /**
     * Split a set of points on both sides of a line and extract, on either side, a ridge similar to one of two reference ridges
     * @param points : input points
     * @param ultimate : coordinates whose first two define the splitting line
     * @param ref1 : first reference ridge
     * @param ref2 : second reference ridge
     * @return the matching ridge, or null
     */
    protected OPlane3D[] newForceRidge(List<CloudPoint> points, Coord3dDouble[] ultimate, OPlane3D[] ref1, OPlane3D[] ref2){
        if (points==null||points.size()==0) return null;
        if (ultimate==null||ultimate.length<2) return null;
        // The splitting line is built from the first two coordinates only; any further coordinates
        // are ignored.
        Equation2D eq = new Equation2D(ultimate[0], ultimate[1]);
        boolean alongX;
        // A line whose Equation2D angle is under 60 degrees splits the points by y; otherwise they
        // are split by x.
        alongX = eq.getAngle() < Math.toRadians(60);
        List<CloudPoint> points1 = new ArrayList<CloudPoint>();
        List<CloudPoint> points2 = new ArrayList<CloudPoint>();
        for (CloudPoint pcPoint : points){
            Coordinate closer = eq.getCloserOnLine(pcPoint.getCoordinate());
            // Points within 0.02 of the line in 2D go to both sides, so both fits see the ridge
            // itself.
            if (Points2D.distance(pcPoint.getCoordinate(), closer)<0.02){
                points1.add(pcPoint);
                points2.add(pcPoint);
            } else if (alongX){
                // Points whose y lies below the line's nearest point go to points1; points at or
                // above it go to points2.
                if (closer.getY()>pcPoint.getY()){
                    points1.add(pcPoint);
                } else {
                    points2.add(pcPoint);
                }
            } else {
                if (closer.getX()>pcPoint.getX()){
                    points1.add(pcPoint);
                } else {
                    points2.add(pcPoint);
                }
            }
        }
        // Each side is fitted with getPlanes first, and with getPlanesForced without references
        // when that returns null.
        OPlane3D[] rep1 = getPlanes(points1);
        OPlane3D[] rep2 = getPlanes(points2);
        if (rep1==null){
            rep1 = getPlanesForced(points1,null);
        }
        if (rep2==null){
            rep2 = getPlanesForced(points2,null);
        }
        // Side 1 is preferred: it is returned if it is similar to either reference, and only then
        // is side 2 tried. ref1 and ref2 must be non-null, as comparePlanes reads their first two
        // planes.
        if (rep1!=null && (comparePlanes(rep1,ref1)||comparePlanes(rep1,ref2))){
            return rep1;
        } else if (rep2!=null && (comparePlanes(rep2,ref1)||comparePlanes(rep2,ref2))){
            return rep2;
        } else {
            return null;
        }
    }

}
