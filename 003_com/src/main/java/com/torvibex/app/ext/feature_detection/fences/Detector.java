package com.torvibex.app.ext.feature_detection.fences;

import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used for the Fence Detection tool.
 */
public class Detector {
    
    /**
     * Find a single fence in a Point Cloud, according to detection parameters.
     * @param points Point cloud coordinates.
     * @param start Starting coordinates.
     * @param pilarDist Size of the search region around the start.
     * @param detector Detector holding the parameters.
     * @return The fence found, or null if there are no points in the region.
     */
    protected static Fence findFence(List<Coord3dDouble> points, Coord3dDouble[] start,
            double pilarDist, FenceDetector detector) {
        // The start coordinates are averaged into one center, which fixes both the search disk and
        // the height of the fence line built later.
        Coord3dDouble center = Statistics.getAverage(start);
        
        SpatialBounds region = SpatialBounds.fromCoordinate(center, pilarDist * 0.5,pilarDist * 0.5, 0);
        List<Coord3dDouble> pointsRegion = new ArrayList<Coord3dDouble>();
        // The box only pre-filters; the distance test keeps points in an XY disk of radius
        // pilarDist/2 and ignores Z. For example, pilarDist 3 keeps points within 1.5 of the
        // center.
        for (Coord3dDouble pt : points) {
            if (region.contains2D(pt) && CoordinateUtils.distance2D(center, pt) <= pilarDist * 0.5) {
                pointsRegion.add(pt);
            }
        }
        
        // No points for the fence in this area.
        if (pointsRegion.isEmpty()) {
            return null;
        }
        
        //Obtain the orientation of the fence line.
        OLine2D line,lineFinal;
        // Starts from a horizontal line of length pilarDist through the center. This line is the
        // result when no rotation lowers the average distance.
        lineFinal = line = new OLine2D(new OPoint2D(center.getX() - pilarDist * 0.5, center.getY(), true), new OPoint2D(center.getX() + pilarDist * 0.5, center.getY(), true), true);
        double th = detector.params._firstSegmentZRange;
        // Only points within half the first-segment Z range of the center height score the
        // orientation. For example, a range of 0.4 around Z 10 keeps Z 9.8 to 10.2.
        List<Coord3dDouble> pointsTh = Utils.getZSlice(pointsRegion,center.getZ()-th*0.5, center.getZ() + th*0.5);
        // Find the orientation by repeatedly rotating the line around the center.
        double dist = averageDistanceToLine(line, pointsTh);
        double distMin = dist;
        double ang;
        // Each step rotates the previous step's line again, so the turns accumulate. The strict
        // comparison keeps the earliest line among equal distances.
        for(ang = 0 ; ang < 360; ang=ang+5.0){
            double angStep = 5.0;
            OPoint2D pointA = line.getPoint0().copy(true);
            OPoint2D pointB = line.getPoint1().copy(true);
            // The endpoints are shifted so the center sits at the origin, rotated, then shifted
            // back, so the line turns about the center.
            pointA.setX(pointA.getX() - center.getX());
            pointA.setY(pointA.getY() - center.getY());
            pointB.setX(pointB.getX() - center.getX());
            pointB.setY(pointB.getY() - center.getY());
            pointA._rotate(Math.toRadians(angStep));
            pointB._rotate(Math.toRadians(angStep));
            pointA.setX(pointA.getX() + center.getX());
            pointA.setY(pointA.getY() + center.getY());
            pointB.setX(pointB.getX() + center.getX());
            pointB.setY(pointB.getY() + center.getY());
            line = new OLine2D(pointA,pointB, false);
            dist = averageDistanceToLine(line, pointsTh);
            if ( dist < distMin ){
                distMin = dist;
                lineFinal = line;
            }
        }
        
        //Create the 3D Fence on the line.
        OLine3D line3d = new OLine3D(lineFinal.getPoint0().to3D(center.getZ()),
                lineFinal.getPoint1().to3D(center.getZ()), false);
        
        //Build the fence from an area of points.
        Fence fence = buildFenceOnLine(line3d, points, center, detector);
        
        return fence;
    }
    
    /**
     * Extend the given Fence along the detection trajectory.
     * @param fence Fence to extend.
     * @param pt Starting coordinates.
     * @param detector Detector holding the parameters.
     */
    protected static void extendDetection(Fence fence, Coord3dDouble[] pt, FenceDetector detector) {
        //Find the direction to follow for the detection, and extend it.
        fence.extend(detector, pt);
        
        // Checked between extending and building, so a cancel skips building the final
        // coordinates.
        if (detector.monitorCancel()) {
            return;
        }
        
        // Build the final coordinates of the fence.
        fence.buildFinalCoordinates(pt, detector);
    }
    
    /**
     * Average 2D distance of the points to the line.
     * @param line Line to measure against.
     * @param points Points to measure.
     * @return The average distance.
     */
    private static double averageDistanceToLine(OLine2D line, List<Coord3dDouble> points) {
        double res = 0;
        for (Coord3dDouble pt : points) {
            res += line.getDistance(OPoint2D.fromCoordinate(pt,false));
        }
        // An empty list gives 0/0 = NaN. Every dist < distMin test then fails and the horizontal
        // starting line is kept.
        res /= 1.0 * points.size();
        return res;
    }
    
