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
 * Control for measuring a vertical rectangular area with 3 points.
 * The first 2 points define a horizontal edge at the same elevation and the third point sets the elevation
 * of the opposite edge.
 */
public class MeasureArea3PointsVerticalWithGround extends MeasureControl {


    /**
     * Parent measure manager
     */
    private MeasureManager manager;

    /**
     * Spatial coordinate reference system of the measure. 
     * When there is no measurement, the CRS is null
     */
    private String crs;

    /**
     * Current measurement area.
     */
    private SpatialArea area;

    /**
     * Collection of coordinates of the measurement in progress, used to redraw it
     */
    private ArrayList<CRSCoordinate> coordinates;

    /**
     * The labels already calculated for each item 
     */
    private HashMap<String, String> labels;

    /**
     * Flag to indicate if the measurement was saved
     */
    private boolean saved;

    /**
     * Index of the handle to replace when changing the area, with a value index equal to the index of the handle in the
     * collection of the area handles if one of the handles is selected or -1 in other cases.
     *
     */
    private int replaceHandleIndex;
    /**
     * Index of the handle to remove when changing the area shape, with a value index equal to the index of the handle in the
     * collection of the area handles if one of the handles is selected or -1 in other cases.
     *
     */
    private int removeHandleIndex;


    /**
     * Constructor
     *
     * @param manager parent measure manager
     */
    public MeasureArea3PointsVerticalWithGround(MeasureManager manager) {
        // Both collections are created once here and only cleared afterwards, so they are never
        // null while the control exists.
        this.manager = manager;
        this.coordinates = new ArrayList<CRSCoordinate>();
        this.labels = new HashMap<String, String>();
    }

    /**
     * Get type of control
     * @return type of control
     */
    @Override
    public int getType() {
        return MeasureControlType.AREA;
    }

    /**
     * Get measurement type of control
     * @return measurement type of control
     */
    @Override
    public int getMeasureType() {
        return 6;
    }

    /**
     * Get creation mode for control
     *
     * @return creation mode for control 
     */
    @Override
    public int getMode() {
        return 24;
    }

    @Override
    public String getDescription() {
        // The description is the same localized title that getTitle returns.
        return getTitle();
    }

    public static String getTitle() {
        String label = "ext_panorama.measure.control.panel.title.area.3points.vertical.with.ground";
        String defaultLabel = "Vertical rectangular area with 2 points on horizontal edge and 1 intersection";
        return Settings.getLanguage(label, defaultLabel);
    }


    /**
     * Check if this control accepts measure clicks
     * @return true if this control accepts measure clicks, false otherwise
     */
    @Override
    public boolean acceptsMeasureClick() {
        // Measure clicks are always accepted; the click count selects the branch in
        // drawMeasurement.
        return true;
    }

    /**
     * Clear last measure result
     * @param what not used
     */
    @Override
    public void clearResults(int what) {
        // The viewer ID is not used, and every measurement field is reset. Setting crs to null is
        // what makes hasResults report no results.
        crs = null;
        area = null;
        coordinates.clear();
        labels.clear();
        saved = false;
    }

    /**
     * Get the attribute information properties, with measure results information
     * @param errorValue error value
     * @param showNA flag to leave out the error value
     * @return list of information properties, with measure results information
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double errorValue, boolean showNA) {
        // Without results, the same rows are built in the same order with empty values, so the
        // panel keeps one row layout before and after the area is complete.
        if (!hasResults()) {
            ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
            //area XYZ label
            {
                String label = Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ");
                InfoProperty info = InfoProperty.createEmpty(label);
                properties.add(info);
            }
            //linear reference properties
            manager.addLinearReferenceInfoProperty(properties, true);
            //center Z range properties
            manager.addCenterZRangeInfoProperty(properties, true);

            // When showNA is false the error row is shown; when true, its slot gets a default row,
            // so the row count does not change.
            if (!showNA) {
                //error label
                String label = Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error");
                InfoProperty info = InfoProperty.createEmpty(label);
                properties.add(info);
            }
            else {
                //default info
                InfoProperty info = InfoProperty.getDefaultInfoProperty();
                properties.add(info);
            }

            //add empty labels until MAX_LABELS_RESULT: from info list size until MAX_LABELS_RESULT
            int infoSize = properties.size();
            int maxLabels = MeasureManager.MAX_LABELS_RESULT;
            for (int i = infoSize; i < maxLabels; i++) {
                InfoProperty info = InfoProperty.getDefaultInfoProperty();
                properties.add(info);
            }

            return properties;
        }

        //area XYZ label
        String areaXYZ = labels.get("areaXYZ");
        ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
        {
            String label = Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ");
            InfoProperty info = new InfoProperty("areaXYZ", label, areaXYZ, UnitManager.getSuffixUnit2(manager.getDisplayUnit()));
            properties.add(info);
        }
        //linear reference properties
        manager.addLinearReferenceInfoProperty(properties, false);
        //center Z range properties
        manager.addCenterZRangeInfoProperty(properties, false);

        if (!showNA) {
            //error label
            String label = Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error");
            InfoProperty info = new InfoProperty("errorXYZ", label, Numbers.doubleToString(errorValue, 3), "");
            properties.add(info);
        }
        else {
            //default info
            InfoProperty info = InfoProperty.getDefaultInfoProperty();
            properties.add(info);
        }

        //add empty labels until MAX_LABELS_RESULT: from info list size until MAX_LABELS_RESULT
        int infoSize = properties.size();
        int maxLabels = MeasureManager.MAX_LABELS_RESULT;
        for (int i = infoSize; i < maxLabels; i++) {
            InfoProperty info = InfoProperty.getDefaultInfoProperty();
            properties.add(info);
        }

        return properties;
    }


    /**
     * Set control information with measure results.
     */
    @Override
    public void setLabels() {
        // This must only run while crs and area are set, since both are read without a null check.
        // The map is cleared first so no label from an earlier shape survives.
        labels.clear();

        //areas
        double[] areas = DrawUtil.calculateAreas(crs, area, MeasureManager.INTERN_CRS);
        //area value in current unit
        String attLabel1 = manager.getUnitValue2(areas[0], 5, false);

        //add to labels
        labels.put("areaXYZ", attLabel1);
        //add position
        manager.setBoundsCoordinate(new CRSCoordinate(crs, area.getBounds().getCenter3D()));
    }

