/*
 * Fits one reference template's outline onto a 2D cluster of points and loads all templates from
 * their files. Each template holds an outline, optional anchor points and an optional direction
 * line. getProjection takes the axis of the outline and of the points and moves the outline's axis
 * midpoint onto the points' axis midpoint. It tries the rotation that aligns the two axes and the
 * same rotation plus pi, and keeps the better match. It then searches shifts along the points'
 * axis, first with coarse steps until the shifted outline passes the points' extent, then with
 * fine steps around the best result. Every shifted candidate goes through rotateToInclude and is
 * scored with match, and the highest score wins. getTemplatesLibrary builds one template per shape
 * file, adding sibling anchor-point and direction files when they exist.
 */
package com.torvibex.app.ext.feature_detection.template2D;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Vector;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ReferenceTemplate - Reference template
 */

public class ReferenceTemplate {

    /**
     * Public and non-final, so any code can reassign these names at run time.
     */
    public static String TEMPLATE_FILENAME_SHAPE 		= "shape.ovf";
    public static String TEMPLATE_FILENAME_ANCHORPTS 	= "anchorpts.ovf";
    public static String TEMPLATE_FILENAME_DIRECTION 	= "direction.ovf";

    /**
     * Taken from the shape file name without its extension, and passed into every
     * TemplateProjection built by projectAt.
     */
    private String templateId;

    private SPath shape;
    /**
     * May be null or empty; getAnchorPoints then replaces it with a one-element array holding the
     * outline's centroid.
     */
    private Coord2dDouble[] anchorPoints;
    /**
     * Null when the template has no direction file or no usable line in it.
     */
    private OLine2D direction;

    public ReferenceTemplate(String templateId, SPath shape, Coord2dDouble[] anchorPoints, OLine2D direction) {
        this.templateId = templateId;
        this.shape = shape;
        this.anchorPoints = anchorPoints;
        this.direction = direction;
    }

