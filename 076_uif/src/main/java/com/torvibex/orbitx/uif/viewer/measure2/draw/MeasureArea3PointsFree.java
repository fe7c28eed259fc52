package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPlane3D;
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
 * Class to correspond with the user input and calculate the area based on a 
 * triplet of 3D points.
 * 
 * @see MeasureControl
 */
public class MeasureArea3PointsFree extends MeasureControl {
    /**
     * The area is kept in MeasureManager.INTERN_CRS whenever crs is non-null.
     */
    private MeasureManager measureManager;
    private String crs;
    private SpatialArea area;
    private HashMap<String, String> labels;
    private boolean saved;

    /**
     * A value of -1 means no handle was found by the last check.
     */
    private int replaceHandleIndex;
    private int removeHandleIndex;

    /**
     * Create a free area.
     *
     * @param measureManager Main measure function.
     */
    public MeasureArea3PointsFree(MeasureManager measureManager) {
        this.measureManager = measureManager;
        // The labels map holds the formatted "areaXYZ" and "areaXY" values. It is cleared with the
        // result and refilled by setLabels.
        labels = new HashMap<>();
    }

    /**
     * Get the type of measure tool control.
     *
     * @return Control type.
     * @see MeasureControlType
     */
    @Override
    public int getType() {
        return MeasureControlType.AREA;
    }

    /**
     * Get the measure code of the control.
     *
     * @return Measure code.
     */
    @Override
    public int getMeasureType() {
        return 6;
    }

    /**
     * Get the mode.
     *
     * @return Mode.
     */
    @Override
    public int getMode() {
        return 54;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    /**
     * Get the title of the control.
     *
     * @return Title.
     */
    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.area.3points.free", "Free rectangular area measurement with 3 points");
    }

    //------------------
    // Measure on viewers
    //------------------
    /**
     * Indicate if the mouse click is accepted by the control.
     *
     * @return Boolean true.
     */
    @Override
    public boolean acceptsMeasureClick() {
        return true;
    }

    /**
     * Clear the measure results (also on Map2D).
     */
    @Override
    public void clearResults(int what) {
        // Setting crs to null is what makes hasResults false. The what argument is not
        // used.
        crs = null;
        area = null;
        labels.clear();
        saved = false;
    }

    /**
     * Get an arraylist with rows for the measure info panel.
     * Every row is an InfoProperty instance with a text, a value and a suffix.
     * On indicate error unavailable a default InfoProperty is used to maintain
     * the layout and position of the other rows.
     *
     * @param error Measure error.
     * @param errorUnavailable Indicates that no error is available.
     * @return ArrayList of InfoProperty instances.
     * @see InfoProperty#getDefaultInfoProperty()
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double error, boolean errorUnavailable) {
        String label, value, infoUnit;
        String key, text;
        InfoProperty infoProperty;
        ArrayList<InfoProperty> infoProperties;

        // Without a result the same rows are still produced, only empty, so the panel layout
        // matches the filled case.
        if (!hasResults()) {
            // no results
            infoProperties = new ArrayList<>();

            // 3D Area
            text = Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ");
            infoProperties.add(InfoProperty.createEmpty(text));
            text = Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xy", "Area XY");
            infoProperties.add(InfoProperty.createEmpty(text));

            // linear reference distance
            measureManager.addLinearReferenceInfoProperty(infoProperties, true);
            // z-range
            measureManager.addCenterZRangeInfoProperty(infoProperties, true); 

            // Error
            if (!errorUnavailable) {
                label = Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error");
                infoProperties.add(InfoProperty.createEmpty(label));
            } else {
                // get default text for error
                infoProperty = InfoProperty.getDefaultInfoProperty();
                // A default row takes the place of the error row so later rows do not shift up.
                infoProperties.add(infoProperty);
            }

            // fill the empty rows
            for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                // This pads the list up to MeasureManager.MAX_LABELS_RESULT so the other rows keep
                // their position. It adds nothing if the list is already that long.
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            return infoProperties;
        }

        // get labels
        infoProperties = new ArrayList<>();

        // 3D Area
        key = "areaXYZ";
        text = Settings.getLanguage(
                "ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ");
        value = labels.get(key);
        infoUnit = UnitManager.getSuffixUnit2(measureManager.getDisplayUnit());
        infoProperty = new InfoProperty(key, text, value, infoUnit);
        infoProperties.add(infoProperty);

        key = "areaXY";
        text = Settings.getLanguage(
                "ext_panorama.measure.control.panel.label.area.xy", "Area XY");
        value = labels.get(key);
        infoUnit = UnitManager.getSuffixUnit2(measureManager.getDisplayUnit());
        infoProperty = new InfoProperty(key, text, value, infoUnit);
        infoProperties.add(infoProperty);

        // linear reference distance
        measureManager.addLinearReferenceInfoProperty(infoProperties, false);
        
        // z-range
        measureManager.addCenterZRangeInfoProperty(infoProperties, false);

        // Error
        if (!errorUnavailable) {
            label = Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.error", "Error");
            // set error rounded
            value = Numbers.doubleToString(error, 3);
            // The error is shown with 3 decimals and no unit suffix.
            infoProperty = new InfoProperty("errorXYZ", label, value, "");
            infoProperties.add(infoProperty);
        } else {
            // get default message for error
            infoProperty = InfoProperty.getDefaultInfoProperty();
            infoProperties.add(infoProperty);
        }

         // fill the empty rows
        for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            infoProperties.add(InfoProperty.getDefaultInfoProperty());
        }
        return infoProperties;
    }

    /**
     * Set the labels for the measure attributes.
     */
    @Override
    public void setLabels() {
        // Needs crs and area to be set, because area.getBounds() below dereferences area. Call it
        // only once a result exists.
        labels.clear();

        // area
        double[] areas = DrawUtil.calculateAreas(crs, area, MeasureManager.INTERN_CRS);
        // areas[0] is the 3D area and areas[1] the XY area. They are stored under the keys read by
        // getInfoProperties and the drawn labels.
        String labelAreaXYZ = measureManager.getUnitValue2(areas[0], 5, false);
        labels.put("areaXYZ", labelAreaXYZ);
        String labelAreaXY = measureManager.getUnitValue2(areas[1], 5, false);
        labels.put("areaXY", labelAreaXY);

        // set bounds coordinate
        com.torvibex.orbit.core.coordinate.Coordinate boundsPosition = area.getBounds().getCenter3D();
        // The bounds coordinate is the 3D centre of the area's bounds, tagged with the stored CRS.
        CRSCoordinate boundsXYZ = new CRSCoordinate(crs, boundsPosition);
        measureManager.setBoundsCoordinate(boundsXYZ);
    }

