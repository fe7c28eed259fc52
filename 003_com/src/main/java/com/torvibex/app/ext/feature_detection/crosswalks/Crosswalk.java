package com.torvibex.app.ext.feature_detection.crosswalks;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Represents a crosswalk in the Feature Detection Extension.
 */
public class Crosswalk implements DetectionFeature.I_DetectionFeature {
    /** ID for specifying that this crosswalk was generated from user generic input (sort of "guess"). **/
    public static String IS_GENERIC = "Generic";
    /** ID for specifying that detecting this crosswalk was successful. **/

    public static String IS_DETECTED = "Detected";
    private OLine2D line;
    /**
     * Stripe edges as offsets along the line, in line-parameter units, read in pairs. For each
     * even k, positions[k] starts a stripe and positions[k + 1] ends it.
     */
    private double[] positions;
    /**
     * Contrast score of the current line and positions. expand stops growing once a strip scores
     * below half of it, so one of the reposition methods should run first.
     */
    private double bestReflectivity;
    // Compute results
    private SpatialArea area;
    private CrosswalkStripe[] stripes;
    private int featureId;

    // Legend values
    private double areaValue;

    private int stripesCount;
    private double stripeLength;
    private double stripeWidth;
    private double pointsCountAverage;
    private double densityAverage;
    private double intensityAverage;

    /**
     * Holds IS_DETECTED or IS_GENERIC, depending on whether expand or generateGeneric built the
     * crosswalk.
     */
    private String type;

    public Crosswalk(OLine2D line, double[] positions) {
        this.line = line;
        this.positions = positions;
    }

    /**
     * Moves the crosswalk inside the parallelism of the strips in order to find
     * the position which maximizes the background illumination contrast of the
     * crosswalk
     *
     * This changes the stripe edge positions
     *
     * @param cloud the point cloud in which the detection occurs
     */
    protected void repositionXY(List<CloudPoint> cloud, Detector detector) {
        double _stepXY = detector.detector.params._stepXY;
        double _stripeSize = detector.detector.params._stripeSize;
        int idIter = 1;
        double i = _stripeSize * 0.5;

        double bestScore = Utils.calculateDiffReflectivity(line, this.positions, cloud);
        double[] bestPositions = this.positions;

        // positions are in line-parameter units, so the world step has to be converted before it
        // is added to them.
        double lstep = LineUtils.convertToLineDistance(line, _stepXY);

        // Every candidate is shifted from the original positions, not from the best found so far,
        // so this is a full scan of offsets up to just under half a stripe each way. Example:
        // stripe size 0.5 and step 0.1 try offsets 0.1 and 0.2 on each side, and 0.3 fails the
        // strict limit of 0.25.
        while (_stepXY * idIter < i && !detector.detector.monitorStopOrCancel()) {
            double[] positionsRight = new double[this.positions.length];
            double[] positionsLeft = new double[this.positions.length];

            for (int j = 0; j < this.positions.length; j++) {
                positionsRight[j] = this.positions[j] + idIter * lstep;
                positionsLeft[j] = this.positions[j] - idIter * lstep;
            }
            double diffRightScore = Utils.calculateDiffReflectivity(line, positionsRight, cloud);
            double diffLeftScore = Utils.calculateDiffReflectivity(line, positionsLeft, cloud);

            // A side is taken only if it strictly beats both the other side and the best score so
            // far. Equal left and right scores are both skipped, and if nothing wins, the
            // positions stay as they were.
            if (diffRightScore > diffLeftScore && diffRightScore > bestScore) {
                bestScore = diffRightScore;
                bestPositions = positionsRight;
            } else if (diffLeftScore > diffRightScore && diffLeftScore > bestScore) {
                bestScore = diffLeftScore;
                bestPositions = positionsLeft;
            }

            idIter++;
        }

        this.positions = bestPositions;
        // This is stored even when nothing improved, so it always matches the current line and
        // positions. expand uses half of it as its stopping threshold.
        this.bestReflectivity = bestScore;
    }