    /**
     * Returns null when either axis is null; score comparisons use strict greater-than, so a tie
     * keeps the candidate already held.
     */
    protected TemplateProjection getProjection(List<Coord2dDouble> localPoints, Template2DDetector detector) {

        // Get axis in the segmented points
        OLine2D templateAxis = Utils.getAxis(shape);
        OLine2D areaAxis = Utils.getAxis(localPoints);

        if (areaAxis == null || templateAxis == null) {
            return null;
        }

        // Get vector that translates the centers of the two axis on each other
        Vector translationVector = new Vector(templateAxis.getPoint(0.5).getCoordinate(),
                areaAxis.getPoint(0.5).getCoordinate());

        // axis1 is the target axis of the points; axis2 is the template axis that gets rotated
        // onto it.
        OLine2D axis1 = areaAxis;
        OLine2D axis2 = templateAxis;

        // Rotate template axis to reach area axis
        double angle1 = axis2.getAngle();
        double angle2 = axis1.getAngle();

        double rotationAngleInitial;
        // Worked cases: angle1 0.2 and angle2 0.5 give 0.3; angle1 -0.2 and angle2 0.5 give 0.7;
        // angle1 0.3 and angle2 -0.4 give -0.7. A zero angle falls to the last branch, so angle1 0
        // and angle2 0.5 give -0.5.
        if (angle1 * angle2 > 0) {
            rotationAngleInitial = Math.abs(angle2-angle1);
        }
        else if (angle2 > 0 && angle1 < 0) {
            rotationAngleInitial = angle2 + Math.abs(angle1);
        }
        else {
            rotationAngleInitial = -1 * (Math.abs(angle2) + angle1);
        }

        OLine2D rotatedAxis2 = Utils.rotateLine(axis2, rotationAngleInitial);
        // The branches above can give the right size with the wrong sign, so the rotated axis is
        // tested for parallelism within 0.05 and the sign is flipped when it fails.
        boolean isParallel = LineUtils.checkParallel(rotatedAxis2, axis1, 0.05);
        if (!isParallel) {
            rotationAngleInitial = -1 * rotationAngleInitial;
        }

        // In order to get the best rotation angle, the implementation is done in both directions
        double rotationAngleDef1 = rotationAngleInitial;
        // An axis has no head or tail, so the aligned outline may still be upside down; the second
        // angle tries the outline turned half a turn.
        double rotationAngleDef2 = rotationAngleInitial + Math.PI;

        // Project at each direction
        TemplateProjection projection1 = projectAt(rotationAngleDef1, translationVector,
                templateAxis.getPoint(0.5).getCoordinate());
        TemplateProjection projection2 = projectAt(rotationAngleDef2, translationVector,
                templateAxis.getPoint(0.5).getCoordinate());

        // Get defined best projection
        TemplateProjection bestProjection = null;
        double matchingValue = 0;
        double value1 = projection1.match(localPoints);
        double value2 = projection2.match(localPoints);
        // On equal scores projection2 is chosen.
        if (value1 > value2) {
            matchingValue = value1;
            bestProjection = projection1;
        }
        else {
            matchingValue = value2;
            bestProjection = projection2;
        }

        // Get bounds of point cloud
        double[] boundsAlongAxis = getBoundsAlongAxis(areaAxis, localPoints);

        TemplateProjection projection = null;
        // Starts at the unshifted score, so projection stays null unless some shifted candidate
        // strictly beats it.
        double maxProjectionValue = matchingValue;

        // Shift before rotation
        // Shift the best projection along the area axis by growing steps, in both directions
        // A direction ends when the shifted projection passes the bounds of the points along the axis
        // The best matching projection of all steps is kept

        boolean reachedMinimum = false;
        boolean reachedMaximum = false;
        int exploredNb = 1;
        // Step k lies k times this value from bestProjection. For example, _stepXY 0.1 gives
        // offsets 0.2, 0.4 and 0.6.
        double maxStepValue = 2 * detector.params._stepXY;
        // Runs until both directions have passed the point bounds or the monitor reports stop or
        // cancel.
        while ((!reachedMinimum || !reachedMaximum) && !detector.monitorStopOrCancel()) {

            // Despite its name, reachedMinimum ends the positive direction, once that shape's
            // largest axis position reaches the points' upper bound.
            if (!reachedMinimum) {

                // Positive direction (exploredNb steps from the start)
                Vector vector1 = directionVector(areaAxis, 1 * exploredNb * maxStepValue);
                // Each step shifts from bestProjection itself, not from the previous step's shape.
                TemplateProjection translated1 = bestProjection.shiftBy(vector1);
                TemplateProjection rotatedProjection1 = ProjectionUtils.rotateToInclude(translated1, localPoints, detector.params._stepAngle, detector.params._maxAngle);
                double valueRotated1 = rotatedProjection1.match(localPoints);
                // Kept when the score beats maxProjectionValue, which starts at the unshifted score.
                if (valueRotated1 > maxProjectionValue) {
                    projection = rotatedProjection1.copy();
                    maxProjectionValue = valueRotated1;
                }

                // Check end
                Coordinate[] coordinates1 = rotatedProjection1.getCoordinates();
                Double maxY1 = null;
                for (Coordinate coord : coordinates1) {
                    // Scalar position of the outline vertex along areaAxis, on the same scale as
                    // boundsAlongAxis.
                    double C1 = areaAxis.getProjection(OPoint2D.fromCoordinate(coord, false));
                    if (maxY1 == null || C1 > maxY1) {
                        maxY1 = C1;
                    }
                }
                if (maxY1 >= boundsAlongAxis[1]) {
                    reachedMinimum = true;
                }
            }

            // Despite its name, reachedMaximum ends the negative direction, once that shape's
            // smallest axis position reaches the points' lower bound.
            if (!reachedMaximum) {

                // Negative direction (-1 * exploredNb steps from the start)
                Vector vector2 = directionVector(areaAxis, -1 * exploredNb * maxStepValue);
                TemplateProjection translated2 = bestProjection.shiftBy(vector2);
                TemplateProjection rotatedProjection2 = ProjectionUtils.rotateToInclude(translated2, localPoints, detector.params._stepAngle, detector.params._maxAngle);
                double valueRotated2 = rotatedProjection2.match(localPoints);
                if (valueRotated2 > maxProjectionValue) {
                    projection = rotatedProjection2.copy();
                    maxProjectionValue = valueRotated2;
                }

                // Check end
                Coordinate[] coordinates2 = rotatedProjection2.getCoordinates();
                Double minY2 = null;
                for (Coordinate coord : coordinates2) {
                    double C2 = areaAxis.getProjection(OPoint2D.fromCoordinate(coord, false));
                    if (minY2 == null || C2 < minY2) {
                        minY2 = C2;
                    }
                }
                if (minY2 <= boundsAlongAxis[0]) {
                    reachedMaximum = true;
                }
            }

            exploredNb++;
        }
        // In case the best result was not found (everything null at first loop, for example)
        if (projection == null) {
            projection = bestProjection;
        }

        /////////////////////////////////////////////////////////////////////////////////
        // Shift before rotation -> with a small step and X steps around the best projection

        TemplateProjection bestProjectionWithMaxShift = null;
        // The fine search must beat the coarse winner's score for a fine candidate to be kept.
        double maxProjValueShiftSmall = maxProjectionValue;
        // Fine offsets run in 0.02 steps below the coarse step. With maxStepValue 0.2 they are
        // 0.02, 0.04 and so on up to about 0.18 on each side. When maxStepValue is 0.02 or less,
        // neither loop runs.
        double smallMaxStepValue = 0.02;

        int nbExploredAroundTwo = 1;
        while ((nbExploredAroundTwo * smallMaxStepValue) < maxStepValue && !detector.monitorStopOrCancel()) {

            // "+granularity"
            Vector vectorLT1 = directionVector(areaAxis, nbExploredAroundTwo * smallMaxStepValue);
            // Offsets are measured from the coarse winner, not accumulated.
            TemplateProjection translatedLT1 = projection.shiftBy(vectorLT1);
            TemplateProjection rotatedProjectionLT1 = ProjectionUtils.rotateToInclude(translatedLT1, localPoints, detector.params._stepAngle, detector.params._maxAngle);
            double valueRotated = rotatedProjectionLT1.match(localPoints);
            if (valueRotated > maxProjValueShiftSmall) {
                bestProjectionWithMaxShift = rotatedProjectionLT1.copy();
                maxProjValueShiftSmall = valueRotated;
            }
            nbExploredAroundTwo++;
        }
        // Resets the counter so the negative side covers the same offsets.
        nbExploredAroundTwo = 1;
        while ((nbExploredAroundTwo * smallMaxStepValue) < maxStepValue && !detector.monitorStopOrCancel()) {

            // "-granularity"
            Vector vectorLT1 = directionVector(areaAxis, -1 * nbExploredAroundTwo * smallMaxStepValue);
            TemplateProjection translatedLT1 = projection.shiftBy(vectorLT1);
            TemplateProjection rotatedProjectionLT1 = ProjectionUtils.rotateToInclude(translatedLT1, localPoints, detector.params._stepAngle, detector.params._maxAngle);
            double valueRotated = rotatedProjectionLT1.match(localPoints);
            if (valueRotated > maxProjValueShiftSmall) {
                bestProjectionWithMaxShift = rotatedProjectionLT1.copy();
                maxProjValueShiftSmall = valueRotated;
            }
            nbExploredAroundTwo++;
        }
        // Keeps the coarse result when no fine shift scored strictly higher.
        if (bestProjectionWithMaxShift == null) {
            bestProjectionWithMaxShift = projection;
        }

        return bestProjectionWithMaxShift;
    }

