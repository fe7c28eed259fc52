package com.torvibex.app.ext.feature_detection.rutting;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * This class stores the specific methods applied during the reading process. The test
 * to accept a point to be part of an area or not are detailed here, included the local
 * angle methodology.
 */
public class SingleTrajectoryReader {

    private TrajectoryReader trajectoryReader;          /** TrajectoryReader to which this object belong to */
    private SpatialArea area;                           /** Area of the trajectory */
    private SpatialBounds bounds;                       /** Bounds of the trajectory */
    private RuttingDetector detector;                   /** Parent RuttingDetector */


    /**
     * Constructor
     * @param trajReader Trajectory
     * @param area Area of the trajectory
     * @param bounds Bounds of the trajectory
     * @param detector Parent detector
     */
    public SingleTrajectoryReader(TrajectoryReader trajReader, SpatialArea area, SpatialBounds bounds, RuttingDetector detector){
        this.trajectoryReader = trajReader;
        this.area = area;
        this.bounds = bounds;
        this.detector = detector;
    }


    //____________________________________________________________
    //
    //                   OVERLAPPING TESTS
    //____________________________________________________________


    /**
     * Test if there is an overlap between the sheetbounds and the section.
     * If no bounds are defined for the current section, only the overlap
     * with the area is tested.
     */
    protected boolean hasOverlap(SpatialBounds sBounds){
        // Without section bounds, only the area is tested. With bounds, the area and the 2D bounds
        // must both overlap.
        if(this.bounds == null){
            return area.hasOverlap(sBounds);
        }else{
            if(area.hasOverlap(sBounds)){
                return this.bounds.hasOverlap2D(sBounds);
            }
        }
        return false;
    }


    /**
     * Test the the coordinate is inside the area and
     * inside bounds in X and Y.
     * @param coord Point to test
     * @return True if coordinate is inside area
     */
    protected boolean contains(Coordinate coord){
        // Only X and Y are tested; Z is ignored both for the area path and the bounds.
        boolean contArea = this.area.getPath().contains(coord.getX(),coord.getY());
        // If no bounds defined, check area
        if(bounds == null){
            return contArea;
        }else{
            // Check if inside area and inside bounds in X and Y.
            if(contArea){
                return bounds.contains2D(coord);
            }
        }
        return false;
    }


    //____________________________________________________________
    //
    //                   LOCAL ANGLE
    //____________________________________________________________



    /**
     * Get the angle of the points around the input coordinate.
     * @param coord Coordinate at the current reading angle
     * @return Angle (Or null if there was an error.)
     */
    protected Double getAngle(Coord3dDouble coord){
        // Set variables
        Double angle = null;
        // Finds the ground plane around coord within a window aligned to the trajectory. Returns
        // null when there are too few points or no plane is found.
        double winParallel = detector.params._winParallel;
        double winPerpend = detector.params._winPerpend;
        double offGround = detector.params._groundOffset;
        double zGround = detector.params._groundThickness;
        OLine3D trajectory = trajectoryReader.getTrajectoryOLine(coord);
        List<Coord3dDouble> points = null;
        // Get context points
        if(contains(coord)){
            // The read window uses the larger of the two window sizes, so one read covers both
            // directions before the oriented filter below.
            SpatialBounds bound = SpatialBounds.fromCoordinate(coord, winParallel,winParallel,0);
            if(winPerpend > winParallel) {
                // Create bounds for getting all the points
                bound = SpatialBounds.fromCoordinate(coord, winPerpend,winPerpend,0);
            }
            // Read points ove the bounds at the current tile
            List<Coord3dDouble> points_init = Utils.getCoordinates(detector,bound );
            // Filter  by height
            OPoint3D position = trajectory.getProjectionPoint(OPoint3D.fromCoordinate(coord,true));
            // Keeps a height band centred on the trajectory height plus the ground offset. For
            // example, trajectory z 10.0, offset -1.5 and thickness 0.4 keep z from 8.3 to 8.7.
            double projectedHeight = position.getZ() + offGround;
            double minz = projectedHeight - zGround*0.5;
            double maxz = projectedHeight + zGround*0.5;
            List<Coord3dDouble> points_height = new ArrayList<>();
            for (Coord3dDouble point : points_init) {
                if(point.getZ() >= minz && point.getZ() <= maxz) {
                    points_height.add(point);
                }
            }
            // Filter to fin only the ones in the corresponding perpendicular line to this one
            // Find current point
            Coord3dDouble currentPoint = coord;
            OPoint3D pointo3d = OPoint3D.fromCoordinate(currentPoint,true);
            OLine3D perpendLine = Utils.getPerpendicular(trajectory, trajectory.getProjection(pointo3d));
            double projX = trajectory.getProjection(pointo3d);
            double projY = perpendLine.getProjection(pointo3d);
            // Get points in the perpendicular
            double resX = LineUtils.convertToLineDistance(trajectory, winParallel * 0.5);
            double resY = LineUtils.convertToLineDistance(perpendLine, winPerpend * 0.5);

            List<Coord3dDouble> pointsNew = new ArrayList<>();
            for (Coord3dDouble point : points_height) {
                pointo3d = OPoint3D.fromCoordinate(point,true);
                double pX = trajectory.getProjection(pointo3d);
                if(pX >= projX-resX && pX <= projX+resX){
                    double pY = perpendLine.getProjection(pointo3d);
                    if(pY >= projY-resY && pY <= projY+resY){
                        pointsNew.add(point);
                    }
                }
            }
            // If no point passes the filters, points stays null and the angle is null.
            if(!pointsNew.isEmpty()){
                points = pointsNew;
            }
        }
        // Get equation
        if(points != null && points.size() > detector.params._minNumPtsContext){
            OPlane3D pl3D = PlaneFinder.getPlane(PointsUtils.toOPoints3D(points));
            OPoint3D norm3D = null;
            if(pl3D != null){
                norm3D = pl3D.getNormal();
            }
            if(norm3D == null){
                return null;
            }
            // The value of _angleOfInterest picks the angle type. Any other value leaves the angle
            // null.
            if(detector.params._angleOfInterest.intValue() == RuttingClassifier.ABSOLUTE_ANGLE){
                angle = TrajectoryReader.getAbsoluteAngle(coord,norm3D);
            }
            else if(detector.params._angleOfInterest.intValue() == RuttingClassifier.FORWARD_ANGLE){
                angle = TrajectoryReader.getForwardAngle(coord,norm3D,trajectory);
            }
            else if(detector.params._angleOfInterest.intValue() == RuttingClassifier.RUTTING_ANGLE){
                angle = TrajectoryReader.getRuttingAngle(coord,norm3D,trajectory);
            }
        }
        return angle;
    }

}
