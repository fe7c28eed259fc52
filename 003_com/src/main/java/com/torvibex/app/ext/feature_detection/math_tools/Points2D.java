/*
 * Static helpers that sort cloud points into bands along one axis, pick out the points near two
 * swath edges in each band, and measure planar distances, nearest points, farthest pairs and
 * angles. The slicing methods take their extent from Points3D.getBounds and then scan every point
 * once per band, so the cost grows with points times bands. Most distance helpers here use only X
 * and Y and ignore any Z value. The swath overload of getFixedSlicesY builds on the plain one and
 * then groups each band by X.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Points2D {
    /**
     * Bands start at minY and step up while below maxY, each half-open [value, value+step), and
     * empty bands are kept. A point exactly at maxY can fall in no band: with Y from 0 to 2 and
     * step 1 the bands are [0,1) and [1,2), so Y=2 is dropped. Step must be positive, or the loop
     * never ends.
     */
    public static List<List<CloudPoint>> getFixedSlicesY(List<CloudPoint> points,double step){
        if(points==null||points.size()==0){
            return new ArrayList<>();
        }
        List<List<CloudPoint>> slices=new ArrayList<>();
        SpatialBounds bounds=Points3D.getBounds(points);

        for(double value=bounds.getMinY();value<bounds.getMaxY();value+=step){
            List<CloudPoint> currentsSlices=new ArrayList<>();
            for(CloudPoint point:points){
                if(point.getY()>=value&&point.getY()<value+step){
                    currentsSlices.add(point);
                }
            }
            slices.add(currentsSlices);
        }
        // When every point has the same Y the loop never runs, so the whole input is returned as a
        // single slice.
        if(slices.size()==0){
            slices.add(points);
        }
        return slices;
    }
    /**
     * Same banding as getFixedSlicesY but on Z, including the single-slice result when all points
     * share one Z.
     */
    public static List<List<CloudPoint>> getFixedSlicesZ(List<CloudPoint> points,double step){
        if(points==null||points.size()==0){
            return new ArrayList<>();
        }
        List<List<CloudPoint>> slices=new ArrayList<>();
        SpatialBounds bounds=Points3D.getBounds(points);

        for(double value=bounds.getMinZ();value<bounds.getMaxZ();value+=step){
            List<CloudPoint> currentsSlices=new ArrayList<>();
            for(CloudPoint point:points){
                if(point.getZ()>=value&&point.getZ()<value+step){
                    currentsSlices.add(point);
                }
            }
            slices.add(currentsSlices);
        }
        if(slices.size()==0){
            slices.add(points);
        }
        return slices;
    }

    /**
     * Return the slices of the points for a given swath boundaries
     * @param points points from the point cloud (not sorted)
     * @param ends left and right side points from the swath
     * @param step size for each of the slices subdividing the swath
     * @param errorRate radius parameter to retrieve the points around the swath boundaries
     * @return a table of points describing the slices of points
     */
    public static List<CloudPoint[][]> getFixedSlicesY(List<CloudPoint> points, CloudPoint[] ends, double step, double errorRate) {
        List<List<CloudPoint>> slices = getFixedSlicesY(points,step);
        // The plain slicer returns an empty list only for null or empty input, so this overload
        // returns null in that case.
        if(slices.size()==0){
            return null;
        }
        List<CloudPoint[][]> ret = new ArrayList<>();

        // The list is turned so it starts at whichever outer band's center Y lies nearer the mean
        // Y of the two ends. For example, with ends at Y=9 and Y=11 and band centers of 0.5 first
        // and 9.5 last, the last is nearer and the list is reversed.
        double mean = (ends[0].getY() + ends[1].getY())/2;
        double firstCentralPoint = Points3D.getBounds(slices.get(slices.size()-1)).getCenterY();
        double lastCentralPoint = Points3D.getBounds(slices.get(0)).getCenterY();

        if(Math.abs(mean-firstCentralPoint)<Math.abs(mean-lastCentralPoint)){
            Collections.reverse(slices);
        }

        // Empty bands are skipped, so an index in the result does not match a band index.
        for(List<CloudPoint> slice:slices){
            if(slice.size()>0) {
                List<CloudPoint> side0 = new ArrayList<>();
                List<CloudPoint> side1 = new ArrayList<>();
                for (CloudPoint point : slice) {
                    // A point within errorRate in X of the first end goes only to side0, even if
                    // it is also within errorRate of the second end.
                    if(point.getX()>= ends[0].getX() - errorRate && point.getX()<= ends[0].getX() + errorRate) {
                        side0.add(point);
                    }
                    else if(point.getX()>= ends[1].getX() - errorRate && point.getX()<= ends[1].getX() + errorRate) {
                        side1.add(point);
                    }
                }
                // A side with no matching points stays null in this two-slot array.
                CloudPoint[][] points1= new CloudPoint[2][];
                if(side0.size()>0) {
                    points1[0] = new CloudPoint[side0.size()];
                    for (int i = 0; i < side0.size(); i++) {
                        points1[0][i] = side0.get(i);
                    }
                }
                if(side1.size()>0) {
                    points1[1] = new CloudPoint[side1.size()];
                    for (int i = 0; i < side1.size(); i++) {
                        points1[1][i] = side1.get(i);
                    }
                }
                ret.add(points1);
            }
        }
        if(ret.size()==0){
            return null;
        }
        return ret;
    }
    /**
     * Unlike the Y and Z versions, there is no null check and no fallback: when all points share
     * one X the bounds have zero width, the loop never runs, and an empty list is returned.
     */
    public static List<List<CloudPoint>> getFixedSlicesX(List<CloudPoint> points,double step){
        List<List<CloudPoint>> slices=new ArrayList<>();
        SpatialBounds bounds=Points3D.getBounds(points);

        if(!bounds.isValid()){
            return slices;
        }
        for(double value=bounds.getMinX();value<bounds.getMaxX();value+=step){
            List<CloudPoint> currentsSlices=new ArrayList<>();
            for(CloudPoint point:points){
                if(point.getX()>=value&&point.getX()<value+step){
                    currentsSlices.add(point);
                }
            }
            slices.add(currentsSlices);
        }
        return slices;
    }
    /**
     * Splits the Y extent into a count of equal half-open bands and tests each point against every
     * band. With Y from 0 to 10 and number 5 the step is 2, so Y=3 goes to slice 1 and Y=10 to
     * none. If every point has the same Y the step is 0 and every slice stays empty.
     */
    public static List<List<CloudPoint>> getSlicesY(List<CloudPoint> points,int number){
        List<List<CloudPoint>> slices=new ArrayList<>();
        SpatialBounds bounds=Points3D.getBounds(points);

        if(bounds.isInvalid()){
            return slices;
        }
        double a=bounds.getSizeY();

        for(int i=0;i<number;i++){
            slices.add(new ArrayList<>());
        }
        double step=a/number;

        for(CloudPoint point:points){
            for(int i=0;i<number;i++){
                if(point.getY()>=bounds.getMinY()+i*(step)&&point.getY()<bounds.getMinY()+(i+1)*(step)){
                    slices.get(i).add(point);
                }
            }
        }

        return slices;
    }
    /**
     * Same equal-count banding as getSlicesY, on X.
     */
    public static List<List<CloudPoint>> getSlicesX(List<CloudPoint> points,int number){
        List<List<CloudPoint>> slices=new ArrayList<>();
        SpatialBounds bounds=Points3D.getBounds(points);
        if(bounds.isInvalid()){
            return slices;
        }
        double a=bounds.getSizeX();

        for(int i=0;i<number;i++){
            slices.add(new ArrayList<>());
        }
        double step=a/number;

        for(CloudPoint point:points){
            for(int i=0;i<number;i++){
                if(point.getX()>=bounds.getMinX()+i*(step)&&point.getX()<bounds.getMinX()+(i+1)*(step)){
                    slices.get(i).add(point);
                }
            }
        }
        return slices;

    }
    /**
     * An empty list gives 0/0, so the result is NaN.
     */
    public static double getMeanX(List<CloudPoint> cloudPoints) {
        double mean=0;
        for(CloudPoint p:cloudPoints){
            mean+=p.getX();
        }
        mean/=1.*cloudPoints.size();
        return mean;
    }
    /**
     * Planar Euclidean distance with Z ignored; for example, (0,0) to (3,4) gives 5.
     */
    public static double distance(Coordinate a,Coordinate b){
        return Math.sqrt(Math.pow(a.getX()-b.getX(),2.0)+Math.pow(a.getY()-b.getY(),2.0));
    }
    public static double distance(CloudPoint a,CloudPoint b) {
        return distance(a.getCoordinate(), b.getCoordinate());
    }
    /**
     * Uses X and Y only, as the Coordinate overload does.
     */
    public static double distance(OPoint3D p, OPoint3D p0) {
        return Math.sqrt(Math.pow(p0.getX()-p.getX(),2)+Math.pow(p0.getY()-p.getY(),2));

    }
    /**
     * Smallest XY distance over all pairs from the two lists, checking every pair, with null when
     * either list is null or empty.
     */
    public static Double distance(List<CloudPoint> a, List<CloudPoint> b) {
        if(a==null||a.size()==0||b==null||b.size()==0){
            return null;
        }
        Double distance = null;
        for(CloudPoint c0:a){
            for(CloudPoint c1:b){
                if(distance==null||distance(c0,c1)<distance){
                    distance=distance(c0,c1);
                }
            }
        }
        return distance;
    }
    /**
     * Wraps the single point as cloud points and returns its smallest XY distance to any point of
     * the swath.
     */
    public static Double distance(Coord3dDouble point, List<CloudPoint> swath) {
        List<CloudPoint> cloudPoints = new ArrayList<>(Arrays.asList(Points3D.convertToCloudPoints(point)));
        return distance(cloudPoints, swath);
    }
    /**
     * Distance to the nearest listed point only, not to the segments between them, and null for
     * missing or empty input.
     */
    public static Double distance(Coord2dDouble point, List<Coord2dDouble> line){
        if(point==null||line==null||line.size()==0){
            return null;
        }
        Double distance = null;
        for (Coord2dDouble pointTemp:line) {
            double distanceTemp = Points2D.distance(point, pointTemp);
            if (distance == null || distanceTemp < distance) {
                distance = distanceTemp;
            }
        }
        return distance;
    }
    /**
     * Farthest pair by the points' own getDistance, taken from a snapshot of the list. The first
     * pair is always accepted, even at distance 0. Only the same object is skipped, so equal
     * duplicate points are still compared. With fewer than two entries a stays null and the copy
     * call throws.
     */
    public static CloudPoint[] getEndsLine(List<CloudPoint> points){
        CloudPoint a=null,b=null;
        double best=0;
        List<CloudPoint> pointsTemp = new ArrayList<>(points);
        for(CloudPoint temp:pointsTemp){
            for(CloudPoint temp2:pointsTemp){
                if(temp==temp2)
                    continue;
                if(a==null||temp.getDistance(temp2)>best){
                    a=temp;
                    b=temp2;
                    best=temp.getDistance(temp2);
                }
            }
        }
        return new CloudPoint[]{a.copy(),b.copy()};
    }
    /**
     * Farthest pair by XY distance, returned as new 2D coordinates. Each pair is seen in both
     * orders, and a later pair replaces the kept one only if it is strictly farther.
     */
    public static Coord2dDouble[] getEnds2DLine(List<Coordinate> points){
        Coordinate[] bestPoints = null;
        double best=0;
        for(Coordinate temp:points){
            for(Coordinate temp2:points){
                if(temp==temp2)
                    continue;
                double distanceTemp = Points2D.distance(temp, temp2);
                if(bestPoints==null||distanceTemp>best){
                    bestPoints=new Coordinate[]{temp,temp2};
                    best=distanceTemp;
                }
            }
        }
        return new Coord2dDouble[]{new Coord2dDouble(bestPoints[0].getX(), bestPoints[0].getY()),new Coord2dDouble(bestPoints[1].getX(), bestPoints[1].getY())};
    }
    /**
     * Returns the nearest point by XY distance, the first one on ties, or null for an empty array.
     */
    public static Coordinate getClosest(Coordinate[] points, Coordinate target){
        Coordinate a=null;
        double best=0;
        for(Coordinate b:points){
            double distance=distance(b, target);
            if(a==null||distance<best){
                a=b;
                best=distance;
            }
        }
        return a;
    }
    /**
     * Keeps, in input order, every point whose distance to a is at most radius, inclusive.
     */
    public static List<Coord3dDouble> getClosest(Coord3dDouble a, List<Coord3dDouble> points, double radius){
        List<Coord3dDouble> ret = new ArrayList<>();
        for(Coord3dDouble p:points){
            if(distance(p,a)<=radius){
                ret.add(p);
            }
        }
        return ret;
    }
    /**
     * Self-pairs count at 0, so a single point yields 0. An empty list leaves result null, and
     * unboxing it throws.
     */
    public static double getMaximumDistancePoints(List<CloudPoint> pointsTemp) {
        Double result=null;
        for(CloudPoint temp:pointsTemp){
            for(CloudPoint temp2:pointsTemp){
                double distanceTemp = distance(temp, temp2);
                if(result==null||distanceTemp>result){
                    result=distanceTemp;
                }
            }
        }
        return result;
    }
    /**
     * Drops Z from each point and keeps the order; null input gives null.
     */
    public static List<Coord2dDouble> convertToCoordinates2D(List<Coord3dDouble> points){
        if(points==null){
            return null;
        }
        List<Coord2dDouble> ret = new ArrayList<>();
        for(Coord3dDouble p:points){
            ret.add(new Coord2dDouble(p.getX(), p.getY()));
        }
        return ret;
    }
    /**
     * Gives null for missing or empty input and an empty list for invalid bounds. A point is kept
     * if contains2D accepts it or, for 2D bounds, containsXY does.
     */
    public static List<Coordinate> getPointsInBounds(SpatialBounds bounds, List<Coordinate> coords) {
        if(bounds == null || coords == null || coords.size() == 0){
            return null;
        }
        List<Coordinate> pointsInBounds = new ArrayList<>();
        if(bounds.isInvalid()){
            return pointsInBounds;
        }
        for (Coordinate coord:coords) {
            if(bounds.contains2D(coord)||(bounds.is2D()&&bounds.containsXY(coord.getX(), coord.getY()))){
                pointsInBounds.add(coord);
            }
        }
        return pointsInBounds;
    }

    /**
     * Law of cosines: a and b are the squared lengths from origin to A and to B, c is the squared
     * length AB, and cos = (a+b-c)/(2*sqrt(ab)). For A(1,0), O(0,0) and B(0,1): a=1, b=1, c=2,
     * cos=0, so the angle is π/2.
     */
    public static double calculateAngle(OPoint2D pointA, OPoint2D origin, OPoint2D pointB) {
        double a,b,c,res;
        a=Math.pow(origin.getX()-pointA.getX(),2)+Math.pow(origin.getY()-pointA.getY(),2);
        b=Math.pow(origin.getX()-pointB.getX(),2)+Math.pow(origin.getY()-pointB.getY(),2);
        c=Math.pow(pointB.getX()-pointA.getX(),2)+Math.pow(pointB.getY()-pointA.getY(),2);
        res=Math.acos((a+b-c)/Math.sqrt(4*a*b));
        // NaN comes from A or B coinciding with the origin (0/0) or from rounding that pushes the
        // ratio past ±1. The result is π when the origin's distance to line AB is exactly 0; any
        // other NaN is returned unchanged.
        if(Double.isNaN(res)){
            //The origin lies on the line through A and B
            double distance=OLine2D.fromPoints(pointA, pointB).getDistance(origin);
            if(distance== 0){
                return Math.PI;
            }
        }
        return res;
    }
}