    /**
     * Get translation vector along the axis, at distanceToMove
     */
    private static Vector directionVector(OLine2D axis, double distanceToMove) {

        // Scales the axis direction by the signed distance. For example, an angle of pi/2 and a
        // distance of -0.4 give about (0, -0.4).
        double xShift = distanceToMove * Math.cos(axis.getAngle());
        double yShift = distanceToMove * Math.sin(axis.getAngle());
        Vector translationVector = new Vector(xShift, yShift);
        return translationVector;
    }

    /**
     * Get reference template id
     */
    protected String getReferenceTemplateID() {
        return templateId;
    }

    protected SPath getShape () {
        return shape;
    }

    /**
     * Fills the field on first use, so later calls return the same array; with no shape the single
     * element is null.
     */
    protected Coord2dDouble[] getAnchorPoints() {
        if (anchorPoints == null || anchorPoints.length == 0) {
            anchorPoints = new Coord2dDouble[1];
            anchorPoints[0] = shape == null ? null : new SpatialArea(shape).getCentroid();
        }
        return anchorPoints;
    }

    protected OLine2D getDirection() {
        return direction;
    }

    private TemplateProjection projectAt(double rotationAngle, Vector translationVector, Coord2dDouble rotationPoint) {

        // Without an outline there is nothing to project.
        if (shape == null) return null;

        SPath translatedShape = Utils.shiftBy(shape, translationVector);
        // The pivot is the template axis midpoint after translation, which coincides with the
        // points' axis midpoint.
        Coord2dDouble pivotPoint = new Coord2dDouble(rotationPoint.getX()+translationVector.getX(),
                rotationPoint.getY()+translationVector.getY());
        SPath rotatedShape = ProjectionUtils.pathRotate(translatedShape, pivotPoint, rotationAngle);
        TemplateProjection tp = new TemplateProjection(rotatedShape, templateId);
        return tp;
    }