    /**
     * Moves the crosswalk rotating the stripe direction in order to find the
     * rotation angle which maximizes the background illumination contrast of
     * the crosswalk.
     *
     * This changes the line that traverses the crosswalk
     *
     * @param cloud the point cloud in which the detection occurs
     */
    protected void repositionRotation(List<CloudPoint> cloud, Detector detector) {
        double _maxAngle = detector.detector.params._maxAngle;
        double _stepAngle = detector.detector.params._stepAngle;
        double angle = _stepAngle;

        double bestScore = Utils.calculateDiffReflectivity(this.line, positions, cloud);
        OLine2D bestLine = this.line;

        // Angles run from one step up to the maximum inclusive, in degrees, both ways, and always
        // from the original line. Example: maximum 10 and step 2 try ±2, ±4, ±6, ±8 and ±10. The
        // positions are kept and read along whichever line wins.
        while (angle <= _maxAngle && !detector.detector.monitorStopOrCancel()) {
            OLine2D lineRight = Utils.rotateLine(this.line, Math.toRadians(angle));
            OLine2D lineLeft = Utils.rotateLine(this.line, Math.toRadians(angle * -1));

            double diffRightScore = Utils.calculateDiffReflectivity(lineRight, positions, cloud);
            double diffLeftScore = Utils.calculateDiffReflectivity(lineLeft, positions, cloud);

            if (diffRightScore > diffLeftScore && diffRightScore > bestScore) {
                bestScore = diffRightScore;
                bestLine = lineRight;
            } else if (diffLeftScore > diffRightScore && diffLeftScore > bestScore) {
                bestScore = diffLeftScore;
                bestLine = lineLeft;
            }

            angle += _stepAngle;
        }

        this.line = bestLine;
        this.bestReflectivity = bestScore;
    }

