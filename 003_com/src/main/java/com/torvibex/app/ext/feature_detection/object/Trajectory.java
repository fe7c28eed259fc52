/*
 * Loads a set of trajectory lines from the file named in the detector parameters and moves them
 * into the detector CRS. It stores the left and right offset limits from those parameters.
 * getAreas uses the limits to build, for a stretch of one 3D line, two quadrilateral strips
 * running alongside it. Loading returns null when the lines cannot be read, the file CRS is
 * unknown or no lines remain.
 */
package com.torvibex.app.ext.feature_detection.object;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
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
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class Trajectory {
    private List<SpatialLine> lines;
    /**
     * Lateral offsets from the line for each side; a side whose max is not above its min gets no
     * area.
     */
    private double leftMin, leftMax, rightMin, rightMax;


    public Trajectory(List<SpatialLine> lines) {
        this.lines = lines;
    }

    protected static Trajectory getTrajectory(ObjectDetector detector) {
        String path = detector.params._trajectoryPath;
        double leftMin = detector.params._trajectory_left_min;
        double leftMax = detector.params._trajectory_left_max;
        double rightMin = detector.params._trajectory_right_min;
        double rightMax = detector.params._trajectory_right_max;


        Message.print(ObjectDetector.MODULE, "Loading trajectory from " + path);
        List<SpatialLine> lines = null;
        // A read failure is swallowed and leaves lines null.
        try {
            lines = FileUtils.getLines(ObjectDetector.MODULE, path);
        } catch (Exception ex) {

        }

        if (lines == null) {
            return null;
        }

        String sourceCRS = null;
        try {


            // Without a known source CRS the lines cannot be transformed, so the trajectory is
            // dropped.
            sourceCRS = DataSetCRS.getResourceCRS(path);
        } catch (Exception ex) {

        }

        if (sourceCRS == null) {
            return null;
        }

        List<SpatialLine> lines2 = new ArrayList<>();
        for (SpatialLine line : lines) {
            // Each line is copied into the detector CRS; the list keeps the file order.
            SpatialLine sl = (SpatialLine) line.transformCRS(
                    sourceCRS, detector.DETECTOR_CRS);
            lines2.add(sl);
        }

        // This catches a file that held no lines.
        if (lines2.isEmpty()) {
            return null;
        }

        Trajectory trajectory = new Trajectory(lines2);
        trajectory.leftMax = leftMax;
        trajectory.leftMin = leftMin;
        trajectory.rightMax = rightMax;
        trajectory.rightMin = rightMin;

        return trajectory;
    }

    /**
     * The two position arguments are passed straight to the line's getPoint and the perpendicular
     * construction, so they are in whatever units that line uses for positions along it.
     */
    protected SpatialArea[] getAreas(OLine3D line, double minMLineDator, double maxMLineDator) {
        //  get a line perpendicular to the cart line
        OLine2D min2DPerp = LineUtils.getPerpendicular(LineUtils.to2D(line), minMLineDator);
        // The second perpendicular marks the far end of the stretch; together they bound both
        // strips lengthwise.
        OLine2D max2DPerp = LineUtils.getPerpendicular(LineUtils.to2D(line), maxMLineDator);

        // The strips take their heights from the line itself at the two ends, so each corner's Z
        // follows the line's slope.
        OPoint3D minM20Point3D = line.getPoint(minMLineDator);
        OPoint3D maxM20Point3D = line.getPoint(maxMLineDator);

        // Each lateral offset is converted by LineUtils into a position along the perpendicular
        // before taking the point; right offsets are used as given.
        OPoint2D minRight = min2DPerp.getPoint(LineUtils.convertToLineDistance(min2DPerp, rightMax));
        OPoint2D minRight2 = min2DPerp.getPoint(LineUtils.convertToLineDistance(min2DPerp, rightMin));
        // Left offsets are negated, so with leftMin 1 and leftMax 3 the left strip spans offsets
        // -1 to -3 on each perpendicular.
        OPoint2D minLeft1 = min2DPerp.getPoint(LineUtils.convertToLineDistance(min2DPerp, -1.0 * leftMax));
        OPoint2D minLeft2 = min2DPerp.getPoint(LineUtils.convertToLineDistance(min2DPerp, -1.0 * leftMin));

        OPoint2D maxRight = max2DPerp.getPoint(LineUtils.convertToLineDistance(max2DPerp, rightMax));
        OPoint2D maxRight2 = max2DPerp.getPoint(LineUtils.convertToLineDistance(max2DPerp, rightMin));
        OPoint2D maxLeft1 = max2DPerp.getPoint(LineUtils.convertToLineDistance(max2DPerp, -1.0 * leftMax));
        OPoint2D maxLeft2 = max2DPerp.getPoint(LineUtils.convertToLineDistance(max2DPerp, -1.0 * leftMin));

        // Corners go inner-start, inner-end, outer-end, outer-start, so the ring follows the
        // strip's outline rather than crossing itself.
        Coord3dDouble trajectoryQuad1[] = new Coord3dDouble[]{
                new Coord3dDouble(minLeft2.getX(), minLeft2.getY(), minM20Point3D.getZ()),
                new Coord3dDouble(maxLeft2.getX(), maxLeft2.getY(), maxM20Point3D.getZ()),
                new Coord3dDouble(maxLeft1.getX(), maxLeft1.getY(), maxM20Point3D.getZ()),
                new Coord3dDouble(minLeft1.getX(), minLeft1.getY(), minM20Point3D.getZ()) };

        Coord3dDouble trajectoryQuad2[] = new Coord3dDouble[]{
                new Coord3dDouble(minRight2.getX(), minRight2.getY(), minM20Point3D.getZ()),
                new Coord3dDouble(maxRight2.getX(), maxRight2.getY(), maxM20Point3D.getZ()),
                new Coord3dDouble(maxRight.getX(), maxRight.getY(), maxM20Point3D.getZ()),
                new Coord3dDouble(minRight.getX(), minRight.getY(), minM20Point3D.getZ()) };

        // The true flag is passed with each corner list when it is made into an area's outline.
        SpatialArea sqLeft = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(trajectoryQuad1, true)));
        SpatialArea sqRight = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(trajectoryQuad2, true)));

        // Both areas are built first, and a side with an empty or reversed offset range is then
        // returned as null in its slot.
        if (rightMax <= rightMin) {
            sqRight = null;
        }
        if (leftMax <= leftMin) {
            sqLeft = null;
        }

        // Slot 0 is the left strip and slot 1 the right strip; either can be null.
        return new SpatialArea[]{sqLeft, sqRight};
    }

    protected int getLinesCount() {
        return lines.size();
    }

    protected SpatialLine getLine(int idx) {
        return lines.get(idx);
    }

}
