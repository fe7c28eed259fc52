/*
 * Runs a free-form area measurement from clicked points. While drawing, the control previews the
 * polygon; once at least three usable world positions exist, they are closed into a SpatialArea
 * held in MeasureManager.INTERN_CRS, and setLabels turns it into formatted length and area
 * strings. Whether crs is null is the one state switch: null means drawing, non-null means
 * finished, and every draw, edit and query method branches on it through hasResults. A finished
 * area can be edited by moving, removing or inserting handles, and each edit recomputes the labels
 * and clears the saved flag. Static helpers draw and hit-test stored areas in the 3D viewer and on
 * the 2D map, and getAttributeFormula exposes raw numbers by attribute index.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.spath.SPath;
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
 * crs and spatialArea are set together and cleared together, so hasResults, which only checks crs,
 * also tells callers that spatialArea may be read.
 */
public class MeasureAreaFree extends MeasureControl {
    //Manager
    private MeasureManager measureManager;

    //Result provided by this MeasureControl
    private String crs; //CRS of the result
    /**
     * Holds the closed polygon in crs (the internal CRS) once the measurement is finished, and is
     * null while drawing; drawing and editing code transforms it to the view CRS on each use and
     * reads it but does not reassign it, except in the handle remove and insert paths.
     */
    private SpatialArea spatialArea;
    /**
     * Keys are "lengthXYZ", "lengthXY", "lengthZ", "areaXYZ" and "areaXY", filled only by
     * setLabels; the map is created once in the constructor and later only cleared and refilled,
     * never replaced.
     */
    private HashMap<String, String> results; //calculated
    /**
     * Set by setSaved. Reset when a handle of the finished area is moved, removed or inserted.
     */
    private boolean saved;

    //Index of handle near the mouse's pointer
    private int replaceHandleIndex;
    /**
     * Both handle indexes are -1 when no handle is under the pointer; each is set by its matching
     * can...MeasureHandle test, and the replace or remove call that follows reuses it, so the test
     * must run first for the same mouse position.
     */
    private int removeHandleIndex;


    /**
     * The results map is made here so that clear and put never meet null; crs starts as null, so a
     * new control begins in the drawing state.
     */
    public MeasureAreaFree(MeasureManager measureManager) {
        this.measureManager = measureManager;
        this.results = new HashMap<>();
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
        return 11;
    }

    @Override
    public String getDescription() {
        // The description is the same localized title that the static getTitle returns.
        return getTitle();
    }

    public static String getTitle() {
        // Looks up the localized title by key and falls back to the English text when the key has
        // no translation.
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.area.free", "Free area");
    }

    @Override
    public boolean acceptsMeasureClick() {
        return true;
    }

    /**
     * The what argument is not used. Clearing crs returns the control to the drawing state and drops the
     * saved flag.
     */
    @Override
    public void clearResults(int what) {
        // Nulling crs is the switch that hasResults reads, so after this call the draw methods go
        // back to previewing the input points instead of drawing the stored area.
        this.crs = null;
        this.spatialArea = null;
        this.results.clear();
        this.saved = false;
    }

