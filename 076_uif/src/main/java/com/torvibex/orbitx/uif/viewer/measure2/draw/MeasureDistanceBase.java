/*
 * Measures the distance between two picked points and keeps the result as a line stored in
 * MeasureManager.INTERN_CRS. Once two point picks resolve to exactly two world positions,
 * drawMeasurement builds the line and calls setLabels, which fills a label map with horizontal
 * distance, vertical distance, slope and slant text and passes the line's bounding-box center to
 * the manager. The crs field doubles as the results flag: hasResults, both drawing methods, the
 * exports and the attribute lookup choose between a picking path and a finished-line path on it.
 * Dragging a handle and setNewSpatialObject also feed back through setLabels, and moving a handle
 * or clearing results resets the saved flag.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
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
 * Holds at most one finished line at a time; every consumer converts it from its stored CRS into
 * the CRS it needs, on each call.
 */
public class MeasureDistanceBase extends MeasureControl {

    /**
     * Supplies unit formatting, the display unit and the linear-reference and center-Z rows, and
     * receives the bounds coordinate and refresh calls.
     */
    private MeasureManager manager;
    /**
     * CRS the line is stored in; non-null exactly when results exist, because hasResults tests
     * only this field. Both creation paths set it together with line, and clearResults nulls both.
     */
    private String crs;
    /**
     * The measured line, kept in crs; drawing, hit tests and exports transform it on demand.
     */
    private SpatialLine line;
    /**
     * Formatted result strings keyed by "distanceXY", "distanceZ", "slope" and "slant"; setLabels
     * rebuilds them, and getInfoProperties and drawMeasurement read them.
     */
    private HashMap<String, String> labels;
    /**
     * True after setSaved; reset by clearResults and by replaceMeasureHandle, since a moved handle
     * changes the geometry.
     */
    private boolean saved;
    /**
     * Handle index found by canReplaceMeasureHandle and consumed by replaceMeasureHandle, so the
     * two must run in that order for one mouse gesture; -1 means no handle was hit.
     */
    private int handleIndex;

    /**
     * Returns null, so callers get no list from this class.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        return null;
    }

    /**
     * A new control has no results, because crs starts null; the label map is created only here.
     */
    public MeasureDistanceBase(MeasureManager measureManager) {
        this.manager = measureManager;

        this.labels = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        return MeasureControlType.DISTANCE;
    }

    @Override
    public int getMeasureType() {
        return 5;
    }

    @Override
    public int getMode() {
        return 8;
    }

