package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

/******************************
 *
 * Cables_utils
 *
 *******************************/
public class Utils {
    //def of the candidate anchor points
    protected static Coord3dDouble[] getCandidateAnchorPoints(CableDetector cabledetector, PPCable cable, Direction dIRsegment,
                                                           double threshold, double mrw, double thresholdWidth){
        //get the ends of the cable
        Coord3dDouble[] ends = PointsUtils.toCoordinates(cable.getCableEnds());

        //get the end that is closes to the destination point
        OLine3D segment;
        // The segment is oriented so that parameter 1 is the cable end nearer (2D) to the
        // direction's destination, and parameters above 1 extend past that end. Equal distances
        // orient it from ends[0] to ends[1].
        if(CoordinateUtils.distance2D(dIRsegment.getDestination(),ends[0]) <
                CoordinateUtils.distance2D(dIRsegment.getDestination(),ends[1]))
            segment = new OLine3D(OPoint3D.fromCoordinate(ends[1],false),OPoint3D.fromCoordinate(ends[0],false), false);
        else
            segment = new OLine3D(OPoint3D.fromCoordinate(ends[0],false),OPoint3D.fromCoordinate(ends[1],false), false);


        //use the threshold to get the center anchor
        double t = threshold/CoordinateUtils.distance3D(ends[0],ends[1]);
        // t scales the threshold by the 3D cable length, so the central anchor lies about
        // threshold units past the near end. For example, a length of 20 and a threshold of 2 give
        // t = 0.1 and the point at 1.1. The two ends must differ, or t divides by zero.
        Coord3dDouble central = segment.getPoint(1+t).getCoordinate();

        //distance of the left and right anchor points with respect to the central one
        double anchorWidth = 1.5*(Math.tan(Math.toRadians(45.0))*mrw);

        // tan(45°) is 1, so the anchor width is 1.5 times mrw. For example, mrw 0.4 gives 0.6.
        Slice infoslice = new Slice(ends, central, anchorWidth, thresholdWidth, 1);
        return infoslice.getNewAnchors2(cabledetector,central);
    }


