package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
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
 * Control class to measure a point drop.
 */
public class MeasurePointDrop extends MeasureControl {

    /**
     * Measure manager.
     */
    private MeasureManager measureManager;

    /**
     * Coordinate reference system.
     */
    private String crs;

    /**
     * Spatial object.
     */
    private SpatialLine spatialLine;

    /**
     * Hashmap with labels.
     */
    private HashMap<String, String> labels;

    /**
     * Status if the measure has been saved.
     */
    private boolean saved;

    /**
     * Index of the handle.
     */
    private int handleIndex;

    /**
     * Constructor.
     *
     * @param measureManager Measure manager.
     */
    public MeasurePointDrop(MeasureManager measureManager) {
        this.measureManager = measureManager;
        // The map is created once and afterwards only cleared, never replaced, so it is never
        // null.
        labels = new HashMap<String, String>();
    }

    /**
     * Get the type value.
     * @return Type value.
     */
    @Override
    public int getType() {
        return MeasureControlType.POINT;
    }

    /**
     * Get the measure type value.
     * @return Measure type value.
     */
    @Override
    public int getMeasureType() {
        return 1;
    }

    /**
     * Get the mode value.
     * @return Mode value.
     */
    @Override
    public int getMode() {
        return 3;
    }

    /**
     * Get the description of this measure.
     *
     * @return Description of this measure.
     */
    @Override
    public String getDescription() {
        // The description is the same localised text as the static title.
        return getTitle();
    }