    /**
     * Moves the crosswalk along the stripes in both directions in order to find
     * where the crosswalk starts and ends
     *
     * This builds the stripes, the total area and the legend values
     *
     * @param detector the detector providing the parameters and the point cloud
     */
    protected void expand(Detector detector) {
        double _stripeSize = detector.detector.params._stripeSize;
        // Perpendiculars through the first and last stripe edges. Every probe strip is a rectangle
        // stretched between them, so it covers all stripes at once.
        OLine2D[] perp = {
                LineUtils.getPerpendicular(line, positions[0]),
                LineUtils.getPerpendicular(line, positions[positions.length - 1])};
        double lstep = LineUtils.convertToLineDistance(perp[0], _stripeSize);
        double i = 0;
        Coord3dDouble[] expandedBackwardPoints = null;
        Coord3dDouble[] expandedForwardPoints = null;

        // Walks one way in half-stripe steps with windows one stripe long, so consecutive windows
        // overlap by half. It ends at the first empty window, on cancel, or when contrast falls
        // below half the best score. Only the last case refines the edge with scanEdge.
        while (!detector.detector.monitorStopOrCancel()) {
            SPath stripePath = stripePath(perp[0], i, lstep, perp[1]);
            double diffRef;
            List<CloudPoint> strip = null;
            try {
                strip = detector.getPointsArea(stripePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (strip == null || strip.isEmpty()) {
                break;
            }

            // Stop once the contrast drops below half of the best one found
            if ((diffRef = diffReflectivity(strip)) < bestReflectivity * 0.5) {
                expandedBackwardPoints = scanEdge(i, lstep, true, perp, detector);
                break;
            }

            i += lstep * 0.5;
        }
        detector.detector.updateMonitorTo(0.7);

        // Starts one full stripe the other way. This window spans -1.5 to -0.5 stripe, so it meets
        // the first window of the previous loop (-0.5 to 0.5) without testing it again.
        i = lstep * -1;
        while (!detector.detector.monitorStopOrCancel()) {
            SPath stripePath = stripePath(perp[0], i, lstep, perp[1]);
            double diffRef;
            List<CloudPoint> strip = null;
            try {
                strip = detector.getPointsArea(stripePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (strip == null || strip.isEmpty()) {
                break;
            }

            // Stop once the contrast drops below half of the best one found
            if ((diffRef = diffReflectivity(strip)) < bestReflectivity * 0.5) {
                expandedForwardPoints = scanEdge(i, lstep, false, perp, detector);
                break;
            }

            i -= lstep * 0.5;
        }
        detector.detector.updateMonitorTo(0.85);

        // On cancel, or when either end was not refined by scanEdge, nothing below runs, so
        // stripes, area and legend values keep what they held before.
        if (detector.detector.monitorStopOrCancel()
                || expandedBackwardPoints == null || expandedForwardPoints == null) {
            return;
        }

        // Get an updated representation of the crosswalk to show the detection result
        List<CrosswalkStripe> stripesList = new ArrayList<CrosswalkStripe>();
        Coord3dDouble[] parts;
        // Corner order forward k, backward k, backward k+1, forward k+1 walks around the stripe as
        // a ring. updateArea joins corners 0 and 1 of the first stripe with corners 2 and 3 of the
        // last, so this order must be kept.
        for (int k = 0; k < positions.length; k += 2) {
            parts = new Coord3dDouble[4];
            parts[0] = expandedForwardPoints[k];
            parts[1] = expandedBackwardPoints[k];
            parts[2] = expandedBackwardPoints[k + 1];
            parts[3] = expandedForwardPoints[k + 1];

            SpatialArea stripePart = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(parts, true)));
            stripesList.add(new CrosswalkStripe(stripePart, detector));
        }
        this.stripes = stripesList.toArray(new CrosswalkStripe[stripesList.size()]);

        // Save legend numbers
        OLine3D size = OLine3D.fromCoordinates(
                expandedForwardPoints[0],
                expandedBackwardPoints[0]);
        // Distance between the two scanned ends of the first stripe edge. It is reported as the
        // stripe length in the legend.
        double crosswalkWidth = size.getLength();
        detector.detector.updateMonitorTo(0.95);
        // Save total area
        updateArea();

        // updateArea must run first, since updateLegend reads area.
        updateLegend(detector, crosswalkWidth, IS_DETECTED, detector.detector.DETECTOR_CRS);
    }

    /**
     * Scans around a position along the stripes for the offset with the largest
     * intensity drop, which is taken as the end of the crosswalk.
     *
     * @param position            offset along the perpendicular lines around which to scan
     * @param maxWidth            distance scanned on each side of the position
     * @param forward             scan direction and which side is expected to be brighter
     * @param pointsPerpendicular perpendicular lines through the first and last stripe edges
     * @return edge points, one per stripe edge position
     */
    private Coord3dDouble[] scanEdge(double position, double maxWidth,
                                     boolean forward, OLine2D[] pointsPerpendicular, Detector detector) {
        double _stepXY = detector.detector.params._stepXY;
        double _contextRadius = detector.detector.params._contextRadius;
        OLine2D[] parallels = pointsPerpendicular;

        // Search area spans the scan range plus the context radius on each side
        SPath stripePath = stripePath(parallels[0], position,
                maxWidth * 2 + _contextRadius * 2, parallels[1]);
        List<CloudPoint> cwParts = null;
        try {
            cwParts = detector.getPointsArea(stripePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keep only the points that fall inside the stripes
        List<CloudPoint> cloudFilteredByStripes = new ArrayList<CloudPoint>();

        for (CloudPoint p : cwParts) {
            // Bounds are inclusive, so a point exactly on a stripe edge counts as inside. A
            // trailing unpaired entry in positions is never tested.
            double projection = line.getProjection(p.getOPoint3D().to2D());
            boolean isInsideStripes = false;

            for (int k = 0; k < positions.length - 1; k += 2) {
                if (projection >= positions[k] && projection <= positions[k + 1]) {
                    isInsideStripes = true;
                    break;
                }
            }

            if (isInsideStripes) {
                cloudFilteredByStripes.add(p);
            }
        }

        double stepInit = LineUtils.convertToLineDistance(parallels[0], _stepXY);
        double contextRadLineDist = LineUtils.convertToLineDistance(parallels[0], _contextRadius);

        // Scan the crosswalk stripes points for finding the maximum diff between the before and after side of a possible "new stripe edge"
        // Possible "new stripe edges" are each valid position that a CrosswalkStripe start or end can occupy.
        // Searching in these positions for the one with the maximum diff will give the definitive position
        Double edgePosition = null;
        double maxDiff = 0;
        if (forward) {

            // The before band covers [pos - radius, pos] and the after band [pos, pos + radius].
            // Only drops count, meaning after is not above before. The largest drop wins, and the
            // strict comparison keeps the first of equal drops, so a zero drop is still accepted
            // when no other exists.
            for (double pos = position - maxWidth; pos <= (position + maxWidth); pos += stepInit) {
                double before = bandIntensity(cloudFilteredByStripes, parallels[0], pos, contextRadLineDist, true);
                double after = bandIntensity(cloudFilteredByStripes, parallels[0], pos, contextRadLineDist, false);
                if (after > before) {
                    continue;
                }

                double diff = before - after;
                if (edgePosition == null || maxDiff < diff) {
                    edgePosition = pos;
                    maxDiff = diff;
                }
            }
        } else {
            // Mirrored scan from the far end with the bands swapped, so the brighter side is
            // expected at higher offsets. Equal drops resolve to the position nearest position +
            // maxWidth.
            for (double pos = position + maxWidth; pos >= (position - maxWidth); pos -= stepInit) {
                double before = bandIntensity(cloudFilteredByStripes, parallels[0], pos, contextRadLineDist, false);
                double after = bandIntensity(cloudFilteredByStripes, parallels[0], pos, contextRadLineDist, true);
                if (after > before) {
                    continue;
                }

                double diff = before - after;
                if (edgePosition == null || maxDiff < diff) {
                    edgePosition = pos;
                    maxDiff = diff;
                }
            }
        }

        // When no drop is found anywhere, the coarse position where contrast fell is used as is.
        if (edgePosition == null) {
            Message.print(CrosswalkDetector.MODULE, "Could not identify end of crosswalk.");
            edgePosition = position;
        }

        // Place a point at the edge on each stripe line, using the average height of its context
        Coord3dDouble[] edge = new Coord3dDouble[positions.length];
        for (int k = 0; k < positions.length; k++) {
            OLine2D toCheckPos = LineUtils.getPerpendicular(this.line, positions[k]);
            OPoint2D pointPos = toCheckPos.getPoint(edgePosition);
            List<Coord3dDouble> contextPos = Utils.getContext(pointPos.getCoordinate(), contextRadLineDist, detector);
            double zav_pos = Utils.getAverageZ(contextPos);
            edge[k] = new Coord3dDouble(pointPos.getX(), pointPos.getY(), zav_pos);
        }

        return edge;
    }

    /**
     * Calculates the average intensity of a band of the context
     *
     * @param cp   point cloud where the bands will be selected
     * @param line that traverses the crosswalk
     * @param pos  position of the crosswalk
     * @param ctxt size of the band
     * @param s    whether we should take the before or after region of the band
     * @return the average intensity of the defines part of the band
     */
    private static double bandIntensity(List<CloudPoint> cp, OLine2D line, double pos, double ctxt, boolean s) {
        // s true selects [pos - ctxt, pos] and false selects [pos, pos + ctxt]. Both ends are
        // inclusive, so a point exactly at pos counts on both sides. Example: intensities 10 and
        // 20 in the band give 15.
        double sum = 0;
        int ctct = 0;
        for (CloudPoint p : cp) {
            double lxi = line.getProjection(p.getOPoint3D().to2D());
            if (s && lxi >= pos - ctxt && lxi <= pos) {
                sum += p.getIntensity();
                ctct++;
            }
            if (!s && lxi <= pos + ctxt && lxi >= pos) {
                sum += p.getIntensity();
                ctct++;
            }
        }
        // An empty band returns 0, which makes that side score as dark as possible.
        if (ctct == 0) {
            return 0;
        }
        return sum / (1.0 * ctct);
    }

    // Get Spatial Area that represent the crosswalk
    protected SpatialArea getSpatialArea() {
        return area;
    }

    private double diffReflectivity(List<CloudPoint> cloud) {
        return Utils.calculateDiffReflectivity(this.line, this.positions, cloud);
    }

    protected boolean detectionSuccessful(List<CloudPoint> cloud) {
        // With no stripe edges no point can be inside, so the check fails outright.
        if (positions == null || positions.length == 0) {
            return false;
        }
        // The detection is considered successful if few points outside the
        // detected crosswalk stripes are brighter than the stripes

        // Separate cloud into inside and outside stripes
        List<CloudPoint> inOnArea = new ArrayList<CloudPoint>();
        List<CloudPoint> outOfArea = new ArrayList<CloudPoint>();

        for (CloudPoint p : cloud) {
            double projection = line.getProjection(p.getOPoint3D().to2D());

            boolean isInsideStripes = false;
            for (int k = 0; k < positions.length - 1;
                 k += 2) {
                if (projection >= positions[k] && projection <= positions[k + 1]) {
                    isInsideStripes = true;
                    break;
                }

            }

            if (isInsideStripes) {
                inOnArea.add(p);
            } else {
                outOfArea.add(p);
            }
        }
        // Get average intensity of the points inside the detected crosswalk stripes
        double averageIntensity = Utils.getAvgIntensity(inOnArea);
        // Search for brighter points in other parts of the cloud
        int toDelCont = 0;
        for (CloudPoint p : outOfArea) {
            // Brighter means strictly above the mean intensity inside the stripes.
            if (p.getIntensity() > averageIntensity) {
                toDelCont++;
            }
        }

        // Strictly more than 30% fails. With 100 outside points, 30 brighter ones pass and 31
        // fail. With no outside points, 0 > 0 is false and the check passes.
        if (toDelCont > 0.3 * outOfArea.size()) {
            // More than 30% of the points outside the stripes are brighter: not a crosswalk
            return false;
        }
        return true;
    }

    protected void generateGeneric(Detector detector) {
        double _stripeSize = detector.detector.params._stripeSize;
        double _spaceSize = detector.detector.params._spaceSize;
        double _defaultSize = detector.detector.params._defaultLength;

        // Get user Coordinates . length 2
        Coord3dDouble[] points = detector.getUserCoordinates();
        // Anything but exactly two user points leaves the crosswalk unchanged.
        if (points == null || points.length != 2) {
            return;
        }

        this.line = OLine2D.fromCoordinates(points[0], points[1]);

        // Stripe edges are laid out from the stripe and space sizes alone, not from the cloud.
        this.positions = Detector.generateCrosswalkLines(line, _stripeSize, _spaceSize);

        // Draw "stripes" of the default length
        List<CrosswalkStripe> stripesList = new ArrayList<CrosswalkStripe>();
        for (int i = 0; i < positions.length; i += 2) {
            OLine2D begin = LineUtils.getPerpendicular(line, positions[i]);
            OLine2D end = LineUtils.getPerpendicular(line, positions[i + 1]);
            double beginProjection = 0;
            double endProjection = 0;

            // Each stripe runs half the default length to either side of the crosswalk line. The
            // conversion is done per perpendicular, since each line has its own parameter scale.
            // Example: default length 4 gives 2 world units on each side.
            double lengthPoint = LineUtils.convertToLineDistance(begin, _defaultSize * 0.5);
            double lengthBeginPoint = LineUtils.convertToLineDistance(end, _defaultSize * 0.5);

            // Corners begin-, begin+, end+, end- form a ring and keep the 0/1 and 2/3 pairs that
            // updateArea joins.
            Coord2dDouble[] parts = new Coord2dDouble[4];
            parts[0] = begin.getPoint(beginProjection - lengthPoint).getCoordinate();
            parts[1] = begin.getPoint(lengthPoint + beginProjection).getCoordinate();
            parts[2] = end.getPoint(lengthBeginPoint + endProjection).getCoordinate();
            parts[3] = end.getPoint(endProjection - lengthBeginPoint).getCoordinate();
            SpatialArea stripePart = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(parts, true)));
            stripesList.add(new CrosswalkStripe(stripePart, detector));
        }
        this.stripes = stripesList.toArray(new CrosswalkStripe[stripesList.size()]);

        // Save total area
        updateArea();

        // The default length is reported as the stripe length.
        updateLegend(detector, _defaultSize, IS_GENERIC, detector.detector.DETECTOR_CRS);
    }

    private void updateArea() {
        // Save total area
        if (stripes == null || stripes.length == 0) {
            return;

        }

        // Outline spans from the first stripe to the last one
        Coord3dDouble[] parts = new Coord3dDouble[4];
        parts[0] = stripes[0].getCoordinate(0);
        parts[1] = stripes[0].getCoordinate(1);
        parts[2] = stripes[stripes.length - 1].getCoordinate(2);
        parts[3] = stripes[stripes.length - 1].getCoordinate(3);
        this.area = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(parts, true)));
    }