    protected static void print(List<Coord3dDouble> points, String sourceCRS, String targetCRS, String path){
        if(points == null || points.isEmpty())
            return;
        AttributeSetDefinition attrSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
        Model m = Model.create(ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attrSetDef}));
        int offset = m.getObjectCount();

        AttributeSet attrSet = AttributeSet.create(m.getDefinition().getAttributeSet(0), 0, new Object[]{}, true);
        int cont = 1;
        for(int i = 0; i < points.size(); i++) {

            // Object ids run from offset+1 upward in list order. Every object shares the one empty
            // attribute set.
            m.addObject(SpatialInformationObject.create(cont+offset, SpatialPoint.create(CoordinateModel.CM_3D,
                    CRSTransform.transformCoordinate(points.get(i), sourceCRS, targetCRS)), attrSet), true);
            cont++;
        }
        try {
            // split takes a regular expression, so the dot matches any character. The name is the
            // text before the first match plus "_2.ovf", so "cables.ovf" becomes "cables_2.ovf".
            // Any exception is printed and swallowed, and the caller is not told.
            FileUtils.createOVFFile(m, path.split(".ovf")[0]+"_2.ovf", targetCRS, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //calculate the closest distance between the ends of two cables
    protected static Double distanceCablesSAVE(PPCable cable1, PPCable cable2){
        Coord3dDouble[] ends1 = PointsUtils.toCoordinates(cable1.getCableEnds());
        Coord3dDouble[] ends2 = PointsUtils.toCoordinates(cable2.getCableEnds());

        //array list with the four distances
        double [] distances = new double[4];
        distances[0] = CoordinateUtils.distance3D(ends1[0],ends2[0]);
        distances[1] = CoordinateUtils.distance3D(ends1[0],ends2[1]);
        distances[2] = CoordinateUtils.distance3D(ends1[1],ends2[0]);
        distances[3] = CoordinateUtils.distance3D(ends1[1],ends2[1]);

        //get the smaller distance (mindist)
        Double mindist = null;
        for(double d:distances){
            if(mindist == null || d < mindist)
                mindist = d;
        }

        //no distance found
        if(mindist == null)
            return null;

        //get the segment of the cable axis1
        OLine3D axis1 = new OLine3D(OPoint3D.fromCoordinate(ends1[0],false),OPoint3D.fromCoordinate(ends1[1],false), false);
        //get the closest end of cable2 to this axis
        Double proleft = null;
        if (CoordinateUtils.distance2D(ends2[0], ends1[0]) < CoordinateUtils.distance2D(ends2[1], ends1[0])) {
            //get the distance between this end and the axis1
            proleft = axis1.getDistance(OPoint3D.fromCoordinate(ends2[0], false));
        }
        else {
            //get the distance between this end and the axis1
            proleft = axis1.getDistance(OPoint3D.fromCoordinate(ends2[1], false));
        }

        //the distance of the transverse is the sum
        double distT = mindist + proleft;
        // The result is the shortest end-to-end 3D distance plus the distance from axis1 to the
        // cable2 end nearer (2D) to ends1[0]. For example, 1.0 and 0.3 give 1.3.
        return distT;
    }

    //calculate the closest distance between the ends of two cables
    protected static double distanceCableEnds(PPCable cable1, PPCable cable2){
        Coord3dDouble[] ends1 = PointsUtils.toCoordinates(cable1.getCableEnds());
        Coord3dDouble[] ends2 = PointsUtils.toCoordinates(cable2.getCableEnds());
        //get the axis of the cable1
        OLine3D axis1 = OLine3D.fromCoordinates(ends1[0],ends1[1]);

        //get the end of the other wires cable the most closest to the half of this one
        Coord3dDouble halfptone = axis1.getPoint(0.5).getCoordinate();
        // Picks the cable2 end nearer in 3D to the midpoint of cable1. Ties go to ends2[1].
        Coord3dDouble pt;
        if(CoordinateUtils.distance3D(halfptone,ends2[0]) < CoordinateUtils.distance3D(halfptone,ends2[1]))
            pt = ends2[0];
        else
            pt = ends2[1];

        //any comparable projection of this end returns 0
        double pr = axis1.getProjection(OPoint3D.fromCoordinate(pt,true));
        if(pr >= 0 && pr <= 1)
            return 0.0;

        //get the distance between those ends
        double dist1 = CoordinateUtils.distance3D(ends1[0],pt);
        double dist2 = CoordinateUtils.distance3D(ends1[1],pt);
        return (dist1 < dist2)?dist1:dist2;
    }

    //get the distance between two cables
    protected static Double getTransverseDistance(PPCable cable1, PPCable cable2){
        //get the cables axis
        Coord3dDouble[] ends1 = PointsUtils.toCoordinates(cable1.getCableEnds());
        // This axis is built from cable1's ends, and the result is the smaller distance from it to
        // either cable2 end.
        OLine3D axis2 = new OLine3D(OPoint3D.fromCoordinate(ends1[0],false),OPoint3D.fromCoordinate(ends1[1],false), false);
        //get the closest end of cable2 to this axis
        Coord3dDouble[] ends2 = PointsUtils.toCoordinates(cable2.getCableEnds());
        //get the distance between this end and the axis2
        double dleft = axis2.getDistance(OPoint3D.fromCoordinate(ends2[0], false));
        double dright = axis2.getDistance(OPoint3D.fromCoordinate(ends2[1], false));

        return (dleft < dright)?dleft:dright;
    }

    //get the FARTHEST closest end of one cable to the ends of the other cable
    //and return those ends of the other cable
    protected static Coord3dDouble getFarthestEnd(PPCable cable1, PPCable cable2){
        CloudPoint[] ends1 = cable1.getCableEnds();
        CloudPoint[] ends2 = cable2.getCableEnds();

        //get the end of cable1 closest to the first end of cable2
        Coord3dDouble pt;
        // pt is the cable1 end nearer (2D) to ends2[0]. The cable2 end farther from pt is
        // returned, and ties go to ends2[1].
        if(CoordinateUtils.distance2D(ends1[0].getCoordinate(),ends2[0].getCoordinate()) <
                CoordinateUtils.distance2D(ends1[1].getCoordinate(),ends2[0].getCoordinate()))
            pt = ends1[0].getCoordinate();
        else
            pt = ends1[1].getCoordinate();

        //get the distance to each end of cable2
        double d1 = CoordinateUtils.distance2D(pt,ends2[0].getCoordinate());
        double d2 = CoordinateUtils.distance2D(pt,ends2[1].getCoordinate());

        //return the farthest one
        return (d1 > d2)?(Coord3dDouble) ends2[0].getCoordinate().copy():(Coord3dDouble) ends2[1].getCoordinate().copy();
    }

    protected static double getLength2D(PPCable cable){
        // A null cable has length 0.
        if(cable == null)
            return 0;
        CloudPoint[] cableEnds = cable.getCableEnds();
        return CoordinateUtils.distance2D(cableEnds[0].getCoordinate(), cableEnds[1].getCoordinate());
    }

    //check if the given projection falls out of the leimits of the segment
    protected static boolean cablesOverlap(PPCable c1, PPCable c2, double lim){
        Coord3dDouble [] ends1 = PointsUtils.toCoordinates(c1.getCableEnds());
        Coord3dDouble [] ends2 = PointsUtils.toCoordinates(c2.getCableEnds());

        OLine2D newside2;
        double pro1; double pro2;

        // With equal 2D lengths, cable1's ends are projected onto cable2.
        if(CoordinateUtils.distance2D(ends1[0],ends1[1]) > CoordinateUtils.distance2D(ends2[0],ends2[1])) {
            //here we project the ends of the shorter cable onto the longer one
            newside2 = new OLine2D(OPoint2D.fromCoordinate(ends1[0],false),OPoint2D.fromCoordinate(ends1[1],false), false);
            pro1 = newside2.getProjection(OPoint2D.fromCoordinate(ends2[0],false));
            pro2 = newside2.getProjection(OPoint2D.fromCoordinate(ends2[1],false));
        }else {
            newside2 = new OLine2D(OPoint2D.fromCoordinate(ends2[0],false), OPoint2D.fromCoordinate(ends2[1],false), false);
            pro1 = newside2.getProjection(OPoint2D.fromCoordinate(ends1[0],false));
            pro2 = newside2.getProjection(OPoint2D.fromCoordinate(ends1[1],false));
        }

        // Projections are parameters along the longer cable, with 0 and 1 at its ends. The result
        // is false when one end of the shorter cable lies within lim of an end and the other lies
        // further outward. For example, with lim 0.1, the pair 0.05 and -0.2 gives false, and the
        // pair 0.3 and 0.6 gives true.
        if(pro1 < lim && pro2 < pro1)
            return false;
        if(pro2 < lim && pro1 < pro2)
            return false;
        if(pro1 > 1-lim && pro2 > pro1)
            return false;
        if(pro2 > 1-lim && pro1 > pro2)
            return false;
        return true;
    }

    protected static double calculate2DLength(PPCable cable){
        // A null cable throws here, outside the try. Failures inside Points2D.distance return 0.
        CloudPoint[] ends = cable.getCableEnds();
        try {
            return Points2D.distance(ends[0], ends[1]);
        }catch(Exception e){
            return 0;
        }
    }

    //make sure that in the connection of the cable, there are not big differences between this two cables
    //if there is any
    //the ends are going to be aproximated in order to make smoothe the connection
    protected static void smoothConnection(PPCable cable1, PPCable cable2){
        Coord3dDouble [] ends1 = PointsUtils.toCoordinates(cable1.getCableEnds());
        Coord3dDouble [] ends2 = PointsUtils.toCoordinates(cable2.getCableEnds());
        // e1 is the cable1 end nearer (2D) to ends2[0]. e2 is the cable2 end nearer to ends1[0].
        // Each choice is made on its own, and ties pick index 0.
        int e1=-1; int e2=-1;

        //get the ends that are closests between the cables
        if(CoordinateUtils.distance2D(ends1[0],ends2[0]) > CoordinateUtils.distance2D(ends1[1],ends2[0]))
            e1 = 1;
        else
            e1=0;

        if(CoordinateUtils.distance2D(ends2[0],ends1[0]) > CoordinateUtils.distance2D(ends2[1],ends1[0]))
            e2 = 1;
        else
            e2=0;


        //we set the average point as the new value
        Coord3dDouble pt = new Coord3dDouble(0.5* (ends1[e1].getX()+ends2[e2].getX()),
                0.5* (ends1[e1].getY()+ends2[e2].getY()),
                0.5* (ends1[e1].getZ()+ends2[e2].getZ()));

        // Both chosen ends are moved to their 3D midpoint, so the two cables then meet at one
        // point.
        cable1.setNewEnd(ends1[e1],pt);
        cable2.setNewEnd(ends2[e2],pt);
    }

    //remove all invalid values from the list of cable points
    protected static void removeIrregular(List<CloudPoint> listPoint){
        // Removal happens after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException. Null entries and points with a NaN coordinate are both
        // removed.
        List<CloudPoint> outliers = new ArrayList<>();
        for(CloudPoint cloudPoint:listPoint){
            if(cloudPoint == null)
                outliers.add(cloudPoint);
            else {
                if (Double.isNaN(cloudPoint.getX()) || Double.isNaN(cloudPoint.getY()) || Double.isNaN(cloudPoint.getZ()))
                    outliers.add(cloudPoint);
            }
        }
        listPoint.removeAll(outliers);
    }

    //gets the part of the line that is covered by the list of cloudpoints
    protected static OLine3D getLineProjection(OLine3D line, List<CloudPoint> cloudPoints){
        double proj;
        Double [] limits = new Double[2];
        limits[0] = null;
        limits[1] = null;

        //for each point we get the parameter of the projection
        //get the maximum and the minimum values of those numbers
        for(CloudPoint cloudPoint:cloudPoints){
            // The parameters give the smallest and largest extent of the points along the line.
            // The returned segment may reach beyond the original line's ends. An empty list
            // returns null.
            proj =  line.getProjection(cloudPoint.getOPoint3D());
            if(limits[0] == null || proj < limits[0])
                limits[0] = proj;

            if(limits[1] == null || proj > limits[1])
                limits[1] = proj;
        }

        //if the max and min are not null, therefore we get a new value
        if(limits[0] != null && limits[1] != null){
            OPoint3D pt1 = line.getPoint(limits[0]);
            OPoint3D pt2 = line.getPoint(limits[1]);
            return new OLine3D(pt1, pt2, true);
        }else
            return null;
    }

    //get all points of the list that are projected between those limits
    protected static List<CloudPoint> getPoints(List<CloudPoint> listPoint, OLine3D l, double lowLimit, double highLimit){
        List<CloudPoint> listFiltered = new ArrayList<CloudPoint>();
        double proj;
        for(CloudPoint cloudPoint:listPoint){
            proj = l.getProjection(cloudPoint.getOPoint3D());
            // Both limits are inclusive. The input list is left unchanged.
            if(proj>=lowLimit && proj <= highLimit)
                listFiltered.add(cloudPoint);
        }
        return listFiltered;

    }

    //gets the length of the fitted line that is covered by the points
    protected static double getSegmentLength(List<CloudPoint> segmentPoints){
        if(segmentPoints == null || segmentPoints.isEmpty())
            return 0;

        OLine3D newline = null;
        try {
            // A failed fit or a NaN length yields 0 rather than an exception.
            newline = LineFinder.getLine(PointsUtils.toOPoints3D(PointsUtils.toCoordinates(segmentPoints)));
        }catch(Exception ex){
            newline = null;
        }
        if(newline == null || Double.isNaN(newline.getLength()))
            return 0;

        double proj;
        Double [] limits = new Double[2];
        limits[0] = null;
        limits[1] = null;

        //for each point we get the parameter of the projection
        //get the maximum and the minimum values of those numbers
        for(CloudPoint seg2D:segmentPoints){
            proj =  newline.getProjection(seg2D.getOPoint3D());
            if(limits[0] == null || proj < limits[0])
                limits[0] = proj;

            if(limits[1] == null || proj > limits[1])
                limits[1] = proj;
        }

        //if the max and min are not null, therefore we get a new value
        if(limits[0] != null && limits[1] != null){
            OPoint3D pt1 = newline.getPoint(limits[0]);
            OPoint3D pt2 = newline.getPoint(limits[1]);
            // The result is the spread of the points along the fitted line, from the lowest to the
            // highest projection, not the fitted line's own length.
            return pt1.getDistance(pt2);
        }else
            return 0;
    }

    protected static void print(boolean debug, String text){
        if(debug)
            System.out.println(text);
    }

    protected static List<Coord3dDouble> toCoordinates(List<CloudPoint> cloudPointList){
        List<Coord3dDouble> coord = new ArrayList<Coord3dDouble>();
        for(CloudPoint cloudPoint:cloudPointList)
            coord.add(cloudPoint.getCoordinate());
        return coord;
    }

    protected static boolean listContains(List<Coord3dDouble> points, Coord3dDouble point){
        // Matching uses isEqual3D rather than equals.
        for(Coord3dDouble pt:points)
            if(pt.isEqual3D(point))
                return true;
        return false;
    }

    //sort a list of 3D points on an aproximate line that adjusts them
    protected static List<Coord3dDouble> orderPts(List<Coord3dDouble> points) {
        ArrayList<OPoint3D> candidatePoints = new ArrayList<>();
        for (Coord3dDouble pt : points) {
            candidatePoints.add(OPoint3D.fromCoordinate(pt, true));
        }
        OLine3D ls3d = LineFinder.getLine(candidatePoints);
        OLine2D line2D = LineUtils.to2D(ls3d);

        List<Coord3dDouble> cableLine = new ArrayList<>();
        // Each pass takes the remaining point with the smallest projection parameter on the 2D
        // version of the fitted line. The output is therefore sorted along that line, in O(n²). On
        // equal parameters, the earlier point wins.
        while (!candidatePoints.isEmpty()) {
            double distance = Double.MAX_VALUE;
            OPoint3D nearest = null;
            for (OPoint3D cand : candidatePoints) {
                double candDistance = line2D.getProjection(cand.to2D());
                if (candDistance < distance) {
                    distance = candDistance;
                    nearest = cand;
                }
            }
            cableLine.add(nearest.getCoordinate());
            candidatePoints.remove(nearest);
        }
        return cableLine;
    }

    //return the max distance (2D) between two points on the given list
    protected static double getMaxDist2D(List<OPoint3D> points){
        // Fewer than two points returns -1.
        if(points == null || points.size() < 2)
            return -1;

        // The comparison is by reference, so two distinct objects with equal coordinates still
        // give 0. Every pair is visited twice.
        double maxdist = Double.MIN_VALUE;
        for(OPoint3D pointA:points){
            for(OPoint3D pointB:points){
                if(pointA == pointB)
                    continue;
                double d = pointA.getDistance2D(pointB);
                if(d > maxdist)
                    maxdist = d;
            }
        }
        return  maxdist;
    }

    //return the average to a number of points in the form of a point
    protected static OPoint3D getAverage(List<OPoint3D> points){
        // An empty or null list returns null. For example, (0,0,0) and (2,4,6) average to (1,2,3).
        if(points == null || points.isEmpty())
            return null;

        double sumX = 0;
        double sumY = 0;
        double sumZ = 0;

        for(OPoint3D pt:points){
            sumX += pt.getX();
            sumY += pt.getY();
            sumZ += pt.getZ();
        }

        double aveX = sumX/(1.0*points.size());
        double aveY = sumY/(1.0*points.size());
        double aveZ = sumZ/(1.0*points.size());
        return new OPoint3D(aveX,aveY,aveZ,true);
    }
}