    /**
     * Get the title of this measure.
     *
     * @return Title of this measure.
     */
    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.point.drop", "Point drop");
    }

    /**
     * Accepts mouse clicks.
     * @return True if the control accepts for the start of the measure a mouse click before it changes its mode.
     */
    @Override
    public boolean acceptsMeasureClick() {
        return true;
    }

    /**
     * Clear the results.
     *
     * @param what not used
     */
    @Override
    public void clearResults(int what) {

        // clear the variables
        crs = null;
        // Nulling crs is what makes hasResults() false. The what argument is not used,
        // and handleIndex is left as it was.
        spatialLine = null;
        labels.clear();
        // A new measurement starts unsaved.
        saved = false;
    }

    /**
     * Fill an array list with the information of the measurement labels.
     * The useDefault parameter is true when the information is null or when the measurement points overlap.
     *
     * @param error Value of the error.
     * @param useDefault Status of using default info properties. When false, not default info properties will be created.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double error, boolean useDefault) {

        // if no results saved, return a list of empty properties
        if (!hasResults()) {
            // Without a result, the same rows are produced with empty values and in the same order
            // as the filled list: X, Y, Z, Height, linear reference, center Z range, then error or
            // default. This keeps the panel rows aligned in both states.
            ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
            InfoProperty point = InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"));
            list.add(point);
            point = InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"));
            list.add(point);
            point = InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"));
            list.add(point);
            point = InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.height", "Height"));
            list.add(point);
            measureManager.addLinearReferenceInfoProperty(list, true);
            measureManager.addCenterZRangeInfoProperty(list, true);
            if (!useDefault) {
                point = InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"));
                list.add(point);
            } else {
                point = InfoProperty.getDefaultInfoProperty();
                list.add(point);
            }

            // fill the missing info properties
            int missingInfoProperties = MeasureManager.MAX_LABELS_RESULT - list.size();
            // Pads the list to MeasureManager.MAX_LABELS_RESULT entries. For example, 7 entries
            // against a limit of 10 get 3 default properties. If the list already holds that many
            // or more, the loop does not run and nothing is removed.
            for (int i = 0; i < missingInfoProperties; i++) {
                point = InfoProperty.getDefaultInfoProperty();
                list.add(point);
            }

            return list;
        }

        InfoProperty pointInfo;

        // get horizontal and vertical crs
        String horizontalCRS = DrawUtil.getHorizontalCRS(measureManager);
        String verticalCRS = DrawUtil.getVerticalCRS(measureManager);

        // get values
        String heightStr = labels.get("height");

        // get horizontal and vertical values
        OPoint3D point = DrawUtil.getPosition(spatialLine, false);
        // X and Y are taken from the point converted to the horizontal CRS, and Z from the same
        // point converted to the vertical CRS. Both conversions start from the stored internal
        // CRS.
        OPoint3D pointSubstratum = CRSTransform.transformPoint(point, this.crs, horizontalCRS);
        OPoint3D pointAltitude = CRSTransform.transformPoint(point, this.crs, verticalCRS);

        // Z passes through the manager's getZValue and is always shown with 3 decimals, while X
        // and Y take their decimal count from the horizontal CRS.
        double zValue = measureManager.getZValue(pointAltitude.getZ());

        // create the list
        ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
        pointInfo = new InfoProperty("x",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"),
                measureManager.formatOrdinate(pointSubstratum.getX(), UnitManager.getDecimalsWithCRS(horizontalCRS)),
                "");
        list.add(pointInfo);
        pointInfo = new InfoProperty("y",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"),
                measureManager.formatOrdinate(pointSubstratum.getY(), UnitManager.getDecimalsWithCRS(horizontalCRS)),
                "");
        list.add(pointInfo);
        pointInfo = new InfoProperty("z",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"),
                measureManager.formatOrdinate(zValue, 3),
                "");
        list.add(pointInfo);
        // heightStr is null if setLabels() has not run since the last clear.
        pointInfo = new InfoProperty("height",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.height", "Height"),
                heightStr,
                UnitManager.getSuffixUnit(measureManager.getDisplayUnit()));
        list.add(pointInfo);
        measureManager.addLinearReferenceInfoProperty(list, false);
        measureManager.addCenterZRangeInfoProperty(list, false);

        // list of the errors
        if (!useDefault) {
            // The error row appears only when useDefault is false. Otherwise a default property
            // takes its slot, so the list length before padding is the same either way.
            pointInfo = new InfoProperty("errorXYZ",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"),
                    Numbers.doubleToString(error, 3),
                    "");
            list.add(pointInfo);
        } else {
            pointInfo = InfoProperty.getDefaultInfoProperty();
            list.add(pointInfo);
        }

        // fill the missing info properties
        int missingInfoProperties = MeasureManager.MAX_LABELS_RESULT - list.size();
        for (int i = 0; i < missingInfoProperties; i++) {
            pointInfo = InfoProperty.getDefaultInfoProperty();
            list.add(pointInfo);
        }

        // return the list
        return list;
    }

    /**
     * Set the height label and the bounds coordinate.
     */
    @Override
    public void setLabels() {

        // Labels are cleared first so no entry from the previous geometry survives. Both crs and
        // spatialLine must already be set; every caller here invokes this only after that.
        labels.clear();

        // length
        double length = DrawUtil.getDistanceXYZ(this.crs, spatialLine);
        // The length is formatted with 3 decimals in the manager's display unit. It is stored
        // under "height", the key that getInfoProperties and drawMeasurement read.
        String legnthStr = measureManager.getUnitValue1(length, 3, false);
        labels.put("height", legnthStr);

        // get the coordinate of the line
        Coordinate coord = DrawUtil.getCoordinate(spatialLine, false);
        CRSCoordinate crsCoord = new CRSCoordinate(this.crs, coord);
        // The bounds coordinate comes from the end read with flag false, the same end that
        // getInfoProperties reports as X, Y and Z.
        measureManager.setBoundsCoordinate(crsCoord);
    }

    /**
     * Checks if there are any result values.
     *
     * @return True if there are results.
     */
    @Override
    public boolean hasResults() {
        // Only crs is tested. spatialLine is assigned right after crs at creation, and both are
        // nulled together in clearResults, so the two are set or unset together.
        if (crs != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draw the measurement.
     *
     * @param graphics2d Graphics 2D.
     * @param viewerComponent Viewer component.
     * @param measurements Point measurements.
     * @param viewerMeasurements Viewer measurement.
     * @param viewDefinition View projection.
     * @param viewCRS View coordinate reference system.
     * @param mouseWorld Current point.
     * @param mouse Mouse position in the viewer.
     * @param boundsMap2D Bounds rectangle.
     * @param graphicAttributes Graphic attributes.
     * @param ctrlDown true while the Ctrl key is down
     * @param shiftDown true while the Shift key is down
     * @param altDown true while the Alt key is down
     */
    @Override
    public void drawMeasurement(Graphics2D graphics2d,
                                ViewerComponent viewerComponent,
                                PointMeasurement[] measurements,
                                ViewerMeasurement[] viewerMeasurements,
                                ViewProjection viewDefinition,
                                String viewCRS,
                                OPoint3D mouseWorld,
                                Point mouse,
                                Rectangle boundsMap2D,
                                GraphicAttributes graphicAttributes,
                                boolean ctrlDown,
                                boolean shiftDown,
                                boolean altDown) {

        // draw in the viewer on a selected measure
        if (hasResults()) {

            // transform to the viewer crs
            SpatialObject spatialLine = this.spatialLine.transformCRS(this.crs, viewCRS);

            // draw the line
            DrawGraphicsUtil.drawSpatialLine(spatialLine,
                    viewDefinition,
                    graphics2d,
                    graphicAttributes.getLineColor(),
                    graphicAttributes.getLineComposite(),
                    graphicAttributes.getLineStroke());

            // draw the image over the position
            OPoint3D position = DrawUtil.getPosition(spatialLine, false);
            // spatialLine here is the local view-CRS copy, not the field, which stays in this.crs.
            // The handle image goes at the position read with flag false, the same end whose
            // coordinate setLabels() hands to the manager as the bounds coordinate.
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(position,
                    viewDefinition,
                    graphics2d,
                    boundsMap2D,
                    graphicAttributes.getHandler(),
                    graphicAttributes.getHandlerComposite());

            // draw the height label
            if (graphicAttributes.showLabels()) {
                // height
                String value = DrawUtil.getLabel(measureManager, labels, "height", 1);
                DrawGraphicsUtil.drawLineLabel(measureManager,
                        spatialLine,
                        viewDefinition,
                        graphics2d,
                        value,
                        graphicAttributes.getTextColorLabels(),
                        graphicAttributes.getFontLabels(),
                        graphicAttributes.getFillColorLabels(),
                        graphicAttributes.getFillCompositeLabels(),
                        graphicAttributes.getOutlineColorLabels(),
                        graphicAttributes.getOutlineCompositeLabels(),
                        graphicAttributes.getOutlineStrokeLabels());
            }

            // A stored measurement ends drawing here, so the two-viewer handle images below are
            // drawn only while no result exists.
            return;
        }

        // create the measure from a single point
        if (measurements.length == 1) {
            ArrayList<OPoint3D> list = DrawUtil.getWorldPositions(measurements, viewCRS);
            // If the single measurement yields no world position, nothing is created and the
            // method falls through to the two-viewer handle drawing below.
            if (list.size() == 1) {
                OPoint3D point = list.get(0);

                // create a point to the bottom of this
                Double height = viewerComponent.getMapViewer().getGroundHeight();
                // Without a ground height nothing is stored and crs stays null, so the next draw
                // call with a single measurement tries again.
                if (height == null) {
                    Message.print("MeasurePointDrop", "No reference ground height");
                    return;
                }
                // The dropped point keeps X and Y of the picked point and takes the viewer's
                // ground height as Z, so the line is vertical. For example, a pick at (100, 200,
                // 35.2) with a ground height of 12.0 gives (100, 200, 12.0), and setLabels() then
                // formats a length of 23.2.
                OPoint3D pointProjected = new OPoint3D(point.getX(), point.getY(), height, true);

                // The crs field doubles as the result flag: hasResults() tests only crs != null,
                // so from here on this control counts as holding a measurement. It has to be
                // assigned before the transform below, which uses it as the target system, and
                // before setLabels(), which reads both crs and spatialLine.
                crs = MeasureManager.INTERN_CRS;

                // create a simple line with the two points
                SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(point, pointProjected);
                // The line is built in the view CRS but stored in the internal CRS, so every later
                // reader converts from this.crs to the system it needs.
                this.spatialLine = (SpatialLine) spatialLine.transformCRS(viewCRS, crs);

                // labels and boundaries
                setLabels();
                // Runs after setLabels(), so the bounds coordinate handed to the manager already
                // matches the new line.
                measureManager.refresh(true);

                return;
            }

        } else {
            // This is a live preview only. A line from the ground height up to the current point
            // is drawn but never stored, so no field changes here. The pair is passed ground point
            // first, whereas the stored line is built picked point first.
            if (mouseWorld != null && measureManager.isMeasureIn1Viewer()) {

                // create a point to the bottom of this
                Double height = viewerComponent.getMapViewer().getGroundHeight();
                // Same rule as at creation: without a ground height the preview is skipped.
                if (height == null) {
                    Message.print("MeasurePointDrop", "No reference ground height");
                    return;
                }
                OPoint3D pointProjected = new OPoint3D(mouseWorld.getX(), mouseWorld.getY(), height, true);

                // create a simple line with the two points
                SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(pointProjected, mouseWorld);

                // draw the line in the viewer
                DrawGraphicsUtil.drawSpatialLine(spatialLine,
                        viewDefinition,
                        graphics2d,
                        graphicAttributes.getLineColor(),
                        graphicAttributes.getLineComposite(),
                        graphicAttributes.getLineStroke());
            }
        }

        // This point is reached only when no result is stored.
        if (!measureManager.isMeasureIn1Viewer()) {
            // draw the handle images
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements,
                    viewDefinition,
                    graphics2d,
                    boundsMap2D,
                    graphicAttributes.getHandler(),
                    graphicAttributes.getHandlerComposite());
        }
    }

    /**
     * Get the crs of this measure.
     *
     * @return Coordinate reference system.
     */
    @Override
    public String getCRS() {
        // null while no measurement is stored, since crs is the result flag.
        return crs;
    }

    /**
     * The measurement can be stopped with right button.
     *
     * @return True if the measurement can be stopped with right button.
     */
    @Override
    public boolean canStopMeasurement() {
        return false;
    }

    /**
     * Check if it is possible to draw this measure on the Map2D viewer.
     *
     * @return True it it is possible to use the Map2D viewer to draw this measure.
     */
    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    /**
     * Set measure 2D actions. Elements used to allow the edition of the measure.
     *
     * @param measure2DActions Measure 2D actions.
     */
    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
    }

    /**
     * Draw measure over the Map 2D viewer.
     *
     * @param graphics2d Graphics 2D.
     * @param measurements Point measurements of the Map 2D viewer.
     * @param viewDefinition View definition.
     * @param affineTransform Affine transform of the Map 2D viewer.
     * @param center Center point of the Map 2D viewer.
     * @param graphicAttributes Graphic attributes.
     */
    @Override
    public void drawOnMap2D(Graphics2D graphics2d,
                            PointMeasurement[] measurements,
                            ViewDefinition viewDefinition,
                            AffineTransform affineTransform,
                            OPoint3D center,
                            GraphicAttributes graphicAttributes) {

        if (hasResults()) {

            // transform to the view crs
            String mapViewCRS = viewDefinition.getCRS();
            // On the 2D map only the coordinate at the flag-false end is drawn, not the line.
            SpatialObject spatialLine = this.spatialLine.transformCRS(this.crs, mapViewCRS);

            // get the coordinate of the line
            Coordinate coord = DrawUtil.getCoordinate(spatialLine, false);

            // draw the coordinate
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(coord,
                    affineTransform,
                    graphics2d,
                    graphicAttributes.getHandler(),
                    graphicAttributes.getHandlerComposite());

        } else {
            // get the world positions
            ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(measurements, viewDefinition.getCRS());

            // draw the lines and points
            DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(points,
                    affineTransform,
                    graphics2d,
                    graphicAttributes.getLineColor(),
                    graphicAttributes.getLineComposite(),
                    graphicAttributes.getLineStroke(),
                    graphicAttributes.getHandler(),
                    graphicAttributes.getHandlerComposite(),
                    center,
                    false);
        }
    }

    /**
     * Returns the spatial object of this measurement in the specified view coordinate reference system.
     *
     * @param viewCRS View coordinate reference system.
     * @return Spatial object.
     */
    @Override
    public SpatialObject getSpatialObject(String viewCRS) {

        // return the position if exist
        if (hasResults()) {
            // Returns a point rather than the line, converted from this.crs to viewCRS. Returns
            // null when there is no result.
            return DrawUtil.getSpatialPointFromSpatialLine(spatialLine, this.crs, viewCRS, false);

        } else {
            return null;
        }
    }

    /**
     * Returns the spatial object of this measurement in the specified view coordinate reference system.
     *
     * @param viewCRS View coordinate reference system.
     * @return Spatial object.
     */
    @Override
    public SpatialObject getSpatialObject2(int type, String viewCRS) {
        return null;
    }

    /**
     * Returns a list of the spatial object of this measurement in the specified view coordinate reference system.
     *
     * @param viewCRS View coordinate reference system.
     * @return Spatial objects.
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String viewCRS) {

        // return the position if exist
        if (hasResults()) {
            // Same point as getSpatialObject, wrapped in a list. type is ignored, and the
            // result is null (not an empty list) when there is no result.
            return DrawUtil.getListSpatialPointFromSpatialLine(spatialLine, this.crs, viewCRS, false);

        } else {
            return null;
        }
    }

    /**
     * Get the list of detected features.
     */
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    /**
     * Checks if the measure can be finalised measuring in two viewers.
     *
     * @param viewerMeasurements Viewer measurements.
     * @return Status.
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
        // A single viewer measurement is enough to finish a measure taken in two viewers.
        if (viewerMeasurements.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks with the mouse event if the measure has a replace measure handle.
     *
     * @param viewerComponent Viewer component.
     * @param viewerMeasurements Viewer measurements.
     * @param mouseEvent Mouse event.
     * @return True if this measure has a replace measure handle at that window coordinate.
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent,
                                           ViewerMeasurement[] viewerMeasurements,
                                           MouseEvent mouseEvent) {

        // initialise the handle
        this.handleIndex = -1;

        // checks if it has a measure
        if (!hasResults()) {
            return false;
        }

        // get spatial objects in the viewer crs
        String viewCRS = viewerComponent.getMapViewer().getViewCRS();
        // The handle hit test runs on a copy converted to the viewer's own CRS. handleIndex was
        // reset to -1 just above, so a call with no result leaves it at -1.
        SpatialObject spatialLine = this.spatialLine.transformCRS(this.crs, viewCRS);

        // checks if it has a handle with the mouse event
        this.handleIndex = DrawUtil.hasMeasureHandle(spatialLine, viewerComponent, mouseEvent);
        // DrawUtil.hasMeasureHandle returns -1 when no handle is hit. Only index 1 of the stored
        // line may be dragged; any other hit is refused, although handleIndex keeps the index that
        // was found.
        if (this.handleIndex != -1) {
            // only the second handle can be replaced
            if (this.handleIndex == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replace the measure handle with the mouse event. We need to check before with the method canReplaceMeasureHandle()
     * if this measure has a point.
     *
     * @param viewerComponent Viewer component.
     * @param viewerMeasurements Viewer measurements.
     * @param mouseEvent Mouse event.
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent viewerComponent,
                                     ViewerMeasurement[] viewerMeasurements,
                                     MouseEvent mouseEvent) {

        // checks if it has a measure
        if (!hasResults()) {
            return;
        }

        // get spatial objects in the viewer crs
        String viewCRS = viewerComponent.getMapViewer().getViewCRS();
        // This relies on handleIndex as left by the last canReplaceMeasureHandle() call. The
        // handle is moved on a view-CRS copy, and the result is converted back below so the stored
        // line stays in this.crs.
        SpatialLine spatialLine = (SpatialLine) this.spatialLine.transformCRS(this.crs, viewCRS);

        // replace the measure handle
        DrawUtil.replaceMeasureHandleVertical(this.handleIndex,
                spatialLine,
                viewCRS,
                viewerComponent,
                mouseEvent.getPoint());

        this.spatialLine = (SpatialLine) spatialLine.transformCRS(viewCRS, this.crs);
        // Any change to the geometry invalidates a previous save.
        this.saved = false;

        // The height label and bounds coordinate depend on the moved geometry, so both are
        // rebuilt.
        setLabels();
    }

    /**
     * Checks with the mouse event if the measure has a remove measure handle.
     *
     * @param viewerComponent Viewer component.
     * @param mouseEvent Mouse event.
     * @return True if this measure has a remove measure handle at that window coordinate.
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {
        return false;
    }

    /**
     * Remove the measure handle with the mouse event. We need to check before with the method canRemoveMeasureHandle()
     * if this measure has a point.
     *
     * @param viewerComponent Viewer component.
     * @param mouseEvent Mouse event.
     */
    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {
    }

    /**
     * Checks if the measure can be stopped after a double mouse click under certain conditions.
     * @param pointList List with pointMeasurements of measure.
     * @return True if it is possible to stop the measurement.
     */
    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointList) {
        return false;
    }

    /**
     * Checks with the mouse event if the position is above a line segment of the measurement and that measure can
     * add a measure handle with this click.
     *
     * @param viewerComponent Viewer component.
     * @param viewerMeasurements Viewer measurements.
     * @param mouseEvent Mouse event.
     * @return Status it the point is above a line segment and that measure can add a measure handle with this click.
     */
    @Override
    public boolean aboveLineSegment(ViewerComponent viewerComponent,
                                    ViewerMeasurement[] viewerMeasurements,
                                    MouseEvent mouseEvent) {
        return false;
    }

    /**
     * Add a point to the measure with the mouse event if the position was above a line segment detected
     * with the method aboveLineSegment().
     *
     * @param mapViewer Map viewer.
     * @param viewerMeasurements Viewer measurement.
     * @param mouseEvent Mouse event.
     * @return Status.
     */
    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer,
                                                ViewerMeasurement[] viewerMeasurements,
                                                MouseEvent mouseEvent) {
        return false;
    }

    /**
     * Set the flag 'saved' to true.
     */
    @Override
    public void setSaved() {
        saved = true;
    }

    /**
     * Checks if the measure has been saved.
     * @return True if the measure has been saved.
     */
    @Override
    public boolean isSaved() {
        return saved;
    }

    /**
     * Set the spatial object of the measure.
     *
     * @param viewCRS View coordinate reference system.
     * @param spatialObject Spatial object.
     */
    @Override
    public void setNewSpatialObject(String viewCRS, SpatialObject spatialObject) {
    }

    /**
     * Function to check if a value is changing in the measure options in
     * order to allow the tool to update the measure when this change occurs.
     */
    @Override
    public void changedMeasureOptions() {
    }

    /**
     * Get the display box.
     *
     * @param viewCRS View coordinate reference system.
     * @return Display box.
     */
    @Override
    public SpatialBox getDisplayBox(String viewCRS) {
        return null;
    }

    /**
     * Set the display box.
     *
     * @param box Display box.
     */
    @Override
    public void setDisplayBox(SpatialBox box) {
    }

    /**
     * Create a point cloud selection. Does nothing for this measure.
     */
    @Override
    public void createPointCloudSelection() {
    }

    /**
     * Get the display hotspot list.
     *
     * @param viewerId Id of the viewer.
     * @return List of display hotspots.
     */
    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    /**
     * Get the current pixel points of this measure.
     *
     * @return List of 2D points.
     */
    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    /**
     * Get the Double value of an attribute formula.
     *
     * @param attribute Attribute value.
     * @param viewCRS View crs.
     * @param mapViewer Map viewer.
     * @return Value.
     */
    @Override
    public Double getAttributeFormula(int attribute, String viewCRS, MapViewer mapViewer) {
        // we don't have any spatial object
        if (!hasResults()) {
            // With no result, every code returns null, including the ones backed by the manager.
            // With a result, only 11–13, 17, 21–23, 27, 31, 35, 67 and 76–82 yield values; every
            // other code, listed or not, returns null.
            return null;
        }

        // POINT 1
        if (attribute == 11) {
            // Codes 11–13 and 17 read the position with flag false, and 21–23 and 27 read the one
            // with flag true. Each is converted from crs to viewCRS.
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(spatialLine, false), viewCRS));
        } else if (attribute == 12) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(spatialLine, false), viewCRS));
        } else if (attribute == 13) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(spatialLine, false), viewCRS));
        } else if (attribute == 17) {
            // Codes 17 and 27 pass the converted Z of their point to DrawUtil.getGroundHeight
            // together with the map viewer.
            double altitude = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(spatialLine, false), viewCRS);
            return DrawUtil.getGroundHeight(mapViewer, altitude);
        }
        // POINT 2
        else if (attribute == 21) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(spatialLine, true), viewCRS));
        } else if (attribute == 22) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(spatialLine, true), viewCRS));
        } else if (attribute == 23) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(spatialLine, true), viewCRS));
        } else if (attribute == 27) {
            double altitude = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(spatialLine, true), viewCRS);
            return DrawUtil.getGroundHeight(mapViewer, altitude);
        }

        // LENGTH
        else if (attribute == 31) {
            // Lengths are computed in the stored crs; viewCRS has no effect on them.
            return DrawUtil.getDistanceXYZ(crs, spatialLine);
        } else if (attribute == 32) {
            return null;
        } else if (attribute == 33) {
            return null;
        } else if (attribute == 34) {
            return null;
        } else if (attribute == 35) {
            return DrawUtil.getDistanceZ(crs, spatialLine);
        }
        else if (attribute == 41) return null;
        else if (attribute == 42) return null;
        else if (attribute == 43) return null;
        else if (attribute == 51) return null;
        else if (attribute == 52) return null;
        else if (attribute == 61) return null;
        else if (attribute == 62) return null;
        else if (attribute == 63) return null;
        else if (attribute == 64) return null;
        else if (attribute == 65) return null;

        // LINEAR REFERENCING IN CONTROL
        else if (attribute == 67) {
            // These values come from the manager, not from this line, yet they are still returned
            // only while this control holds a result.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        } else if (attribute == 68) {
            return null;
        } else if (attribute == 69) {
            return null;
        } else if (attribute == 70) {
            return null;
        }
        else if (attribute == 71) {
            return null;
        }
        else if (attribute == 72) {
            return null;
        }
        else if (attribute == 73) {
            return null;
        }
        else if (attribute == 74) {
            return null;
        }
        else if (attribute == 75) {
            return null;
        } else if (attribute == 76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (attribute == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if (attribute == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if (attribute == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        }

        // CENTER Z RANGE IN CONTROL
        else if (attribute == 80) {
            // The center Z range values also come from the manager and have the same result check.
            return measureManager.getCenterZRangeAttributeFormula();
        } else if (attribute == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        } else if (attribute == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        }

        else if (attribute == 83) return null;
        else if (attribute == 84) return null;
        else if (attribute == 85) return null;
        else if (attribute == 86) return null;
        else if (attribute == 87) return null;
        else if (attribute == 88) return null;
        else if (attribute == 89) return null;
        else if (attribute == 90) return null;
        else if (attribute == 91) return null;
        else if (attribute == 92) return null;
        else if (attribute == 93) return null;
        else if (attribute == 94) return null;
        else if (attribute == 95) return null;
        else if (attribute == 96) return null;
        else if (attribute == 97) return null;
        else if (attribute == 98) return null;
        else if (attribute == 99) return null;
        else if (attribute == 100) return null;
        else if (attribute == 101) return null;
        else if (attribute == 102) return null;
        else if (attribute == 103) return null;
        else if (attribute == 104) return null;
        else if (attribute == 105) return null;
        else if (attribute == 106) return null;
        else if (attribute == 107) return null;
        else if (attribute == 108) return null;
        else if (attribute == 109) return null;
        else if (attribute == 110) return null;
        else if (attribute == 111) return null;
        else if (attribute == 112) return null;
        else if (attribute == 113) return null;
        else if (attribute == 114) return null;
        else if (attribute == 115) return null;
        else if (attribute == 116) return null;
        else if (attribute == 117) return null;
        else if (attribute == 118) return null;
        else if (attribute == 119) return null;
        else if (attribute == 120) return null;
        else if (attribute == 121) return null;
        else if (attribute == 122) return null;
        else if (attribute == 123) return null;
        else if (attribute == 124) return null;
        else if (attribute == 125) return null;
        else if (attribute == 126) return null;
        else if (attribute == 127) return null;
        else if (attribute == 128) return null;
        else if (attribute == 129) return null;
        else if (attribute == 130) return null;
        else if (attribute == 131) return null;
        else if (attribute == 132) return null;
        else if (attribute == 133) return null;
        else if (attribute == 134) return null;
        else if (attribute == 135) return null;
        else if (attribute == 136) return null;
        else if (attribute == 138) return null;

        else
            return null;
    }

    /**
     * Get the Integer value of an attribute formula.
     *
     * @param attribute Attribute value.
     * @return Value.
     */
    @Override
    public Integer getAttributeFormulaInt(int attribute) {
        // we don't have any spatial object
        if (!hasResults()) {
            // Returns null for every code, with or without a result.
            return null;
        }

        if (attribute == 137) {
            return null;
        }

        return null;
    }

    /**
     * Get the list of values used in the input text field functionalities.
     * @return List of values.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        // Returns null, not an empty list.
        return null;
    }
}
