/*
 * Builds an area measurement from four picked positions, each paired with a viewer measurement,
 * together with a vertical line from the first picked position to the corner derived from it.
 * drawMeasurement drives the process. With fewer than four measurements it draws a preview and
 * caches the preview coordinates in points. On the first frame that sees four of each, it fixes
 * crs, area and verticalLine in the internal CRS and fills results through setLabels. While crs is
 * non-null, the info rows, attribute formulas, 2D map drawing and handle edits read that stored
 * geometry, until clearResults empties it.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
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
 * The whole state hangs on crs. While it is null, a measurement is still being picked and is drawn
 * as a preview; once it is set, area, verticalLine and results hold a finished measurement.
 * Geometry is kept in MeasureManager.INTERN_CRS and transformed into the caller's CRS on each draw
 * or query.
 */
public class MeasureArea4PointsHorizontalWithGround extends MeasureControl {

    /**
     * Shared manager that formats values into display units, contributes the linear-reference and
     * center-Z info rows, receives the bounds center and is asked to refresh once the final area
     * is built.
     */
    private MeasureManager measureManager;

    /**
     * Non-null only while a finished measurement exists: drawMeasurement sets it to
     * MeasureManager.INTERN_CRS, clearResults resets it, and hasResults tests only this field.
     */
    private String crs;
    /**
     * The finished quadrilateral, stored in crs. replaceMeasureHandle passes it to DrawUtil
     * without reassigning it, while removal and insertion replace it with the object DrawUtil
     * returns; each edit is followed by setLabels so the area text follows the new shape.
     */
    private SpatialArea area;
    /**
     * Line from the first picked world position to the first derived corner, stored in crs. No
     * handle edit touches it, so the Distance Z result stays fixed while corners are moved,
     * removed or added.
     */
    private SpatialLine verticalLine;
    /**
     * Preview cache, written by drawMeasurement in the distance CRS of the viewer that computed
     * it, so other viewers and the 2D map can redraw the same preview. Index 0 is the first picked
     * position, 1 the first derived corner, 2 the second corner, and 3 and 4 the two remaining
     * corners. When filled it holds 1, 2, 3 or 5 entries, and readers test the size to know how
     * far the preview got.
     */
    private ArrayList<CRSCoordinate> points;
    /**
     * Formatted label text keyed by "areaXYZ" and "distanceZ"; rebuilt from scratch by setLabels
     * and read by getInfoProperties and the label drawing.
     */
    private HashMap<String, String> results;
    /**
     * Cleared by each handle replacement, removal or insertion; set only through setSaved.
     */
    private boolean saved;
    /**
     * Handle positions found by the matching can-methods and consumed by replaceMeasureHandle and
     * removeMeasureHandle; -1 marks that no usable handle was found.
     */
    private int replaceHandleIndex, removeHandleIndex;

    /**
     * Starts with crs null, so hasResults stays false until drawMeasurement completes four
     * measurements.
     */
    public MeasureArea4PointsHorizontalWithGround(MeasureManager measureManager) {
        this.measureManager = measureManager;
        points = new ArrayList<>();
        results = new HashMap<>();
    }

    @Override
    public int getType() {
        return MeasureControlType.AREA;
    }

    @Override
    public int getMeasureType() {
        return 6;
    }