    /**
     * Check if there are measurement results
     * @return true if there are measurement results, false otherwise
     */
    @Override
    public boolean hasResults() {
        // crs is the only results flag. It is set only when the third point completes the area,
        // and cleared in clearResults.
        if (crs != null) return true;
        return false;
    }

    /**
     * Draw measurement graphics
     * @param g 2D Graphics, AWT Graphics 2D
     * @param viewer current viewer
     * @param pointMeasurements point measurements
     * @param viewerMeasurements viewer measurements
     * @param viewProjection current viewer projection
     * @param projectionCRS CRS code of current view projection
     * @param position current cursor world (xyz) position
     * @param point pixel point under cursor
     * @param viewerBounds viewer boundaries in pixels
     * @param attributes measure graphic attributes
     * @param ctrlDown unused flag
     * @param shiftDown unused flag
     * @param altDown unused flag
     */
    @Override
    public void drawMeasurement(Graphics2D g, ViewerComponent viewer, PointMeasurement[] pointMeasurements,
                                ViewerMeasurement[] viewerMeasurements, ViewProjection viewProjection, String projectionCRS,
                                OPoint3D position, Point point, Rectangle viewerBounds,
                                GraphicAttributes attributes, boolean ctrlDown,
                                boolean shiftDown, boolean altDown) {
        // A finished area is drawn from the stored copy in the intern CRS, transformed into this
        // viewer's projection on every paint. The stored copy is never replaced by the transformed
        // one.
        if (hasResults()) {
            //add to graphics
            //calculate area in display CRS
            SpatialObject transformArea = area.transformCRS(crs, projectionCRS);

            //draw surface
            DrawGraphicsUtil.drawSpatialArea(transformArea, viewProjection, g, attributes.getFillAreaColor(),
                    attributes.getFillComposite(), attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
            //draw handles
            DrawGraphicsUtil.drawSpatialPoints(transformArea, viewProjection, g,
                    attributes.getHandler(), attributes.getHandlerComposite());

            //draw labels
            if (attributes.showLabels()) {
                //get first label from labels list in current unit
                double offset = 0.0;
                DrawGraphicsUtil.drawAreaLabel(manager, transformArea, viewProjection, g, offset,
                        DrawUtil.getLabel(manager, labels, "areaXYZ", 2), attributes.getTextColorLabels(),
                        attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                        attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels());
            }
            // Returning here skips the two-viewer guide lines and handles at the end, which are
            // drawn only while a measurement is in progress.
            return;
        }
        //building measurement with 3 viewer measure values
        else if (pointMeasurements.length == 3 && viewerMeasurements.length == 3) {
            // Positions are converted into the current projection CRS. When fewer than three come
            // back, nothing is stored and only the two-viewer overlay below is drawn.
            ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, projectionCRS);
            if (points.size() == 3) {
                //create the plane for the 3 points and then the area
                OPoint3D p1 = points.get(0);
                OPoint3D p2 = points.get(1);
                OPoint3D p3 = points.get(2);

                //second point at the elevation of the first one
                OPoint3D p2b = new OPoint3D(p2.getX(), p2.getY(), p1.getZ(), true);
                // The third viewer measurement is intersected relative to p2b to give the third
                // corner. Only its Z is reused, as the elevation of the opposite edge.
                OPoint3D p3b = DrawUtil.getIntersectionPointWithViewerMeasurement(manager, viewProjection, p2b, viewerMeasurements[2]);
                // The fourth corner keeps p1's X and Y and takes the third corner's Z, so the side
                // through p1 is vertical. For example, p1 = (0, 0, 10) and a third-corner Z of 15
                // give p1b = (0, 0, 15).
                OPoint3D p1b = new OPoint3D(p1.getX(), p1.getY(), p3b.getZ(), true);

                //save area in intern CRS
                crs = MeasureManager.INTERN_CRS;
                // The corners go around the rectangle in this order: p1, p2b, p3b, p1b. This order
                // is the index order that the handle and formula code later read.
                SpatialArea saveSpatialArea = DrawUtil.createSpatialAreaFromPointTriplet(p1, p2b, p3b, p1b);
                // The area is built in the view projection and then stored in the intern CRS. Any
                // viewer can transform it into its own projection when it paints.
                SpatialObject obj1 = saveSpatialArea.transformCRS(projectionCRS, crs);
                area = (SpatialArea) obj1;

                //update labels
                setLabels();

                //refresh measure graphic in all viewers
                manager.refresh(true);
                return;
            }
        }
        //building measurement in progress with 2 point measurement values
        else if (pointMeasurements.length == 2 && viewerMeasurements.length == 2) {
            ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, projectionCRS);
            if (points.size() == 2) {
                OPoint3D p1 = points.get(0);
                OPoint3D p2 = points.get(1);

                //second point at the elevation of the first one
                OPoint3D p1b = new OPoint3D(p2.getX(), p2.getY(), p1.getZ(), true);

                OPoint3D p3;
                // point is the pixel under the cursor. Without it, only the horizontal first edge
                // can be drawn.
                if (point != null) {
                    // The preview third corner follows the cursor, so the rectangle is rebuilt on
                    // every paint.
                    p3 = DrawUtil.getIntersectionPoint(manager, viewProjection, p1b, point);
                    OPoint3D p4 = new OPoint3D(p1.getX(), p1.getY(), p3.getZ(), true);
                    //draw polygon
                    ArrayList<OPoint3D> list = new ArrayList<OPoint3D>();
                    list.add(p1);
                    list.add(p1b);
                    list.add(p3);
                    list.add(p4);

                    SpatialArea graphicsArea = DrawUtil.createSpatialArea(list);
                    //add to graphics
                    //draw surface
                    DrawGraphicsUtil.drawSpatialArea(graphicsArea, viewProjection, g, attributes.getFillAreaColor(),
                            attributes.getFillComposite(), attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
                    //draw handles
                    DrawGraphicsUtil.drawSpatialPoints(graphicsArea, viewProjection, g,
                            attributes.getHandler(), attributes.getHandlerComposite());

                    //update internal 4 points
                    this.coordinates.clear();
                    this.coordinates.add(new CRSCoordinate(projectionCRS, p1.getCoordinate()));
                    this.coordinates.add(new CRSCoordinate(projectionCRS, p1b.getCoordinate()));
                    this.coordinates.add(new CRSCoordinate(projectionCRS, p3.getCoordinate()));
                    this.coordinates.add(new CRSCoordinate(projectionCRS, p4.getCoordinate()));
                }
                else {
                    //draw line
                    SpatialLine graphicsLine = DrawUtil.createSpatialLineFromPointPair(p1, p1b);
                    //draw
                    DrawGraphicsUtil.drawSpatialLine(graphicsLine, viewProjection, g, attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
                    //draw handles
                    DrawGraphicsUtil.drawSpatialPoints(graphicsLine, viewProjection, g,
                            attributes.getHandler(), attributes.getHandlerComposite());

                    //update internal 2 points
                    this.coordinates.clear();
                    this.coordinates.add(new CRSCoordinate(projectionCRS, p1.getCoordinate()));
                    this.coordinates.add(new CRSCoordinate(projectionCRS, p1b.getCoordinate()));
                }

            }
        }
        //Draw measurement in progress with a viewer measure value and spatial objects filled
        else if (pointMeasurements.length == 2 && coordinates.size() >= 2) {
            // The cached corners are converted to this viewer's CRS, which may differ from the CRS
            // they were stored in.
            OPoint3D p1 = OPoint3D.fromCoordinate(coordinates.get(0).transformTo(viewProjection.getCRS()).getCoordinate(), true);
            OPoint3D p2 = OPoint3D.fromCoordinate(coordinates.get(1).transformTo(viewProjection.getCRS()).getCoordinate(), true);

            // Four cached corners come from a paint that had a cursor pixel; two come from a paint
            // without one, and are drawn as a single edge.
            if (coordinates.size() == 4) {
                OPoint3D p3 = OPoint3D.fromCoordinate(coordinates.get(2).transformTo(viewProjection.getCRS()).getCoordinate(), true);
                OPoint3D p4 = OPoint3D.fromCoordinate(coordinates.get(3).transformTo(viewProjection.getCRS()).getCoordinate(), true);
                //draw polygon
                ArrayList<OPoint3D> list = new ArrayList<OPoint3D>();
                list.add(p1);
                list.add(p2);
                list.add(p3);
                list.add(p4);

                SpatialArea graphicsArea = DrawUtil.createSpatialArea(list);
                //add to graphics
                //draw surface
                DrawGraphicsUtil.drawSpatialArea(graphicsArea, viewProjection, g, attributes.getFillAreaColor(),
                        attributes.getFillComposite(), attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
                //draw handles
                DrawGraphicsUtil.drawSpatialPoints(graphicsArea, viewProjection, g,
                        attributes.getHandler(), attributes.getHandlerComposite());
            }
            else {
                //draw line
                SpatialLine graphicsLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
                //draw
                DrawGraphicsUtil.drawSpatialLine(graphicsLine, viewProjection, g, attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
                //draw handles
                DrawGraphicsUtil.drawSpatialPoints(graphicsLine, viewProjection, g,
                        attributes.getHandler(), attributes.getHandlerComposite());
            }

        }
        //building measurement with 1 viewer measure value
        else if (pointMeasurements.length == 1 && viewerMeasurements.length == 1) {
            ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, projectionCRS);
            if (points.size() == 1) {
                OPoint3D p1 = points.get(0);
                if (position != null) {
                    //draw line
                    OPoint3D p2 = new OPoint3D(position.getX(), position.getY(), p1.getZ(), true);
                    SpatialLine graphicsLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
                    //draw
                    DrawGraphicsUtil.drawSpatialLine(graphicsLine, viewProjection, g, attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());

                    //update internal 2 points
                    this.coordinates.clear();
                    this.coordinates.add(new CRSCoordinate(projectionCRS, p1.getCoordinate()));
                    this.coordinates.add(new CRSCoordinate(projectionCRS, p2.getCoordinate()));
                }
                else {
                    //update internal point
                    this.coordinates.clear();
                    this.coordinates.add(new CRSCoordinate(projectionCRS, p1.getCoordinate()));
                }
                //draw handles
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(p1, viewProjection, g, viewerBounds, attributes.getHandler(), attributes.getHandlerComposite());
            }
        }
        //building measurement in progress with a viewer measure value and spatial objects filled
        else if (pointMeasurements.length == 1 && coordinates.size() > 0) {
            // This is the one-point case without its viewer measurement. The handle, and the edge
            // when two corners are cached, are redrawn from the cache.
            OPoint3D p1 = OPoint3D.fromCoordinate(coordinates.get(0).transformTo(viewProjection.getCRS()).getCoordinate(), true);
            if (coordinates.size() > 1) {
                OPoint3D p2 = OPoint3D.fromCoordinate(coordinates.get(1).transformTo(viewProjection.getCRS()).getCoordinate(), true);
                //draw line
                SpatialLine graphicsLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
                //draw
                DrawGraphicsUtil.drawSpatialLine(graphicsLine, viewProjection, g, attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
            }
            //draw handle
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(p1, viewProjection, g, viewerBounds, attributes.getHandler(), attributes.getHandlerComposite());
        }

        //draw handle images in current viewer when the measure is in 2 viewers
        if (!manager.isMeasureIn1Viewer()) {
            //draw lines in one viewer
            DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasurements, viewProjection, g, point,
                    attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), 3);

            // This is reached only while the measurement is in progress, since the finished and
            // just-completed branches return early.
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewProjection, g, viewerBounds,
                    attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    /**
     * Get spatial coordinate reference system code of measurement
     * @return spatial coordinate reference system code of measurement
     */
    @Override
    public String getCRS() {
        return crs;
    }

    /**
     * Check if the measurement can be ended with a double click, or in other words if it has final state.
     * @return true if the measurement can be ended with a double click, or in other words if it has final state,
     * false otherwise
     */
    @Override
    public boolean canStopMeasurement() {
        // There is no double-click finish: the measurement completes by itself on the third point.
        return false;
    }

    /**
         * Check if it is possible to measure on map2D viewer with these measure tool.
         * @return true if measure on map 2D viewer is possible.
         */
     @Override
     public boolean isMeasureOnMap2DPossible() {
           // This tool cannot measure on the 2D map; drawOnMap2D still displays an area held by
           // this control.
           return false;
     }

    /**
     * Tools possible to add to Map2D viewer
     * @param actions  tools possible to add to Map2D viewer
     */
    @Override
    public void getMeasureMap2Actions(Measure2DActions actions) {
    }

    /**
     * Draw the measurement on a Map2D viewer
     * @param g 2D Graphics, AWT Graphics 2D
     * @param pointMeasurements point measurements
     * @param definition view definition
     * @param map2DTransform affine transformation between ground view coordinates and current viewer 2D coordinates
     * @param position current cursor ground position
     * @param attributes measure graphic attributes
     */
    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeasurements, ViewDefinition definition,
                            AffineTransform map2DTransform, OPoint3D position, GraphicAttributes attributes) {
        // The stored area is transformed into the 2D map's CRS on each call, and the stored copy
        // keeps the intern CRS.
        if (hasResults()) {
            //add to graphics
            //calculate area in display CRS
            SpatialObject transformArea = area.transformCRS(crs, definition.getCRS());

            //draw surface
            DrawGraphicsUtil.drawSpatialAreaOnMap2D(transformArea, map2DTransform, g, attributes.getFillAreaColor(),
                    attributes.getFillComposite(), attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());

            //draw handles
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(transformArea, map2DTransform, g,
                    attributes.getHandler(), attributes.getHandlerComposite());
        }
        else {
            // Only the first two cached corners are drawn on the 2D map, so a preview rectangle
            // appears there as its first edge.
            if (coordinates.size() == 1) {
                //draw handles
                Coordinate p1 = coordinates.get(0).transformTo(definition.getCRS()).getCoordinate();
                DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(p1, map2DTransform, g,
                        attributes.getHandler(), attributes.getHandlerComposite());
            }
            else if (coordinates.size() >= 2) {
                //draw 2 handles and line
                Coordinate p1 = coordinates.get(0).transformTo(definition.getCRS()).getCoordinate();
                Coordinate p2 = coordinates.get(1).transformTo(definition.getCRS()).getCoordinate();
                //draw line
                SpatialLine line = DrawUtil.createSpatialLineFromCoordinatePair(p1, p2);
                DrawGraphicsUtil.drawSpatialLineOnMap2D(line, map2DTransform, g, attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
                //draw handles
                DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(p1, map2DTransform, g,
                        attributes.getHandler(), attributes.getHandlerComposite());
                DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(p2, map2DTransform, g,
                        attributes.getHandler(), attributes.getHandlerComposite());
            }

        }
    }

    /**
         * Get spatial geometric object, with measurement information. If the measure has no object, null is returned.
         * @param projectionCRS CRS code of current view projection
         * @return spatial geometric object, with measurement information
         */
    @Override
    public SpatialObject getSpatialObject(String projectionCRS) {
        if (hasResults()) {
            // The area is returned in the requested projection; the stored area stays in the
            // intern CRS.
            return DrawUtil.getSpatialAreaFromSpatialArea(area, crs, projectionCRS);
        }
        else return null;
    }

    /**
     * Get second spatial geometric object, with measurement information.
     * If the measure has not a second object, null is returned.
     * @param type Spatial object type, not used.
     * @param projectionCRS CRS code of current view projection
     * @return second spatial geometric object, with measurement information
     */
    @Override
    public SpatialObject getSpatialObject2(int type, String projectionCRS) {
        // There is never a second object for this measure.
        return null;
    }

    /**
     * Get spatial geometric objects, with measurement information
     * @param type Spatial object type, not used.
     * @param projectionCRS CRS code of current view projection
     * @return spatial geometric objects, with measurement information
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String projectionCRS) {
        if (hasResults()) {
            // type is not used; the single area is always the one returned.
            return DrawUtil.getListSpatialAreaFromSpatialArea(area, crs, projectionCRS);
        }
        else return null;
    }

    /**
     * Get intersected features detected for measurement
     * @return intersected features detected for measurement
     */
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }


    /**
     * Check if the measurement is defined in current state and it can be calculated in two viewers.
     * @param viewerMeasurements viewer measurements
     * @return true if the measurement can be calculated in two viewers, false otherwise
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
        // Three viewer measurements, one per click, are needed before the area can be calculated
        // across two viewers; more also pass.
        if (viewerMeasurements.size() >= 3) return true;
        else return false;
    }


    /**
     * Check if the measurement has a measure handle nearby to be replaced by user.
     * @param viewer viewer panel component where mouse event is produced
     * @param viewerMeasurements current viewer measurements
     * @param e mouse event triggered
     * @return true if the measurement has a measure handle nearby to be replaced by user, false otherwise
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        // The index is reset first, so a failed check never leaves an index from an earlier check
        // for replaceMeasureHandle.
        replaceHandleIndex = -1;
        if (!hasResults()) return false;

        //check if measure handle near move mouse
        String viewProjection = viewer.getMapViewer().getViewCRS();
        // Handles are searched in the viewer's CRS, where the mouse position applies. The index
        // found refers to the corner order of the stored area.
        SpatialObject objectArea = area.transformCRS(crs, viewProjection);
        this.replaceHandleIndex = DrawUtil.hasMeasureHandle(objectArea, viewer, e);
        if (replaceHandleIndex == -1) return false;

        return true;
    }

    /**
     * Replace a measure handle by user
     * @param viewer viewer panel component where mouse event is produced
     * @param viewerMeasurements current viewer measurements
     * @param e mouse event triggered
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        if (!hasResults()) return;

        // This uses the index chosen by the last canReplaceMeasureHandle call. The saved flag is
        // cleared because the shape has changed.
        DrawUtil.replaceMeasureHandle(replaceHandleIndex, area, crs, viewer, e.getPoint());
        saved = false;

        //update labels
        setLabels();
    }

    /**
     * Check if the measurement has a measure handle nearby to be removed by user.
     * @param viewer viewer panel component where mouse event is produced
     * @param e mouse event triggered
     * @return true if the measurement has a measure handle nearby to be removed by user, false otherwise
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewer, MouseEvent e) {
        // The index is reset first. Removal is refused while listCoordinates gives three or fewer
        // coordinates.
        removeHandleIndex = -1;
        if (!hasResults()) return false;

        //removing a point is not possible when the area has 3 points or fewer
        if (area.listCoordinates().length <= 3) return false;

        //check if measure handle near move mouse
        String viewProjection = viewer.getMapViewer().getViewCRS();
        SpatialObject objectArea = area.transformCRS(crs, viewProjection);
        this.removeHandleIndex = DrawUtil.hasMeasureHandle(objectArea, viewer, e);
        if (removeHandleIndex == -1) return false;

        return true;
    }

    /**
     * Remove a measure handle by user. This method can be executed only when the last method
     * {@link #canRemoveMeasureHandle(ViewerComponent, java.awt.event.MouseEvent)} has been called before and returned true,
     * for prepare references for removing the handle closest to the event mouse.
     * @param viewer viewer panel component where mouse event is produced
     * @param e mouse event triggered
     */
    @Override
    public void removeMeasureHandle(ViewerComponent viewer, MouseEvent e) {
        // Nothing happens unless the last canRemoveMeasureHandle call found a handle and set the
        // index.
        if (!hasResults() || removeHandleIndex == -1) return;

        // The removal returns a new object, which replaces the stored area.
        area = (SpatialArea) DrawUtil.removeMeasureHandle(removeHandleIndex, area, false);
        saved = false;

        //update labels
        setLabels();
    }

    /**
     * Check if the measurement can be finished when double clicking
     * @param measurementPoints list of measurement points
     * @return true if the measurement can be finished when double clicking, false otherwise
     */
    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> measurementPoints) {
        // A double click never finishes this measurement either.
        return false;
    }

    /**
     * Check if the measurement position is above one of the existing line segments. If it is true,
     * it is possible to add a measure point at this place inside the line segment.
     * @param viewer viewer panel component where mouse event is produced
     * @param viewerMeasurements current viewer measurements
     * @param e mouse event triggered
     * @return true if the measurement position is above one of the existing line segments
     */
    @Override
    public boolean aboveLineSegment(ViewerComponent viewer, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        if (!hasResults()) return false;

        //check if mouse event is above one of the existing edges in measure object
        String viewProjection = viewer.getMapViewer().getViewCRS();
        SpatialObject objectArea = area.transformCRS(crs, viewProjection);
        // The check runs in the viewer's CRS, like handle detection.
        return DrawUtil.aboveLineSegment(objectArea, viewer, e);
    }


    /**
     * Add point after dragging in case the event was made above one of the whole line segments
     *
     * @param viewerContainer Viewer container object containing measurements
     * @param viewerMeasurements       viewer measurements
     * @param e detected event
     * @return true if a point was added
     */
    @Override
    public boolean addPointWhenAboveLineSegment(final MapViewer viewerContainer,  ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        if (!hasResults()) return false;

        //get new area in intern CRS where point is added
        SpatialObject obj = DrawUtil.addPointWhenAboveLineSegment(area, crs, manager, viewerContainer, e, false);
        // null means no point was added, and the stored area is kept unchanged.
        if (obj == null) return false;
        else {
            //set new area, with new point added
            this.area = (SpatialArea) obj;
        }
        saved = false;

        //update labels
        setLabels();
        return true;
    }


    /**
     * Set saved flag to true
     */
    @Override
    public void setSaved() {
        this.saved = true;
    }

    /**
     * Check if this measure has been saved
     *
     * @return true if this measure has been saved
     */
    @Override
    public boolean isSaved() {
        return saved;
    }

    /**
     * Set a new measure spatial object replacing the old
     * @param projectionCRS CRS code of current view projection
     * @param newSpatialObject new spatial geometric object, with measurement information
     */
    @Override
    public void setNewSpatialObject(String projectionCRS, SpatialObject newSpatialObject) {
    }

    /**
     * Inform to this measurement that measure options have changed
     */
    @Override
    public void changedMeasureOptions() {
    }

    //POINT CLOUD DETECTION OPERATIONS

    /**
         * Get a display measure box from existing measure. If the measure has no box, null is returned.
         *
         * @param projectionCRS CRS code of current view projection
         * @return display spatial box
         */
    @Override
    public SpatialBox getDisplayBox(String projectionCRS) {
        return null;
    }

    /**
     * Change measure box to a new one
     *
     * @param newSpatialBox new measure box to be changed
     */
    @Override
    public void setDisplayBox(SpatialBox newSpatialBox) {
    }

    /**
     * Create a point cloud selection definition using the current measure geometry.
     */
    @Override
    public void createPointCloudSelection() {
    }


    //DIRECT MODIFY (METHODS FOR MEASURE HANDLING WITH REGARD TO DISPLAY COORDINATES)

    /**
     * Get display measure handles from existing measure. If the measure has no handles, null is returned.
     *
     * @param viewerId Id of the viewer
     * @return display measure handle (position and associated measure data object)
     */
    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    //PIXEL METHODS

    /**
         * Get position of existing measure in pixels (2D). If the measure has no pixel points, null is returned.
         * @return position of existing measure in pixels
         */
    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    /**
     * Get the attribute formula using this instance of measurement result as result input
     * @param formula formula of the attribute to obtain
     * @param projectionCRS CRS code of current view projection
     * @param viewer map viewer used for ground height
     * @return result of the formula
     */
    @Override
    public Double getAttributeFormula(int formula, String projectionCRS, MapViewer viewer) {
        // Every formula returns null while there are no results. The corner indices used below
        // follow the stored corner order of the area.
        if (!hasResults()) return null;

        //X of point 1
        if (formula == 11) {
            double x = DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(area, 0), projectionCRS);
            return new Double(x);
        }
        //Y of point 1
        else if (formula == 12) {
            double y = DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(area, 0), projectionCRS);
            return new Double(y);
        }
        //Z of point 1
        else if (formula == 13) {
            double z = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 0), projectionCRS);
            return new Double(z);
        }
        //ground height of point 1
        else if (formula == 17) {
            // Ground height is computed from the corner's Z in the requested projection, using the
            // given viewer.
            double z = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 0), projectionCRS);
            return DrawUtil.getGroundHeight(viewer, z);
        }
        //X of point 2
        else if (formula == 21) {
            double x = DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(area, 1), projectionCRS);
            return new Double(x);
        }
        //Y of point 2
        else if (formula == 22) {
            double y = DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(area, 1), projectionCRS);
            return new Double(y);
        }
        //Z of point 2
        else if (formula == 23) {
            double z = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 1), projectionCRS);
            return new Double(z);
        }
        //ground height of point 2
        else if (formula == 27) {
            double z = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 1), projectionCRS);
            return DrawUtil.getGroundHeight(viewer, z);
        }

        else if (formula == 31) {
            // Formulas answered with null here give the same result as any code not listed.
            return null;
        }
        else if (formula == 32) {
            return null;
        }
        else if (formula == 33) {
            return null;
        }
        else if (formula == 34) {
            return null;
        }
        else if (formula == 35) {
            return null;
        }

        //lengths
        else if (formula == 41) {
            // Each length formula recomputes all lengths and picks one entry: formulas 41, 42 and
            // 43 read entries 0, 1 and 2.
            double[] distances = DrawUtil.calculateLengths(crs, area, MeasureManager.INTERN_CRS);
            return new Double(distances[0]);
        }
        else if (formula == 42) {
            double[] distances = DrawUtil.calculateLengths(crs, area, MeasureManager.INTERN_CRS);
            return new Double(distances[1]);
        }
        else if (formula == 43) {
            double[] distances = DrawUtil.calculateLengths(crs, area, MeasureManager.INTERN_CRS);
            return new Double(distances[2]);
        }

        //area
        else if (formula == 51) {
            // Formula 51 reads entry 0, the same value setLabels shows as Area XYZ; formula 52
            // reads entry 1.
            double[] area_s = DrawUtil.calculateAreas(crs, area, MeasureManager.INTERN_CRS);
            return new Double(area_s[0]);
        }
        else if (formula == 52) {
            double[] area_s = DrawUtil.calculateAreas(crs, area, MeasureManager.INTERN_CRS);
            return new Double(area_s[1]);
        }

        else if (formula == 61) {
            return null;
        }
        else if (formula == 62) {
            return null;
        }
        else if (formula == 63) {
            return null;
        }
        else if (formula == 64) {
            return null;
        }
        else if (formula == 65) {
            return null;
        }

        //length
        else if (formula == 67) {
            return manager.getLinearReferenceAttributeFormulaLength();
        }

        else if (formula == 68) {
            return null;
        }
        else if (formula == 69) {
            return null;
        }
        else if (formula == 70) {
            return null;
        }
        else if (formula == 71) {
            return null;
        }
        else if (formula == 72) {
            return null;
        }
        else if (formula == 73) {
            return null;
        }
        else if (formula == 74) {
            return null;
        }
        else if (formula == 75) {
            return null;
        }

        //distance 3D label
        else if (formula == 76) {
            return manager.getLinearReferenceAttributeFormulaDistanceXYZ();
        }
        //distance 2D label
        else if (formula == 77) {
            return manager.getLinearReferenceAttributeFormulaDistanceXY();
        }
        //height label
        else if (formula == 78) {
            return manager.getLinearReferenceAttributeFormulaDistanceZ();
        }
        //timestamp
        else if (formula == 79) {
            return manager.getLinearReferenceAttributeFormulaTimestamp();
        }

        //center Z potential range
        else if (formula == 80) {
            return manager.getCenterZRangeAttributeFormula();
        }
        //center Z potential minimum elevation
        else if (formula == 81) {
            return manager.getCenterZMinAttributeFormula();
        }
        //center Z potential maximum elevation
        else if (formula == 82) {
            return manager.getCenterZMaxAttributeFormula();
        }

        else if (formula == 83) {
            return null;
        }
        else if (formula == 84) {
            return null;
        }
        else if (formula == 85) {
            return null;
        }
        else if (formula == 86) {
            return null;
        }
        else if (formula == 87) {
            return null;
        }
        else if (formula == 88) {
            return null;
        }
        else if (formula == 89) {
            return null;
        }
        else if (formula == 90) {
            return null;
        }
        else if (formula == 91) {
            return null;
        }
        else if (formula == 92) {
            return null;
        }
        else if (formula == 93) {
            return null;
        }
        else if (formula == 94) {
            return null;
        }
        else if (formula == 95) {
            return null;
        }
        else if (formula == 96) {
            return null;
        }
        else if (formula == 97) {
            return null;
        }
        else if (formula == 98) {
            return null;
        }
        else if (formula == 99) {
            return null;
        }
        else if (formula == 100) {
            return null;
        }
        else if (formula == 101) {
            return null;
        }
        else if (formula == 102) {
            return null;
        }
        else if (formula == 103) {
            return null;
        }
        else if (formula == 104) {
            return null;
        }
        else if (formula == 105) {
            return null;
        }
        else if (formula == 106) {
            return null;
        }
        else if (formula == 107) {
            return null;
        }
        else if (formula == 108) {
            return null;
        }
        else if (formula == 109) {
            return null;
        }
        else if (formula == 110) {
            return null;
        }
        else if (formula == 111) {
            return null;
        }
        else if (formula == 112) {
            return null;
        }
        else if (formula == 113) {
            return null;
        }
        else if (formula == 114) {
            return null;
        }
        else if (formula == 115) {
            return null;
        }
        else if (formula == 116) {
            return null;
        }
        else if (formula == 117) {
            return null;
        }
        else if (formula == 118) {
            return null;
        }

        //Z of the points from index 2 to 19
        else if (formula == 119) {
            // In this range, formula n reads corner n − 117: 119 gives corner 2 and 136 gives
            // corner 19.
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 2), projectionCRS));
        }
        else if (formula == 120) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 3), projectionCRS));
        }
        else if (formula == 121) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 4), projectionCRS));
        }
        else if (formula == 122) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 5), projectionCRS));
        }
        else if (formula == 123) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 6), projectionCRS));
        }
        else if (formula == 124) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 7), projectionCRS));
        }
        else if (formula == 125) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 8), projectionCRS));
        }
        else if (formula == 126) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 9), projectionCRS));
        }
        else if (formula == 127) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 10), projectionCRS));
        }
        else if (formula == 128) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 11), projectionCRS));
        }
        else if (formula == 129) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 12), projectionCRS));
        }
        else if (formula == 130) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 13), projectionCRS));
        }
        else if (formula == 131) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 14), projectionCRS));
        }
        else if (formula == 132) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 15), projectionCRS));
        }
        else if (formula == 133) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 16), projectionCRS));
        }
        else if (formula == 134) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 17), projectionCRS));
        }
        else if (formula == 135) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 18), projectionCRS));
        }
        else if (formula == 136) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 19), projectionCRS));
        }

        else if (formula == 138) {
            return null;
        }

        // Any other formula code gives null.
        return null;
    }

    /**
     * Get the attribute formula using this instance of measurement result as result input, with an integer value as result.
     * @param formula formula of the attribute to obtain
     * @return integer value as result
     */
    @Override
    public Integer getAttributeFormulaInt(int formula) {
        // This always returns null, with or without results, formula 137 included.
        if (!hasResults()) return null;

        if (formula == 137) {
            return null;
        }

        return null;
    }

    /**
         * Get the attribute functions available for this measure
         * @return attribute functions available for this measure
         */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        // This returns null, not an empty list.
        return null;
    }


}