    /**
     * Get the maximum size of the template
     */
    protected double getMaxSize() {

        // Compares every ordered pair, so each pair is checked twice. The result is the largest
        // distance between any two outline coordinates, and 0 for fewer than two. The shape must
        // be non-null.
        double maxSize = 0;
        int coordCount = shape.getCoordinateCount();
        for (int i=0; i<coordCount; i++) {
            for (int j=0; j<coordCount; j++) {

                if (i == j) {
                    continue;
                }
                double dist = CoordinateUtils.distance2D(shape.getCoordinate(i), shape.getCoordinate(j));
                if (dist > maxSize) {
                    maxSize = dist;
                }
            }
        }

        return maxSize;
    }

    /**
     * Get bounds of the points along the axis
     */
    private double[] getBoundsAlongAxis(OLine2D axis, List<Coord2dDouble> localPoints) {

        // Returns null for a missing axis or an empty point list instead of a bounds pair.
        if (localPoints == null || localPoints.isEmpty() || axis == null) {
            return null;
        }

        Double min = null;
        Double max = null;

        for (Coord2dDouble coord : localPoints) {
            OPoint2D p = OPoint2D.fromCoordinate(coord, false);
            double dist = axis.getProjection(p);
            if (min == null || dist < min) {
                min = dist;
            }
            if (max == null || dist > max) {
                max = dist;
            }
        }
        if (min == null && max != null) {
            min = max;
        }
        if (max == null && min != null) {
            max = min;
        }

        // Element 0 is the lower bound and element 1 the upper, in the axis' own projection scale.
        return new double[] {min, max};
    }

    /**************************************************************************
     ***** Handle the templates *****
     **************************************************************************/