    /**
     * Build a fence from three profiles taken along the line.
     * @param line Line of the fence.
     * @param points Point cloud coordinates.
     * @param center Center of the fence.
     * @param detector Detector holding the parameters.
     * @return The built fence.
     */
    private static Fence buildFenceOnLine(OLine3D line, List<Coord3dDouble> points, 
            Coord3dDouble center, FenceDetector detector) {
        
        //Project pilars to the line, to obtain their distance.
        
        final double pilarDist = detector.params._segmentsLength / 3.0;
        
        List<Coord3dDouble> pilar = new ArrayList<Coord3dDouble>();
        double dist;
        // This is the projection parameter of the center; all three slabs are placed relative to
        // it.
        double mindist = line.getProjection(OPoint3D.fromCoordinate(center, false));
        // Half-width of each slab in line units. Each slab is a third of the segment length, so
        // length 3 gives slabs 1 wide and a half-width of 0.5.
        double distLim = Utils.convertToLineDist(line, pilarDist * 0.5);
        
        for (Coord3dDouble pt : points) {
            dist = line.getProjection(OPoint3D.fromCoordinate(pt, true));
            // The bound is inclusive, so a point exactly on a slab edge lands in both neighbouring
            // slabs.
            if (Math.abs(dist - mindist) <= distLim) {
                pilar.add(pt);
            }
        }
        
        // The center profile must exist first, because both outer profiles are extended from it.
        OPlane3D plane = getPerpendicularPlane(line, center);
        List<Coord3dDouble> pilarPlaneRef = PlaneUtils.convertToPlaneCoordinates(plane, pilar);
        Profile2D refFence = Profile2D.getProfile2D(plane, pilarPlaneRef, 
                PlaneUtils.convertToPlaneCoordinate(plane, center) , detector);
        
        //Then second pilar
        
        double distSeg = mindist - distLim * 2;
        // The start slab is centred 2*distLim before the center, so it abuts the center slab. With
        // half-width 0.5 it spans -1.5 to -0.5.
        pilar = new ArrayList<Coord3dDouble>();
        for (Coord3dDouble pt : points) {
            dist = line.getProjection(OPoint3D.fromCoordinate(pt, true));
            if (Math.abs(dist - distSeg) <= distLim) {
                pilar.add(pt);
            }
        }
        
        plane = getPerpendicularPlane(line, line.getPoint(distSeg).getCoordinate());
        pilarPlaneRef = PlaneUtils.convertToPlaneCoordinates(plane, pilar);
        PlaneUtils.convertToPlaneCoordinate(plane, 
                line.getPoint(distSeg).getCoordinate());
        Profile2D refStart = refFence.extendTo(plane, pilarPlaneRef, detector, false);
        
        //Now third pilar
        
        distSeg = mindist + distLim * 2;
        // The end slab mirrors the start slab on the other side of the center.
        pilar = new ArrayList<Coord3dDouble>();
        for (Coord3dDouble pt : points) {
            dist = line.getProjection(OPoint3D.fromCoordinate(pt, true));
            if (Math.abs(dist - distSeg) <= distLim) {
                pilar.add(pt);
            }
        }
        
        plane = getPerpendicularPlane(line, line.getPoint(distSeg).getCoordinate());
        pilarPlaneRef = PlaneUtils.convertToPlaneCoordinates(plane, pilar);
        PlaneUtils.convertToPlaneCoordinate(plane, line.getPoint(distSeg).getCoordinate());
        Profile2D refEnd = refFence.extendTo(plane, pilarPlaneRef, detector, false);
        
        // Profiles are passed in order along the line: start side, center, end side.
        return new Fence(refStart, refFence, refEnd);
    }
    
    /**
     * Vertical plane perpendicular to the line through the given coordinate.
     * @param line Reference line.
     * @param c Coordinate the plane passes through.
     * @return The perpendicular plane.
     */
    protected static OPlane3D getPerpendicularPlane(OLine3D line, Coord3dDouble c) {
        // Only XY is used, so the plane does not depend on the line's height.
        OLine2D line2D = OLine2D.fromPoints(line.getPoint0().to2D(), line.getPoint1().to2D());
        OLine2D perpendicular = line2D.getPerpendicular(OPoint2D.fromCoordinate(c, true));
        
        // The perpendicular is placed at c's height before the vertical plane is built through it.
        OLine3D perpendicular3D = OLine3D.fromPoints(perpendicular.getPoint0().to3D(c.getZ()), 
                perpendicular.getPoint1().to3D(c.getZ()));
        OPlane3D plane = OPlane3D.createVertical(perpendicular3D.getPoint0(), perpendicular3D.getPoint1());
        OPlane3D ref = plane;
        OPoint3D p1 = ref.getPoint0();
        OPoint3D p2 = ref.getPoint1();
        OPoint3D p3 = ref.getPoint2();
        // Unless the first and third plane points share an XY position, the second and third are
        // swapped, which reverses the point order the plane is built from.
        if (p1.isEqual2D(p3)) {
            plane = ref;
        } else {
            plane = new OPlane3D(p1, p3, p2);
        }
        return plane;
    }
    
}
