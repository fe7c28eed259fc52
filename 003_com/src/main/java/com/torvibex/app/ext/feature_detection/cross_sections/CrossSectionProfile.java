/*
 * Builds the height profile of one cross section and derives its left, center and right points and
 * the slopes between them. The detect method queries the section's point cloud inside the area
 * path, applies the optional time and height filters and projects the points into the section's
 * vertical plane. It then samples one profile point per interval and can thin them by line
 * fitting. The result is stored both in plane coordinates and in 3D. Both detect and updateProfile
 * end by placing the left, center and right points, which the point getters return and
 * calculateSlopeLeftRight reads, so slopes must be computed after a profile exists.
 */
package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Height profile of one cross section. The profile points are kept in the coordinates of the
 * section's vertical plane (X across the section, positive to the left; Y the height) and in 3D.
 * Angles are in degrees, seen from the center towards each side, or from a side towards the center.
 */
public class CrossSectionProfile {

    private CrossSection section;
    /**
     * This list and profile3D are parallel: entry i of each is the same point, and detect and
     * updateProfile always clear and refill them together.
     */
    private List<OPoint2D> profilePlane = new ArrayList<>();
    private List<Coord3dDouble> profile3D = new ArrayList<>();
    /**
     * These stay null until updatePoints runs on a profile of at least two points; until then
     * getSlope returns 0 for them.
     */
    private OPoint3D pointLeft, pointCenter, pointRight;
    /**
     * Values come from atan2 with a non-negative horizontal distance, so they lie within -90..90
     * degrees, and they stay 0 until calculateSlopeLeftRight runs.
     */
    private double angleLeft, angleRight, angleLeftToCenter, angleRightToCenter;

    public CrossSectionProfile(CrossSection section) {
        this.section = section;
    }

    /**
     * Detects the profile from the points of the section point cloud file, filtered by time and
     * height when the parameters ask for it.
     */
    protected void detect(File fileDSM, String layerId, CrossSectionsDetector p) {
        // The lists are cleared before any early return, so a failed detection leaves an empty,
        // undetected profile instead of a stale one.
        profilePlane.clear();
        profile3D.clear();
        if (fileDSM == null || !fileDSM.exists() || section.verticalPlane == null) return;
        String path = fileDSM.getAbsolutePath();
        PointCloudReader reader = FileUtils.getPointCloudReader(path);
        if (reader == null) return;
        String fileCRS = FileUtils.getPointCloudCRS(path);
        List<CloudPoint> cloudPoints = null;
        try {
            SpatialBounds bounds = new SpatialBounds();
            for (Coordinate c : section.areaPath.listCoordinates()) {
                // The query box spans the area path horizontally and reaches 1000 below and above
                // the section point height, so the vertical limit is wide.
                bounds.addCoordinate(new Coord3dDouble(c.getX(), c.getY(), section.point.getZ() - 1000.0));
                bounds.addCoordinate(new Coord3dDouble(c.getX(), c.getY(), section.point.getZ() + 1000.0));
            }
            cloudPoints = PointCloudUtils.getCloudPointsBounds3D(reader, fileCRS, p.DETECTOR_CRS, bounds, 0.0,
                    p.params._classificationInclude, p.params._classificationExclude);
        } finally {
            // The reader is closed even when the query throws, and errors from closing are
            // ignored.
            try {reader.close();} catch (Exception e) {}
        }
        if (cloudPoints == null || cloudPoints.isEmpty()) {
            Message.print(CrossSectionsDetector.MODULE, "No points found for cross section " + section.getID() + ".");
            return;
        }
        // A filter is built only when its parameter is on; a null filter lets every point through
        // in the loop below.
        TimeFilter timeFilter = p.params._filterByTime ? TimeFilter.filterByTime(cloudPoints, p) : null;
        HeightFilter heightFilter = p.params._filterByHeight ? HeightFilter.filterByHeight(cloudPoints, section.verticalPlane, p) : null;

        // Points in plane coordinates, after the filters.
        List<OPoint2D> points = new ArrayList<>();
        // If every point is filtered out, minX stays above maxX and the sampling loop below never
        // runs, so the profile stays empty.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        for (CloudPoint cp : cloudPoints) {
            if (timeFilter != null && !timeFilter.checkPointTime(cp)) continue;
            if (heightFilter != null && !heightFilter.checkCoordinate(cp.getCoordinate())) continue;
            Coord3dDouble pc = PlaneUtils.convertToPlaneCoordinate(section.verticalPlane, cp.getCoordinate());
            points.add(new OPoint2D(pc.getX(), pc.getY(), true));
            minX = Math.min(minX, pc.getX());
            maxX = Math.max(maxX, pc.getX());
        }
        // The selection file is written only when at least one filter is active; on failure its
        // path is reset to null so no missing file is referenced.
        if (p.params._updateSelection && (timeFilter != null || heightFilter != null)) {
            // The selection of the points used for the profile, next to the section point cloud.
            section.selectionFileProfile = new File(fileDSM.getParentFile(), "profile_selection.ops").getAbsolutePath();
            FilterByTimeAndHeightFormula formula = new FilterByTimeAndHeightFormula(null, timeFilter, heightFilter, p.DETECTOR_CRS, fileCRS);
            try {
                OPCFile.createSelectionFile(path, section.selectionFileProfile, formula.getAttribute(), formula, p.getProgressMonitor());
            } catch (Exception e) {
                section.selectionFileProfile = null;
                e.printStackTrace();
            }
            formula.close();
        }