    /**
     * get templates library
     */
    protected static List<ReferenceTemplate> getTemplatesLibrary() {

        // Returns this empty list rather than null when no shape files are found.
        List<ReferenceTemplate> referenceTemplates = new ArrayList<ReferenceTemplate>();

        // Get all templates files
        // Return ArrayList<File> or null if no file found
        ArrayList<File> templateFiles = ShapeParameters.getShapesFiles(DetectorManager.FEATURETYPE_TEMPLATE_2D);
        if (templateFiles == null) {
            Message.print(Template2DDetector.MODULE, "No shapes received.");
            return referenceTemplates;
        }

        for (File f : templateFiles) {

            // Template id from the file name
            String templateId = f.getName().substring(0, f.getName().lastIndexOf("."));

            // shape
            SPath templateShape = loadShapePath(f.getAbsolutePath(), null);
            // Shape files that fail to load or contain no area are skipped, so no template is
            // built for them.
            if (templateShape == null) {
                continue;
            }

            // anchor points (segment)
            File anchorpointFile = ShapeParameters.getAnchorpointFile(f);
            Coord2dDouble[] anchorPts = null;
            // A missing anchor-point or direction file leaves that member null.
            if (anchorpointFile.exists()) {
                anchorPts = loadAnchorPoints(anchorpointFile.getAbsolutePath());
            }

            // direction (line)
            File directionFile = ShapeParameters.getDirectionFile(f);
            OLine2D direction = null;
            if (directionFile.exists()) {
                direction = loadDirectionLine(directionFile.getAbsolutePath());
            }

            ReferenceTemplate referenceTemplate = new ReferenceTemplate(templateId, templateShape, anchorPts, direction);
            referenceTemplates.add(referenceTemplate);
        }

        return referenceTemplates;
    }

    /**
     * Get ovf area file
     */
    private static SPath loadShapePath(String resourcePath, String targetCrs) {

        // Returns null on a read failure, a CRS read failure or an empty file; otherwise only the
        // first area's path is used.
        List<SpatialArea> areas = null;
        try {
            areas = FileUtils.getAreas(Template2DDetector.MODULE, resourcePath);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Check the Coordinate Reference System defined in the file
        try {
            // The returned CRS is discarded; the call only rejects files whose CRS cannot be read.
            DataSetCRS.getResourceCRS(resourcePath);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (areas == null || areas.isEmpty()) {
            return null;
        }

        return areas.get(0).getPath();
    }

    /**
     * Get ovf line file
     */
    private static OLine2D loadDirectionLine(String linePath) {

        List<SpatialLine> listLines = null;
        try {
            listLines = FileUtils.getLines(Template2DDetector.MODULE, linePath);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // An unreadable file or one with no lines gives no direction.
        if (listLines == null || listLines.isEmpty()) {
            return null;
        }

        // Convert the first usable SpatialLine to OLine2D
        for (int i=0; i<listLines.size(); i++) {

            // Lines whose first part is missing or holds fewer than two coordinates are skipped in
            // favour of the next line.
            SPart part = listLines.get(i).getPath().getFirstPart();
            if (part == null || part.getCoordinateCount() < 2) {
                continue;
            }

            // Only the first two coordinates count, so a three-point polyline gives the line from
            // its point 0 to its point 1.
            return OLine2D.fromCoordinates(part.getCoordinate(0), part.getCoordinate(1));
        }

        return null;
    }

    /**
     * Read anchor points file
     *
     * @param resourcePath
     *
     * @return Coord2dDouble[] or null if failure
     */
    private static Coord2dDouble[] loadAnchorPoints(String resourcePath) {

        // Returns null when the file yields no coordinates, and getAnchorPoints later falls back
        // to the centroid.
        Coordinate[] coords = FileUtils.getCoordinatesFromFile(resourcePath);
        if (coords == null || coords.length == 0) {
            return null;
        }

        Coord2dDouble[] coords2d = new Coord2dDouble[coords.length];
        for (int i=0; i<coords.length; i++) {

            // Only X and Y are kept; any Z value is dropped.
            coords2d[i] = new Coord2dDouble(coords[i].getX(), coords[i].getY());
        }

        return coords2d;
    }
}
