package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.tool.spatial.line.Catenary;
import com.torvibex.orbit.tool.spatial.line.CatenaryCurve;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.Measure2DActions;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControl;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlType;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Measure control that fits catenary curves (sagging cable lines) between two level offset lines.
 * The first two measure points define the span ends. Each later point is the lowest point of one
 * curve. Results are kept in MeasureManager.INTERN_CRS and turned into viewer or map coordinates
 * only when drawn or exported.
 */
public class MeasureCurveHorizontal extends MeasureControl{
    private MeasureManager measureManager;

    /**
     * Set only when drawMeasurement stores results, and cleared by clearResults. hasResults()
     * depends on it alone, so it marks a finished measurement. lines and clearanceLine are
     * expressed in this CRS.
     */
    private String crs;
    /**
     * One entry per measure point from the third point on, so it is empty when only two points
     * were given. Only lines[0] feeds the labels, while the attribute formulas use the whole
     * array.
     */
    private SpatialLine[] lines;
    /**
     * Stays null when no minimum point or no ground height is found.
     */
    private SpatialLine clearanceLine;
    private HashMap<String, String> labels;
    private boolean saved;

    public MeasureCurveHorizontal(MeasureManager measureManager) {
        this.measureManager = measureManager;
        labels = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        return MeasureControlType.CATENARY;
    }

    @Override
    public int getMeasureType() {
        return 5;
    }