    /**
     * The description is the localized title, which falls back to "Distance Base" when the
     * settings have no text for the key.
     */
    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        return Settings.getLanguage(
                "ext_panorama.measure.control.panel.title.distance.base", "Distance Base");
    }

    @Override
    public boolean acceptsMeasureClick() {
        return true;
    }

    /**
     * The what argument is not used here; all results are dropped at once. The labels map is
     * cleared rather than replaced, because it is created once in the constructor and never
     * reassigned.
     */
    @Override
    public void clearResults(int what) {
        crs = null;
        line = null;
        labels.clear();
        saved = false;
    }

    /**
     * Builds the result-panel rows in a fixed order: XY distance, Z distance, slope, slant, the
     * manager's linear-reference and center-Z rows, then the error slot. Without results, the same
     * rows are produced with empty values, so the panel layout does not shift when a measurement
     * finishes.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double errorXYZ, boolean errorOnly) {
        if (!hasResults()) {
            ArrayList<InfoProperty> res = new ArrayList<InfoProperty>();
            res.add(InfoProperty.createEmpty(Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.distance.xy", "Distance XY")));
            res.add(InfoProperty.createEmpty(Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.distance.z", "Distance Z")));
            res.add(InfoProperty.createEmpty(Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.slope", "Slope")));
            res.add(InfoProperty.createEmpty(Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.slant", "Slant")));
            manager.addLinearReferenceInfoProperty(res, true);
            manager.addCenterZRangeInfoProperty(res, true);
            // The error slot is always filled: with an empty error row, or with a default property
            // when errorOnly is set, so the rows after it keep their positions.
            if (!errorOnly) {
                res.add(InfoProperty.createEmpty(Settings.getLanguage(
                        "ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                res.add(InfoProperty.getDefaultInfoProperty());
            }
            // Pads with default properties up to MeasureManager.MAX_LABELS_RESULT; for example, 7
            // rows and a maximum of 10 gets three defaults. A list already at or above the maximum
            // is left as is, never trimmed.
            for (int i = res.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                res.add(InfoProperty.getDefaultInfoProperty());
            }
            return res;
        }

        // Values come from the label map; a key that setLabels has not filled gives null here.
        String labelDisplayXY = labels.get("distanceXY");
        String labelDisplayZ = labels.get("distanceZ");
        String labelDisplaySlope = labels.get("slope");
        String labelDisplaySlant = labels.get("slant");

        ArrayList<InfoProperty> res = new ArrayList<InfoProperty>();
        // Both distance rows carry the manager's display-unit suffix, slope is shown in percent
        // and slant in degrees.
        res.add(new InfoProperty("distanceXY", Settings.getLanguage(
                "ext_panorama.measure.control.panel.label.distance.xy", "Distance XY"),
                labelDisplayXY, UnitManager.getSuffixUnit(manager.getDisplayUnit())));
        res.add(new InfoProperty("distanceZ", Settings.getLanguage(
                "ext_panorama.measure.control.panel.label.distance.z", "Distance Z"),
                labelDisplayZ, UnitManager.getSuffixUnit(manager.getDisplayUnit())));
        res.add(new InfoProperty("slope", Settings.getLanguage(
                "ext_panorama.measure.control.panel.label.slope", "Slope"), labelDisplaySlope, "%"));
        res.add(new InfoProperty("slant", Settings.getLanguage(
                "ext_panorama.measure.control.panel.label.slant", "Slant"), labelDisplaySlant,
                "deg"));
        manager.addLinearReferenceInfoProperty(res, false);
        manager.addCenterZRangeInfoProperty(res, false);
        if (!errorOnly) {
            // The error value is formatted to three decimals and has no unit suffix.
            res.add(new InfoProperty("errorXYZ", Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.error", "Error"),
                    Numbers.doubleToString(errorXYZ, 3), ""));
        } else {
            res.add(InfoProperty.getDefaultInfoProperty());
        }
        for (int i = res.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            res.add(InfoProperty.getDefaultInfoProperty());
        }
        return res;
    }

    /**
     * Requires crs and line to be set, because every value is computed from them; both creation
     * paths and replaceMeasureHandle assign the geometry before calling this.
     */
    @Override
    public void setLabels() {
        labels.clear();
        double distanceXY = DrawUtil.getDistanceXY(crs, line);
        // Distances are converted to text by the manager with three decimals, so they follow the
        // current display unit.
        String labelDisplayXY = manager.getUnitValue1(distanceXY, 3, false);
        labels.put("distanceXY", labelDisplayXY);
        double distanceZ = DrawUtil.getDistanceZ(crs, line);
        String labelDisplayZ = manager.getUnitValue1(distanceZ, 3, false);
        labels.put("distanceZ", labelDisplayZ);
        double slope = DrawUtil.getSlope(crs, line);
        // Slopes above 1000 are shown as "/" instead of a number: 1000.0 prints, 1000.5 becomes
        // "/". A NaN slope also fails the comparison and shows "/".
        String labelDisplaySlope = "/";
        if (slope <= 1000) {
            labelDisplaySlope = Numbers.doubleToString(slope, 3);
        }
        labels.put("slope", labelDisplaySlope);
        double slant = DrawUtil.getSlant(crs, line);
        String labelDisplaySlant = Numbers.doubleToString(slant, 3);
        labels.put("slant", labelDisplaySlant);
        // Compute the center coordinate of the bounding box
        manager.setBoundsCoordinate(new CRSCoordinate(crs, line.getBounds().getCenter3D()));
    }

    /**
     * Tests only crs; line is assumed to be set alongside it.
     */
    @Override
    public boolean hasResults() {
        if (crs != null) {
            return true;
        }
        return false;
    }

    /**
     * Has two roles. With results, it paints the stored line. Without results, it paints picking
     * feedback, and when two picks are available it also completes the measurement as a side
     * effect of painting.
     */
    @Override
    public void drawMeasurement(Graphics2D g, ViewerComponent ownerPanel,
                                PointMeasurement[] pointMeasures, ViewerMeasurement[] viewerMeasures, ViewProjection vp,
                                String viewCRS, OPoint3D mousePosition, Point mouse, Rectangle rectangle,
                                GraphicAttributes graphicAttributes,
                                boolean ctrlDown, boolean shiftDown, boolean altDown) {
        if (hasResults()) {
            // Converted into the viewer's CRS on every paint; the stored line stays in INTERN_CRS.
            SpatialObject object = line.transformCRS(crs, viewCRS);
            // The lower line is labelled with the XY distance and the higher line below with the Z
            // distance, each label taken from the map through DrawUtil.getLabel.
            DrawGraphicsUtil.drawLowestSpatialLine(manager, object, vp, g,
                    DrawUtil.getLabel(manager, labels, "distanceXY", 1),
                    graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                    graphicAttributes.getLineStroke(), graphicAttributes.getShowLabels(),
                    graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(),
                    graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(),
                    graphicAttributes.getOutlineColorLabels(), graphicAttributes.getOutlineCompositeLabels(),
                    graphicAttributes.getOutlineStrokeLabels());
            DrawGraphicsUtil.drawHighestSpatialLine(manager, object, vp, g,
                    DrawUtil.getLabel(manager, labels, "distanceZ", 1),
                    graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                    graphicAttributes.getLineStroke(), graphicAttributes.getShowLabels(),
                    graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(),
                    graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(),
                    graphicAttributes.getOutlineColorLabels(), graphicAttributes.getOutlineCompositeLabels(),
                    graphicAttributes.getOutlineStrokeLabels());
            // Draws the handle image at the line's points; these are the points
            // canReplaceMeasureHandle hit-tests.
            DrawGraphicsUtil.drawSpatialPoints(object, vp, g,
                    graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
        } else {
            // Tries to finish when exactly two picks exist, and proceeds only if getWorldPositions
            // returns exactly two positions. Otherwise the code falls through and draws the usual
            // picking feedback.
            if (pointMeasures.length == 2) {//Single measure
                ArrayList<OPoint3D> list = DrawUtil.getWorldPositions(pointMeasures, viewCRS);
                if (list.size() == 2) {
                    list = DrawUtil.checkList(list);
                    // Stored in the shared internal CRS, so results from any viewer CRS end up in
                    // one coordinate system.
                    crs = MeasureManager.INTERN_CRS;
                    // The line is built in the view CRS from the checked list, then transformed;
                    // the cast relies on transformCRS returning a SpatialLine for a line.
                    line = (SpatialLine) DrawUtil.createSpatialLineFromPoints(list).transformCRS(viewCRS, crs);
                    // Must follow the two assignments above, because setLabels reads both crs and
                    // line.
                    setLabels();
                    // Now measure has results
                    manager.refresh(true);
                    // Ends this paint without drawing the new line; the next call takes the
                    // results branch and draws it.
                    return;
                }
            }
            // When measuring across two viewers, lines and handles come from the viewer
            // measurements instead of from world positions.
            if (!manager.isMeasureIn1Viewer()) {//Measure in 2 viewers
                DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasures, vp, g, mouse,
                        graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                        graphicAttributes.getLineStroke(), 2);
                DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasures, vp, g,
                        rectangle, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            } else {
                // In one viewer the feedback depends on how many positions resolved: one with a
                // mouse position gives a line to the cursor plus the handle, one without a mouse
                // position gives the handle only, and zero draws nothing.
                ArrayList<OPoint3D> list = DrawUtil.getWorldPositions(pointMeasures, viewCRS);
                if (mousePosition != null && list.size() == 1) {//Draw line while moving the mouse
                    // The handle is a copy of the first picked position, taken before
                    // checkListMouse receives the list and the mouse position.
                    OPoint3D handle = list.get(0).copy(false);
                    OPoint3D mousePoint = DrawUtil.checkListMouse(list, mousePosition);
                    DrawGraphicsUtil.drawLowestLineWhenMeasureIn1Viewer(list, vp, g, mousePoint,
                            graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                            graphicAttributes.getLineStroke());
                    DrawGraphicsUtil.drawHighestLineWhenMeasureIn1Viewer(list, vp, g, mousePoint,
                            graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                            graphicAttributes.getLineStroke());
                    //Draw handle
                    DrawGraphicsUtil.drawHandleImageWithWorldPosition(handle, vp, g,
                            rectangle, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
                } else if (list.size() == 1) {//Only draw handle
                    DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(list, vp, g, rectangle,
                            graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
                }
            }
        }
    }

    /**
     * Null while there are no results.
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
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
        // Nothing to do
    }

    /**
     * With results, draws the stored line and its points converted into the map's CRS; otherwise
     * draws the picked positions with the current mouse position.
     */
    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeasures,
                            ViewDefinition viewDefinition, AffineTransform transform, OPoint3D mousePosition,
                            GraphicAttributes graphicAttributes) {
        if (hasResults()) {
            SpatialObject object = line.transformCRS(crs, viewDefinition.getCRS());
            DrawGraphicsUtil.drawSpatialLineOnMap2D(object, transform, g, graphicAttributes.getLineColor(),
                    graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(object, transform, g,
                    graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
        } else {
            ArrayList<OPoint3D> list = DrawUtil.getWorldPositions(pointMeasures,
                    viewDefinition.getCRS());
            DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(list, transform, g,
                    graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                    graphicAttributes.getLineStroke(), graphicAttributes.getHandler(),
                    graphicAttributes.getHandlerComposite(), mousePosition,
                    false);
        }
    }

    /**
     * Returns the stored line converted into crs0, or null while there are no results.
     */
    @Override
    public SpatialObject getSpatialObject(String crs0) {
        if (hasResults()) {
            return DrawUtil.getSpatialLineFromSpatialLine(line, crs, crs0);
        }
        return null;
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String crs0) {
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crs0) {
        // Returns null rather than an empty list when there are no results. The type argument is not
        // used.
        if (hasResults()) {
            return DrawUtil.getListSpatialLineFromSpatialLine(line, crs, crs0);
        }
        return null;
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    /**
     * True once at least two viewer measurements exist; zero or one gives false.
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasures) {
        if (viewerMeasures.size() >= 2) {
            return true;
        }
        return false;
    }

    /**
     * Resets handleIndex to -1 first, so a failed or result-less check cannot leave an index from
     * an earlier gesture for replaceMeasureHandle.
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent comp, ViewerMeasurement[] viewerMeasures,
                                           MouseEvent e) {
        handleIndex = -1;
        if (!hasResults()) {
            return false;
        }
        String viewCRS = comp.getMapViewer().getViewCRS();
        // The hit test runs on the line converted into the component's view CRS, because the mouse
        // event is in that viewer's screen space.
        handleIndex = DrawUtil.hasMeasureHandle(line.transformCRS(crs, viewCRS), comp, e);
        if (handleIndex == -1) {
            return false;
        }
        return true;
    }

    /**
     * Moves the handle found by canReplaceMeasureHandle to the mouse point, updating the stored
     * line through DrawUtil with its CRS. It then marks the result unsaved and recomputes the
     * labels, so the panel and the drawn labels follow the drag.
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent comp, ViewerMeasurement[] viewerMeasures,
                                     MouseEvent e) {
        if (!hasResults()) {
            return;
        }
        DrawUtil.replaceMeasureHandle(handleIndex, line, crs, comp, e.getPoint());
        saved = false;
        setLabels();
    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent comp, MouseEvent e) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent comp, MouseEvent e) {
        //Nothing to do
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> fullPointMeasures) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent comp, ViewerMeasurement[] viewerMeasures,
                                    MouseEvent e) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasures,
                                                MouseEvent e) {
        return false;
    }

    @Override
    public void setSaved() {
        saved = true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    /**
     * Anything other than a SpatialLine is ignored and leaves current results as they were. A line
     * is converted from crs0 into the internal CRS and replaces any existing result; the saved
     * flag is not changed here.
     */
    @Override
    public void setNewSpatialObject(String crs0, SpatialObject spatialObject0) {
        if (spatialObject0 instanceof SpatialLine) {
            this.crs = MeasureManager.INTERN_CRS;
            line = (SpatialLine) spatialObject0.transformCRS(crs0, this.crs);
            setLabels();
        }
    }

    @Override
    public void changedMeasureOptions() {
        // Nothing to do
    }

    @Override
    public SpatialBox getDisplayBox(String displayCRS) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox displayBox) {
        // Nothing to do
    }

    @Override
    public void createPointCloudSelection() {
        // Nothing to do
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
     * Maps an attribute id to a value, and gives null for every id while there are no results. Ids
     * 11 to 13 take X, Y and Z of DrawUtil.getPosition(line, true) converted to crs0, and 17
     * passes that Z to getGroundHeight with the map viewer.
     */
    @Override
    public Double getAttributeFormula(int id, String crs0, MapViewer mapViewer) {
        if (!hasResults()) {
            return null;
        }
        if (id == 11) {
            return DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(line, true), crs0);
        } else if (id == 12) {
            return DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(line, true), crs0);
        } else if (id == 13) {
            return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line, true), crs0);
        } else if (id == 17) {
            return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs,
                    DrawUtil.getPosition(line, true), crs0));
        } else if (id == 21) {
            // Ids 21 to 23 and 27 repeat the 11 to 13 and 17 pattern, using
            // DrawUtil.getPosition(line, false).
            return DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(line, false), crs0);
        } else if (id == 22) {
            return DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(line, false), crs0);
        } else if (id == 23) {
            return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line, false), crs0);
        } else if (id == 27) {
            return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs,
                    DrawUtil.getPosition(line, false), crs0));
        } else if (id == 31) {
            // Ids 31 to 35 are distances computed from the stored line in its own CRS.
            return DrawUtil.getDistanceXYZ(crs, line);
        } else if (id == 32) {
            return DrawUtil.getDistanceXY(crs, line);
        } else if (id == 33) {
            return DrawUtil.getDistanceX(crs, line);
        } else if (id == 34) {
            return DrawUtil.getDistanceY(crs, line);
        } else if (id == 35) {
            return DrawUtil.getDistanceZ(crs, line);
        } else if (id == 41) {
            // Ids 41 to 43 are lengths, each computed with MeasureManager.INTERN_CRS passed as the
            // third argument.
            return DrawUtil.getLengthXYZ(crs, line, MeasureManager.INTERN_CRS);
        } else if (id == 42) {
            return DrawUtil.getLengthXY(crs, line, MeasureManager.INTERN_CRS);
        } else if (id == 43) {
            return DrawUtil.getLengthZ(crs, line, MeasureManager.INTERN_CRS);
        } else if (id == 51) {
            return null;
        } else if (id == 52) {
            return null;
        } else if (id == 61) {
            // Ids 61 and 62 give the same raw slope and slant values that setLabels formats,
            // without the 1000 cutoff.
            return DrawUtil.getSlope(crs, line);
        } else if (id == 62) {
            return DrawUtil.getSlant(crs, line);
        } else if (id == 63) {
            return null;
        } else if (id == 64) {
            return null;
        } else if (id == 65) {
            return null;
        } else if (id == 67) {
            // Id 67 and ids 76 to 82 are delegated to the manager's linear-reference and center-Z
            // values. Every other id, listed here or not, yields null.
            return manager.getLinearReferenceAttributeFormulaLength();
        } else if (id == 68) {
            return null;
        } else if (id == 69) {
            return null;
        } else if (id == 70) {
            return null;
        } else if (id == 71) {
            return null;
        } else if (id == 72) {
            return null;
        } else if (id == 73) {
            return null;
        } else if (id == 74) {
            return null;
        } else if (id == 75) {
            return null;
        } else if (id == 76) {
            return manager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (id == 77) {
            return manager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if (id == 78) {
            return manager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if (id == 79) {
            return manager.getLinearReferenceAttributeFormulaTimestamp();
        } else if (id == 80) {
            return manager.getCenterZRangeAttributeFormula();
        } else if (id == 81) {
            return manager.getCenterZMinAttributeFormula();
        } else if (id == 82) {
            return manager.getCenterZMaxAttributeFormula();
        } else if (id == 83) {
            return null;
        } else if (id == 84) {
            return null;
        } else if (id == 85) {
            return null;
        } else if (id == 86) {
            return null;
        } else if (id == 87) {
            return null;
        } else if (id == 88) {
            return null;
        } else if (id == 89) {
            return null;
        } else if (id == 90) {
            return null;
        } else if (id == 91) {
            return null;
        } else if (id == 92) {
            return null;
        } else if (id == 93) {
            return null;
        } else if (id == 94) {
            return null;
        } else if (id == 95) {
            return null;
        } else if (id == 96) {
            return null;
        } else if (id == 97) {
            return null;
        } else if (id == 98) {
            return null;
        } else if (id == 99) {
            return null;
        } else if (id == 100) {
            return null;
        } else if (id == 101) {
            return null;
        } else if (id == 102) {
            return null;
        } else if (id == 103) {
            return null;
        } else if (id == 104) {
            return null;
        } else if (id == 105) {
            return null;
        } else if (id == 106) {
            return null;
        } else if (id == 107) {
            return null;
        } else if (id == 108) {
            return null;
        } else if (id == 109) {
            return null;
        } else if (id == 110) {
            return null;
        } else if (id == 111) {
            return null;
        } else if (id == 112) {
            return null;
        } else if (id == 113) {
            return null;
        } else if (id == 114) {
            return null;
        } else if (id == 115) {
            return null;
        } else if (id == 116) {
            return null;
        } else if (id == 117) {
            return null;
        } else if (id == 118) {
            return null;
        } else if (id == 119) {
            return null;
        } else if (id == 120) {
            return null;
        } else if (id == 121) {
            return null;
        } else if (id == 122) {
            return null;
        } else if (id == 123) {
            return null;
        } else if (id == 124) {
            return null;
        } else if (id == 125) {
            return null;
        } else if (id == 126) {
            return null;
        } else if (id == 127) {
            return null;
        } else if (id == 128) {
            return null;
        } else if (id == 129) {
            return null;
        } else if (id == 130) {
            return null;
        } else if (id == 131) {
            return null;
        } else if (id == 132) {
            return null;
        } else if (id == 133) {
            return null;
        } else if (id == 134) {
            return null;
        } else if (id == 135) {
            return null;
        } else if (id == 136) {
            return null;
        } else if (id == 138) {
            return null;
        }
        return null;
    }

    /**
     * Gives null for every id, with or without results.
     */
    @Override
    public Integer getAttributeFormulaInt(int id) {
        if (!hasResults()) {
            return null;
        }
        if (id == 137) {
            return null;
        }
        return null;
    }

}