    /**
     * Legend values are converted for the detector CRS. area must already be set, since it is read
     * first.
     */
    private void updateLegend(Detector detector, double crosswalkWidth, String type, String DETECTOR_CRS) {
        // Save the legend values
        this.areaValue = UnitManager.getNewValue(1, this.area.getPath().getPart(0).calculateArea(), DETECTOR_CRS);
        if (stripes == null) {
            stripesCount = 0;
        } else {
            this.stripesCount = stripes.length;
        }
        this.stripeLength = UnitManager.getNewValue(0, crosswalkWidth, DETECTOR_CRS);
        this.stripeWidth = UnitManager.getNewValue(0, detector.detector.params._stripeSize, DETECTOR_CRS);
        updateStripesLegend();
        // The averages below divide by stripesCount, so it has to be set before them.
        this.pointsCountAverage = averageNumPoints();
        this.densityAverage = averageDensity();
        this.intensityAverage = averageIntensity();
        this.type = type;

    }

    private void updateStripesLegend() {
        if (this.stripes == null) {
            return;
        }
        for (CrosswalkStripe s : this.stripes) {
            s.setLegend(stripeWidth);
        }
    }

    private double averageNumPoints() {
        if (this.stripes == null) {
            return 0;
        }
        double avg = 0;
        for (CrosswalkStripe s : this.stripes) {
            avg += s.getLegendNumPoints();
        }

        // With an empty stripes array this is 0.0 / 0, which gives NaN.
        return avg / (1.0 * this.stripesCount);
    }

