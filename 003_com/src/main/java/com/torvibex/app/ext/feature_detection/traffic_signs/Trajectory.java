/*
 * Loads trajectory lines from a file, moves them into the detector CRS, and keeps lateral and
 * vertical offset limits. Around those lines it offers three helpers: finding the segment nearest
 * to a feature, building left and right corridor areas between two positions on a segment, and
 * dropping points outside a vertical band. getTrajectory is the factory that sets the limits.
 * getAreas and the instance trimPointsInZ read those limits, so an instance built with the
 * constructor alone has every limit at 0.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.List;

public class Trajectory {

    private List<SpatialLine> lines;
    /**
     * Lateral band limits measured along the perpendicular to the trajectory. Left values are
     * negated when used, which places them on the opposite side from the right ones. Each side's
     * band spans from min to max.
     */
    private double leftMax;
    private double leftMin;
    private double rightMax;
    private double rightMin;
    /**
     * The vertical band extends verticalUp above and verticalDown below the reference Z.
     */
    private double verticalUp;
    private double verticalDown;

    public Trajectory(List<SpatialLine> lines) {
        this.lines = lines;
    }

    protected int getLinesCount(){
        return lines.size();
    }

    protected SpatialLine getLine(int i){
        return lines.get(i);
    }

    /**
     * Returns a fresh array, so changing it does not alter the stored list.
     */
    protected SpatialLine[] getLines(){
        return lines.toArray(new SpatialLine[lines.size()]);
    }

    /**
     * Builds two quadrilaterals between the perpendiculars at the two positions, one per side. For
     * example, rightMin 1 and rightMax 5 give a right area from 1 to 5 units off the line on that
     * side. Corner Z values come from the line point at each position, so each end of an area is
     * level.
     */
    protected SpatialArea[] getAreas(OLine3D line, double positionAlongTrajectoryLine1, double positionAlongTrajectoryLine2){
        OLine2D trajLinePerpendicular1 = LineUtils.getPerpendicular(LineUtils.to2D(line), positionAlongTrajectoryLine1);
        OLine2D trajLinePerpendicular2 = LineUtils.getPerpendicular(LineUtils.to2D(line), positionAlongTrajectoryLine2);

        OPoint3D startPoint = line.getPoint(positionAlongTrajectoryLine1);
        OPoint3D endPoint = line.getPoint(positionAlongTrajectoryLine2);

        OPoint2D startPointRightMax = trajLinePerpendicular1.getPoint(LineUtils.convertToLineDistance(trajLinePerpendicular1, rightMax));
        OPoint2D startPointRightMin = trajLinePerpendicular1.getPoint(LineUtils.convertToLineDistance(trajLinePerpendicular1, rightMin));
        // The -1 factor mirrors the left limits to the other side of the perpendicular's origin on
        // the line.
        OPoint2D startPointLeftMax = trajLinePerpendicular1.getPoint(LineUtils.convertToLineDistance(trajLinePerpendicular1, -1* leftMax));
        OPoint2D startPointLeftMin = trajLinePerpendicular1.getPoint(LineUtils.convertToLineDistance(trajLinePerpendicular1, -1* leftMin));

        OPoint2D endPointRightMax = trajLinePerpendicular2.getPoint(LineUtils.convertToLineDistance(trajLinePerpendicular2, rightMax));
        OPoint2D endPointRightMin = trajLinePerpendicular2.getPoint(LineUtils.convertToLineDistance(trajLinePerpendicular2, rightMin));
        OPoint2D endPointLeftMax = trajLinePerpendicular2.getPoint(LineUtils.convertToLineDistance(trajLinePerpendicular2, -1* leftMax));
        OPoint2D endPointLeftMin = trajLinePerpendicular2.getPoint(LineUtils.convertToLineDistance(trajLinePerpendicular2, -1* leftMin));

        // Corners run min-start, min-end, max-end, max-start, which walks around the quadrilateral
        // without its edges crossing.
        Coord3dDouble[] coordSegementLeft = {
                new Coord3dDouble(startPointLeftMin.getX(), startPointLeftMin.getY(), startPoint.getZ()),
                new Coord3dDouble(endPointLeftMin.getX(), endPointLeftMin.getY(), endPoint.getZ()),
                new Coord3dDouble(endPointLeftMax.getX(), endPointLeftMax.getY(), endPoint.getZ()),
                new Coord3dDouble(startPointLeftMax.getX(), startPointLeftMax.getY(), startPoint.getZ())
        } ;
        Coord3dDouble[] coordSegementRight = {
                new Coord3dDouble(startPointRightMin.getX(), startPointRightMin.getY(), startPoint.getZ()),
                new Coord3dDouble(endPointRightMin.getX(), endPointRightMin.getY(), endPoint.getZ()),
                new Coord3dDouble(endPointRightMax.getX(), endPointRightMax.getY(), endPoint.getZ()),
                new Coord3dDouble(startPointRightMax.getX(), startPointRightMax.getY(), startPoint.getZ())
        } ;

        SpatialArea leftArea =  new SpatialArea(SPath.fromPart(SPart.fromCoordinates(coordSegementLeft, true)));
        SpatialArea rightArea =  new SpatialArea(SPath.fromPart(SPart.fromCoordinates(coordSegementRight, true)));

        // A side whose max does not exceed its min becomes null, but the array always has two
        // slots: left at 0 and right at 1. Callers must check each slot for null.
        if(rightMax <= rightMin){
            rightArea = null;
        }
        if(leftMax <= leftMin){
            leftArea = null;
        }

        return new SpatialArea[]{leftArea, rightArea};
    }

    /**
     * Keeps a point when its Z lies within [projZ - verticalDown, projZ + verticalUp], where projZ
     * is the Z of its projection onto the line. For example, projZ 10 with up 3 and down 1 keeps Z
     * from 9 to 13. A stop or cancel request ends the loop early and returns the points kept so
     * far.
     */
    protected List<CloudPoint> trimPointsInZ(OLine3D line, List<CloudPoint> points, ProgressMonitor monitor) {

        List<CloudPoint> trimmed = new ArrayList<CloudPoint>();

        for(CloudPoint p: points){

            if(monitor != null){
                if(monitor.shouldStop()||monitor.shouldCancel()){
                    break;
                }
            }

            OPoint3D projection = line.getProjectionPoint(OPoint3D.fromCoordinate(p.getCoordinate(), true));
            if(p.getZ() <= projection.getZ() + verticalUp && p.getZ() >= projection.getZ() - verticalDown){
                trimmed.add(p);
            }
        }

        return trimmed;
    }

    /**
     * Same band test, but around a fixed point with explicit limits and no monitor; it ignores the
     * instance limits.
     */
    protected static List<CloudPoint> trimPointsInZ(Coord3dDouble point, List<CloudPoint> points , double verticalUp, double verticalDown){

        List<CloudPoint> trimmed = new ArrayList<CloudPoint>();

        for(CloudPoint p: points){
            if(p.getZ() <= point.getZ() + verticalUp && p.getZ() >= point.getZ() - verticalDown){
                trimmed.add(p);
            }
        }

        return trimmed;
    }

    /**
     * For each line, finds the vertex nearest the feature in 2D and picks one segment touching it.
     * Across all lines it keeps the segment whose getDistance to the feature is smallest. It
     * returns null when there are no lines.
     */
    protected OLine3D getTrajectoryLine(Coordinate feature){

        OPoint3D point = OPoint3D.fromCoordinate(feature, true);

        OLine3D bestLine = null;
        double minDist = Double.MAX_VALUE;
        for(int i=0; i<lines.size(); i++){
            SpatialLine spatialLine = lines.get(i);
            Coordinate[] coords =  spatialLine.listCoordinates();
            OPoint3D point2 = OPoint3D.fromCoordinate(feature, true);
            int nearestCoord = 0;
            double bestDistance = Double.MAX_VALUE;
            for (int j=0; j<coords.length; j++){
                double dist = CoordinateUtils.distance2D(coords[j], feature);
                if(dist < bestDistance){
                    bestDistance = dist;
                    nearestCoord = j;
                }
            }

            OLine3D line = null;
            // The first and last vertices have only one adjacent segment, so no choice is needed
            // there.
            if(nearestCoord == 0){
                line = OLine3D.fromCoordinates(coords[0], coords[1]);
            }
            else if(nearestCoord == coords.length -1){
                line = OLine3D.fromCoordinates(coords[coords.length-2], coords[coords.length-1]);
            }
            else {
                OLine3D line1 = OLine3D.fromCoordinates(coords[nearestCoord - 1], coords[nearestCoord]);
                OLine3D line2 = OLine3D.fromCoordinates(coords[nearestCoord], coords[nearestCoord + 1]);
                // A projection parameter in [0, 1] means the feature's foot falls inside that
                // segment, and such a segment is preferred. If neither qualifies, the smaller
                // absolute parameter wins: for instance, 1.2 against -0.1 picks line2.
                double projection1 = line1.getProjection(point2);
                double projection2 = line2.getProjection(point2);
                if (projection1 >= 0 && projection1 <= 1) {
                    line = line1;
                }
                else if (projection2 >= 0 && projection2 <= 1) {
                    line = line2;
                }
                else if (Math.abs(projection1) < Math.abs(projection2)){
                    line = line1;
                }
                else{
                    line = line2;
                }
            }

            double dist = line.getDistance(point);
            if(dist < minDist){
                minDist = dist;
                bestLine = line;
            }
        }
        return bestLine;
    }


    /**
     * Returns null when the file cannot be read, its CRS cannot be found, or it has no lines.
     * Absent min limits become 0, while max and vertical limits are copied as given.
     */
    protected static Trajectory getTrajectory(TrafficSignDetector module){

        String trajectoryPath = module.params._trajectoryPath;
        double leftMax = module.params._trajectory_left_max;
        Double leftMin = module.params._trajectory_left_min;
        double rightMax = module.params._trajectory_right_max;
        Double rightMin = module.params._trajectory_right_min;
        double verticalUp  = module.params._trajectory_vertical_up;
        double verticalDown  = module.params._trajectory_vertical_down;

        List<SpatialLine> lines = null;
        String fileCRS = null;
        // Any exception while reading is treated as having no trajectory.
        try{ lines = FileUtils.getLines(TrafficSignDetector.MODULE, trajectoryPath); }
        catch (Exception e){
            lines = null;
        }
        if(lines == null){
            return null;
        }

        try{ fileCRS = DataSetCRS.getResourceCRS(trajectoryPath); }catch (Exception e){ fileCRS = null; }
        if(fileCRS == null){
            return null;
        }

        // Moves each line from the file CRS into DETECTOR_CRS, so every later distance and
        // projection uses detector coordinates.
        List<SpatialLine> lines2 = new ArrayList<>();
        for(SpatialLine line : lines){
            lines2.add((SpatialLine)line.transformCRS(fileCRS, module.DETECTOR_CRS));
        }
        lines = lines2;
        lines2 = null;

        if(lines.isEmpty()){
            return null;
        }

        Trajectory trajectory = new Trajectory(lines);
        trajectory.leftMax = leftMax;
        if(leftMin != null){
            trajectory.leftMin = leftMin;
        }
        else{
            trajectory.leftMin = 0;
        }

        trajectory.rightMax = rightMax;
        if(rightMin != null){
            trajectory.rightMin = rightMin;
        }
        else{
            trajectory.rightMin = 0;
        }

        trajectory.verticalUp = verticalUp;
        trajectory.verticalDown = verticalDown;

        return trajectory;
    }


}