    /**
     * Check if the control has results.
     *
     * @return Boolean to indicate if the control has results.
     */
    @Override
    public boolean hasResults() {
        // A non-null crs is the only sign that a result exists. clearResults resets it to null,
        // and completing three points or setNewSpatialObject sets it to the internal CRS.
        if (crs != null) {
            return true;
        }
        return false;
    }

    /**
     * Draw the measure tool on the viewer.
     * The mouse point is converted to a 3D object point.
     *
     * @param g2dG Draw graphics.
     * @param viewerComponent Widget of the viewer.
     * @param measurements Measured points.
     * @param viewerMeasurements Measured points in the viewers.
     * @param viewProjection View projection of the current display.
     * @param viewCRS The CRS of the viewer.
     * @param cursorPosition The 3D point of the cursor position (can be null) 
     * when the mouse cursor is outside the viewer.
     * @param cursorPositionScreen Cursor position on the screen.
     * @param screenDimensions Dimensions of the screen.
     * @param attributes Graphic attributes.
     * @param ctrlDown true while the Ctrl key is down
     * @param shiftDown true while the Shift key is down
     * @param altDown true while the Alt key is down
     */
    @Override
    public void drawMeasurement(Graphics2D g2dG, ViewerComponent viewerComponent, 
            PointMeasurement[] measurements, ViewerMeasurement[] viewerMeasurements, 
            ViewProjection viewProjection, String viewCRS,
            OPoint3D cursorPosition, Point cursorPositionScreen, Rectangle screenDimensions,
            GraphicAttributes attributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {
        OPoint3D p1, p2;
        // Results are stored in the internal CRS and converted to the viewer CRS on every draw.
        // The stored area itself is never replaced here.
        if (hasResults()) {
            // draw the measures and the labels
            SpatialObject spatialObject = area.transformCRS(crs, viewCRS);

            // area
            DrawGraphicsUtil.drawSpatialArea(spatialObject, viewProjection, g2dG, attributes.getFillAreaColor(),
                    attributes.getFillComposite(), attributes.getOutlineAreaColor(), attributes.getLineComposite(),
                    attributes.getOutlineAreaStroke());
            DrawGraphicsUtil.drawSpatialPoints(spatialObject, viewProjection, g2dG, attributes.getHandler(), attributes.getHandlerComposite());
            
            // labels
            if (attributes.showLabels()) {
                // The label is built from the 3D area value.
                double weight = 0.0;
                String label = DrawUtil.getLabel(measureManager, labels, "areaXYZ", 2);
                DrawGraphicsUtil.drawAreaLabel(measureManager, spatialObject, viewProjection, g2dG, 
                        weight, label, attributes.getTextColorLabels(), attributes.getFontLabels(),
                        attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                        attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(),
                        attributes.getOutlineStrokeLabels());
            }
            return;
        }
        // result not available
        if (measurements.length == 3) {
            // 3 points measured
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(measurements, viewCRS);
            if (worldPositions.size() == 3) {
                // points available in visible area
                p1 = worldPositions.get(0);
                // p2 is the list element itself, so levelling it below also changes
                // worldPositions.get(1). The plane and both rectangle calls after it read that
                // levelled point, so the levelling must stay before them.
                p2 = worldPositions.get(1);
                OPoint3D posA = worldPositions.get(2);
                // set same height as first point
                p2.setZ(p1.getZ());
                // create plane to calculate projected point
                OPlane3D plane = new OPlane3D(p1, p2, posA);
                // project point A on line (positive and negative)
                p1 = DrawUtil.getRectanglePosition(worldPositions.get(0), worldPositions.get(1), posA);
                // The two calls differ only in the order of the base points, so each new corner is
                // derived from a different end of the base edge.
                p2 = DrawUtil.getRectanglePosition(worldPositions.get(1), worldPositions.get(0), posA);
                // calculate the projection of the positions on the plane
                p1 = plane.getProjection(p1);
                // The plane passes through the first point, the levelled second point and the
                // third point. Projecting both new corners onto it keeps all four corners of the
                // area in one plane.
                p2 = plane.getProjection(p2);
                // create free area
                crs = MeasureManager.INTERN_CRS;
                SpatialArea spatialArea = DrawUtil.createSpatialAreaFromPointTriplet(
                        worldPositions.get(0), worldPositions.get(1), p1, p2);
                // The crs field was set to the internal CRS just above and is the target of this
                // transform. Moving that assignment below this line would pass null as the target.
                // The area is built in the view CRS and stored in the internal CRS.
                area = (SpatialArea) spatialArea.transformCRS(viewCRS, crs);

                // Labels are set only after crs and area hold the finished result, because
                // setLabels reads both. The info panel is refreshed after that so it shows the new
                // labels. This call draws nothing itself. Once crs is non-null, later calls take
                // the hasResults branch and draw the stored area.
                setLabels();
                // refresh Measure Info Panel
                measureManager.refresh(true);
                return;
            }
        }
        // In two-viewer mode only screen-space lines and handles are drawn from
        // viewerMeasurements, capped at three points. No area is built here.
        if (!measureManager.isMeasureIn1Viewer()) {
            // the measure is done with other widget
            // draw rectangle and default handle bars
            int maxNumberPoints = 3;
            DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasurements, viewProjection, g2dG, cursorPositionScreen,
                    attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), maxNumberPoints);
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewProjection, g2dG, screenDimensions,
                    attributes.getHandler(), attributes.getHandlerComposite());
            return;
        }
        // the measure is done with this widget
        // draw area based on measurements
        // draw points, lines, and areas while still measuring
        ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(measurements, viewCRS);
        // Drawing while measuring. One point gives a line to the cursor, and two points give a
        // rectangle that follows the cursor. None of this is stored until a third point exists.
        if (worldPositions.size() == 1) {
            p1 = worldPositions.get(0);
            if (cursorPosition == null) {
                // cursor outside the viewer
                DrawGraphicsUtil.drawSpatialPoint(p1, viewProjection, g2dG, 
                        attributes.getHandler(), attributes.getHandlerComposite());
                return;
            }
            // get cursor position on the same height
            p2 = cursorPosition.copy(true);
            // The cursor end of the line is put at the first point's Z.
            p2.setZ(p1.getZ());
            
            // line
            SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
            DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, g2dG, attributes.getOutlineAreaColor(), 
                    attributes.getLineComposite(), attributes.getOutlineAreaStroke());
            DrawGraphicsUtil.drawSpatialPoints(spatialLine, viewProjection, g2dG, 
                    attributes.getHandler(), attributes.getHandlerComposite());
        } else if (worldPositions.size() == 2) {
            p1 = worldPositions.get(0);
            // p2 is the list element, so this levelling changes worldPositions.get(1), which the
            // rectangle calls below read.
            p2 = worldPositions.get(1);
            // set same height as first point
            p2.setZ(p1.getZ());
            
            if (cursorPosition != null) {
                SpatialArea spatialArea;
                // cursor over the viewer
                // create plane to calculate projected point
                OPlane3D plane = new OPlane3D(p1, p2, cursorPosition);
                // project point A on line
                p1 = DrawUtil.getRectanglePosition(worldPositions.get(0), 
                        worldPositions.get(1), cursorPosition);
                // Same corner construction as in the completed case, but the cursor takes the
                // place of the third point. The result is drawn only, never stored.
                p2 = DrawUtil.getRectanglePosition(worldPositions.get(1), 
                        worldPositions.get(0), cursorPosition);
                // calculate the projection of the positions on the plane
                p1 = plane.getProjection(p1);
                // Both corners are projected onto the plane through the base points and the
                // cursor, so the preview stays coplanar.
                p2 = plane.getProjection(p2);
                spatialArea = DrawUtil.createSpatialAreaFromPointTriplet(
                        worldPositions.get(0), worldPositions.get(1), p1, p2);
                // area
                DrawGraphicsUtil.drawSpatialArea(spatialArea, viewProjection, g2dG, 
                        attributes.getFillAreaColor(), attributes.getFillComposite(), 
                        attributes.getOutlineAreaColor(), attributes.getLineComposite(), 
                        attributes.getOutlineAreaStroke());
                DrawGraphicsUtil.drawSpatialPoints(spatialArea, viewProjection, g2dG, 
                        attributes.getHandler(), attributes.getHandlerComposite());
                return;
            }
            // cursor outside the viewer
            // line
            SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
            DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, g2dG, 
                    attributes.getOutlineAreaColor(), attributes.getLineComposite(), 
                    attributes.getOutlineAreaStroke());
            DrawGraphicsUtil.drawSpatialPoints(spatialLine, viewProjection, g2dG, 
                    attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    /**
     * Get the CRS for easting, northing and altitude.
     *
     * @return CRS.
     */
    @Override
    public String getCRS() {
        return crs;
    }

    /**
     * Check if the measure can be stopped.
     *
     * @return Boolean.
     */
    @Override
    public boolean canStopMeasurement() {
        // This control never allows the measure to be stopped early.
        return false;
    }

    //------------------
    // Measure on Map2D
    //------------------
    /**
     * Indicates if the measure results can be drawn on the Map2D.
     *
     * @return Boolean.
     */
    @Override
    public boolean isMeasureOnMap2DPossible() {
        return true;
    }

    /**
     * Add the possible control actions for this measure control.
     *
     * @param measure2DActions Measure2DActions with possible actions.
     */
    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
        // All Map2D actions are enabled for this control.
        measure2DActions.setAll();
    }

    /**
     * Draw the measure on the Map2D.
     *
     * @param g2dG Draw graphics.
     * @param measurements 2D measured points.
     * @param viewDefinition View definition of the Map2D.
     * @param affineTransform Transform that converts world coordinates to
     * target coordinates.
     * @param cursorPosition World coordinates of the position of the cursor.
     * @param attributes Graphic attributes to draw hotspots, edges, points.
     */
    @Override
    public void drawOnMap2D(Graphics2D g2dG, PointMeasurement[] measurements, 
            ViewDefinition viewDefinition, AffineTransform affineTransform, 
            OPoint3D cursorPosition, GraphicAttributes attributes) {
        OPoint3D p1, p2;
        if (hasResults()) {
            // draw the measures and the labels
            SpatialObject spatialObject = area.transformCRS(crs, viewDefinition.getCRS());

            // area
            DrawGraphicsUtil.drawSpatialAreaOnMap2D(spatialObject, affineTransform, g2dG, 
                    attributes.getFillAreaColor(), attributes.getFillComposite(), 
                    attributes.getOutlineAreaColor(), attributes.getLineComposite(), 
                    attributes.getOutlineAreaStroke());
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialObject, affineTransform, g2dG, 
                    attributes.getHandler(), attributes.getHandlerComposite());
            
            // labels
            if (attributes.showLabels()) {
                double weight = 0.0;
                // The label is built from the 3D area value.
                String label = DrawUtil.getLabel(measureManager, labels, "areaXYZ", 2);
                DrawGraphicsUtil.drawAreaLabelOnMap2D(spatialObject, affineTransform,
                        g2dG, weight, label, attributes.getTextColorLabels(), 
                        attributes.getFontLabels(), attributes.getFillColorLabels(), 
                        attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), 
                        attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels());
            }
            return;
        }
        // result not available
        if (measurements.length == 3) {
            // 3 points measured
            String viewCRS = viewDefinition.getCRS();
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(measurements, viewCRS);
            if (worldPositions.size() == 3) {
                // points available in visible area
                p1 = worldPositions.get(0);
                // Same completion logic as in drawMeasurement. The fields are shared, so once
                // either view completes the area, both views take their result branch.
                p2 = worldPositions.get(1);
                OPoint3D posA = worldPositions.get(2);
                // set same height as first point
                p2.setZ(p1.getZ());
                // create plane to calculate projected point
                OPlane3D plane = new OPlane3D(p1, p2, posA);
                // project point A on line (positive and negative)
                p1 = DrawUtil.getRectanglePosition(worldPositions.get(0), worldPositions.get(1), posA);
                p2 = DrawUtil.getRectanglePosition(worldPositions.get(1), worldPositions.get(0), posA);
                // calculate the projection of the positions on the plane
                p1 = plane.getProjection(p1);
                // Projection onto the plane through the two base points and the third point keeps
                // all four corners coplanar.
                p2 = plane.getProjection(p2);
                // create free area
                crs = MeasureManager.INTERN_CRS;
                SpatialArea spatialArea = DrawUtil.createSpatialAreaFromPointTriplet(
                        worldPositions.get(0), worldPositions.get(1), p1, p2);
                // crs must already hold the internal CRS here, because it is the transform target.
                area = (SpatialArea) spatialArea.transformCRS(viewCRS, crs);

                setLabels();
                // refresh Measure Info Panel
                measureManager.refresh(true);
                return;
            }
        }
        // draw area based on measurements
        // draw points, lines, and areas while still measuring
        ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(measurements, viewDefinition.getCRS());
        if (worldPositions.size() == 1) {
            p1 = worldPositions.get(0);
            if (cursorPosition == null) {
                // cursor outside the viewer
                DrawGraphicsUtil.drawSpatialPointOnMap2D(p1, affineTransform, g2dG, 
                        attributes.getHandler(), attributes.getHandlerComposite());
                return;
            }
            // get cursor position on the same height
            p2 = cursorPosition.copy(true);
            // The cursor end of the line is put at the first point's Z.
            p2.setZ(p1.getZ());
            
            // line
            SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
            DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, affineTransform, g2dG, 
                    attributes.getOutlineAreaColor(), attributes.getLineComposite(), 
                    attributes.getOutlineAreaStroke());
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialLine, affineTransform, g2dG, 
                    attributes.getHandler(), attributes.getHandlerComposite());
        } else if (worldPositions.size() == 2) {
            p1 = worldPositions.get(0);
            p2 = worldPositions.get(1);
            // set same height as first point
            p2.setZ(p1.getZ());
            
            if (cursorPosition != null) {
                // If the cursor coincides with a measured point, the plane below would rest on
                // only two distinct points. Only the base line is drawn then. p2 is already
                // levelled here, so the comparison uses the first point's Z for it.
                if (p1.isEqual(cursorPosition) || p2.isEqual(cursorPosition)) {
                    SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
                    DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, affineTransform, g2dG, 
                            attributes.getOutlineAreaColor(), attributes.getLineComposite(), 
                            attributes.getOutlineAreaStroke());
                    DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialLine, affineTransform, g2dG, 
                            attributes.getHandler(), attributes.getHandlerComposite());
                    return;
                }
                // create plane to calculate projected point
                OPlane3D plane = new OPlane3D(p1, p2, cursorPosition);
                // project point A on line
                p1 = DrawUtil.getRectanglePosition(worldPositions.get(0), 
                        worldPositions.get(1), cursorPosition);
                // The base points are swapped relative to the call above, so this corner belongs
                // to the other end of the base edge.
                p2 = DrawUtil.getRectanglePosition(worldPositions.get(1),
                        worldPositions.get(0), cursorPosition);
                // calculate the projection of the positions on the plane
                p1 = plane.getProjection(p1);
                p2 = plane.getProjection(p2);
                SpatialArea spatialArea = DrawUtil.createSpatialAreaFromPointTriplet(
                        worldPositions.get(0), worldPositions.get(1), p1, p2);

                // area
                DrawGraphicsUtil.drawSpatialAreaOnMap2D(spatialArea, affineTransform, g2dG, 
                        attributes.getFillAreaColor(), attributes.getFillComposite(), 
                        attributes.getOutlineAreaColor(), attributes.getLineComposite(), 
                        attributes.getOutlineAreaStroke());
                DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialArea, affineTransform, g2dG, 
                        attributes.getHandler(), attributes.getHandlerComposite());
                return;
            }
            // cursor outside the viewer
            // line
            SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
            DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, affineTransform, g2dG, 
                    attributes.getOutlineAreaColor(), attributes.getLineComposite(), 
                    attributes.getOutlineAreaStroke());
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialLine, affineTransform, g2dG, 
                    attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    //------------------
    // Create and edit graphics
    //------------------
    /**
     * Get the spatial object calculated by the measure control in the CRS
     * indicated by the input variable or return null if not available.
     *
     * @param crs CRS.
     * @return Spatial object.
     */
    @Override
    public SpatialObject getSpatialObject(String crs) {
        if (hasResults()) {
            // change CRS
            return (SpatialObject) DrawUtil.getSpatialAreaFromSpatialArea(area, this.crs, crs);
        }
        return null;
    }

    /**
     * Get the spatial object calculated by the measure control in the CRS
     * indicated by the input variable or return null if not available.
     *
     * @param type Spatial object type.
     * @param crs CRS.
     * @return Spatial object.
     */
    @Override
    public SpatialObject getSpatialObject2(int type, String crs) {
        return null;
    }

    /**
     * Get the list with elements of the spatial object calculated by the
     * measure control in the CRS indicated by the input variable.
     *
     * @param type Spatial object type.
     * @param crs CRS.
     * @return List with spatial objects.
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crs) {
        if (hasResults()) {
            // change CRS
            return DrawUtil.getListSpatialAreaFromSpatialArea(area, this.crs, crs);
        }
        return null;
    }

    /**
     * Get the features under the spatial object calculated by the measure
     * control if applicable.
     *
     * @return List with DataSetObject instances.
     */
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    //------------------
    // Mouse Click in viewer
    //------------------
    /**
     * Boolean to check if the measure done with 2 viewers has enough points.
     *
     * @param points List with points of the measure control (in screen
     * coordinates of the viewer).
     * @return Boolean.
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> points) {
        // Three viewer points complete this measure. Extra points also pass.
        if (points.size() >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Boolean to check if a replace handle of measure control is under the
     * cursor.
     *
     * @param viewerComponent Widget of the viewer.
     * @param measurements Measured points in the viewers.
     * @param event Mouse event
     * @return Boolean.
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, 
            ViewerMeasurement[] measurements, MouseEvent event) {
        // The index is reset first so a failed check leaves -1. replaceMeasureHandle uses this
        // index without checking it again, so this check must run before it.
        replaceHandleIndex = -1;
        if (!hasResults()) {
            return false;
        }
        // check existing measure area
        String viewCRS = viewerComponent.getMapViewer().getViewCRS();
        SpatialObject spatialObject = area.transformCRS(crs, viewCRS);
        // -1 means no handle of the area in view CRS is under the cursor.
        replaceHandleIndex = DrawUtil.hasMeasureHandle(spatialObject, viewerComponent, event);
        if (replaceHandleIndex == -1) {
            return false;
        }
        return true;
    }

    /**
     * Replace the handle of the measure control under the cursor.
     *
     * @param viewerComponent Widget of the viewer.
     * @param measurements Measured points in the viewers.
     * @param event Mouse event
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent viewerComponent, 
            ViewerMeasurement[] measurements, MouseEvent event) {
        if (!hasResults()) {
            return;
        }
        // replace handle
        DrawUtil.replaceMeasureHandle(replaceHandleIndex, 
                area, crs, viewerComponent, event.getPoint());
        // An edited area counts as unsaved, and its labels are recomputed from the changed area.
        saved = false;
        setLabels();
    }

    /**
     * Boolean to check if a remove handle of measure control is under the
     * cursor.
     *
     * @param viewerComponent Widget of the viewer.
     * @param event Mouse event
     * @return Boolean.
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, 
            MouseEvent event) {
        removeHandleIndex = -1;
        if (!hasResults()) {
            return false;
        }
        // A handle may be removed only while the area has more than 3 coordinates. For example, 4
        // coordinates allow one removal, and 3 allow none.
        if (area.listCoordinates().length <= 3) {
            // there must be 3 coordinates left
            return false;
        }
        // check existing measure area
        String viewCRS = viewerComponent.getMapViewer().getViewCRS();
        SpatialObject spatialObject = area.transformCRS(crs, viewCRS);
        removeHandleIndex = DrawUtil.hasMeasureHandle(spatialObject, viewerComponent, event);
        if (removeHandleIndex == -1) {
            return false;
        }
        return true;
    }

    /**
     * Remove the handle of the measure control under the cursor.
     *
     * @param viewerComponent Widget of the viewer.
     * @param event Mouse event.
     */
    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent event) {
        // The index comes from the preceding canRemoveMeasureHandle call. -1 means no handle was
        // found, so nothing is removed.
        if (!hasResults() || removeHandleIndex == -1) {
            return;
        }
        // remove handle
        area = (SpatialArea) DrawUtil.removeMeasureHandle(removeHandleIndex, 
                area, false);
        // Removal replaces the stored area, so it counts as unsaved and its labels are recomputed.
        saved = false;
        setLabels();
    }

    /**
     * Boolean to check if the measure can be stopped after double click in
     * viewer.
     *
     * @param points List with points of the measure control (in screen
     * coordinates of the viewer).
     * @return Boolean to indicate if the measure can be stopped.
     */
    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> points) {
        // A double click never ends this measure. The result is formed once three points are
        // measured in drawMeasurement or drawOnMap2D.
        return false;
    }

    /**
     * Boolean to check if the mouse cursor is above a line segment.
     *
     * @param viewerComponent Widget of the viewer.
     * @param measurements Measured points in the viewers.
     * @param event Event to get the new point.
     * @return Boolean to indicate if the cursor is above a line segment.
     */
    @Override
    public boolean aboveLineSegment(ViewerComponent viewerComponent, 
            ViewerMeasurement[] measurements, MouseEvent event) {
        if (!hasResults()) {
            return false;
        }
        // check existing measure area
        String viewCRS = viewerComponent.getMapViewer().getViewCRS();
        SpatialObject spatialObject = area.transformCRS(crs, viewCRS);
        return DrawUtil.aboveLineSegment(spatialObject, viewerComponent, event);
    }

    /**
     * Add a point to the measure control when the mouse cursor is above a
     * line segment.
     *
     * @param mapViewer Interface MapViewer.
     * @param measurements Measured points in the viewers.
     * @param event Event to get the new point.
     * @return Boolean to check if the added point is valid.
     */
    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, 
            ViewerMeasurement[] measurements, MouseEvent event) {
        if (!hasResults()) {
            return false;
        }
        // point data visualisation
        boolean pdvVisible = false;
        // A null result means no point was added, and the stored area stays as it was.
        SpatialObject newArea = DrawUtil.addPointWhenAboveLineSegment(
                (SpatialObject) area, crs, measureManager, mapViewer, event, pdvVisible);
        if (newArea == null) {
            // no point added
            return false;
        }
        // The new area replaces the stored one, so it counts as unsaved and the labels are
        // recomputed from it.
        area = (SpatialArea) newArea;
        saved = false;
        setLabels();
        // point added
        return true;
    }

    /**
     * Set saved control true=> control is saved.
     */
    @Override
    public void setSaved() {
        saved = true;
    }

    /**
     * Is control saved (True) or not (False).
     *
     * @return Boolean saved = True.
     */
    @Override
    public boolean isSaved() {
        return saved;
    }

    //------------------
    // Change of display units or measure options
    //------------------
    /**
     * Set a new position in the already present spatial object.
     *
     * @param crs CRS.
     * @param spatialObject Spatial object with new information.
     */
    @Override
    public void setNewSpatialObject(String crs, SpatialObject spatialObject) {
        // Only areas are taken. Any other spatial object leaves the current result unchanged.
        if (spatialObject instanceof SpatialArea) {
            // The parameter crs is the source CRS. The field is set to the internal CRS first so
            // the transform targets it and hasResults becomes true.
            this.crs = MeasureManager.INTERN_CRS;
            area = DrawUtil.checkSpatialArea(spatialObject.transformCRS(crs, this.crs));
            setLabels();
        }
    }

    /**
     * Set changed display units.
     */
    @Override
    public void changedMeasureOptions() {
    }

    //------------------
    // Other
    //------------------
    /**
     * Get the bounds of the rendering as a CRSBox. The request must be done in
     * the CRS indicated by the input variable.
     *
     * @param crs CRS.
     * @return CRS box.
     */
    @Override
    public SpatialBox getDisplayBox(String crs) {
        return null;
    }

    /**
     * Set the bounds of the rendering as a CRSBox.
     *
     * @param spatialBox Spatial box.
     */
    @Override
    public void setDisplayBox(SpatialBox spatialBox) {
    }

    /**
     * Create a point cloud selection.
     */
    @Override
    public void createPointCloudSelection() {
        // not available for this measure control
    }

    /**
     * Get display handles if the measure control allows change of attributes on
     * editing a saved spatial object.
     *
     * @param viewerId Id of the viewer.
     * @return Hotspots.
     */
    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        // not available for this measure control
        return null;
    }

    /**
     * Get points in pixel coordinates.
     *
     * @return List of pixel points
     */
    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        // not available for this type of measure control
        return null;
    }

    /**
     * Get the result/formula of an attribute
     *
     * @param attribute Attribute code.
     * @param crs CRS of the measure result
     * @param mapViewer Map viewer 
     * @return Formula for the attribute.
     */
    @Override
    public Double getAttributeFormula(int attribute, String crs, MapViewer mapViewer) {
        if (!hasResults()) {
            return null;
        }
        // In this method this.crs is the stored CRS and crs is the requested one. Without a
        // result, and for every code not listed, the value is null.
        if (attribute == 11) {
            // 1st point
            return new Double(DisplayCRSUtil.getPointX(this.crs, DrawUtil.getPositionIndex(area, 0), crs));
        } else if (attribute == 12) {
            return new Double(DisplayCRSUtil.getPointY(this.crs, DrawUtil.getPositionIndex(area, 0), crs));
        } else if (attribute == 13) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 0), crs));
        } else if (attribute == 17) {
            // Codes 17 and 27 pass the point's Z, converted to the requested CRS, to
            // DrawUtil.getGroundHeight.
            return DrawUtil.getGroundHeight(mapViewer, 
                    DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 0), crs));
        } else if (attribute == 21) {
            // 2nd point
            return new Double(DisplayCRSUtil.getPointX(this.crs, DrawUtil.getPositionIndex(area, 1), crs));
        } else if (attribute == 22) {
            return new Double(DisplayCRSUtil.getPointY(this.crs, DrawUtil.getPositionIndex(area, 1), crs));
        } else if (attribute == 23) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 1), crs));
        } else if (attribute == 27) {
            return DrawUtil.getGroundHeight(mapViewer, 
                    DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 1), crs));
        } else if (attribute == 31) {
            return null;
        } else if (attribute == 32) {
            return null;
        } else if (attribute == 33) {
            return null;
        } else if (attribute == 34) {
            return null;
        } else if (attribute == 35) {
            return null;
        } else if (attribute == 41) {
            // calculate the length of sides
            return new Double(DrawUtil.calculateLengths(this.crs, area, MeasureManager.INTERN_CRS)[0]);
        } else if (attribute == 42) {
            // Codes 41 to 43 take entries 0 to 2 of the lengths computed from the stored area.
            return new Double(DrawUtil.calculateLengths(this.crs, area, MeasureManager.INTERN_CRS)[1]);
        } else if (attribute == 43) {
            return new Double(DrawUtil.calculateLengths(this.crs, area, MeasureManager.INTERN_CRS)[2]);
        } else if (attribute == 51) {
            // calculate the area
            return new Double(DrawUtil.calculateAreas(this.crs, area, MeasureManager.INTERN_CRS)[0]);
        } else if (attribute == 52) {
            // Code 51 gives areas[0], the 3D area, and code 52 gives areas[1], the XY area, the
            // same order as in setLabels.
            return new Double(DrawUtil.calculateAreas(this.crs, area, MeasureManager.INTERN_CRS)[1]);
        } else if (attribute == 61) {
            return null;
        } else if (attribute == 62) {
            return null;
        } else if (attribute == 63) {
            return null;
        } else if (attribute == 64) {
            return null;
        } else if (attribute == 65) {
            return null;
        } else if (attribute == 67) {
            // linear reference length
            return this.measureManager.getLinearReferenceAttributeFormulaLength();
        } else if (attribute == 68) {
            return null;
        } else if (attribute == 69) {
            return null;
        } else if (attribute == 70) {
            return null;
        } else if (attribute == 71) {
            return null;
        } else if (attribute == 72) {
            return null;
        } else if (attribute == 73) {
            return null;
        } else if (attribute == 74) {
            return null;
        } else if (attribute == 75) {
            return null;
        } else if (attribute == 76) {
            // linear reference, linear distance3D/2D, Z-distance
            return this.measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (attribute == 77) {
            return this.measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if (attribute == 78) {
            return this.measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if (attribute == 79) {
            // linear reference timestamp
            return this.measureManager.getLinearReferenceAttributeFormulaTimestamp();
        } else if (attribute == 80) {
            // center and range of min and max height
            return this.measureManager.getCenterZRangeAttributeFormula();
        } else if (attribute == 81) {
            return this.measureManager.getCenterZMinAttributeFormula();
        } else if (attribute == 82) {
            return this.measureManager.getCenterZMaxAttributeFormula();
        } else if (attribute == 83) {
            return null;
        } else if (attribute == 84) {
            return null;
        } else if (attribute == 85) {
            return null;
        } else if (attribute == 86) {
            return null;
        } else if (attribute == 87) {
            return null;
        } else if (attribute == 88) {
            return null;
        } else if (attribute == 89) {
            return null;
        } else if (attribute == 90) {
            return null;
        } else if (attribute == 91) {
            return null;
        } else if (attribute == 92) {
            return null;
        } else if (attribute == 93) {
            return null;
        } else if (attribute == 94) {
            return null;
        } else if (attribute == 95) {
            return null;
        } else if (attribute == 96) {
            return null;
        } else if (attribute == 97) {
            return null;
        } else if (attribute == 98) {
            return null;
        } else if (attribute == 99) {
            return null;
        } else if (attribute == 100) {
            return null;
        } else if (attribute == 101) {
            return null;
        } else if (attribute == 102) {
            return null;
        } else if (attribute == 103) {
            return null;
        } else if (attribute == 104) {
            return null;
        } else if (attribute == 105) {
            return null;
        } else if (attribute == 106) {
            return null;
        } else if (attribute == 107) {
            return null;
        } else if (attribute == 108) {
            return null;
        } else if (attribute == 109) {
            return null;
        } else if (attribute == 110) {
            return null;
        } else if (attribute == 111) {
            return null;
        } else if (attribute == 112) {
            return null;
        } else if (attribute == 113) {
            return null;
        } else if (attribute == 114) {
            return null;
        } else if (attribute == 115) {
            return null;
        } else if (attribute == 116) {
            return null;
        } else if (attribute == 117) {
            return null;
        } else if (attribute == 118) {
            return null;
        } else if (attribute == 119) {
            // altitude of the further corner points
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 2), crs));
        } else if (attribute == 120) {
            // Codes 119 to 136 give the Z of coordinate index attribute minus 117. For example,
            // 119 gives index 2, 120 gives index 3, and 136 gives index 19.
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 3), crs));
        } else if (attribute == 121) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 4), crs));
        } else if (attribute == 122) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 5), crs));
        } else if (attribute == 123) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 6), crs));
        } else if (attribute == 124) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 7), crs));
        } else if (attribute == 125) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 8), crs));
        } else if (attribute == 126) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 9), crs));
        } else if (attribute == 127) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 10), crs));
        } else if (attribute == 128) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 11), crs));
        } else if (attribute == 129) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 12), crs));
        } else if (attribute == 130) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 13), crs));
        } else if (attribute == 131) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 14), crs));
        } else if (attribute == 132) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 15), crs));
        } else if (attribute == 133) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 16), crs));
        } else if (attribute == 134) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 17), crs));
        } else if (attribute == 135) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 18), crs));
        } else if (attribute == 136) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 19), crs));
        } else if (attribute == 138) {
            return null;
        }
        
        // Unlisted codes, such as 137 or anything above 138, end here with null.
        return null;
    }

    /**
     * Get the result/formula for an integer attribute. 
     *
     * @param attribute Attribute code.
     * @return Integer formula for the attribute.
     */
    @Override
    public Integer getAttributeFormulaInt(int attribute) {
        if (!hasResults()) {
            return null;
        }
        if (attribute == 137) {
            // Every code returns null, including 137.
            return null;
        }
        return null;
    }

    /**
     * Get all attributes (code) supported by the measure control. 
     * 
     * @return List of specific code of the control.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {    
        // Callers get null here, not an empty list.
        return null;
    }

}