    private double averageDensity() {
        if (this.stripes == null) {
            return 0;
        }
        double avg = 0;
        for (CrosswalkStripe s : this.stripes) {
            avg += s.getLegendDensity();
        }

        return avg / (1.0 * this.stripesCount);
    }

    private double averageIntensity() {
        if (this.stripes == null) {
            return 0;
        }
        double avg = 0;
        for (CrosswalkStripe s : this.stripes) {
            avg += s.getLegendAvgIntensity();
        }

        return avg / (1.0 * this.stripesCount);
    }

    /**
     * Adds the areas of the crosswalk stripes to the given rectangles list.
     * @param rectangles Rectangles that represent the area of the detected crosswalk stripes.
     */
    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures,
                                       ArrayList<SpatialInformationObject> objects,
                                       ArrayList<SpatialPoint> points,
                                       ArrayList<SpatialLine> lines,
                                       ArrayList<SpatialArea> rectangles) {
        // Only rectangles is filled. A failure, such as stripes being null, is swallowed, and
        // stripes added before it stay in the list.
        try {
            for (CrosswalkStripe s : this.stripes) {
                rectangles.add(s.getArea());
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Gives a value to the crosswalk ID attribute.
     */
    @Override
    public void setFeatureID(int id) {
        this.featureId = id;
    }

    /**
     * Gets the value of the crosswalk ID attribute.
     */
    @Override
    public int getFeatureID() {
        return this.featureId;
    }

    /**
     * Creates a SPath that represents a stripe of the crosswalk
     */
    private static SPath stripePath(OLine2D baseline, double position, double length, OLine2D backline) {
        // Two corners lie on the baseline at length / 2 either side of position, and the other two
        // are projected straight onto backline. The order LB, RB, RT, LT keeps the four corners a
        // ring.
        OPoint2D safePLB = baseline.getPoint(position - (length * 0.5));
        OPoint2D safePRB = baseline.getPoint(position + (length * 0.5));
        OPoint2D safePRT = backline.getProjectionPoint(safePRB);
        OPoint2D safePLT = backline.getProjectionPoint(safePLB);

        Coordinate safePC[] = new Coordinate[4];
        safePC[0] = safePLB.getCoordinate();
        safePC[1] = safePRB.getCoordinate();
        safePC[2] = safePRT.getCoordinate();
        safePC[3] = safePLT.getCoordinate();

        return SPath.fromPart(SPart.fromCoordinates(safePC, true));
    }

    @Override
    /**
     * Retrieves a list of all values for the legend, in the correct order
     * @param modelType String Name of the model given.
     * @return Array of objects with all the values for the legend
     */
    public Object[] getModelLegend(String modelType) {
        // Values are positional and must follow the attribute order of the model that getModel
        // builds for the same model type.
        if (DetectionFeature.modelTypeDetector(modelType)) {
            List features = new ArrayList<>();
            List<String> values = new ArrayList<String>();

            features.add(DetectionAttributes.getFD(FeatureAttributes.AREA));
            values.add(areaValue + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.PARTS_COUNT));
            values.add(stripesCount + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.PART_LENGTH));
            values.add(stripeLength + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.PART_WIDTH));
            values.add(stripeWidth + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.POINTS_COUNT_AVERAGE));
            values.add(pointsCountAverage + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.DENSITY_AVERAGE));
            values.add(densityAverage + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.INTENSITY_AVERAGE));
            values.add(intensityAverage + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.TYPE));
            values.add(type + "");

            return new Object[]{DetectionFeature.createFeatureLegend(features, values)};
        } else {
            return new Object[]{
                    areaValue,
                    stripesCount,
                    stripeLength,
                    stripeWidth,
                    pointsCountAverage,
                    densityAverage,
                    intensityAverage,
                    type,
            };
        }
    }

    @Override
    /**
     * Retrieves one list of the values of the legend, in the correct order. Each list
     * represents one part of the segmented features. Values represent different values depending of the model
     * @param modelType Name of the model given.
     * @param i Number that represent the part that the values of the list are referring.
     * @return Array of objects with all the values for the legend of one part
     */
    public Object[] getModelLegend(String modelType, int i) {
        // i indexes stripes and must be between 0 and stripes.length - 1.
        if (DetectionFeature.modelTypeDetector(modelType)) {
            List features = new ArrayList<>();
            List<String> values = new ArrayList<String>();

            features.add(DetectionAttributes.getFD(FeatureAttributes.AREA));
            values.add(areaValue + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.PARTS_COUNT));
            values.add(stripesCount + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.PART_LENGTH));
            values.add(stripeLength + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.PART_WIDTH));
            values.add(stripes[i].getLegendWidth() + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.POINTS_COUNT));
            values.add(stripes[i].getLegendNumPoints() + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.DENSITY));
            values.add(stripes[i].getLegendDensity() + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.INTENSITY));
            values.add(stripes[i].getLegendAvgIntensity() + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.POINTS_COUNT_AVERAGE));
            values.add(pointsCountAverage + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.DENSITY_AVERAGE));
            values.add(densityAverage + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.INTENSITY_AVERAGE));
            values.add(intensityAverage + "");

            features.add(DetectionAttributes.getFD(FeatureAttributes.TYPE));
            values.add(type + "");

            return new Object[]{DetectionFeature.createFeatureLegend(features, values)};
        } else {
            return new Object[]{
                    areaValue,
                    stripesCount,
                    stripeLength,
                    stripes[i].getLegendWidth(),
                    stripes[i].getLegendNumPoints(),
                    stripes[i].getLegendDensity(),
                    stripes[i].getLegendAvgIntensity(),
                    pointsCountAverage,
                    densityAverage,
                    intensityAverage,
                    type,
            };
        }
    }


    /**
     * Gets the Model and subclasses associated with the crosswalk class
     *
     * @param modelType     model name to get the model of
     * @param multipleParts whether the per-part attributes are included
     * @return the Model of the class
     */
    public static Model getModel(String modelType, boolean multipleParts) {
        AttributeSetDefinition asd;
        if (DetectionFeature.modelTypeDetector(modelType)) {
            asd = DetectionAttributes.getAttributeSetDefinition();
        } else {
            asd = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            asd.add(FeatureAttributes.AREA_ATTRIBUTE);
            asd.add(FeatureAttributes.PARTS_COUNT_ATTRIBUTE);
            asd.add(FeatureAttributes.LENGTH_ATTRIBUTE);
            asd.add(FeatureAttributes.WIDTH_ATTRIBUTE);
            if (multipleParts) {
                asd.add(FeatureAttributes.POINTS_COUNT_ATTRIBUTE);
                asd.add(FeatureAttributes.DENSITY_ATTRIBUTE);
                asd.add(FeatureAttributes.INTENSITY_ATTRIBUTE);
            }

            asd.add(FeatureAttributes.POINTS_COUNT_AVERAGE_ATTRIBUTE);
            asd.add(FeatureAttributes.DENSITY_AVERAGE_ATTRIBUTE);
            asd.add(FeatureAttributes.INTENSITY_AVERAGE_ATTRIBUTE);
            asd.add(FeatureAttributes.TYPE_ATTRIBUTE);
        }
        return Model.create(ModelDefinition.create(1L,
                "Model", CoordinateModel.CM_3D,
                6, 2,
                new AttributeSetDefinition[]{asd}));
    }


    /**
     * Returns one DetectedFeature covering the whole crosswalk area, in the crs given
     *
     * @return DetectedFeature of the crosswalk. The geometry is reprojected to the outputCrs
     */
    @Override
    public DetectedFeature getFeature(String inputCrs, String outputCrs, String modelType) {
        Model model = getModel(modelType, false);
        TreeMap attLine = new TreeMap<>();

        // area is only set by expand or generateGeneric, so one of them must have completed first.
        SpatialObject spatial = area.copy();
        // Transform coordinate system
        SpatialObject sreproj = spatial.transformCRS(inputCrs, outputCrs);
        AttributeSet at = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, getModelLegend(modelType), true);
        SpatialInformationObject si = SpatialInformationObject.create(featureId, sreproj, at);

        return new DetectedFeature(model.getDefinition(), outputCrs, si, attLine, 100.0);
    }


    /**
     * Returns one DetectedFeature per stripe detected, in the crs given
     *
     * @return list of DetectedFeatures of every stripe of the crosswalk
     */
    @Override
    public DetectedFeature[] getFeatures(String inputCrs, String outputCrs, String modelType) {
        Model model = getModel(modelType, true);
        TreeMap attLine = new TreeMap<>();

        // Sized from stripesCount, so the legend must have been computed first. Stripe i gets id
        // featureId + i.
        DetectedFeature[] features = new DetectedFeature[stripesCount];
        for (int i = 0; i < features.length; i++) {
            SpatialObject spatial = stripes[i].getArea().copy();
            SpatialObject sreproj = spatial.transformCRS(inputCrs, outputCrs);
            AttributeSet at = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, getModelLegend(modelType, i), true);
            SpatialInformationObject si = SpatialInformationObject.create(featureId + i, sreproj, at);
            features[i] = new DetectedFeature(model.getDefinition(), outputCrs, si, attLine, 100.0);
        }

        return features;
    }

    /**
     * Get all the features and measures of this data structure
     *
     * @return self measure definition
     */
    public static AttributeDefinition[] getAttributeDefinitionList() {
        return new AttributeDefinition[]{FeatureAttributes.AREA_ATTRIBUTE,
                FeatureAttributes.PARTS_COUNT_ATTRIBUTE,
                FeatureAttributes.PART_LENGTH_ATTRIBUTE,
                FeatureAttributes.PART_WIDTH_ATTRIBUTE,
                FeatureAttributes.POINTS_COUNT_AVERAGE_ATTRIBUTE,
                FeatureAttributes.DENSITY_AVERAGE_ATTRIBUTE,
                FeatureAttributes.INTENSITY_AVERAGE_ATTRIBUTE,
                FeatureAttributes.TYPE_ATTRIBUTE
        };
    }
}