    @Override
    public int getMode() {
        return 26;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    /**
     * Static so the title can be looked up without an instance; getDescription reuses it so both
     * show the same text.
     */
    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.area.4points.horizontal.with.ground",
                "Squared area with 4 points horizontal with Ground");
    }

    @Override
    public boolean acceptsMeasureClick() {
        return true;
    }

    /**
     * This returns to the state before the first measurement: no results, empty cache, empty
     * labels. The what argument is not read. Handle indices are not reset here, because each can-method resets
     * its own index before use.
     */
    @Override
    public void clearResults(int what) {
        // crs is cleared because it alone decides hasResults; once it is null, every
        // result-reading method takes its empty or null path.
        crs = null;
        area = null;
        verticalLine = null;
        // The preview cache is emptied too, otherwise the points-based fallback branches of
        // drawMeasurement and drawOnMap2D would redraw the old preview.
        points.clear();
        results.clear();
        saved = false;
    }

    /**
     * Builds the fixed list of result rows for the panel. Both paths add rows in the same order:
     * area, distance Z, linear reference, center Z range, then the error row or a default row.
     * Both then pad with default rows up to MeasureManager.MAX_LABELS_RESULT, so each row keeps
     * its slot whether or not results exist.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double positionAccuracy, boolean removeErrorSection) {
        // Without a finished measurement only labelled empty rows are built, so the panel shows
        // the row names with no values.
        if (!hasResults()) {
            ArrayList<InfoProperty> infoProperties = new ArrayList<>();
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz",
                    "Area XYZ")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z",
                    "Distance Z")));
            measureManager.addLinearReferenceInfoProperty(infoProperties, true);
            measureManager.addCenterZRangeInfoProperty(infoProperties, true);
            // The error slot is filled either way, with an error row or a default row, so the
            // number of rows before padding does not depend on removeErrorSection.
            if (!removeErrorSection) {
                infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error",
                        "Error")));
            } else {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            // Pads up to MeasureManager.MAX_LABELS_RESULT. For example, with six rows built and a
            // maximum of eight, two default rows are appended. If the list already holds that many
            // rows, nothing is added and nothing is cut.
            for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            return infoProperties;
        }
        // setLabels puts both keys right after crs is set and again after every handle edit.
        String areaResult = results.get("areaXYZ");
        String distanceResult = results.get("distanceZ");
        ArrayList<InfoProperty> infoProperties = new ArrayList<>();
        // The area row uses getSuffixUnit2 to match getUnitValue2 in setLabels, and the distance
        // row uses getSuffixUnit to match getUnitValue1; change them in pairs so each value and
        // its suffix agree.
        infoProperties.add(new InfoProperty("areaXYZ",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz",
                        "Area XYZ"), areaResult,
                UnitManager.getSuffixUnit2(measureManager.getDisplayUnit())));
        infoProperties.add(new InfoProperty("distanceZ",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z",
                        "Distance Z"), distanceResult,
                UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        measureManager.addLinearReferenceInfoProperty(infoProperties, false);
        measureManager.addCenterZRangeInfoProperty(infoProperties, false);
        if (!removeErrorSection) {
            // The error value comes from the positionAccuracy argument, not from the stored
            // geometry, and it carries an empty unit suffix.
            infoProperties.add(new InfoProperty("errorXYZ",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.error",
                            "Error"), Numbers.doubleToString(positionAccuracy, 3),
                    ""));
        } else {
            infoProperties.add(InfoProperty.getDefaultInfoProperty());
        }
        for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            infoProperties.add(InfoProperty.getDefaultInfoProperty());
        }
        return infoProperties;
    }

    /**
     * Recomputes both labels and the bounds center from area and verticalLine, so crs, area and
     * verticalLine must all be set first. drawMeasurement sets all three before its call, and the
     * handle-edit methods call it only after their hasResults guard.
     */
    @Override
    public void setLabels() {
        // The map is rebuilt on each call, so only the two current keys remain.
        results.clear();
        // Index 0 becomes the label; index 1 is read only by getAttributeFormula for type 52.
        double areas[] = DrawUtil.calculateAreas(crs, area, MeasureManager.INTERN_CRS);
        String areaResult = measureManager.getUnitValue2(areas[0],
                5, false);
        results.put("areaXYZ", areaResult);
        // Distance Z is taken from verticalLine alone, so moving area corners leaves it unchanged.
        double posZ = DrawUtil.getDistanceZ(crs, verticalLine);
        String distanceResult = measureManager.getUnitValue1(posZ,
                3, false);
        results.put("distanceZ", distanceResult);
        // Hands the center of the area's bounding box, tagged with crs, to the manager after every
        // recomputation.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, area.getBounds().getCenter3D()));
    }

    /**
     * Relies on crs being set and cleared together with area and verticalLine; nothing else is
     * checked.
     */
    @Override
    public boolean hasResults() {
        if (crs != null) {
            return true;
        }
        return false;
    }

    /**
     * Called per viewer on each repaint. A finished measurement is drawn from stored geometry and
     * the method returns. Otherwise the counts of point and viewer measurements select a branch.
     * Equal counts compute geometry from the measurements and refresh the points cache; a point
     * count with a different viewer count redraws from the cache. The first matching branch wins,
     * so an equal-count case whose world position list comes back short draws nothing there.
     * Multi-viewer guide lines are drawn last.
     */
    @Override
    public void drawMeasurement(Graphics2D g, ViewerComponent viewer, PointMeasurement[] pointMeasurements,
                                ViewerMeasurement[] viewerMeasurements, ViewProjection viewProjection,
                                String distanceCRS, OPoint3D mouseWorld, Point mousePosition,
                                Rectangle viewport, GraphicAttributes attributes, boolean ctrlDown,
                                boolean shiftDown, boolean altDown) {
        // The finished measurement is drawn in distanceCRS by transforming the stored crs geometry
        // on every call.
        if (hasResults()) {
            //verticalLine
            SpatialObject spatialVerticalLine = verticalLine.transformCRS(crs, distanceCRS);
            DrawGraphicsUtil.drawSpatialLine(spatialVerticalLine, viewProjection, g,
                    attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
            // A single handle is drawn at the coordinate that DrawUtil.getCoordinate picks from
            // the transformed line with its flag set to true.
            Coordinate handlePoint = DrawUtil.getCoordinate(spatialVerticalLine, true);
            DrawGraphicsUtil.drawSpatialCoordinate(handlePoint, viewProjection, g,
                    attributes.getHandler(), attributes.getHandlerComposite());
            // Labels are optional per attributes; the distance label goes with the vertical line
            // and the area label with the area.
            if (attributes.showLabels()) {
                DrawGraphicsUtil.drawLineLabel(measureManager, spatialVerticalLine, viewProjection,
                        g, DrawUtil.getLabel(measureManager, results, "distanceZ",
                                1),
                        attributes.getTextColorLabels(), attributes.getFontLabels(),
                        attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                        attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(),
                        attributes.getOutlineStrokeLabels());
            }
            //area
            SpatialObject spatialArea = area.transformCRS(crs, distanceCRS);
            // The area is filled and outlined first, then its corner handles are drawn over it.
            DrawGraphicsUtil.drawSpatialArea(spatialArea, viewProjection, g,
                    attributes.getFillAreaColor(), attributes.getFillComposite(),
                    attributes.getOutlineAreaColor(), attributes.getLineComposite(),
                    attributes.getOutlineAreaStroke());
            DrawGraphicsUtil.drawSpatialPoints(spatialArea, viewProjection, g, attributes.getHandler(),
                    attributes.getHandlerComposite());
            if (attributes.showLabels()) {
                DrawGraphicsUtil.drawAreaLabel(measureManager, spatialArea, viewProjection, g, 0d,
                        DrawUtil.getLabel(measureManager, results, "areaXYZ",
                                2), attributes.getTextColorLabels(),
                        attributes.getFontLabels(), attributes.getFillColorLabels(),
                        attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(),
                        attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels());
            }
            // Returning here skips every preview branch and the multi-viewer guide lines, so once
            // results exist only the final geometry is drawn.
            return;
        }
        // Four point and four viewer measurements build the final measurement once: this branch
        // sets crs, so the next call takes the results path above.
        if (pointMeasurements.length == 4 && viewerMeasurements.length == 4) {
            //build the final area from four measurements
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(pointMeasurements, distanceCRS);
            // If fewer world positions come back than there are measurements, nothing is built or
            // drawn here and crs stays null, so the next repaint tries again.
            if (worldPositions.size() == 4) {
                // The anchors are the picked world positions in distanceCRS, in pick order; anchor
                // 0 is also the bottom of the vertical line.
                OPoint3D firstPositionAnchorCoordinateWorld = worldPositions.get(0);
                OPoint3D secondPositionAnchorCoordinateWorld = worldPositions.get(1);
                OPoint3D thirdPositionAnchorCoordinateWorld = worldPositions.get(2);
                OPoint3D fourthPositionAnchorCoordinateWorld = worldPositions.get(3);
                // S1
                OPoint3D firstPoint = DrawUtil.getIntersectionPointWithViewerMeasurement2(measureManager, viewProjection, firstPositionAnchorCoordinateWorld,
                        viewerMeasurements[1], secondPositionAnchorCoordinateWorld);
                // S2
                OPoint3D secondPointRef = DrawUtil.getPlanePointWithViewerMeasurement2(firstPoint, viewProjection,
                        viewerMeasurements[2], thirdPositionAnchorCoordinateWorld);
                // S1 is built from anchor 0 with viewer measurement 1 and anchor 1. S2 then yields
                // two plane points from S1: one from viewer measurement 2 with anchor 2
                // (secondPointRef) and one from viewer measurement 3 with anchor 3
                // (secondPointTmp). Viewer measurement 0 is not used in this computation.
                OPoint3D secondPointTmp = DrawUtil.getPlanePointWithViewerMeasurement2(firstPoint, viewProjection,
                        viewerMeasurements[3], fourthPositionAnchorCoordinateWorld);
                // S3
                OPoint3D thirdPoint = DrawUtil.getHorizontalPosition(firstPoint,
                        secondPointRef, secondPointTmp);
                // S4
                OPoint3D fourthPoint = DrawUtil.getHorizontalPosition(secondPointRef,
                        firstPoint, secondPointTmp);
                // crs is set before the transform and before setLabels because both read it; from
                // here on hasResults is true.
                crs = MeasureManager.INTERN_CRS;
                // The corners are S1, the reference plane point and the two results of
                // getHorizontalPosition, whose first two arguments are swapped between the calls
                // while secondPointTmp stays third. The area is built in distanceCRS and then
                // transformed into crs for storage.
                area = (SpatialArea) DrawUtil.createSpatialAreaFromPointTriplet(firstPoint,
                        secondPointRef, thirdPoint, fourthPoint).transformCRS(distanceCRS, crs);
                // In the final measurement the vertical line always runs from anchor 0 to S1,
                // while the preview branches draw it only when S1 lies higher.
                SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(firstPositionAnchorCoordinateWorld,
                        firstPoint);
                verticalLine = (SpatialLine) spatialLine.transformCRS(distanceCRS, crs);
                // setLabels must come after area and verticalLine are assigned, since it reads
                // both.
                setLabels();
                measureManager.refresh(true);
                // Returning also skips the multi-viewer guide lines on the frame that fixes the
                // result.
                return;
            }
        } else if (pointMeasurements.length == 3 && viewerMeasurements.length == 3) {
            //draw area preview from three measurements
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(pointMeasurements, distanceCRS);
            // Three measurements of each kind give the preview. S1 and the second corner come from
            // the measurements, and the mouse, when present, supplies the point that viewer
            // measurement 3 supplies in the final branch.
            if (worldPositions.size() == 3) {
                OPoint3D firstPositionAnchorCoordinateWorld = worldPositions.get(0);
                OPoint3D secondPositionAnchorCoordinateWorld = worldPositions.get(1);
                OPoint3D thirdPositionAnchorCoordinateWorld = worldPositions.get(2);
                //line S1
                OPoint3D firstPoint = DrawUtil.getIntersectionPointWithViewerMeasurement2(measureManager, viewProjection, firstPositionAnchorCoordinateWorld,
                        viewerMeasurements[1], secondPositionAnchorCoordinateWorld);
                // The S1 line is drawn only when S1 lies above anchor 0 in Z; for a lower or equal
                // S1 only the handle appears.
                if (firstPositionAnchorCoordinateWorld.getZ() < firstPoint.getZ()) {
                    SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(firstPositionAnchorCoordinateWorld,
                            firstPoint);
                    DrawGraphicsUtil.drawHighestSpatialLine(measureManager, spatialLine, viewProjection, g,
                            null, attributes.getLineColor(), attributes.getLineComposite(),
                            attributes.getLineStroke(), attributes.getShowLabels(), attributes.getTextColorLabels(),
                            attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                            attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(),
                            attributes.getOutlineStrokeLabels());
                }
                //first handle World
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(firstPositionAnchorCoordinateWorld, viewProjection, g,
                        viewport, attributes.getHandler(), attributes.getHandlerComposite());
                //second point
                OPoint3D secondPoint = DrawUtil.getPlanePointWithViewerMeasurement2(firstPoint, viewProjection,
                        viewerMeasurements[2], thirdPositionAnchorCoordinateWorld);
                // With a mouse position, the mouse-derived plane point takes the place of
                // secondPointTmp, and the remaining corners come from the same two
                // getHorizontalPosition calls as in the final branch.
                if (mousePosition != null) {
                    //line S2 to mouse position
                    OPoint3D fourthPoint = DrawUtil.getPlanePoint(firstPoint, viewProjection, mousePosition);
                    //third and fourth point
                    //S3
                    OPoint3D thirdPoint = DrawUtil.getHorizontalPosition(firstPoint,
                            secondPoint, fourthPoint);
                    //S4
                    OPoint3D fifthPoint = DrawUtil.getHorizontalPosition(secondPoint,
                            firstPoint, fourthPoint);
                    //area up to mouse position
                    SpatialArea spatialArea = DrawUtil.createSpatialAreaFromPointTriplet(firstPoint,
                            secondPoint, thirdPoint, fifthPoint);
                    DrawGraphicsUtil.drawSpatialArea(spatialArea, viewProjection, g,
                            attributes.getFillAreaColor(), attributes.getFillComposite(),
                            attributes.getOutlineAreaColor(), attributes.getLineComposite(),
                            attributes.getOutlineAreaStroke());
                    DrawGraphicsUtil.drawSpatialPoints(spatialArea, viewProjection, g, attributes.getHandler(),
                            attributes.getHandlerComposite());
                    // Caches five entries, all in distanceCRS: anchor 0, S1, the second corner and
                    // the two computed corners. The fallback branch and drawOnMap2D turn these
                    // into a filled area.
                    points.clear();
                    points.add(new CRSCoordinate(distanceCRS, firstPositionAnchorCoordinateWorld.getCoordinate()));
                    points.add(new CRSCoordinate(distanceCRS, firstPoint.getCoordinate()));
                    points.add(new CRSCoordinate(distanceCRS, secondPoint.getCoordinate()));
                    points.add(new CRSCoordinate(distanceCRS, thirdPoint.getCoordinate()));
                    points.add(new CRSCoordinate(distanceCRS, fifthPoint.getCoordinate()));
                } else {
                    //line S2 displayed
                    SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(firstPoint,
                            secondPoint);
                    // Without a mouse position only the edge from S1 to the second corner is
                    // shown.
                    DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, g,
                            attributes.getOutlineAreaColor(), attributes.getLineComposite(),
                            attributes.getOutlineAreaStroke());
                    DrawGraphicsUtil.drawSpatialPoints(spatialLine, viewProjection, g, attributes.getHandler(),
                            attributes.getHandlerComposite());
                    // Three entries are cached, so readers draw that edge rather than an area.
                    points.clear();
                    points.add(new CRSCoordinate(distanceCRS, firstPositionAnchorCoordinateWorld.getCoordinate()));
                    points.add(new CRSCoordinate(distanceCRS, firstPoint.getCoordinate()));
                    points.add(new CRSCoordinate(distanceCRS, secondPoint.getCoordinate()));
                }
            }
        } else if (pointMeasurements.length == 3 && points.size() >= 3) {
            //draw area from points
            OPoint3D firstPointWorld = OPoint3D.fromCoordinate(points.get(0).transformTo(
                    viewProjection.getCRS()).getCoordinate(), true);
            // Fallback for three point measurements when the viewer count is not three. The
            // preview is rebuilt from the cache, with each entry converted from its stored CRS
            // into this viewer's projection CRS.
            OPoint3D secondPointWorld = OPoint3D.fromCoordinate(points.get(1).transformTo(
                    viewProjection.getCRS()).getCoordinate(), true);
            OPoint3D thirdPointWorld = OPoint3D.fromCoordinate(points.get(2).transformTo(
                    viewProjection.getCRS()).getCoordinate(), true);
            // The first cached edge, anchor 0 to S1, is drawn here with no Z comparison.
            SpatialLine line = DrawUtil.createSpatialLineFromPointPair(firstPointWorld, secondPointWorld);
            DrawGraphicsUtil.drawHighestSpatialLine(measureManager, line, viewProjection, g,
                    null, attributes.getLineColor(), attributes.getLineComposite(),
                    attributes.getLineStroke(), attributes.getShowLabels(), attributes.getTextColorLabels(),
                    attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                    attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(),
                    attributes.getOutlineStrokeLabels());
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(firstPointWorld, viewProjection, g,
                    viewport, attributes.getHandler(), attributes.getHandlerComposite());
            // Five entries mean the mouse was present when the cache was written, so the area
            // through entries 1 to 4 is filled; with three entries only the edge from entry 1 to
            // entry 2 is drawn.
            if (points.size() == 5) {
                //area from the stored points
                SpatialArea spatialArea = DrawUtil.createSpatialAreaFromPointTriplet(secondPointWorld,
                        thirdPointWorld, OPoint3D.fromCoordinate(
                                points.get(3).transformTo(viewProjection.getCRS()).getCoordinate(), true),
                        OPoint3D.fromCoordinate(
                                points.get(4).transformTo(viewProjection.getCRS()).getCoordinate(), true));
                DrawGraphicsUtil.drawSpatialArea(spatialArea, viewProjection, g,
                        attributes.getFillAreaColor(), attributes.getFillComposite(),
                        attributes.getOutlineAreaColor(), attributes.getLineComposite(),
                        attributes.getOutlineAreaStroke());
                DrawGraphicsUtil.drawSpatialPoints(spatialArea, viewProjection, g, attributes.getHandler(),
                        attributes.getHandlerComposite());
            } else {
                SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(secondPointWorld,
                        thirdPointWorld);
                DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, g,
                        attributes.getOutlineAreaColor(), attributes.getLineComposite(),
                        attributes.getOutlineAreaStroke());
                DrawGraphicsUtil.drawSpatialPoints(spatialLine, viewProjection, g, attributes.getHandler(),
                        attributes.getHandlerComposite());
            }
        } else if (pointMeasurements.length == 2 && viewerMeasurements.length == 2) {
            //draw lines from two measurements
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(pointMeasurements, distanceCRS);
            // Two measurements of each kind: S1 is computed as in the final branch, and the mouse,
            // when present, gives the plane point for the next edge.
            if (worldPositions.size() == 2) {
                OPoint3D firstPositionAnchorCoordinateWorld = worldPositions.get(0);
                OPoint3D secondPositionAnchorCoordinateWorld = worldPositions.get(1);
                //line S1
                OPoint3D firstPoint = DrawUtil.getIntersectionPointWithViewerMeasurement2(measureManager, viewProjection, firstPositionAnchorCoordinateWorld,
                        viewerMeasurements[1], secondPositionAnchorCoordinateWorld);
                // Same Z test as in the three-measurement preview.
                if (firstPositionAnchorCoordinateWorld.getZ() < firstPoint.getZ()) {
                    SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(firstPositionAnchorCoordinateWorld,
                            firstPoint);
                    DrawGraphicsUtil.drawHighestSpatialLine(measureManager, spatialLine, viewProjection, g,
                            null, attributes.getLineColor(), attributes.getLineComposite(),
                            attributes.getLineStroke(), attributes.getShowLabels(), attributes.getTextColorLabels(),
                            attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                            attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(),
                            attributes.getOutlineStrokeLabels());
                }
                //first handle World
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(firstPositionAnchorCoordinateWorld, viewProjection, g,
                        viewport, attributes.getHandler(), attributes.getHandlerComposite());
                if (mousePosition != null) {
                    //line S2 to mouse position
                    OPoint3D secondPoint = DrawUtil.getPlanePoint(firstPoint, viewProjection, mousePosition);
                    SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(firstPoint,
                            secondPoint);
                    DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, g,
                            attributes.getOutlineAreaColor(), attributes.getLineComposite(),
                            attributes.getOutlineAreaStroke());
                    // Three entries: anchor 0, S1 and the mouse-derived point, which readers draw
                    // as a second edge.
                    points.clear();
                    points.add(new CRSCoordinate(distanceCRS, firstPositionAnchorCoordinateWorld.getCoordinate()));
                    points.add(new CRSCoordinate(distanceCRS, firstPoint.getCoordinate()));
                    points.add(new CRSCoordinate(distanceCRS, secondPoint.getCoordinate()));
                } else {
                    // Without a mouse only anchor 0 and S1 are kept, so the fallback draws no
                    // second edge.
                    points.clear();
                    points.add(new CRSCoordinate(distanceCRS, firstPositionAnchorCoordinateWorld.getCoordinate()));
                    points.add(new CRSCoordinate(distanceCRS, firstPoint.getCoordinate()));
                }
                // handle
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(firstPoint, viewProjection, g,
                        viewport, attributes.getHandler(), attributes.getHandlerComposite());
            }
        } else if (pointMeasurements.length == 2 && points.size() >= 2) {
            //draw line from points
            OPoint3D firstPointWorld = OPoint3D.fromCoordinate(points.get(0).transformTo(
                    viewProjection.getCRS()).getCoordinate(), true);
            // Fallback for two point measurements with a different viewer count. It redraws anchor
            // 0 to S1 from the cache with handles on both ends, then the edge to entry 2 if a
            // mouse point was cached.
            OPoint3D secondPointWorld = OPoint3D.fromCoordinate(points.get(1).transformTo(
                    viewProjection.getCRS()).getCoordinate(), true);
            SpatialLine line = DrawUtil.createSpatialLineFromPointPair(firstPointWorld, secondPointWorld);
            DrawGraphicsUtil.drawHighestSpatialLine(measureManager, line, viewProjection, g,
                    null, attributes.getLineColor(), attributes.getLineComposite(),
                    attributes.getLineStroke(), attributes.getShowLabels(), attributes.getTextColorLabels(),
                    attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                    attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(),
                    attributes.getOutlineStrokeLabels());
            DrawGraphicsUtil.drawSpatialPoints(line, viewProjection, g,
                    attributes.getHandler(), attributes.getHandlerComposite());
            if (points.size() == 3) {
                //line to the third point
                SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(secondPointWorld,
                        OPoint3D.fromCoordinate(points.get(2).transformTo(viewProjection.getCRS()).getCoordinate(), true));
                DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, g,
                        attributes.getOutlineAreaColor(), attributes.getLineComposite(),
                        attributes.getOutlineAreaStroke());
            }
        } else if (pointMeasurements.length == 1 && viewerMeasurements.length == 1) {
            //draw line with a pointMeasurement and a viewerMeasurement
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(pointMeasurements, distanceCRS);
            // One measurement of each kind: the line runs from the anchor to the point that
            // getIntersectionPoint derives from the mouse position.
            if (worldPositions.size() == 1) {
                OPoint3D firstPositionAnchorCoordinateWorld = worldPositions.get(0);
                if (mousePosition != null) {
                    //line from world to mouse position
                    OPoint3D pt = DrawUtil.getIntersectionPoint(measureManager, viewProjection, firstPositionAnchorCoordinateWorld, mousePosition);
                    // The line and the second cache entry appear only when the derived point lies
                    // above the anchor; otherwise the cache keeps the anchor alone.
                    if (firstPositionAnchorCoordinateWorld.getZ() < pt.getZ()) {
                        SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(firstPositionAnchorCoordinateWorld,
                                pt);
                        DrawGraphicsUtil.drawHighestSpatialLine(measureManager, spatialLine, viewProjection, g,
                                null, attributes.getLineColor(), attributes.getLineComposite(),
                                attributes.getLineStroke(), attributes.getShowLabels(), attributes.getTextColorLabels(),
                                attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                                attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(),
                                attributes.getOutlineStrokeLabels());
                        points.clear();
                        points.add(new CRSCoordinate(distanceCRS, firstPositionAnchorCoordinateWorld.getCoordinate()));
                        points.add(new CRSCoordinate(distanceCRS, pt.getCoordinate()));
                    } else {
                        points.clear();
                        points.add(new CRSCoordinate(distanceCRS, firstPositionAnchorCoordinateWorld.getCoordinate()));
                    }
                } else {
                    // Without a mouse only the anchor is cached.
                    points.clear();
                    points.add(new CRSCoordinate(distanceCRS, firstPositionAnchorCoordinateWorld.getCoordinate()));
                }
                // The anchor handle is drawn whatever the Z test or mouse state gave.
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(firstPositionAnchorCoordinateWorld, viewProjection, g,
                        viewport, attributes.getHandler(), attributes.getHandlerComposite());
            }
        } else if (pointMeasurements.length == 1 && points.size() > 0) {
            //drawn point or line from points
            OPoint3D firstPointWorld = OPoint3D.fromCoordinate(points.get(0).transformTo(
                    viewProjection.getCRS()).getCoordinate(), true);
            // Fallback for a single point measurement: a line to the second entry when one was
            // cached, then the handle at the cached anchor.
            if (points.size() > 1) {
                //line to the second point
                SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(firstPointWorld,
                        OPoint3D.fromCoordinate(points.get(1).transformTo(viewProjection.getCRS()).getCoordinate(), true));
                DrawGraphicsUtil.drawHighestSpatialLine(measureManager, spatialLine, viewProjection, g,
                        null, attributes.getLineColor(), attributes.getLineComposite(),
                        attributes.getLineStroke(), attributes.getShowLabels(), attributes.getTextColorLabels(),
                        attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                        attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(),
                        attributes.getOutlineStrokeLabels());
            }
            // The anchor handle is drawn last so it sits over the line.
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(firstPointWorld, viewProjection, g,
                    viewport, attributes.getHandler(), attributes.getHandlerComposite());
        }
        // Guide lines between successive viewer measurements are drawn only when the measurement
        // spans more than one viewer. This point is reached only while no result exists and the
        // final branch did not return.
        if (!measureManager.isMeasureIn1Viewer()) {
            //if the measure is made with at least 2 viewers
            if (viewerMeasurements.length == 1) {
                // With one viewer measurement the helper gets the mouse position and a count of 2.
                // With two or three, consecutive measurements are joined and the last one is
                // joined to the mouse when present. With four, the three joins are drawn and there
                // is no mouse line.
                DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasurements, viewProjection, g, mousePosition,
                        attributes.getLineColor(), attributes.getLineComposite(),
                        attributes.getLineStroke(), 2);
            } else if (viewerMeasurements.length == 2) {
                //from viewer i to viewer i + 1
                DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerMeasurements[0],
                        viewerMeasurements[1], viewProjection, g, attributes.getLineColor(), attributes.getLineComposite(),
                        attributes.getLineStroke());
                //from viewer i + 1 to mouse position
                if (mousePosition != null) {
                    DrawGraphicsUtil.drawLineWhenMeasureIn2ViewersMouse(viewerMeasurements[1],
                            viewProjection, g, mousePosition, attributes.getLineColor(), attributes.getLineComposite(),
                            attributes.getLineStroke());
                }
            } else if (viewerMeasurements.length == 3) {
                //from viewer i to viewer i + 1
                DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerMeasurements[0],
                        viewerMeasurements[1], viewProjection, g, attributes.getLineColor(), attributes.getLineComposite(),
                        attributes.getLineStroke());
                //from viewer i + 1 to viewer i + 2
                DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerMeasurements[1],
                        viewerMeasurements[2], viewProjection, g, attributes.getLineColor(), attributes.getLineComposite(),
                        attributes.getLineStroke());
                //from viewer i + 2 to mouse position
                if (mousePosition != null) {
                    DrawGraphicsUtil.drawLineWhenMeasureIn2ViewersMouse(viewerMeasurements[2],
                            viewProjection, g, mousePosition, attributes.getLineColor(), attributes.getLineComposite(),
                            attributes.getLineStroke());
                }
            } else if (viewerMeasurements.length == 4) {
                //from viewer i to viewer i + 1
                DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerMeasurements[0],
                        viewerMeasurements[1], viewProjection, g, attributes.getLineColor(), attributes.getLineComposite(),
                        attributes.getLineStroke());
                //from viewer i + 1 to viewer i + 2
                DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerMeasurements[1],
                        viewerMeasurements[2], viewProjection, g, attributes.getLineColor(), attributes.getLineComposite(),
                        attributes.getLineStroke());
                //from viewer i + 2 to viewer i + 3
                DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerMeasurements[2],
                        viewerMeasurements[3], viewProjection, g, attributes.getLineColor(), attributes.getLineComposite(),
                        attributes.getLineStroke());
            }
            // Handles for all viewer measurements are drawn after the lines, so they paint on top.
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewProjection, g, viewport,
                    attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    /**
     * Null until a measurement is finished, MeasureManager.INTERN_CRS afterwards.
     */
    @Override
    public String getCRS() {
        return crs;
    }

    @Override
    public boolean canStopMeasurement() {
        return false;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measureMap2Actions) {
    }

    /**
     * Draws the same state in 2D map coordinates: the finished measurement if there is one,
     * otherwise whatever the points cache holds. Each entry is transformed from its stored CRS
     * into the CRS of viewDefinition and placed with the affine transform. Only the results path
     * and a five-entry cache draw a filled area.
     */
    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeasurements, ViewDefinition viewDefinition,
                            AffineTransform at, OPoint3D mouse2D, GraphicAttributes attributes) {
        if (hasResults()) {
            //verticalLine
            SpatialObject spatialVerticalLine = verticalLine.transformCRS(crs, viewDefinition.getCRS());
            // Only the handle of the vertical line is drawn on the map, not the line itself.
            Coordinate handlePoint = DrawUtil.getCoordinate(spatialVerticalLine, true);
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(handlePoint, at, g,
                    attributes.getHandler(), attributes.getHandlerComposite());
            //area
            SpatialObject spatialArea = area.transformCRS(crs, viewDefinition.getCRS());
            DrawGraphicsUtil.drawSpatialAreaOnMap2D(spatialArea, at, g,
                    attributes.getFillAreaColor(), attributes.getFillComposite(),
                    attributes.getOutlineAreaColor(), attributes.getLineComposite(),
                    attributes.getOutlineAreaStroke());
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialArea, at, g, attributes.getHandler(),
                    attributes.getHandlerComposite());
            return;
        }
        // One or two cached entries both show only the anchor handle, so the S1 point of a
        // two-entry cache does not appear on the map.
        if (points.size() == 1) {
            //first handle
            Coordinate handlePoint = points.get(0).transformTo(viewDefinition.getCRS()).getCoordinate();
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(handlePoint, at, g,
                    attributes.getHandler(), attributes.getHandlerComposite());
            return;
        }
        if (points.size() == 2) {
            //first handle
            Coordinate handlePoint = points.get(0).transformTo(viewDefinition.getCRS()).getCoordinate();
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(handlePoint, at, g,
                    attributes.getHandler(), attributes.getHandlerComposite());
            return;
        }
        // Three entries: the edge from entry 1 to entry 2, plus handles on entries 0 and 2.
        if (points.size() == 3) {
            //line second and third point and first and third point handle
            Coordinate firstPoint = points.get(0).transformTo(viewDefinition.getCRS()).getCoordinate();
            Coordinate secondPoint = points.get(1).transformTo(viewDefinition.getCRS()).getCoordinate();
            Coordinate thirdPoint = points.get(2).transformTo(viewDefinition.getCRS()).getCoordinate();
            SpatialLine line = DrawUtil.createSpatialLineFromCoordinatePair(secondPoint, thirdPoint);
            DrawGraphicsUtil.drawSpatialLineOnMap2D(line, at, g,
                    attributes.getOutlineAreaColor(), attributes.getLineComposite(),
                    attributes.getOutlineAreaStroke());
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(firstPoint, at, g, attributes.getHandler(),
                    attributes.getHandlerComposite());
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(thirdPoint, at, g, attributes.getHandler(),
                    attributes.getHandlerComposite());
            return;
        }
        // Five entries fill the preview area through entries 1 to 4; there is no four-entry case,
        // and drawMeasurement never caches four.
        if (points.size() == 5) {
            SpatialArea spatialArea = DrawUtil.createSpatialAreaFromPointTripletCoordinates(
                    points.get(1).transformTo(viewDefinition.getCRS()).getCoordinate(),
                    points.get(2).transformTo(viewDefinition.getCRS()).getCoordinate(),
                    points.get(3).transformTo(viewDefinition.getCRS()).getCoordinate(),
                    points.get(4).transformTo(viewDefinition.getCRS()).getCoordinate());
            DrawGraphicsUtil.drawSpatialAreaOnMap2D(spatialArea, at, g,
                    attributes.getFillAreaColor(), attributes.getFillComposite(),
                    attributes.getOutlineAreaColor(), attributes.getLineComposite(),
                    attributes.getOutlineAreaStroke());
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialArea, at, g, attributes.getHandler(),
                    attributes.getHandlerComposite());
        }
    }

    /**
     * Returns the stored area converted by DrawUtil from crs into distanceCRS, or null before a
     * measurement is finished.
     */
    @Override
    public SpatialObject getSpatialObject(String distanceCRS) {
        if (hasResults()) {
            return DrawUtil.getSpatialAreaFromSpatialArea(area, crs, distanceCRS);
        }
        return null;
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String distanceCRS) {
        return null;
    }

    /**
     * List form of the same conversion; also null without results, and type is not read.
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String distanceCRS) {
        if (hasResults()) {
            return DrawUtil.getListSpatialAreaFromSpatialArea(area, crs, distanceCRS);
        }
        return null;
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    /**
     * Four viewer measurements are needed for the four picks, so three or fewer report not ready.
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
        //4 elements required
        if (viewerMeasurements.size() >= 4) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the handle under the mouse on the area, transformed into the viewer's view CRS, and
     * stores its index for replaceMeasureHandle. The index is reset to -1 first, so an index from
     * an earlier call cannot survive an early false return.
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerPlugIn, ViewerMeasurement[] viewerMeasurements,
                                           MouseEvent mouseEvent) {
        replaceHandleIndex = -1;
        if (!hasResults()) {
            return false;
        }
        //take the handle into account
        replaceHandleIndex = DrawUtil.hasMeasureHandle(area.transformCRS(crs,
                viewerPlugIn.getMapViewer().getViewCRS()), viewerPlugIn, mouseEvent);
        // An index of 0 is refused just like -1, so the handle that DrawUtil reports as index 0
        // cannot be dragged.
        if (replaceHandleIndex == 0
                || replaceHandleIndex == -1) {
            return false;
        }
        return true;
    }

    /**
     * Uses replaceHandleIndex from the preceding canReplaceMeasureHandle, so that call must come
     * first for the same press. The area is handed to DrawUtil without being reassigned, and the
     * labels are rebuilt afterwards.
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent viewerPlugIn, ViewerMeasurement[] viewerMeasurements,
                                     MouseEvent mouseEvent) {
        if (!hasResults()) {
            return;
        }
        DrawUtil.replaceMeasureHandle(replaceHandleIndex, area, crs, viewerPlugIn,
                mouseEvent.getPoint());
        saved = false;
        setLabels();
    }

    /**
     * Same lookup as canReplaceMeasureHandle, with an extra limit on how few coordinates the area
     * may keep.
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerPlugIn, MouseEvent mouseEvent) {
        removeHandleIndex = -1;
        if (!hasResults()) {
            return false;
        }
        // An area that lists three or fewer coordinates gives up no more corners.
        if (area.listCoordinates().length <= 3) {
            //4 points required
            return false;
        }
        //take the handle into account
        removeHandleIndex = DrawUtil.hasMeasureHandle(area.transformCRS(crs,
                viewerPlugIn.getMapViewer().getViewCRS()), viewerPlugIn, mouseEvent);
        // As with replacement, index 0 is refused.
        if (removeHandleIndex == 0
                || removeHandleIndex == -1) {
            return false;
        }
        return true;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent viewerPlugIn, MouseEvent mouseEvent) {
        // Besides hasResults, the index check stops a removal when the preceding
        // canRemoveMeasureHandle found nothing or returned early.
        if (!hasResults() || (removeHandleIndex == -1)) {
            return;
        }
        // DrawUtil returns the area that replaces the field, with the false flag passed through.
        // setLabels then recomputes the area text, while Distance Z stays as it was.
        area = (SpatialArea) DrawUtil.removeMeasureHandle(removeHandleIndex, area, false);
        saved = false;
        setLabels();
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
        return false;
    }

    /**
     * Hit-tests the mouse against the area's edges after transforming the area into the viewer's
     * view CRS; with no results there is nothing to hit.
     */
    @Override
    public boolean aboveLineSegment(ViewerComponent viewerPlugIn, ViewerMeasurement[] viewerMeasurements,
                                    MouseEvent mouseEvent) {
        if (!hasResults()) {
            return false;
        }
        SpatialObject spatialObject = area.transformCRS(crs, viewerPlugIn.getMapViewer().getViewCRS());
        return DrawUtil.aboveLineSegment(spatialObject, viewerPlugIn, mouseEvent);
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasurements,
                                                MouseEvent mouseEvent) {
        if (!hasResults()) {
            return false;
        }
        // A null return means no point was added, and the area, labels and saved flag stay
        // untouched.
        SpatialObject spatialObject = DrawUtil.addPointWhenAboveLineSegment(area, crs, measureManager,
                mapViewer, mouseEvent, false);
        if (spatialObject == null) {
            return false;
        }
        area = (SpatialArea) spatialObject;
        saved = false;
        setLabels();
        return true;
    }

    @Override
    public void setSaved() {
        saved = true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public void setNewSpatialObject(String distanceCRS, SpatialObject spatialObject) {
    }

    @Override
    public void changedMeasureOptions() {
    }

    @Override
    public SpatialBox getDisplayBox(String distanceCRS) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox spatialBox) {
    }

    @Override
    public void createPointCloudSelection() {
    }

    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    /**
     * Returns one numeric attribute per type code, or null when no measurement exists or the code
     * has no value here. Codes 11 to 13 and 21 to 23 give X, Y and Z of positions 0 and 1 in
     * distanceCRS. Codes 17 and 27 pass those Z values to DrawUtil.getGroundHeight. Codes 41 to 43
     * and 51 to 52 pick entries of the length and area arrays. Codes 67 and 76 to 82 come from the
     * manager, and 119 to 136 give the Z of positions 2 to 19.
     */
    @Override
    public Double getAttributeFormula(int type, String distanceCRS, MapViewer mapViewer) {
        if (!hasResults()) {
            return null;
        }
        if (type == 11) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(area, 0),
                    distanceCRS));
        } else if (type == 12) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(area, 0),
                    distanceCRS));
        } else if (type == 13) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 0),
                    distanceCRS));
        } else if (type == 17) {
            // The ground height is derived from the Z of position 0 in distanceCRS, and DrawUtil's
            // result is returned as is.
            return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs,
                    DrawUtil.getPositionIndex(area, 0), distanceCRS));
        } else if (type == 21) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(area, 1),
                    distanceCRS));
        } else if (type == 22) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(area, 1),
                    distanceCRS));
        } else if (type == 23) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 1),
                    distanceCRS));
        } else if (type == 27) {
            return DrawUtil.getGroundHeight(mapViewer,
                    DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 1),
                            distanceCRS));
        } else if (type == 31) {
            return null;
        } else if (type == 32) {
            return null;
        } else if (type == 33) {
            return null;
        } else if (type == 34) {
            return null;
        } else if (type == 35) {
            return null;
        } else if (type == 41) {
            // Each length or area code recomputes the whole array and returns one element. Codes
            // 41, 42 and 43 read indices 0, 1 and 2 of calculateLengths, and codes 51 and 52 read
            // indices 0 and 1 of calculateAreas, always computed in the internal CRS rather than
            // distanceCRS.
            return new Double(DrawUtil.calculateLengths(crs, area, MeasureManager.INTERN_CRS)[0]);
        } else if (type == 42) {
            return new Double(DrawUtil.calculateLengths(crs, area, MeasureManager.INTERN_CRS)[1]);
        } else if (type == 43) {
            return new Double(DrawUtil.calculateLengths(crs, area, MeasureManager.INTERN_CRS)[2]);
        } else if (type == 51) {
            return new Double(DrawUtil.calculateAreas(crs, area, MeasureManager.INTERN_CRS)[0]);
        } else if (type == 52) {
            return new Double(DrawUtil.calculateAreas(crs, area, MeasureManager.INTERN_CRS)[1]);
        } else if (type == 61) {
            return null;
        } else if (type == 62) {
            return null;
        } else if (type == 63) {
            return null;
        } else if (type == 64) {
            return null;
        } else if (type == 65) {
            return null;
        } else if (type == 67) {
            return measureManager.getLinearReferenceAttributeFormulaLength();
        } else if (type == 68) {
            return null;
        } else if (type == 69) {
            return null;
        } else if (type == 70) {
            return null;
        } else if (type == 71) {
            return null;
        } else if (type == 72) {
            return null;
        } else if (type == 73) {
            return null;
        } else if (type == 74) {
            return null;
        } else if (type == 75) {
            return null;
        } else if (type == 76) {
            // Linear-reference and center-Z values are not computed here; the manager supplies
            // them for 67 and for 76 to 82.
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (type == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if (type == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if (type == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        } else if (type == 80) {
            return measureManager.getCenterZRangeAttributeFormula();
        } else if (type == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        } else if (type == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        } else if (type == 83) {
            return null;
        } else if (type == 84) {
            return null;
        } else if (type == 85) {
            return null;
        } else if (type == 86) {
            return null;
        } else if (type == 87) {
            return null;
        } else if (type == 88) {
            return null;
        } else if (type == 89) {
            return null;
        } else if (type == 90) {
            return null;
        } else if (type == 91) {
            return null;
        } else if (type == 92) {
            return null;
        } else if (type == 93) {
            return null;
        } else if (type == 94) {
            return null;
        } else if (type == 95) {
            return null;
        } else if (type == 96) {
            return null;
        } else if (type == 97) {
            return null;
        } else if (type == 98) {
            return null;
        } else if (type == 99) {
            return null;
        } else if (type == 100) {
            return null;
        } else if (type == 101) {
            return null;
        } else if (type == 102) {
            return null;
        } else if (type == 103) {
            return null;
        } else if (type == 104) {
            return null;
        } else if (type == 105) {
            return null;
        } else if (type == 106) {
            return null;
        } else if (type == 107) {
            return null;
        } else if (type == 108) {
            return null;
        } else if (type == 109) {
            return null;
        } else if (type == 110) {
            return null;
        } else if (type == 111) {
            return null;
        } else if (type == 112) {
            return null;
        } else if (type == 113) {
            return null;
        } else if (type == 114) {
            return null;
        } else if (type == 115) {
            return null;
        } else if (type == 116) {
            return null;
        } else if (type == 117) {
            return null;
        } else if (type == 118) {
            return null;
        } else if (type == 119) {
            // From 119 on, the position index is the code minus 117: 119 reads position 2, and 127
            // reads position 10. What happens for a position the area does not have is left to
            // DrawUtil.getPositionIndex.
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 2),
                    distanceCRS));
        } else if (type == 120) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 3),
                    distanceCRS));
        } else if (type == 121) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 4),
                    distanceCRS));
        } else if (type == 122) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 5),
                    distanceCRS));
        } else if (type == 123) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 6),
                    distanceCRS));
        } else if (type == 124) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 7),
                    distanceCRS));
        } else if (type == 125) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 8),
                    distanceCRS));
        } else if (type == 126) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 9),
                    distanceCRS));
        } else if (type == 127) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 10),
                    distanceCRS));
        } else if (type == 128) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 11),
                    distanceCRS));
        } else if (type == 129) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 12),
                    distanceCRS));
        } else if (type == 130) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 13),
                    distanceCRS));
        } else if (type == 131) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 14),
                    distanceCRS));
        } else if (type == 132) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 15),
                    distanceCRS));
        } else if (type == 133) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 16),
                    distanceCRS));
        } else if (type == 134) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 17),
                    distanceCRS));
        } else if (type == 135) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 18),
                    distanceCRS));
        } else if (type == 136) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 19),
                    distanceCRS));
        } else if (type == 138) {
            return null;
        } else {
            return null;
        }
    }

    /**
     * Every path returns null, including code 137, whether or not results exist.
     */
    @Override
    public Integer getAttributeFormulaInt(int type) {
        if (!hasResults()) {
            return null;
        }
        if (type == 137) {
            return null;
        }
        return null;
    }

    /**
     * No attribute function list is provided; callers get null.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        return null;
    }

}