        // One profile point every interval, from the points within the radius.
        double radius = p.params._profilePointRadius;
        // The interval falls back to the radius when it is not positive. With minX 0, maxX 10 and
        // step 2, samples are taken at 0, 2, 4, 6, 8 and 10, each from the points within the
        // radius of that X. If the step is still not positive, the loop does not run.
        double step = p.params._profilePointInterval > 0 ? p.params._profilePointInterval : radius;
        List<OPoint2D> profile = new ArrayList<>();
        for (double x = minX; x <= maxX && step > 0; x += step) {
            List<OPoint2D> near = new ArrayList<>();
            for (OPoint2D pt : points) {
                if (Math.abs(pt.getX() - x) <= radius) near.add(pt);
            }
            OPoint2D pi = Utils.getPointOfInterest(new OPoint2D(x, 0.0, true), near, p.params._valueOfInterest);
            // Samples for which no point of interest is returned are dropped, so gaps in the data
            // shorten the profile rather than adding empty points.
            if (pi != null) profile.add(pi);
        }
        // The first and last points are always kept, and only the points returned by getInBetweens
        // for the distance limit are placed between them.
        if (p.params._fitLines && profile.size() > 2) {
            List<OPoint2D> fitted = new ArrayList<>();
            fitted.add(profile.get(0));
            fitted.addAll(Utils.getInBetweens(profile, 0, profile.size() - 1, p.params._distPtsLineMax));
            fitted.add(profile.get(profile.size() - 1));
            profile = fitted;
        }
        for (OPoint2D pt : profile) {
            profilePlane.add(pt);
            // The 3D point is rebuilt from the plane point with a zero third plane coordinate,
            // which keeps the two lists aligned.
            profile3D.add(PlaneUtils.convertFromPlaneCoordinate(section.verticalPlane, new Coord3dDouble(pt.getX(), pt.getY(), 0.0)));
        }
        // A width of 0 makes missing side points fall back to the ends of the profile.
        updatePoints(section.pointLeft, section.pointRight, 0.0);
        Message.print(CrossSectionsDetector.MODULE, "Cross section " + section.getID() + ": profile with " + profilePlane.size() + " points.");
    }

    /**
     * At least two points are needed to interpolate; with fewer, updatePoints leaves the side
     * points unchanged.
     */
    protected boolean isDetected() {
        return profilePlane.size() >= 2;
    }

    protected OPoint3D getPoint3DLeft() {
        return pointLeft;
    }

    protected OPoint3D getPoint3DCenter() {
        return pointCenter;
    }

    protected OPoint3D getPoint3DRight() {
        return pointRight;
    }

    protected Coordinate[] getCoordinatesProfile3D() {
        return profile3D.toArray(new Coordinate[profile3D.size()]);
    }

    protected Coordinate[] getCoordinatesProfilePlane() {
        Coordinate[] coords = new Coordinate[profilePlane.size()];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = profilePlane.get(i).getCoordinate();
        }
        return coords;
    }

    /**
     * Slopes from the center to the left and right points, and back from each side to the center.
     */
    protected void calculateSlopeLeftRight() {
        angleLeft = getSlope(pointCenter, pointLeft);
        angleRight = getSlope(pointCenter, pointRight);
        angleLeftToCenter = getSlope(pointLeft, pointCenter);
        angleRightToCenter = getSlope(pointRight, pointCenter);
    }

    /**
     * The horizontal distance uses only X and Y. For example, from (0,0,0) to (3,4,5) the distance
     * is 5 and the result is atan2(5,5), which is 45 degrees. A null point gives 0.
     */
    static double getSlope(OPoint3D from, OPoint3D to) {
        if (from == null || to == null) return 0.0;
        double d = Math.hypot(to.getX() - from.getX(), to.getY() - from.getY());
        return Math.toDegrees(Math.atan2(to.getZ() - from.getZ(), d));
    }

    protected double getAngleLeft() {
        return angleLeft;
    }

    protected double getAngleRight() {
        return angleRight;
    }

    protected double getAngleLeftToCenter() {
        return angleLeftToCenter;
    }

    protected double getAngleRightToCenter() {
        return angleRightToCenter;
    }

    /**
     * Replaces the profile by the given coordinates (an edited profile file), in iCRS.
     */
    protected void updateProfile(Coord3dDouble[] array, String iCRS, String oCRS) {
        profilePlane.clear();
        profile3D.clear();
        for (Coord3dDouble c : array) {
            Coord3dDouble c3 = CRSTransform.transformCoordinate(c, iCRS, oCRS);
            Coord3dDouble pc = PlaneUtils.convertToPlaneCoordinate(section.verticalPlane, c3);
            profile3D.add(c3);
            profilePlane.add(new OPoint2D(pc.getX(), pc.getY(), true));
        }
        updatePoints(section.pointLeft, section.pointRight, 0.0);
    }

    /**
     * Places the left and right points of the profile at the given points, or at half the section
     * width from the center when they are missing.
     */
    protected void updateProfilePoints(OPoint3D left, OPoint3D right, double sectionWidth, CrossSectionsDetector p) {
        // Passing the width makes a missing side fall back to the center plus or minus half the
        // width, not to the profile ends.
        updatePoints(left, right, sectionWidth);
    }

    private void updatePoints(OPoint3D left, OPoint3D right, double sectionWidth) {
        // Without a profile, the points from a previous run are kept unchanged.
        if (!isDetected()) return;
        double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
        for (OPoint2D pt : profilePlane) {
            xMin = Math.min(xMin, pt.getX());
            xMax = Math.max(xMax, pt.getX());
        }
        double xCenter = PlaneUtils.convertToPlanePoint(section.verticalPlane, section.point).getX();
        // Positive plane X is to the left. For example, with the center at X 5 and a width of 4,
        // left is at 7 and right at 3.
        double xLeft = sectionWidth > 0 ? xCenter + 0.5 * sectionWidth : xMax;
        double xRight = sectionWidth > 0 ? xCenter - 0.5 * sectionWidth : xMin;
        if (left != null) xLeft = PlaneUtils.convertToPlanePoint(section.verticalPlane, left).getX();
        if (right != null) xRight = PlaneUtils.convertToPlanePoint(section.verticalPlane, right).getX();
        if (xLeft < xRight) {
            // Left and right come from the area boundary in path order: put them on their sides.
            double t = xLeft;
            xLeft = xRight;
            xRight = t;
        }
        // Clamping to [xMin, xMax] keeps every X inside the profile, so getProfilePoint always
        // finds neighbours on both sides. For example, with profile X from 0 to 6, a left X of 7
        // becomes 6.
        pointLeft = getProfilePoint(Math.min(Math.max(xLeft, xMin), xMax));
        pointCenter = getProfilePoint(Math.min(Math.max(xCenter, xMin), xMax));
        pointRight = getProfilePoint(Math.min(Math.max(xRight, xMin), xMax));
    }

    /**
     * The 3D point of the profile at plane X, interpolated between its neighbouring points.
     */
    private OPoint3D getProfilePoint(double x) {
        OPoint2D below = null, above = null;
        for (OPoint2D pt : profilePlane) {
            // The point below is the one with the largest X not above x, and the point above is
            // the one with the smallest X not below it. When x falls on a point, both are that
            // point.
            if (pt.getX() <= x && (below == null || pt.getX() > below.getX())) below = pt;
            if (pt.getX() >= x && (above == null || pt.getX() < above.getX())) above = pt;
        }
        // One side can be missing only when x lies outside the profile; the nearest end then gives
        // the height.
        if (below == null) below = above;
        if (above == null) above = below;
        double y = below.getY();
        // For example, with (2,10) below, (4,14) above and x 3, y is 10 + 4 × 1 / 2 = 12.
        if (above.getX() > below.getX()) {
            y += (above.getY() - below.getY()) * (x - below.getX()) / (above.getX() - below.getX());
        }
        return OPoint3D.fromCoordinate(PlaneUtils.convertFromPlaneCoordinate(section.verticalPlane, new Coord3dDouble(x, y, 0.0)), true);
    }
}