    @Override
    public ArrayList<InfoProperty> getInfoProperties(double error, boolean noErrorZ) {
        // Without results the rows keep the same labels and order as the results branch but hold
        // no values, so the panel layout does not jump when the measurement closes.
        if (!hasResults()) {
            ArrayList<InfoProperty> infoProperties = new ArrayList<>();
            // The order here (area XYZ, area XY, length XY, length XYZ, length Z) matches the
            // order in the results branch, so each row stays at the same position in both states.
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xy", "Area XY")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.length.xy", "Length XY")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.length.xyz", "Length XYZ")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.length.z", "Length Z")));
            //Information for Profil/Linear Reference
            measureManager.addLinearReferenceInfoProperty(infoProperties, true);
            //Elevation range with center coordinate
            measureManager.addCenterZRangeInfoProperty(infoProperties, true);
            //Error ?
            if (!noErrorZ) {
                // Either branch adds exactly one row, so the row count before padding is the same
                // whether or not the error is shown.
                infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            // Pads the list with default rows up to MeasureManager.MAX_LABELS_RESULT; when the
            // list already has that many rows the loop does not run, and it never removes rows.
            for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            return infoProperties;
        } else {
            // The values come from the results map as setLabels last filled it; each path in this
            // class that sets crs calls setLabels right after, so the map is filled whenever
            // hasResults is true.
            String areaXYZ = results.get("areaXYZ");
            String areaXY = results.get("areaXY");
            String lengthXYZ = results.get("lengthXYZ");
            String lengthXY = results.get("lengthXY");
            String lengthZ = results.get("lengthZ");
            ArrayList<InfoProperty> infoProperties = new ArrayList<>();
            // Area rows take their suffix from getSuffixUnit2 and length rows from getSuffixUnit,
            // both for the manager's current display unit, so changing the unit changes the
            // suffixes on the next call.
            infoProperties.add(new InfoProperty("areaXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ"), areaXYZ, UnitManager.getSuffixUnit2(measureManager.getDisplayUnit())));
            infoProperties.add(new InfoProperty("areaXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xy", "Area XY"), areaXY, UnitManager.getSuffixUnit2(measureManager.getDisplayUnit())));
            infoProperties.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY"), lengthXY, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
            infoProperties.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ"), lengthXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
            infoProperties.add(new InfoProperty("lengthZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z"), lengthZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
            //Information for Profil/Linear Reference
            measureManager.addLinearReferenceInfoProperty(infoProperties, false);
            //Elevation range with center coordinate
            measureManager.addCenterZRangeInfoProperty(infoProperties, false);
            //Error ?
            if (!noErrorZ) {
                // The error value is shown with three decimals through Numbers.doubleToString and
                // has an empty suffix.
                infoProperties.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(error, 3), ""));
            } else {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            return infoProperties;
        }
    }

    /**
     * Requires crs and spatialArea to be set. The length array is read as index 0 for XYZ, 1 for
     * XY and 2 for Z, and the area array as index 0 for XYZ and 1 for XY. Lengths are formatted
     * with three decimals and areas with five. All values are computed in
     * MeasureManager.INTERN_CRS, the same CRS the area is stored in.
     */
    @Override
    public void setLabels() {
        // Clearing first removes every old value before the new ones are written.
        results.clear();
        double[] lengths = DrawUtil.calculateLengths(crs, spatialArea, MeasureManager.INTERN_CRS);
        String stringValue = measureManager.getUnitValue1(lengths[0], 3, false);
        results.put("lengthXYZ", stringValue);
        stringValue = measureManager.getUnitValue1(lengths[1], 3, false);
        results.put("lengthXY", stringValue);
        stringValue = measureManager.getUnitValue1(lengths[2], 3, false);
        results.put("lengthZ", stringValue);
        double[] areas = DrawUtil.calculateAreas(crs, spatialArea, MeasureManager.INTERN_CRS);
        stringValue = measureManager.getUnitValue2(areas[0], 5, false);
        results.put("areaXYZ", stringValue);
        stringValue = measureManager.getUnitValue2(areas[1], 5, false);
        results.put("areaXY", stringValue);

        //Center Coordinate
        CRSCoordinate coordinateP = new CRSCoordinate(crs, spatialArea.getBounds().getCenter3D());
        measureManager.setBoundsCoordinate(coordinateP);
    }

    @Override
    public boolean hasResults() {
        return crs != null;
    }

    /**
     * Hit test in the 3D viewer: it returns true only for a SpatialArea that canHovering allows,
     * after projecting it to screen space, when the point lies inside the extended bounding box of
     * the projected path. Because a box is tested, a point inside the box but outside the polygon
     * still counts as a hit.
     */
    public static boolean cursorSpatialObject(ViewProjection viewProjection, OPoint3D referencePoint, SpatialObject spatialObject, Point point) {
        if (spatialObject instanceof SpatialArea) {
            //Hovering defined ?
            if (!DrawUtil.canHovering(referencePoint, spatialObject)) {
                return false;
            }
            // A null projection result makes the method return false, so areas that cannot be
            // projected into this view are never hit.
            SpatialObject projectSpatialObject = ObjectProjection.projectSpatialObject(spatialObject, null, viewProjection);
            if (projectSpatialObject != null) {
                SpatialBounds bounds = DrawUtil.getExtendSpatialBoundsSpath(projectSpatialObject.getPath());
                return bounds.containsXY(point.getX(), point.getY());
            }
            return false;
        }
        return false;
    }

    /**
     * Draws a stored area in the 3D viewer. The object is taken to be in viewProjection's CRS,
     * because the area value step converts from that CRS. Other SpatialObject types are ignored,
     * and each optional part (area value, angles, hover box, hotspot, tooltip, hyperlink) is drawn
     * only when its flag or argument asks for it.
     */
    public static void drawSpatialObject(MeasureManager manager, Graphics2D graphics, ViewProjection viewProjection, SpatialObject spatialObject, Rectangle clipBounds,
                                         GraphicAttributes graphicAttributes, boolean isCursorAbove, DisplayHotspotHandler handler, String category,
                                         DisplayHotspotList displayHotspots, Point point) {
        if (spatialObject instanceof SpatialArea) {
            SpatialArea spatialArea = (SpatialArea) spatialObject;
            //Draw the SpatialArea
            DrawGraphicsUtil.drawSpatialArea(spatialArea, viewProjection, graphics,
                    graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(), graphicAttributes.getOutlineAreaColor(),
                    graphicAttributes.getLineComposite(), graphicAttributes.getOutlineAreaStroke());
            //Draw area values
            if (graphicAttributes.getShowAreaValue()) {
                // The area is first converted from the view CRS to MeasureManager.INTERN_CRS, so
                // the value drawn is computed in the same CRS as the measurement results; only the
                // XYZ area (index 0) is shown, formatted with two decimals.
                SpatialArea spatialArea1 = (SpatialArea) spatialArea.transformCRS(viewProjection.getCRS(), MeasureManager.INTERN_CRS);
                double[] areaValues = DrawUtil.calculateAreas(MeasureManager.INTERN_CRS, spatialArea1, MeasureManager.INTERN_CRS);
                String stringUnit = manager.getUnitValue2(areaValues[0], 2, true);
                DrawGraphicsUtil.drawAreaValue(spatialArea, viewProjection, graphics, stringUnit,
                        graphicAttributes.getTextColorText(), graphicAttributes.getTextFont(), graphicAttributes.getLabelComposite(), 1);
            }
            //Draw angles values
            if (graphicAttributes.getShowAngleValuesArea()) {
                DrawGraphicsUtil.drawAnglesValue(spatialArea, viewProjection,
                        graphics, graphicAttributes.getTextColorText(), graphicAttributes.getTextFont(), graphicAttributes.getLabelComposite());
            }
            // Hover feedback is the extended bounding box of the screen path, the same box
            // cursorSpatialObject tests, so the box shown matches the area that reacts to the
            // mouse.
            if (isCursorAbove) {
                //Show bounds has hovering feedback
                SpatialObject projectSpatialObject = ObjectProjection.projectSpatialObject(spatialArea, null, viewProjection);
                if (projectSpatialObject != null) {
                    DrawGraphicsUtil.drawHoverBounds(graphics, DrawUtil.getExtendSpatialBoundsSpath(projectSpatialObject.getPath()));
                }
            }
            //Hotspot for object
            if (displayHotspots != null) {
                //Bounds
                SpatialObject projectSpatialObject = ObjectProjection.projectSpatialObject(spatialArea, null, viewProjection);
                // A hotspot is registered only when the projected area falls inside clipBounds;
                // its bounds are the extended screen box, tied to the given handler and category.
                if (DrawUtil.insideSpatialObject(clipBounds, projectSpatialObject)) {
                    displayHotspots.add(DrawUtil.getDisplayHotspotWithBounds(handler, category, DrawUtil.getExtendSpatialBoundsSpath(projectSpatialObject.getPath())));
                }
            }
            // The tooltip is drawn at the given point, and a null point skips it.
            if (point != null) {
                DrawGraphicsUtil.drawTooltipWithPoint(graphics, point, graphicAttributes);
            }
            //Hyperlink ?
            if (graphicAttributes.hasHyperlinkLabel()) {
                // The hyperlink label is placed from the extended screen box, and only when the
                // projected area is inside clipBounds.
                SpatialObject projectSpatialObject = ObjectProjection.projectSpatialObject(spatialArea, null, viewProjection);
                if (DrawUtil.insideSpatialObject(clipBounds, projectSpatialObject)) {
                    DrawGraphicsUtil.drawLabelPoint(graphics, DrawUtil.getExtendSpatialBoundsSpath(projectSpatialObject.getPath()), graphicAttributes.getHyperlinkLabel(), graphicAttributes);
                }
            }
        }
    }

    /**
     * Rendering also closes the measurement: on a call where the close conditions hold, this
     * method sets crs and spatialArea, computes labels and refreshes the manager, so later calls
     * take the finished branch. The three drawing-state branches cover closing, a preview in one
     * viewer, and lines across two viewers.
     */
    @Override
    public void drawMeasurement(Graphics2D graphics, ViewerComponent viewerComponent,
                                PointMeasurement[] inputPoints, ViewerMeasurement[] viewerMeasurements, ViewProjection viewProjection,
                                String inputCRS, OPoint3D referencePoint, Point point, Rectangle clipBounds, GraphicAttributes graphicAttributes,
                                boolean ctrlDown, boolean shiftDown, boolean altDown) {
        //Measurement finished ?
        if (!hasResults()) {
            //Get the world coordinates of the points
            ArrayList<OPoint3D> worldPositions;
            //Is it possible to close the area ?
            if (inputPoints.length >= 3
                    && (worldPositions = DrawUtil.getWorldPositions(inputPoints, inputCRS)).size() >= 3
                    && (!measureManager.getMeasureActive() || DrawUtil.measureIn2ViewersOK(measureManager, viewerMeasurements, inputPoints))) {
                //We have enough points to close the area
                //Create a SpatialArea (areaIntern)
                crs = MeasureManager.INTERN_CRS;
                // Closing needs at least three input points, at least three resolved world
                // positions (the second check covers fewer positions coming back than points), and
                // either no active measure or a passing two-viewer check. For example, four points
                // with one unresolved leave three positions and still close, while a list of two
                // points falls through.
                spatialArea = DrawUtil.createSpatialArea(worldPositions);

                // The positions are in inputCRS; crs was set to the internal CRS on the line
                // before, so this converts the area into the single CRS used by all results and
                // edits.
                spatialArea = (SpatialArea) spatialArea.transformCRS(inputCRS, crs);
                this.setLabels();
                // The refresh comes after setLabels so that anything it updates reads the new
                // results.
                measureManager.refresh(true);
            } else if (measureManager.isMeasureIn1Viewer()) {
                //Get the world coordinates of the points
                ArrayList<OPoint3D> points = DrawUtil.getWorldPositions2(inputPoints, inputCRS, referencePoint);
                //Create a SpatialArea (areaProjection) and draw
                SpatialArea areaProjection = DrawUtil.createSpatialArea(points);
                // The preview polygon uses getWorldPositions2 with referencePoint, while the
                // handles below use plain getWorldPositions, so the two are built from separately
                // resolved positions.
                DrawGraphicsUtil.drawSpatialArea(areaProjection, viewProjection, graphics,
                        graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(), graphicAttributes.getOutlineAreaColor(),
                        graphicAttributes.getLineComposite(), graphicAttributes.getOutlineAreaStroke());
                //Draw handle images
                points = DrawUtil.getWorldPositions(inputPoints, inputCRS);
                // The handle images mark each resolved input position in this single viewer.
                DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(points, viewProjection, graphics, clipBounds,
                        graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            } else {
                // With the measurement split over two viewers, no polygon is drawn; lines run
                // through the viewer measurements toward the current mouse point, and handles are
                // drawn for each viewer measurement.
                DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasurements, viewProjection, graphics, point, graphicAttributes.getLineColor(),
                        graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), null);
                //Draw handle images
                DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewProjection, graphics, clipBounds,
                        graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            }
        } else {
            //Finished measurement: result transformed to the input CRS
            SpatialObject object = spatialArea.transformCRS(crs, inputCRS);
            // Only a transformed copy in inputCRS is drawn; spatialArea itself stays in the
            // internal CRS.
            DrawGraphicsUtil.drawSpatialArea(object, viewProjection, graphics,
                    graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(), graphicAttributes.getOutlineAreaColor(),
                    graphicAttributes.getLineComposite(), graphicAttributes.getOutlineAreaStroke());
            //Draw handle images
            DrawGraphicsUtil.drawSpatialPoints(object, viewProjection, graphics, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            if (graphicAttributes.showLabels()) {
                // The label text comes from the "areaXYZ" result through DrawUtil.getLabel, with 2
                // as its last argument.
                DrawGraphicsUtil.drawAreaLabel(measureManager, object, viewProjection, graphics, 0.0, DrawUtil.getLabel(measureManager, results, "areaXYZ", 2),
                        graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(), graphicAttributes.getFillColorLabels(),
                        graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(),
                        graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
            }
            //Draw area values
            if (graphicAttributes.getShowAreaValue()) {
                // The value is computed from the stored spatialArea in its own crs, not from the
                // transformed copy, so it does not depend on the CRS of the view being drawn.
                double[] areaValues = DrawUtil.calculateAreas(this.crs, spatialArea, MeasureManager.INTERN_CRS);
                String stringUnit = measureManager.getUnitValue2(areaValues[0], 2, true);
                DrawGraphicsUtil.drawAreaValue(object, viewProjection, graphics, stringUnit,
                        graphicAttributes.getTextColorText(), graphicAttributes.getTextFont(), graphicAttributes.getLabelComposite(), 1);
            }
            //Draw angles values
            if (graphicAttributes.getShowAngleValuesArea()) {
                DrawGraphicsUtil.drawAnglesValue(object, viewProjection,
                        graphics, graphicAttributes.getTextColorText(), graphicAttributes.getTextFont(), graphicAttributes.getLabelComposite());
            }
            //Hyperlink ?
            if (graphicAttributes.hasHyperlinkLabel()) {
                // The hyperlink label goes at the extended box of the projected finished area, and
                // nothing is drawn when the projection yields null.
                SpatialObject projectSpatialObject = ObjectProjection.projectSpatialObject(object, null, viewProjection);
                if (projectSpatialObject != null) {
                    DrawGraphicsUtil.drawLabelPoint(graphics, DrawUtil.getExtendSpatialBoundsSpath(projectSpatialObject.getPath()), graphicAttributes.getHyperlinkLabel(), graphicAttributes);
                }
            }
        }
    }

    @Override
    public String getCRS() {
        // Returns null while drawing and the internal CRS once finished, since crs is only ever
        // assigned MeasureManager.INTERN_CRS or null.
        return crs;
    }

    @Override
    public boolean canStopMeasurement() {
        return true;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return true;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measureMap2DActions) {
        // Every 2D map action is enabled for this control through setAll.
        measureMap2DActions.setAll();
    }

    /**
     * 2D map version of cursorSpatialObject: the path is mapped to screen space by the
     * AffineTransform instead of a view projection, and the same extended box test decides the
     * hit.
     */
    public static boolean cursorSpatialObjectOnMap2D(AffineTransform affineTransform, OPoint3D referencePoint, SpatialObject spatialObject, Point point) {
        if (spatialObject instanceof SpatialArea) {
            //Hovering defined ?
            if (!DrawUtil.canHovering(referencePoint, spatialObject)) {
                return false;
            }
            SPath projectSPath = DrawUtil.transformSPath(spatialObject.getPath(), affineTransform);
            if (projectSPath != null) {
                SpatialBounds bounds = DrawUtil.getExtendSpatialBoundsSpath(projectSPath);
                return bounds.containsXY(point.getX(), point.getY());
            }
            return false;
        }
        return false;
    }

    /**
     * Draws a stored area on the 2D map. The object is taken to be in targetCRS, because the area
     * value converts from that CRS, and spatialBounds is compared in CRS coordinates, not screen
     * coordinates.
     */
    public static void drawSpatialObjectOnMap2D(MeasureManager manager, Graphics2D graphics2D, AffineTransform affineTransform, String targetCRS, SpatialObject spatialObject,
                                                SpatialBounds spatialBounds, GraphicAttributes graphicAttributes, boolean drawHover, String actionName,
                                                DisplayHotspotList displayHotspots, Point point) {
        if (spatialObject instanceof SpatialArea) {
            SpatialArea spatialArea = (SpatialArea) spatialObject;
            //Draw the SpatialArea
            DrawGraphicsUtil.drawSpatialAreaOnMap2D(spatialArea, affineTransform, graphics2D,
                    graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(), graphicAttributes.getOutlineAreaColor(),
                    graphicAttributes.getLineComposite(), graphicAttributes.getOutlineAreaStroke());
            //Draw area values
            if (graphicAttributes.getShowAreaValue()) {
                // As in the 3D helper, the area is converted to the internal CRS before it is
                // measured, so the value shown matches the measurement's own results.
                SpatialArea spatialArea1 = (SpatialArea) spatialArea.transformCRS(targetCRS, MeasureManager.INTERN_CRS);
                double[] areaValues = DrawUtil.calculateAreas(MeasureManager.INTERN_CRS, spatialArea1, MeasureManager.INTERN_CRS);
                String stringUnit = manager.getUnitValue2(areaValues[0], 2, true);
                DrawGraphicsUtil.drawAreaValueOnMap2D(spatialArea, affineTransform, graphics2D, stringUnit,
                        graphicAttributes.getTextColorText(), graphicAttributes.getTextFont(), graphicAttributes.getLabelComposite(), 1);
            }
            //Draw angles values
            if (graphicAttributes.getShowAngleValuesArea()) {
                DrawGraphicsUtil.drawAnglesValueOnMap2D(spatialArea, affineTransform,
                        graphics2D, graphicAttributes.getTextColorText(), graphicAttributes.getTextFont(), graphicAttributes.getLabelComposite());
            }
            if (drawHover) {
                //Show bounds has hovering feedback
                SPath projectSPath = DrawUtil.transformSPath(spatialArea.getPath(), affineTransform);
                if (projectSPath != null) {
                    DrawGraphicsUtil.drawHoverBounds(graphics2D, DrawUtil.getExtendSpatialBoundsSpath(projectSPath));
                }
            }
            //Hotspot for object
            if (displayHotspots != null) {
                //Is inside (in CRS bounds)
                if (DrawUtil.insideSpatialObject2(spatialBounds, spatialObject)) {
                    //Returned hotspots in the CRS of the view
                    SPath projectSPath = DrawUtil.transformSPath(spatialArea.getPath(), affineTransform);
                    // The inside test is done in CRS space, against spatialBounds; only after it
                    // passes is the path transformed to screen space, and the hotspot gets a null
                    // handler with actionName as its category.
                    if (projectSPath != null) {
                        displayHotspots.add(DrawUtil.getDisplayHotspotWithBounds(null, actionName, DrawUtil.getExtendSpatialBoundsSpath(projectSPath)));
                    }
                }
            }
            if (point != null) {
                // The tooltip is drawn at the given point, and a null point skips it.
                DrawGraphicsUtil.drawTooltipWithPoint(graphics2D, point, graphicAttributes);
            }
            //Hyperlink ?
            if (graphicAttributes.hasHyperlinkLabel()) {
                //Is inside (in CRS bounds)
                if (DrawUtil.insideSpatialObject2(spatialBounds, spatialObject)) {
                    SPath projectSPath = DrawUtil.transformSPath(spatialArea.getPath(), affineTransform);
                    if (projectSPath != null) {
                        // The hyperlink label uses the same CRS-space inside test and screen-space
                        // box as the hotspot above.
                        DrawGraphicsUtil.drawLabelPoint(graphics2D, DrawUtil.getExtendSpatialBoundsSpath(projectSPath), graphicAttributes.getHyperlinkLabel(), graphicAttributes);
                    }
                }
            }
        }
    }

    /**
     * 2D map version of drawMeasurement. It closes the area when at least three points resolve and
     * no measure is active, without the two-viewer check, and it returns right after closing, so
     * that call draws nothing. Otherwise it draws a preview and handles, even when three or more
     * points exist but a measure is active.
     */
    @Override
    public void drawOnMap2D(Graphics2D graphics2D, PointMeasurement[] inputPoints, ViewDefinition viewDefinition, AffineTransform affineTransform, OPoint3D referencePoint, GraphicAttributes graphicAttributes) {
        //Finished measurement
        if (hasResults()) {
            // The finished area is drawn as a copy in the view definition's CRS, and spatialArea
            // stays in the internal CRS.
            SpatialObject object = spatialArea.transformCRS(crs, viewDefinition.getCRS());
            DrawGraphicsUtil.drawSpatialAreaOnMap2D(object, affineTransform, graphics2D,
                    graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(), graphicAttributes.getOutlineAreaColor(),
                    graphicAttributes.getLineComposite(), graphicAttributes.getOutlineAreaStroke());
            //Draw handle images
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(object, affineTransform, graphics2D, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            if (graphicAttributes.showLabels()) {
                // The same "areaXYZ" label as in the 3D viewer is drawn here, through the 2D map
                // drawing call.
                DrawGraphicsUtil.drawAreaLabelOnMap2D(object, affineTransform, graphics2D, 0.0, DrawUtil.getLabel(measureManager, results, "areaXYZ", 2),
                        graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(), graphicAttributes.getFillColorLabels(),
                        graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(),
                        graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
            }
            //Draw area values
            if (graphicAttributes.getShowAreaValue()) {
                // As in drawMeasurement, the value comes from the stored area in its own crs, not
                // from the copy transformed for the view.
                double[] areaValues = DrawUtil.calculateAreas(this.crs, spatialArea, MeasureManager.INTERN_CRS);
                String stringUnit = measureManager.getUnitValue2(areaValues[0], 2, true);
                DrawGraphicsUtil.drawAreaValueOnMap2D(object, affineTransform, graphics2D, stringUnit,
                        graphicAttributes.getTextColorText(), graphicAttributes.getTextFont(), graphicAttributes.getLabelComposite(), 1);
            }
            //Draw angles values
            if (graphicAttributes.getShowAngleValuesArea()) {
                // Angle values are drawn on the transformed copy, so they are placed in the view's
                // coordinates.
                DrawGraphicsUtil.drawAnglesValueOnMap2D(object, affineTransform,
                        graphics2D, graphicAttributes.getTextColorText(), graphicAttributes.getTextFont(), graphicAttributes.getLabelComposite());
            }
            //Hyperlink ?
            if (graphicAttributes.hasHyperlinkLabel()) {
                // The hyperlink label is placed at the extended box of the copy after it is mapped
                // to screen space.
                SPath projectSPath = DrawUtil.transformSPath(object.getPath(), affineTransform);
                if (projectSPath != null) {
                    DrawGraphicsUtil.drawLabelPoint(graphics2D, DrawUtil.getExtendSpatialBoundsSpath(projectSPath), graphicAttributes.getHyperlinkLabel(), graphicAttributes);
                }
            }
        } else {
            //Measurement not finished
            if (inputPoints.length >= 3) {
                //Get the world coordinates of the points
                String crs2 = viewDefinition.getCRS(); //CRS of view
                // These positions are in the view's CRS (crs2), which is why the transform below
                // goes from crs2 to the internal CRS.
                ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(inputPoints, crs2);
                if (points.size() >= 3) {
                    // When a measure is active, the code does not close here and drops to the
                    // preview below, even with three or more points.
                    if (!measureManager.getMeasureActive()) {
                        //We have enough points to close the area
                        this.crs = MeasureManager.INTERN_CRS;
                        spatialArea = DrawUtil.createSpatialArea(points);

                        spatialArea = (SpatialArea) spatialArea.transformCRS(crs2, crs);
                        // setLabels runs after spatialArea is stored, because it reads spatialArea
                        // and crs.
                        this.setLabels();
                        measureManager.refresh(true);
                        // The return skips drawing on this call; the finished area is drawn by the
                        // hasResults branch on a later call.
                        return;
                    }
                }
            }
            //Get the world coordinates of the points
            ArrayList<OPoint3D> points = DrawUtil.getWorldPositions2(inputPoints, viewDefinition.getCRS(), referencePoint);

            //Create a SpatialArea (areaProjection) and draw
            SpatialArea areaProjection = DrawUtil.createSpatialArea(points);
            // The preview polygon is built from positions resolved with referencePoint and drawn
            // with the fill and outline styles.
            DrawGraphicsUtil.drawSpatialAreaOnMap2D(areaProjection, affineTransform, graphics2D,
                    graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(), graphicAttributes.getOutlineAreaColor(),
                    graphicAttributes.getLineComposite(), graphicAttributes.getOutlineAreaStroke());
            //Draw handle images
            points = DrawUtil.getWorldPositions(inputPoints, viewDefinition.getCRS());
            // The plain world positions are wrapped in a SpatialArea only so that the shared 2D
            // routine can draw a handle at each vertex.
            SpatialArea areaIntern = DrawUtil.createSpatialArea(points);
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(areaIntern, affineTransform, graphics2D, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
        }
    }

    @Override
    public SpatialObject getSpatialObject(String targetCRS) {
        if (hasResults()) {
            // Converts the stored area from the internal CRS to targetCRS for the caller, and
            // returns null while drawing.
            return DrawUtil.getSpatialAreaFromSpatialArea(spatialArea, crs, targetCRS);
        } else {
            return null;
        }
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String targetCrs) {
        //Not used
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String targetCrs) {
        if (hasResults()) {
            // type is not used here; only targetCrs is passed on.
            return DrawUtil.getListSpatialAreaFromSpatialArea(spatialArea, crs, targetCrs);
        } else {
            // With no results, null is returned instead of an empty list.
            return null;
        }
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        // This control reports no detected features.
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
        // Returns false for every list of viewer measurements.
        return false;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
        // The index is reset before any test, so a failed test cannot leave an old index behind
        // for replaceMeasureHandle.
        replaceHandleIndex = -1;
        if (!hasResults()) {
            //While drawing
            replaceHandleIndex = DrawUtil.hasMeasureHandleWhenDrawing(viewerMeasurements, viewerComponent, mouseEvent);
            // A result of -1 means no handle of the in-progress points is under the mouse.
            if (replaceHandleIndex == -1) {
                return false;
            } else {
                return true;
            }
        } else {
            //Measure finished: projection
            String crs2 = viewerComponent.getMapViewer().getViewCRS(); //CRS of viewProjection
            // The finished area is converted to the map viewer's view CRS, so the handle test
            // compares positions in the same space as the mouse event.
            SpatialObject projectSpatialObject = spatialArea.transformCRS(crs, crs2);
            replaceHandleIndex = DrawUtil.hasMeasureHandle(projectSpatialObject, viewerComponent, mouseEvent);
            if (replaceHandleIndex == -1) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
        // Uses replaceHandleIndex as set by the last canReplaceMeasureHandle call. While drawing,
        // the handle moved is a viewer measurement; once finished, it is a vertex of spatialArea,
        // handled by DrawUtil.replaceMeasureHandle with its crs.
        if (!hasResults()) {
            //While drawing
            DrawUtil.replaceMeasureHandleWhenDrawing(replaceHandleIndex, viewerMeasurements, viewerComponent, mouseEvent.getPoint());
        } else {
            //Measure finished: projection
            DrawUtil.replaceMeasureHandle(replaceHandleIndex, spatialArea, crs, viewerComponent, mouseEvent.getPoint());
            // After a vertex moves, the area no longer matches what was saved, so saved is cleared
            // and the labels are recomputed from spatialArea.
            saved = false;
            this.setLabels();
        }
    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {
        // The index is reset first, so every early return leaves -1, and removeMeasureHandle then
        // does nothing.
        removeHandleIndex = -1;
        if (!hasResults()) {
            //While drawing
            ViewerMeasurement[] viewerMeasurements = measureManager.getViewerMeasurements(viewerComponent);
            // Keeps at least three points while drawing: with three or fewer viewer measurements
            // nothing can be removed, while with four, one can be removed, leaving three.
            if (viewerMeasurements.length <= 3) {
                return false;
            }
            removeHandleIndex = DrawUtil.hasMeasureHandleWhenDrawing(viewerMeasurements, viewerComponent, mouseEvent);
            if (removeHandleIndex == -1) {
                return false;
            } else {
                return true;
            }
        } else {
            //Measure finished: projection
            Coordinate[] coordinates = spatialArea.listCoordinates();
            // The same floor holds for a finished area: with three or fewer coordinates, as
            // listCoordinates counts them, no handle is offered for removal.
            if (coordinates.length <= 3) {
                //No more remove possible
                return false;
            }
            String crs2 = viewerComponent.getMapViewer().getViewCRS(); //CRS of viewProjection
            SpatialObject projectSpatialObject = spatialArea.transformCRS(crs, crs2);
            removeHandleIndex = DrawUtil.hasMeasureHandle(projectSpatialObject, viewerComponent, mouseEvent);
            if (removeHandleIndex == -1) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {
        // Guards against a call with no matching successful canRemoveMeasureHandle, since that is
        // the only place the index is set.
        if (removeHandleIndex == -1) {
            //Nothing to remove
            return;
        }
        // While drawing, the point is removed through the manager's viewer measurements; once
        // finished, spatialArea is replaced by the area that DrawUtil.removeMeasureHandle returns.
        if (!hasResults()) {
            //While drawing
            measureManager.removeViewerMeasurement(removeHandleIndex);
        } else {
            //Measure finished: projection
            spatialArea = (SpatialArea) DrawUtil.removeMeasureHandle(removeHandleIndex, spatialArea, false);
            // A removed vertex changes the area, so saved is cleared and the lengths and areas are
            // recomputed.
            saved = false;
            this.setLabels();
        }
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
        // A double-click may end the measurement only with three or more points; for example, two
        // points return false.
        if (pointMeasurements.size() >= 3) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
        if (!hasResults()) { //While drawing
            // While drawing, the line segments come from the viewer measurements; once finished,
            // they come from the stored area converted to the view CRS.
            return DrawUtil.aboveLineSegmentWhenDrawing(viewerMeasurements, viewerComponent, mouseEvent);
        } else { //Measure finished: projection
            String crs2 = viewerComponent.getMapViewer().getViewCRS(); //CRS of viewProjection
            SpatialObject projectSpatialObject = spatialArea.transformCRS(crs, crs2);
            return DrawUtil.aboveLineSegment(projectSpatialObject, viewerComponent, mouseEvent);
        }
    }


    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
        if (!hasResults()) { //While drawing
            return DrawUtil.addPointWhenAboveLineSegmentWhenDrawing(viewerMeasurements, measureManager, mapViewer, mouseEvent);
        } else { //Measure finished: projection
            // The helper returns a new object when a point was inserted, or null when none was;
            // only on a non-null result is the area replaced, saved cleared and the labels
            // recomputed.
            SpatialObject obj = DrawUtil.addPointWhenAboveLineSegment(spatialArea, crs, measureManager, mapViewer, mouseEvent, false);
            if (obj != null) {
                spatialArea = (SpatialArea) obj;
                saved = false;
                this.setLabels();
                return true;
            }
            return false;
        }
    }

    @Override
    public void setSaved() {
        // Marks the current area as saved; the handle move, remove and insert paths clear the flag
        // again.
        saved = true;
    }

    @Override
    public boolean isSaved() {
        // Reports the flag; it is false after clearResults and after any handle edit of the
        // finished area.
        return saved;
    }

    @Override
    public void setNewSpatialObject(String crs, SpatialObject spatialObject) {
        // Any object that is not a SpatialArea is ignored and leaves the state unchanged.
        if (spatialObject instanceof SpatialArea) {
            this.crs = MeasureManager.INTERN_CRS;
            // The parameter crs hides the field: this.crs is set to the internal CRS first, so the
            // transform runs from the caller's CRS to the internal one, and the result passes
            // through checkSpatialArea before it is stored and labelled.
            spatialArea = DrawUtil.checkSpatialArea(spatialObject.transformCRS(crs, this.crs));
            this.setLabels();
        }
    }

    @Override
    public void changedMeasureOptions() {
    }

    @Override
    public SpatialBox getDisplayBox(String targetCRS) {
        // This control has no display box and returns null for any target CRS.
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox displayBoundingBox) {
    }

    @Override
    public void createPointCloudSelection() {
    }

    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        // No display handles are returned for any viewer id.
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        // This control provides no pixel points.
        return null;
    }

    /**
     * Returns raw doubles, not formatted strings, chosen by index. 11 to 13 give X, Y and Z of the
     * first vertex in targetCRS, and 17 gives ground height; 21 to 23 and 27 do the same for the
     * second vertex. 41 to 43 give lengths, 51 and 52 give areas, 67 and 76 to 79 give linear
     * reference values, 80 to 82 give the center Z range, and 119 to 136 give Z of vertices three
     * to twenty. All other indexes return null, as does every index while drawing.
     */
    @Override
    public Double getAttributeFormula(int indexAttribute, String targetCRS, MapViewer mapViewer) {
        //Results available ?
        if (!hasResults()) {
            return null;
        }

        //First point
        if (indexAttribute == 11) return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(spatialArea, 0), targetCRS));
        // Each coordinate is read from the stored area in crs and converted to targetCRS by
        // DisplayCRSUtil, so the same vertex gives different numbers for different target CRSs.
        if (indexAttribute == 12) return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(spatialArea, 0), targetCRS));
        if (indexAttribute == 13) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 0), targetCRS));
        // The Z of the first vertex in targetCRS is passed to getGroundHeight with the map viewer,
        // and that helper's result is returned as it is.
        if (indexAttribute == 17) return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 0), targetCRS));
        //Second point
        if (indexAttribute == 21) return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(spatialArea, 1), targetCRS));
        if (indexAttribute == 22) return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(spatialArea, 1), targetCRS));
        if (indexAttribute == 23) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 1), targetCRS));
        // Index 27 is the second-vertex counterpart of 17, using position index 1.
        if (indexAttribute == 27) return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 1), targetCRS));
        // Indexes 31 to 35 have no value for this control and return null.
        if (indexAttribute == 31) return null;
        if (indexAttribute == 32) return null;
        if (indexAttribute == 33) return null;
        if (indexAttribute == 34) return null;
        if (indexAttribute == 35) return null;
        //Lengths
        if (indexAttribute == 41) return new Double(DrawUtil.calculateLengths(crs, spatialArea, MeasureManager.INTERN_CRS)[0]);
        // Each length index recomputes the whole length array and picks one entry: 41 is XYZ, 42
        // is XY and 43 is Z, in the same order setLabels uses.
        if (indexAttribute == 42) return new Double(DrawUtil.calculateLengths(crs, spatialArea, MeasureManager.INTERN_CRS)[1]);
        if (indexAttribute == 43) return new Double(DrawUtil.calculateLengths(crs, spatialArea, MeasureManager.INTERN_CRS)[2]);
        //Areas
        if (indexAttribute == 51) return new Double(DrawUtil.calculateAreas(crs, spatialArea, MeasureManager.INTERN_CRS)[0]);
        // Index 51 gives the XYZ area and 52 the XY area, both computed in the internal CRS and
        // unformatted, unlike the strings in results.
        if (indexAttribute == 52) return new Double(DrawUtil.calculateAreas(crs, spatialArea, MeasureManager.INTERN_CRS)[1]);
        if (indexAttribute == 61) return null;
        if (indexAttribute == 62) return null;
        if (indexAttribute == 63) return null;
        if (indexAttribute == 64) return null;
        if (indexAttribute == 65) return null;
        //Linear reference
        if (indexAttribute == 67) return measureManager.getLinearReferenceAttributeFormulaLength();
        // Indexes 68 to 75 return null, while 67 and 76 to 79 pass through whatever the manager's
        // linear reference getters return.
        if (indexAttribute == 68) return null;
        if (indexAttribute == 69) return null;
        if (indexAttribute == 70) return null;
        if (indexAttribute == 71) return null;
        if (indexAttribute == 72) return null;
        if (indexAttribute == 73) return null;
        if (indexAttribute == 74) return null;
        if (indexAttribute == 75) return null;
        if (indexAttribute == 76) return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        if (indexAttribute == 77) return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        if (indexAttribute == 78) return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        if (indexAttribute == 79) return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        //Elevation range with center coordinate
        if (indexAttribute == 80) return measureManager.getCenterZRangeAttributeFormula();
        // The center Z values come from the manager, not from spatialArea, so they reflect
        // whatever the manager last computed.
        if (indexAttribute == 81) return measureManager.getCenterZMinAttributeFormula();
        if (indexAttribute == 82) return measureManager.getCenterZMaxAttributeFormula();
        if (indexAttribute == 83) return null;
        if (indexAttribute == 84) return null;
        if (indexAttribute == 85) return null;
        if (indexAttribute == 86) return null;
        if (indexAttribute == 87) return null;
        if (indexAttribute == 88) return null;
        if (indexAttribute == 89) return null;
        if (indexAttribute == 90) return null;
        if (indexAttribute == 91) return null;
        if (indexAttribute == 92) return null;
        if (indexAttribute == 93) return null;
        if (indexAttribute == 94) return null;
        if (indexAttribute == 95) return null;
        if (indexAttribute == 96) return null;
        if (indexAttribute == 97) return null;
        if (indexAttribute == 98) return null;
        if (indexAttribute == 99) return null;
        if (indexAttribute == 100) return null;
        if (indexAttribute == 101) return null;
        if (indexAttribute == 102) return null;
        if (indexAttribute == 103) return null;
        if (indexAttribute == 104) return null;
        if (indexAttribute == 105) return null;
        if (indexAttribute == 106) return null;
        if (indexAttribute == 107) return null;
        if (indexAttribute == 108) return null;
        if (indexAttribute == 109) return null;
        if (indexAttribute == 110) return null;
        if (indexAttribute == 111) return null;
        if (indexAttribute == 112) return null;
        if (indexAttribute == 113) return null;
        if (indexAttribute == 114) return null;
        if (indexAttribute == 115) return null;
        if (indexAttribute == 116) return null;
        if (indexAttribute == 117) return null;
        if (indexAttribute == 118) return null;

        //Z of the third to twentieth point
        if (indexAttribute == 119) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 2), targetCRS));
        // From index 119 on, the vertex position is the index minus 117: 119 reads position 2 (the
        // third point), 120 reads position 3, and 136 reads position 19 (the twentieth point).
        if (indexAttribute == 120) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 3), targetCRS));
        if (indexAttribute == 121) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 4), targetCRS));
        if (indexAttribute == 122) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 5), targetCRS));
        if (indexAttribute == 123) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 6), targetCRS));
        if (indexAttribute == 124) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 7), targetCRS));
        if (indexAttribute == 125) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 8), targetCRS));
        if (indexAttribute == 126) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 9), targetCRS));
        if (indexAttribute == 127) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 10), targetCRS));
        if (indexAttribute == 128) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 11), targetCRS));
        if (indexAttribute == 129) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 12), targetCRS));
        if (indexAttribute == 130) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 13), targetCRS));
        if (indexAttribute == 131) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 14), targetCRS));
        if (indexAttribute == 132) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 15), targetCRS));
        if (indexAttribute == 133) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 16), targetCRS));
        if (indexAttribute == 134) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 17), targetCRS));
        if (indexAttribute == 135) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 18), targetCRS));
        if (indexAttribute == 136) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(spatialArea, 19), targetCRS));

        if (indexAttribute == 138) return null;

        // Any index not matched above, including 138 and anything below 11 or above 138, returns
        // null.
        return null;
    }

    /**
     * Returns null for every index, whether or not results exist.
     */
    @Override
    public Integer getAttributeFormulaInt(int indexAttribute) {
        //Results available ?
        if (!hasResults()) {
            return null;
        }

        //Using Integer as returned value
        if (indexAttribute == 137) return null;

        return null;
    }

    /**
     * Returns null, not an empty list, so callers get no function list from this control.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        return null;
    }
}
