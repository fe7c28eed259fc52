package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Create a line connecting two lines.
 *
 */
public class ArcCreation {
    /**
     * Tag passed to Message.print for every log line of this class.
     */
    public static String MODULE = "ArcCreation";

    /**
     * Create an arc that connects #firstLine with #aLine.
     *
     * @param firstLine Initial direction (OLine 3D)
     * @param aLine Second direction (OLine 3D)
     * @param distance Arc distance from the end of the lines
     * @return Spatial line (polyline) of connecting arc
     */
    public static SpatialLine createArcConnectingLines(OLine3D firstLine, OLine3D aLine, double distance){
        // Only an exact 0 is rejected here.
        if (distance == 0){
            Message.print(MODULE, "Arc distance must be more than 0.0.");
            return null;
        }

        // Get the distance of the lines by using a parameter between 0 and 1.
        double rDistA1 = LineUtils.convertToLineDistance(firstLine, distance);
        double rDistA2 = LineUtils.convertToLineDistance(aLine, distance);

        // Get start and end points
        OPoint3D aDistA1 = firstLine.getPoint(1 - rDistA1);
        OPoint3D aDistA2 = aLine.getPoint(0 + rDistA2);

        // Null means the lines do not meet. No arc can be built without the corner point.
        OPoint3D ptIntersection = firstLine.getIntersectionPoint(aLine);
        if (ptIntersection == null) {
            Message.print(MODULE, "Lines must intersect.");
            return null;
        }

        Message.print(MODULE, "Create arc between lines.");

        // Plane creation for arc curve (circle) creation
        OPlane3D arcPlane = new OPlane3D(ptIntersection, aDistA1, aDistA2);
        arcPlane = PlaneUtils.normalizePlane(arcPlane);

        // Get 2D coordinates of start, end, intersect points
        OPoint3D ptAD1inPlan3D = PlaneUtils.convertToPlanePoint(arcPlane, aDistA1);
        OPoint3D ptAD2inPlan3D = PlaneUtils.convertToPlanePoint(arcPlane, aDistA2);
        OPoint3D ptIntsctPlan3D = PlaneUtils.convertToPlanePoint(arcPlane, ptIntersection);

        // 2D Lines defined by start/end point and intersect
        OLine2D aLine1 = new OLine2D(ptAD1inPlan3D.to2D(), ptIntsctPlan3D.to2D(), true);
        OLine2D aLine2 = new OLine2D(ptAD2inPlan3D.to2D(), ptIntsctPlan3D.to2D(), true);

        // Get the center of the arc (circle)
        OLine2D perp1 = aLine1.getPerpendicular(ptAD1inPlan3D.to2D());
        OLine2D perp2 = aLine2.getPerpendicular(ptAD2inPlan3D.to2D());
        OPoint2D ptPerpInt = perp1.getIntersectionPoint(perp2);


        // Create the circle and get the point between the two points of the circle (top & bottom)
        SpatialArea aSpatialArea = DrawUtil.createCircleArea(ptPerpInt.to3D(0), ptAD1inPlan3D, ptAD2inPlan3D);
        OPoint2D[] aPoints = toOPoints2D(aSpatialArea);

        Integer nbptTD = null;
        Integer nbptAD = null;

        double minimum_distance_ptAD1 = 0;
        double minimum_distance_ptAD2 = 0;

        // go through the Points of the circle and keep one of the arc
        for (int i = 0; i < aPoints.length; i++) {
            double distance_ptAD1 = (aPoints[i].getDistance(ptAD1inPlan3D.to2D()));
            double distance_ptAD2 = (aPoints[i].getDistance(ptAD2inPlan3D.to2D()));

            if (nbptTD == null || distance_ptAD1 < minimum_distance_ptAD1)
            {
                nbptTD = i;
                minimum_distance_ptAD1 = distance_ptAD1;
            }

            if (nbptAD == null || distance_ptAD2 < minimum_distance_ptAD2)
            {
                nbptAD = i;
                minimum_distance_ptAD2 = distance_ptAD2;
            }
        }

        List<OPoint2D> lArcPoints1 = new ArrayList<>();
        List<OPoint2D> lArcPoints2 = new ArrayList<>();

        // The vertices between the two indices, inclusive, go to lArcPoints2; the wrap-around rest
        // goes to lArcPoints1. e.g. 36 vertices with indices 5 and 12 give 8 points in list 2 and
        // 28 in list 1.
        for (int i = 0; i < aPoints.length; i++) {

            if(nbptAD < nbptTD)
            {
                if (i < nbptAD) {
                    lArcPoints1.add(aPoints[i]);
                }
                else if(i>=nbptAD && i<=nbptTD)
                {
                    lArcPoints2.add(aPoints[i]);
                }

                else if (i > nbptTD) {

                    lArcPoints1.add(aPoints[i]);
                }
            }
            else
            {
                if (i < nbptTD) {

                    lArcPoints1.add(aPoints[i]);
                }

                else if(i >=nbptTD && i<=nbptAD)
                {
                    lArcPoints2.add(aPoints[i]);
                }
                else if (i > nbptAD) {

                    lArcPoints1.add(aPoints[i]);
                }
            }
        }

        Coordinate[] pts;

        // keep the shortest arc
        if (lArcPoints1.size() < lArcPoints2.size()) {

            pts = new Coordinate[lArcPoints1.size()];

            for (int i = 0; i < lArcPoints1.size(); i++) {
                // Plane coordinates are mapped back to 3D, since the arc was computed in the
                // plane.
                Coordinate ptCor = PlaneUtils.convertFromPlaneCoordinate(arcPlane, lArcPoints1.get(i).to3D(0).getCoordinate());
                pts[i] = ptCor;
            }
        } else {
            pts = new Coordinate[lArcPoints2.size()];

            for (int i = 0; i < lArcPoints2.size(); i++) {
                Coordinate ptCor = PlaneUtils.convertFromPlaneCoordinate(arcPlane, lArcPoints2.get(i).to3D(0).getCoordinate());
                pts[i] = ptCor;

            }
        }

        SPart aSPart = SPart.fromCoordinates(pts, false);
        SPath aSPath = SPath.fromPart(aSPart);
        SpatialLine arcLine = new SpatialLine(aSPath);

        return arcLine;
    }

    /**
     * Cast all points from a SpatialArea as OPoints2D.
     *
     * @param area Spatial area to transform as list of points
     * @return Array of points
     */
    private static OPoint2D[] toOPoints2D(SpatialArea area){

        // Point i corresponds to coordinate i of the area.
        Coordinate[] coords = area.listCoordinates();
        OPoint2D[] points = new OPoint2D[coords.length];

        for (int i = 0; i < points.length; i++) {
            points[i] = OPoint2D.fromCoordinate(coords[i], true);
        }
        return points;
    }
}