    /**
     * {@inheritDoc}
     */
    public int getMode() {
        return 57;
    }

    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.curve_horizontal", "Catenary curves with oblique reference plane");
    }

    @Override
    public boolean acceptsMeasureClick() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void clearResults(int what) {
        // Clearing crs makes hasResults() false. The next draw then recomputes from the points.
        crs = null;
        lines = null;
        clearanceLine = null;
        labels.clear();
        saved = false;
    }

    /**
     * {@inheritDoc}
     */
    public ArrayList<InfoProperty> getInfoProperties(double error, boolean exactPrecision) {
        // If no results are calculated for this measure, an empty list of labels is made
        if (hasResults() == false) {
            // The row order here is distance, clearance, span, linear reference, z range, then
            // error. It matches the filled branch below, so panel rows stay in the same place.
            ArrayList<InfoProperty> result = new ArrayList<InfoProperty>();
            result.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.curve", "Dist. over Curve")));
            result.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.clearance", "Clearance")));
            result.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.span", "Span")));
            measureManager.addLinearReferenceInfoProperty(result, true);
            measureManager.addCenterZRangeInfoProperty(result, true);
            if (exactPrecision == false) {
                result.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            }
            else {
                result.add(InfoProperty.getDefaultInfoProperty());
            }
            // Pads with default rows up to MAX_LABELS_RESULT. Does nothing if the list is already
            // that long.
            for (int i = result.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                result.add(InfoProperty.getDefaultInfoProperty());
            }
            return result;
        }

        // The keys must match those written by setLabels. A missing key gives a null value.
        String valueLengthCurve       = labels.get("distanceXYZ");
        String valueSpan              = labels.get("span");
        String valueClearance         = labels.get("clearance");

        ArrayList<InfoProperty> result = new ArrayList<InfoProperty>();
        result.add(new InfoProperty("distanceXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.curve", "Dist. over Curve"),
                valueLengthCurve, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        result.add(new InfoProperty("clearance", Settings.getLanguage("ext_panorama.measure.control.panel.label.clearance", "Clearance"),
                valueClearance, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        result.add(new InfoProperty("span", Settings.getLanguage("ext_panorama.measure.control.panel.label.span", "Span"),
                valueSpan, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        measureManager.addLinearReferenceInfoProperty(result, false);
        measureManager.addCenterZRangeInfoProperty(result, false);
        if (exactPrecision == false) {
            result.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"),
                    Numbers.doubleToString(error, 3), ""));
        }
        else {
            result.add(InfoProperty.getDefaultInfoProperty());
        }
        for (int i = result.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            result.add(InfoProperty.getDefaultInfoProperty());
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void setLabels() {
        labels.clear();
        // Expects lines to be non-null, as it is after drawMeasurement stores results. Only
        // lines[0] is labelled.
        if (lines.length > 0) {
            // Calculates the distance with elevation, span and clearance
            SpatialLine spline = lines[0];
            // Length along the curve, span and clearance are formatted to 3 decimals in the
            // manager's display unit.
            double length = DrawUtil.calculateDistanceOfCurve(crs, spline);
            String strValue = measureManager.getUnitValue1(length, 3, false);
            labels.put("distanceXYZ", strValue);
            double span = DrawUtil.calculateSpan(crs, spline);
            strValue = measureManager.getUnitValue1(span, 3, false);
            labels.put("span", strValue);
            // Uses clearanceLine as it stands, which may be null when no ground height was
            // available.
            double clearance = DrawUtil.calculateClearance(crs, clearanceLine);
            strValue = measureManager.getUnitValue1(clearance, 3, false);
            labels.put("clearance", strValue);

            // The bounds cover all curves, not only the labelled first one.
            SpatialBounds bounds = DrawUtil.getLineBounds(lines);
            measureManager.setBoundsCoordinate(new CRSCoordinate(crs, bounds.getCenter3D()));
        }
        else {
            labels.put("distanceXYZ", "/");
            labels.put("span", "/");
            labels.put("clearance", "/");
            measureManager.setBoundsCoordinate(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasResults() {
        // crs is the only marker. lines and clearanceLine are set in the same step that sets crs.
        if (crs != null) {
            return true;
        }
        return false;
    }

    /**
     * Create a new line through the first point of a base line, which is perpendicular to the base line, using
     * the horizontal plane which the first point is above. <p/>
     * This method works with the intern CRS.
     * @param p0 Start point of the base line
     * @param p1 End point of the base line
     * @param distance Not used, the end points of the new line always lie at distance 1 from the first point.
     * @return New line which is perpendicular to the specified base line
     */
    private static OLine3D createOffsetLine(OPoint3D p0, OPoint3D p1, double distance) {
        // Determines the horizontal plane, which the first point is above
        ReferenceFrame3D refPlane = DisplayCRSUtil.getTargetPlaneWithPosition(MeasureManager.INTERN_CRS, p0);

        // Calculates points of the base line in the horizontal plane
        OPoint3D localP0 = refPlane.globalToLocal(p0);
        OPoint3D localP1 = refPlane.globalToLocal(p1);

        // Deletes the z-coordinate and simplify data an line segment is enough to work with
        OPoint2D plane_p0 = localP0.to2D();
        OPoint2D plane_p1 = localP1.to2D();
        OLine2D baseLine = new OLine2D(plane_p0, plane_p1, false);

        // Creates a segment, which is perpendicular to the specified base line at the first point
        OLine2D perpendicularLine1 = baseLine.getPerpendicular(plane_p0);
        // Only the direction of the perpendicular matters. The segment from plane_p0 to its second
        // point gives that direction for the distance steps below. For example, with base points
        // (0,0) and (10,0) in the plane, the two offset points come out at (0,1) and (0,-1), in an
        // order set by getPerpendicular.
        OLine2D segmentP0 = new OLine2D(plane_p0, perpendicularLine1.getPoint1(), false);
        // Distances +1 and -1 put one point on each side, so the line is 2 long and centred on p0.
        OPoint2D offset1P0 = segmentP0.getPointAtDistance(1.0);
        OPoint2D offset2P0 = segmentP0.getPointAtDistance(-1.0);

        // Define new line with two points on both sides of the first point, at distance 1 from it
        OPoint3D p0Offset1 = OPoint3D.fromPoint2D(offset1P0, localP0.getZ(), true);
        // Both offset points keep p0's local z, so the line is level in p0's frame at p0's height.
        OPoint3D p0Offset2 = OPoint3D.fromPoint2D(offset2P0, localP0.getZ(), true);

        // Transform the calculated points from local to global coordinate system
        OPoint3D offsetLine_p0 = refPlane.localToGlobal(p0Offset1);
        // Back in the intern CRS. The caller projects points onto this line, so its length does
        // not limit where projections fall.
        OPoint3D offsetLine_p1 = refPlane.localToGlobal(p0Offset2);

        // creates a new line, which corresponds to the displayed lines in the viewers and which works under the
        // intern CRS
        return new OLine3D(offsetLine_p0, offsetLine_p1, false);
    }

    /**
     * Draws the measurement with the 2D API.
     * @param g2 Allows to draw with the Java graphics API
     * @param viewer Viewer where the drawing should be done, which can be possibly out of scope
     * @param points Points of the measure tool
     * @param coordinates Coordinates of the viewerMeasurements (CRS, point and cursor) from the 2 viewers
     * @param params Display parameters of the selected viewer
     * @param wtTarget Crs of the selected viewer
     * @param mouseWorldPosition Position of the cursor in the selected viewer
     * @param mousePoint Position of the cursor in pixel coordinates
     * @param clip Rectangle of the handle images
     * @param graphicalAttributes Contains some graphical attributes, which can vary for the different viewers
     * @param ctrlDown true while the Ctrl key is down
     * @param shiftDown true while the Shift key is down
     * @param altDown true while the Alt key is down
     */
    public void drawMeasurement(Graphics2D g2, ViewerComponent viewer, PointMeasurement[] points, ViewerMeasurement[] coordinates,
                                ViewProjection params, String wtTarget, OPoint3D mouseWorldPosition, Point mousePoint, Rectangle clip,
                                GraphicAttributes graphicalAttributes, boolean ctrlDown, boolean shiftDown,
                                boolean altDown) {
        if (hasResults()) {
            // A stored result is redrawn from the saved lines only. Nothing is recalculated from
            // the points.
            for (int i = 0; i < lines.length; i++) {
                // Draws the stored curve lines
                SpatialObject spObj = lines[i];
                // Stored lines are in the intern CRS and must be moved into the viewer's CRS on
                // every draw.
                spObj = spObj.transformCRS(MeasureManager.INTERN_CRS, wtTarget);
                DrawGraphicsUtil.drawSpatialLine(spObj, params, g2, graphicalAttributes.getLineColor(),
                        graphicalAttributes.getLineComposite(), graphicalAttributes.getLineStroke());
            }
            return;
        }
        else if (points.length >= 2) {
            // Results are computed and stored only when no measurement is active or the two-viewer
            // check passes. Otherwise this falls through to the live preview below.
            if ((measureManager.getMeasureActive() == false) || (DrawUtil.measureIn2ViewersOK(measureManager, coordinates, points) == true)) {
                ArrayList<OPoint3D> worldPoints = DrawUtil.getWorldPositions(points, wtTarget);

                // Fewer than two world points gives no span, so nothing is stored and the preview
                // branch is tried.
                if (worldPoints.size() >= 2) {
                    OPoint3D p0 = worldPoints.get(0);
                    OPoint3D p1 = worldPoints.get(1);

                    // Transforms the world points into the intern system, calculates the two parallel lines through
                    // the first two points, which are perpendicular to the vector between them
                    p0 = CRSTransform.transformPoint(p0, wtTarget, MeasureManager.INTERN_CRS);
                    // Both points must be in the intern CRS before createOffsetLine, which builds
                    // its frame for that CRS.
                    p1 = CRSTransform.transformPoint(p1, wtTarget, MeasureManager.INTERN_CRS);
                    OLine3D leftLine = createOffsetLine(p0, p1, 2.0);
                    // With the arguments swapped, the second line runs through p1 and is
                    // perpendicular to the same base. In a level frame the two lines are parallel.
                    // For example, with p0 at x=0 and p1 at x=100, a sag point at (40,15) projects
                    // to (0,15) and (100,15).
                    OLine3D rightLine = createOffsetLine(p1, p0, 2.0);

                    ArrayList<SpatialLine> curves = new ArrayList<SpatialLine>();

                    // Calculates between the offset lines and the measure points from the third point on a line,
                    // which connects the next point with the corresponding measure point and which is parallel to
                    // the offset lines. The intersection points determine the end points of a catenary, which has
                    // the measure point as vertex.
                    for (int i = 2; i < worldPoints.size(); i++) {
                        OPoint3D worldPoint = worldPoints.get(i);
                        OPoint3D internPoint = CRSTransform.transformPoint(worldPoint, wtTarget, MeasureManager.INTERN_CRS);

                        // The perpendicular foot on each offset line becomes one end of the
                        // catenary, so every curve spans the full distance between the offset
                        // lines.
                        OPoint3D catenaryPoint1 = leftLine.getProjectionPoint(internPoint);
                        OPoint3D catenaryPoint2 = rightLine.getProjectionPoint(internPoint);

                        // The curve is fitted in the viewer's CRS, because worldPoint is still in
                        // wtTarget. Both end points are therefore moved there first.
                        OPoint3D part1 = CRSTransform.transformPoint(catenaryPoint1, MeasureManager.INTERN_CRS, wtTarget);
                        OPoint3D part2 = CRSTransform.transformPoint(catenaryPoint2, MeasureManager.INTERN_CRS, wtTarget);

                        if (measureManager.getCatenaryStraightLine() == true) {
                            // Creates a line between the 2 calculated points
                            SpatialLine spLine = DrawUtil.createSpatialLineFromPointPair(part1, part2);
                            // Curves are computed in wtTarget but stored in the intern CRS,
                            // matching crs below.
                            SpatialObject spObj = spLine.transformCRS(wtTarget, MeasureManager.INTERN_CRS);
                            curves.add((SpatialLine)spObj);
                        }
                        else {
                            // Calculates the catenary curve, which has the 3 points on its curve
                            CatenaryCurve curve = Catenary.getCatenary3P(part1, part2, worldPoint);
                            // A missing curve still yields a straight segment, so lines keeps
                            // exactly one entry per sag point.
                            if (curve != null) {
                                // Creates a line string with curve form
                                SpatialLine spLine = DrawUtil.createSpatialLine(curve);
                                SpatialObject spObj = spLine.transformCRS(wtTarget, MeasureManager.INTERN_CRS);
                                curves.add((SpatialLine)spObj);
                            } else {
                                // If the points can not form a catenary, as when there is no depth under a
                                // connection line between the 2 points, it will be shown only a line between the 2
                                // points
                                SpatialLine spLine = DrawUtil.createSpatialLineFromPointPair(part1, part2);
                                SpatialObject spObj = spLine.transformCRS(wtTarget, MeasureManager.INTERN_CRS);
                                curves.add((SpatialLine) spObj);
                            }
                        }
                    }
                    // Stores the actual line calculated line segments
                    crs = MeasureManager.INTERN_CRS;
                    // May be empty when only two points exist. setLabels then shows "/" for every
                    // value.
                    lines = curves.toArray(new SpatialLine[0]);

                    // Calculates the minimum point and therefore the clearance line
                    if (lines.length > 0) {
                        // The minimum is searched on the first curve only, in the viewer's CRS.
                        SpatialLine routeline = lines[0];
                        routeline = (SpatialLine)routeline.transformCRS(MeasureManager.INTERN_CRS, wtTarget);
                        OPoint3D min = DrawUtil.findMinimumPointOnCurve(wtTarget, routeline);
                        Message.print("MeasureCurveHorizontal", "MINIMUM POINT : " + min);

                        if (min != null) {
                            // Determinates the ground point below the minimum of the curve line to get the clearance
                            Double heightValue = viewer.getMapViewer().getGroundHeight();
                            // The ground height is one value taken from the map viewer, not
                            // sampled under the minimum. When it is missing, clearanceLine is not
                            // set.
                            if (heightValue != null) {
                                OPoint3D endMin = OPoint3D.create();
                                // The ground point shares the minimum's x and y, so the clearance
                                // line is vertical in wtTarget.
                                endMin.setXYZ(min.getX(), min.getY(), heightValue);
                                clearanceLine = DrawUtil.createSpatialLineFromPointPair(min, endMin);
                                // Built in wtTarget, where the ground height applies, then stored
                                // in the intern CRS like the curves.
                                clearanceLine = (SpatialLine) clearanceLine.transformCRS(wtTarget, crs);
                            } else {
                                Message.print("MeasureCurveHorizontal", "No reference ground height");
                            }
                        }
                    }

                    // Runs only after lines and clearanceLine are set, since both feed the labels.
                    setLabels();
                    measureManager.refresh(true);
                    // Returning skips the preview and the two-viewer handles for this frame. The
                    // next draw takes the stored-results branch.
                    return;
                }
            }
            // Live preview in a single viewer. Nothing is stored here, so every repaint recomputes
            // it.
            if (measureManager.isMeasureIn1Viewer()) {
                ArrayList<OPoint3D> worldPoints = DrawUtil.getWorldPositions(points, wtTarget);

                if (worldPoints.size() >= 2) {
                    OPoint3D p0 = worldPoints.get(0);
                    OPoint3D p1 = worldPoints.get(1);

                    // Transforms the world points into the intern system, calculates the two parallel lines through
                    // the first two points, which are perpendicular to the vector between them
                    p0 = CRSTransform.transformPoint(p0, wtTarget, MeasureManager.INTERN_CRS);
                    p1 = CRSTransform.transformPoint(p1, wtTarget, MeasureManager.INTERN_CRS);
                    // Same offset lines as the stored branch, so the preview matches the result
                    // that will be saved.
                    OLine3D leftLine = createOffsetLine(p0, p1, 2.0);
                    OLine3D rightLine = createOffsetLine(p1, p0, 2.0);

                    // Draws the parallel lines
                    SpatialLine spLine = DrawUtil.createSpatialLineFromOLine3D(leftLine);
                    SpatialObject spObj = spLine.transformCRS(MeasureManager.INTERN_CRS, wtTarget);
                    DrawGraphicsUtil.drawSpatialLine(spObj, params, g2,
                            GraphicAttributes.COLOR_HORIZONTAL_CURVE, (float) 0.6, (float) 2.0);
                    spLine = DrawUtil.createSpatialLineFromOLine3D(rightLine);
                    spObj = spLine.transformCRS(MeasureManager.INTERN_CRS, wtTarget);
                    DrawGraphicsUtil.drawSpatialLine(spObj, params, g2,
                            GraphicAttributes.COLOR_HORIZONTAL_CURVE, (float)0.6, (float)2.0);

                    // Calculates between the offset lines and the measure points from the third point on a line,
                    // which connects the next point with the corresponding measure point and which is parallel to
                    // the offset lines. The intersection points determine the end points of a catenary, which has
                    // the measure point as vertex.
                    for (int i = 2; i < worldPoints.size(); i++) {
                        OPoint3D worldPoint = worldPoints.get(i);
                        OPoint3D internPoint = CRSTransform.transformPoint(worldPoint, wtTarget, MeasureManager.INTERN_CRS);

                        OPoint3D catenaryPoint1 = leftLine.getProjectionPoint(internPoint);
                        OPoint3D catenaryPoint2 = rightLine.getProjectionPoint(internPoint);

                        OPoint3D part1 = CRSTransform.transformPoint(catenaryPoint1, MeasureManager.INTERN_CRS, wtTarget);
                        OPoint3D part2 = CRSTransform.transformPoint(catenaryPoint2, MeasureManager.INTERN_CRS, wtTarget);

                        if (measureManager.getCatenaryStraightLine() == true) {
                            // Creates a line between the 2 calculated points
                            spLine = DrawUtil.createSpatialLineFromPointPair(part1, part2);
                            DrawGraphicsUtil.drawSpatialLine(spLine, params, g2, graphicalAttributes.getLineColor(),
                                    graphicalAttributes.getLineComposite(), graphicalAttributes.getLineStroke());
                        }
                        else {
                            // Calculates the catenary curve, which has the 3 points on its curve
                            CatenaryCurve curve = Catenary.getCatenary3P(part1, part2, worldPoint);
                            if (curve != null) {
                                // Creates a line string with curve form
                                spLine = DrawUtil.createSpatialLine(curve);
                                DrawGraphicsUtil.drawSpatialLine(spLine, params, g2, graphicalAttributes.getLineColor(),
                                        graphicalAttributes.getLineComposite(), graphicalAttributes.getLineStroke());
                            }
                            else {
                                // If the points can not form a catenary, as when there is no depth under a
                                // connection line between the 2 points, it will be shown only a line between the 2 points
                                spLine = DrawUtil.createSpatialLineFromPointPair(part1, part2);
                                DrawGraphicsUtil.drawSpatialLine(spLine, params, g2, graphicalAttributes.getLineColor(),
                                        graphicalAttributes.getLineComposite(), graphicalAttributes.getLineStroke());
                            }
                        }
                    }

                    // Builds a catenary curve between the line of the parallel lines and the actual mouse position
                    if (mouseWorldPosition != null) {
                        // Rubber-band curve for the current cursor position, using the same
                        // projection onto both offset lines.
                        OPoint3D internPoint = CRSTransform.transformPoint(mouseWorldPosition, wtTarget, MeasureManager.INTERN_CRS);

                        OPoint3D catenaryPoint1 = leftLine.getProjectionPoint(internPoint);
                        OPoint3D catenaryPoint2 = rightLine.getProjectionPoint(internPoint);

                        OPoint3D part1 = CRSTransform.transformPoint(catenaryPoint1, MeasureManager.INTERN_CRS, wtTarget);
                        OPoint3D part2 = CRSTransform.transformPoint(catenaryPoint2, MeasureManager.INTERN_CRS, wtTarget);

                        if (measureManager.getCatenaryStraightLine() == true) {
                            // Creates a line between the 2 calculated points
                            spLine = DrawUtil.createSpatialLineFromPointPair(part1, part2);
                            DrawGraphicsUtil.drawSpatialLine(spLine, params, g2, graphicalAttributes.getLineColor(),
                                    graphicalAttributes.getLineComposite(), graphicalAttributes.getLineStroke());
                        }
                        else {
                            // Determines ray for mouse position in cursor coordinates, all input elements are pixel
                            // coordinates -> no setting of CRS necessary
                            OPoint3D cursor = OPoint3D.create();
                            // Pixel-space input, so no CRS transform is needed here.
                            boolean cursorFits = params.worldToPixel(mouseWorldPosition, cursor);
                            // The curve is fitted to the viewing ray through the cursor pixel
                            // rather than to mouseWorldPosition. If the cursor cannot be mapped to
                            // a pixel, a straight segment is drawn instead.
                            if (cursorFits) {
                                // Calculates the catenary curve from the 2 points and the mouse ray
                                CatenaryCurve curve = Catenary.getCatenary3PAndRay(part1, part2,
                                        DrawUtil.getLineRayFromPixel(params, cursor));
                                if (curve != null) {
                                    // Creates a line string with curve form
                                    spLine = DrawUtil.createSpatialLine(curve);
                                    DrawGraphicsUtil.drawSpatialLine(spLine, params, g2, graphicalAttributes.getLineColor(),
                                            graphicalAttributes.getLineComposite(), graphicalAttributes.getLineStroke());
                                } else {
                                    // If the points can not form a catenary, as when there is no depth under a connection
                                    // line between the 2 points, it will be shown only a line between the 2 points
                                    spLine = DrawUtil.createSpatialLineFromPointPair(part1, part2);
                                    DrawGraphicsUtil.drawSpatialLine(spLine, params, g2, graphicalAttributes.getLineColor(),
                                            graphicalAttributes.getLineComposite(), graphicalAttributes.getLineStroke());
                                }
                            } else {
                                // If the cursor can not be converted to pixel coordinates, it will be shown only a
                                // line between the 2 points
                                spLine = DrawUtil.createSpatialLineFromPointPair(part1, part2);
                                DrawGraphicsUtil.drawSpatialLine(spLine, params, g2, graphicalAttributes.getLineColor(),
                                        graphicalAttributes.getLineComposite(), graphicalAttributes.getLineStroke());
                            }
                        }
                    }
                }
            }
        }
        else if (points.length == 1 && measureManager.isMeasureIn1Viewer()) {
            ArrayList<OPoint3D> worldPoints = DrawUtil.getWorldPositions(points, wtTarget);

            // One point plus the cursor: a band 2 wide is previewed between the point and the
            // cursor.
            if (worldPoints.size() == 1) {
                OPoint3D firstPoint = worldPoints.get(0);

                // Draws the area between the perpendicular lines at the first point and at the mouse position
                if (mouseWorldPosition != null) {
                    OPoint3D p0 = CRSTransform.transformPoint(firstPoint, wtTarget, MeasureManager.INTERN_CRS);
                    OPoint3D p1 = CRSTransform.transformPoint(mouseWorldPosition, wtTarget, MeasureManager.INTERN_CRS);
                    // Identical points give no base direction, so no band can be built. Only the
                    // handle is drawn then.
                    if (!p0.isEqual(p1)) {
                        OLine3D baseLine3D = OLine3D.fromPoints(p0, p1);
                        OPoint3D lineP0 = baseLine3D.getPoint0();
                        OPoint3D lineP1 = baseLine3D.getPoint1();

                        // Determines the horizontal plane, which the first point is above
                        ReferenceFrame3D refPlane = DisplayCRSUtil.getTargetPlaneWithPosition(MeasureManager.INTERN_CRS, lineP0);
                        // Unlike createOffsetLine, both ends use the frame of the first point.
                        OPoint3D localP0 = refPlane.globalToLocal(lineP0);
                        OPoint3D localP1 = refPlane.globalToLocal(lineP1);
                        OPoint2D plane_p0 = localP0.to2D();
                        OPoint2D plane_p1 = localP1.to2D();
                        OLine2D baseLine = new OLine2D(plane_p0, plane_p1, false);

                        // Points at distance 1 on both sides of each end point, perpendicular to the base line
                        OLine2D perpendicularLine0 = baseLine.getPerpendicular(plane_p0);
                        // Both perpendiculars come from the same baseLine, so the +1 and -1 sides
                        // match at each end.
                        OLine2D segmentP0 = new OLine2D(plane_p0, perpendicularLine0.getPoint1(), false);
                        OPoint2D offset1P0 = segmentP0.getPointAtDistance(1.0);
                        OPoint2D offset2P0 = segmentP0.getPointAtDistance(-1.0);
                        OLine2D perpendicularLine1 = baseLine.getPerpendicular(plane_p1);
                        OLine2D segmentP1 = new OLine2D(plane_p1, perpendicularLine1.getPoint1(), false);
                        OPoint2D offset1P1 = segmentP1.getPointAtDistance(1.0);
                        OPoint2D offset2P1 = segmentP1.getPointAtDistance(-1.0);

                        OPoint3D p0Offset1 = OPoint3D.fromPoint2D(offset1P0, localP0.getZ(), true);
                        OPoint3D p0Offset2 = OPoint3D.fromPoint2D(offset2P0, localP0.getZ(), true);
                        OPoint3D p1Offset1 = OPoint3D.fromPoint2D(offset1P1, localP1.getZ(), true);
                        OPoint3D p1Offset2 = OPoint3D.fromPoint2D(offset2P1, localP1.getZ(), true);

                        // Transform the calculated points from local to global coordinate system
                        OPoint3D corner1 = refPlane.localToGlobal(p0Offset1);
                        OPoint3D corner2 = refPlane.localToGlobal(p0Offset2);
                        OPoint3D corner4 = refPlane.localToGlobal(p1Offset1);
                        // The order goes p0+1, p0-1, p1-1, p1+1 and walks around the band.
                        // Swapping the last two would make the outline cross itself.
                        SpatialArea area = DrawUtil.createSpatialAreaFromPointTriplet(corner1, corner2,
                                refPlane.localToGlobal(p1Offset2), corner4);
                        SpatialObject spObj = area.transformCRS(MeasureManager.INTERN_CRS, wtTarget);
                        DrawGraphicsUtil.drawSpatialArea(spObj, params, g2,
                                GraphicAttributes.COLOR_HORIZONTAL_CURVE, (float) 0.4, graphicalAttributes.getOutlineAreaColor(),
                                graphicalAttributes.getLineComposite(), (float) 0.0);
                    }
                }
                // Handles are drawn even when the band is skipped.
                DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(worldPoints, params, g2, clip,
                        graphicalAttributes.getHandler(), graphicalAttributes.getHandlerComposite());
            }
        }

        // Not reached once results exist, because that branch returns early.
        if (measureManager.isMeasureIn1Viewer() == false) {
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(coordinates, params, g2, clip,
                    graphicalAttributes.getHandler(), graphicalAttributes.getHandlerComposite());
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getCRS() {
        return crs;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canStopMeasurement() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void getMeasureMap2Actions(Measure2DActions action) {
        // Nothing to do
    }

    /**
     * {@inheritDoc}
     */
    public void drawOnMap2D(Graphics2D g2, PointMeasurement[] points, ViewDefinition viewDef, AffineTransform transform,
                            OPoint3D cursor, GraphicAttributes attributes) {
        if (hasResults()) {
            for (int i = 0; i < lines.length; i++) {
                // Draws the stored curve lines
                SpatialObject spObj = lines[i];
                // Stored lines are converted from crs into the 2D map's CRS on each draw.
                spObj = spObj.transformCRS(crs, viewDef.getCRS());
                DrawGraphicsUtil.drawSpatialLineOnMap2D(spObj, transform, g2, attributes.getLineColor(),
                        attributes.getLineComposite(), attributes.getLineStroke());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public SpatialObject getSpatialObject(String targetCrs) {
        if (hasResults()) {
            // All curves are merged into one line object in targetCrs. Returns null before results
            // exist.
            return DrawUtil.getSpatialLineFromMultipleSpatialLineList(lines, crs, targetCrs);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public SpatialObject getSpatialObject2(int type, String targetCrs) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public ArrayList<SpatialObject> getSpatialObjects(int type, String targetCrs) {
        if (hasResults()) {
            // One line object per curve, in targetCrs. Returns null before results exist.
            return DrawUtil.getSpatialLineListFromSpatialLineList(lines, crs, targetCrs);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewers) {
        return false;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] viewerCoords, MouseEvent e) {
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] viewerCoords, MouseEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    public boolean canRemoveMeasureHandle(ViewerComponent viewer, MouseEvent e) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void removeMeasureHandle(ViewerComponent viewer, MouseEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> points) {
        // Needs two span points plus at least one sag point. With fewer, no curve exists to
        // finish.
        if (points.size() >= 3) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean aboveLineSegment(ViewerComponent viewer, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean addPointWhenAboveLineSegment(MapViewer viewer, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        return false;
    }

    /** {@inheritDoc} */
    public void setSaved() {
        saved = true;
    }

    /** {@inheritDoc} */
    public boolean isSaved() {
        return saved;
    }

    @Override
    public void setNewSpatialObject(String crs, SpatialObject spObj) {
    }

    @Override
    public void changedMeasureOptions() {
    }

    @Override
    public SpatialBox getDisplayBox(String targetCRS) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox displayBox) {
    }

    @Override
    public void createPointCloudSelection() {
    }

    /**
     *{@inheritDoc}
     */
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    @Override
    public Double getAttributeFormula(int attributeType, String targetCRS, MapViewer mainViewer) {
        if (hasResults() == false) {
            return null;
        }
        // Codes 11 to 13 give the X, Y and Z of the clearance line position in targetCRS.
        if (attributeType == 11) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(clearanceLine, false), targetCRS));
        }
        else if (attributeType == 12) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(clearanceLine, false), targetCRS));
        }
        else if (attributeType == 13) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(clearanceLine, false), targetCRS));
        }
        else if (attributeType == 17) {
            return null;
        }
        else if (attributeType == 21) {
            return null;
        }
        else if (attributeType == 22) {
            return null;
        }
        else if (attributeType == 23) {
            return null;
        }
        else if (attributeType == 27) {
            return null;
        }
        else if (attributeType == 31) {
            return null;
        }
        else if (attributeType == 32) {
            return null;
        }
        else if (attributeType == 33) {
            return null;
        }
        else if (attributeType == 34) {
            return null;
        }
        else if (attributeType == 35) {
            return null;
        }
        else if (attributeType == 41) {
            return null;
        }
        else if (attributeType == 42) {
            return null;
        }
        else if (attributeType == 43) {
            return null;
        }
        else if (attributeType == 51) {
            return null;
        }
        else if (attributeType == 52) {
            return null;
        }
        else if (attributeType == 61) {
            return null;
        }
        else if (attributeType == 62) {
            return null;
        }
        else if (attributeType == 63) {
            // Uses every curve. The label uses only lines[0], so the two can differ when there are
            // several sag points.
            return new Double(DrawUtil.calculateDistanceOfCurve2(crs, lines));
        }
        else if (attributeType == 64) {
            // Same clearance value as the label. Requires clearanceLine from the stored result.
            return new Double(DrawUtil.calculateClearance(crs, clearanceLine));
        }
        else if (attributeType == 65) {
            // Span over all curves, unlike the single-curve span label.
            return new Double(DrawUtil.calculateSpan2(crs, lines));
        }
        else if (attributeType == 67) {
            // Linear reference and z-range codes are answered by the manager. Any other code,
            // listed or not, yields null.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        }
        else if (attributeType == 68) {
            return null;
        }
        else if (attributeType == 69) {
            return null;
        }
        else if (attributeType == 70) {
            return null;
        }
        else if (attributeType == 71) {
            return null;
        }
        else if (attributeType == 72) {
            return null;
        }
        else if (attributeType == 73) {
            return null;
        }
        else if (attributeType == 74) {
            return null;
        }
        else if (attributeType == 75) {
            return null;
        }
        else if (attributeType == 76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        }
        else if (attributeType == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        }
        else if (attributeType == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        }
        else if (attributeType == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        }
        else if (attributeType == 80) {
            return measureManager.getCenterZRangeAttributeFormula();
        }
        else if (attributeType == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        }
        else if (attributeType == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        }
        else if (attributeType == 83) {
            return null;
        }
        else if (attributeType == 84) {
            return null;
        }
        else if (attributeType == 85) {
            return null;
        }
        else if (attributeType == 86) {
            return null;
        }
        else if (attributeType == 87) {
            return null;
        }
        else if (attributeType == 88) {
            return null;
        }
        else if (attributeType == 89) {
            return null;
        }
        else if (attributeType == 90) {
            return null;
        }
        else if (attributeType == 91) {
            return null;
        }
        else if (attributeType == 92) {
            return null;
        }
        else if (attributeType == 93) {
            return null;
        }
        else if (attributeType == 94) {
            return null;
        }
        else if (attributeType == 95) {
            return null;
        }
        else if (attributeType == 96) {
            return null;
        }
        else if (attributeType == 97) {
            return null;
        }
        else if (attributeType == 98) {
            return null;
        }
        else if (attributeType == 99) {
            return null;
        }
        else if (attributeType == 100) {
            return null;
        }
        else if (attributeType == 101) {
            return null;
        }
        else if (attributeType == 102) {
            return null;
        }
        else if (attributeType == 103) {
            return null;
        }
        else if (attributeType == 104) {
            return null;
        }
        else if (attributeType == 105) {
            return null;
        }
        else if (attributeType == 106) {
            return null;
        }
        else if (attributeType == 107) {
            return null;
        }
        else if (attributeType == 108) {
            return null;
        }
        else if (attributeType == 109) {
            return null;
        }
        else if (attributeType == 110) {
            return null;
        }
        else if (attributeType == 111) {
            return null;
        }
        else if (attributeType == 112) {
            return null;
        }
        else if (attributeType == 113) {
            return null;
        }
        else if (attributeType == 114) {
            return null;
        }
        else if (attributeType == 115) {
            return null;
        }
        else if (attributeType == 116) {
            return null;
        }
        else if (attributeType == 117) {
            return null;
        }
        else if (attributeType == 118) {
            return null;
        }
        else if (attributeType == 119) {
            return null;
        }
        else if (attributeType == 120) {
            return null;
        }
        else if (attributeType == 121) {
            return null;
        }
        else if (attributeType == 122) {
            return null;
        }
        else if (attributeType == 123) {
            return null;
        }
        else if (attributeType == 124) {
            return null;
        }
        else if (attributeType == 125) {
            return null;
        }
        else if (attributeType == 126) {
            return null;
        }
        else if (attributeType == 127) {
            return null;
        }
        else if (attributeType == 128) {
            return null;
        }
        else if (attributeType == 129) {
            return null;
        }
        else if (attributeType == 130) {
            return null;
        }
        else if (attributeType == 131) {
            return null;
        }
        else if (attributeType == 132) {
            return null;
        }
        else if (attributeType == 133) {
            return null;
        }
        else if (attributeType == 134) {
            return null;
        }
        else if (attributeType == 135) {
            return null;
        }
        else if (attributeType == 136) {
            return null;
        }
        else if (attributeType == 138) {
            return null;
        }
        return null;
    }

    @Override
    public Integer getAttributeFormulaInt(int attributeType) {
        if (hasResults() == false) {
            return null;
        }
        // Every code yields null, with or without results.
        if (attributeType == 137) {
            return null;
        }
        return null;
    }

    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        // Returns null rather than an empty list.
        return null;
    }
}
