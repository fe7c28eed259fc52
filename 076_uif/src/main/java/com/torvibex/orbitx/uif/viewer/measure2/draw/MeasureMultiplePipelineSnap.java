package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectorManager;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class MeasureMultiplePipelineSnap extends MeasureControl {

    /**
     * The Manager
     */
    private MeasureManager measureManager;

    /**
     * The detector to snap pipelines
     */
    private SemiAutomated semiAutomated;

    /**
     * The spatial objects
     */
    private String crs;               // the CRS of the snapped spatial lines
    /**
     * This is null exactly when crs is null, and when set it is expressed in crs.
     */
    private SpatialLine snappedLine;  // the snapped spatial line

    /**
     * Label values
     */
    private HashMap<String, String> labels;
    private boolean saved;

    /**
     * Constructor, creates the detectors
     */
    public MeasureMultiplePipelineSnap(MeasureManager measureManager) {
        this.measureManager = measureManager;
        // A single detector for the pipeline feature type is created here and reused for every
        // detection. clearResults stops it but never replaces it.
        semiAutomated = new SemiAutomated(measureManager, DetectorManager.FEATURETYPE_PIPELINE, 1);
        labels = new HashMap<String, String>();
    }

    /**
     * Gets the type of the measure control
     *
     * @return the type of the measure control
     */
    @Override
    public int getType() {
        return MeasureControlType.LINE;
    }

    /**
     * Gets the measure type to save
     *
     * @return the measure type to save
     */
    @Override
    public int getMeasureType() {
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_PIPELINE, 0);
    }

    /**
     * Gets the mode of the measure control
     *
     * @return the mode of the measure control
     */
    @Override
    public int getMode() {
        return KeyEvent.VK_N;
    }

    /**
     * Gets the description of the measurement
     *
     * @return the description of the measurement
     */
    @Override
    public String getDescription() {
        return getTitle();
    }

    /**
     * Gets the title of the tool
     *
     * @return the title of the tool
     */
    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.multiple.pipeline.snap", "Snapped pipeline with multiple clicks");
    }

    /**
     * Returns if the control accepts measurements
     *
     * @return if the control accepts measurements
     */
    @Override
    public boolean acceptsMeasureClick() {
        // No new points are accepted while a detection runs. A click during that time would change
        // pointMeas under a detection already started from the earlier points.
        if (semiAutomated.busy()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears the results
     */
    @Override
    public void clearResults(int what) {
        // The detector is stopped together with the fields. drawMeasurement adopts any detector
        // result whose CRS is non-null, so a leftover result could fill the measurement again
        // after it was cleared.
        semiAutomated.stop();
        crs = null;
        snappedLine = null;
        labels.clear();
        // The saved flag is reset along with the result, so a new measurement starts out unsaved.
        saved = false;
    }

    /**
     * Gets the list of info properties to send to the info panel
     *
     * @return the list of info properties to send to the info panel
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
        // Both branches build the rows in the same order: XY, XYZ, Z, linear reference, centre Z
        // range, then error or a default row. The panel therefore sees the same layout with or
        // without a result.
        if (hasResults()) {
            ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
            // These keys must match the ones written in setLabels. A key that is missing yields a
            // null value in its row.
            String length3D = labels.get("lengthXYZ");
            String length2D = labels.get("lengthXY");
            String heightDiff = labels.get("lengthZ");
            list.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY"), length2D, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
            list.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ"), length3D, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
            list.add(new InfoProperty("lengthZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z"), heightDiff, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
            measureManager.addLinearReferenceInfoProperty(list, false);
            measureManager.addCenterZRangeInfoProperty(list, false);
            // Under exact precision, a default row takes the error row's place so the row
            // positions stay the same.
            if (!exactPrecision) {
                list.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3), ""));
            } else {
                list.add(InfoProperty.getDefaultInfoProperty());
            }
            // The list is padded with default rows up to MAX_LABELS_RESULT. If it already has that
            // many rows or more, nothing is added and nothing is removed.
            for (int i = list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                list.add(InfoProperty.getDefaultInfoProperty());
            }
            return list;
        } else {
            ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY")));
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ")));
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z")));
            measureManager.addLinearReferenceInfoProperty(list, true);
            measureManager.addCenterZRangeInfoProperty(list, true);
            if (!exactPrecision) {
                list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                list.add(InfoProperty.getDefaultInfoProperty());
            }
            for (int i = list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                list.add(InfoProperty.getDefaultInfoProperty());
            }
            return list;
        }
    }

    /**
     * Sets the label values and the bounds coordinate
     */
    @Override
    public void setLabels() {
        // Old values are removed first, so no label from an earlier line can survive a recompute.
        labels.clear();
        // XYZ length in the internal CRS
        double[] measures = DrawUtil.calculateLengths(crs, snappedLine, MeasureManager.INTERN_CRS);
        String measure = measureManager.getUnitValue1(measures[0], 3, false);
        labels.put("lengthXYZ", measure);

        // XY length in the internal CRS
        measure = measureManager.getUnitValue1(measures[1], 3, false);
        labels.put("lengthXY", measure);

        // Height difference in the internal CRS
        measure = measureManager.getUnitValue1(measures[2], 3, false);
        labels.put("lengthZ", measure);
        // Set the bounds coordinate
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, snappedLine.getBounds().getCenter3D()));
    }

    /**
     * Returns if the measurement has results
     *
     * @return if the measurement has results
     */
    @Override
    public boolean hasResults() {
        // Having a result depends on crs alone. crs and snappedLine are set together when a
        // detection finishes and nulled together in clearResults, so a non-null crs means
        // snappedLine is set too.
        if (crs == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Draws the measurement
     *
     * @param g Graphics2D object
     * @param viewer the viewer
     * @param pointMeas the array of point measurements
     * @param viewerMeas the array of viewer measurements
     * @param projection the ViewProjection
     * @param displayCRS the display CRS
     * @param mouseWorld the world position under the mouse
     * @param pointMouse the mouse position
     * @param clip the clip rectangle
     * @param ga the GraphicAttributes object
     * @param ctrlDown true while the Ctrl key is down
     * @param shiftDown true while the Shift key is down
     * @param altDown true while the Alt key is down
     */
    @Override
    public void drawMeasurement(Graphics2D g, ViewerComponent viewer, PointMeasurement[] pointMeas, ViewerMeasurement[] viewerMeas, ViewProjection projection, String displayCRS, OPoint3D mouseWorld, Point pointMouse, Rectangle clip, GraphicAttributes ga, boolean ctrlDown, boolean shiftDown, boolean altDown) {
        if (hasResults()) {
            // Draw the snapped pipeline
            SpatialObject drawn = snappedLine.transformCRS(crs, displayCRS);
            DrawGraphicsUtil.drawSpatialLine(drawn, projection, g, ga.getLineColor(), ga.getLineComposite(), ga.getLineStroke());

            // Add the labels
            if (ga.showLabels()) {
                // Only the XYZ length is drawn on the line, while the info panel also shows the XY
                // and Z rows.
                String length = DrawUtil.getLabel(measureManager, labels, "lengthXYZ", 1);
                DrawGraphicsUtil.drawLineLabel(measureManager, drawn, projection, g, length,
                        ga.getTextColorLabels(), ga.getFontLabels(),
                        ga.getFillColorLabels(), ga.getFillCompositeLabels(),
                        ga.getOutlineColorLabels(), ga.getOutlineCompositeLabels(),
                        ga.getOutlineStrokeLabels());
            }
            return;
        }

        // Draw results of the detection
        if (semiAutomated.drawIntermediateResults(g, projection)) {
            return;
        } else if (semiAutomated.getCRS() != null) {
            // Set the spatial line and CRS
            crs = MeasureManager.INTERN_CRS;
            SpatialLine detected = DrawUtil.createSpatialLineFromSpatialObject(semiAutomated.getFeature()); // the extracted spatial line
            // The transformed object is cast back to a line. This relies on transforming a
            // SpatialLine yielding a SpatialLine, and any other type would throw a
            // ClassCastException here.
            snappedLine = (SpatialLine) detected.transformCRS(semiAutomated.getCRS(), crs);

            // Clear
            semiAutomated.clearResults();

            // Set the labels
            setLabels();

            // Refresh
            measureManager.refresh(true);
            return;
        }

        // Detection must begin
        if (pointMeas.length >= 2) {
            ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeas, displayCRS);
            if (positions.size() >= 2) {
                // When a measure is active, it must also pass the two-viewer check. Without an
                // active measure, detection starts straight away.
                if (!measureManager.getMeasureActive() || DrawUtil.measureIn2ViewersOK(measureManager, viewerMeas, pointMeas)) {
                    OPoint3D[] points = positions.toArray(new OPoint3D[0]); // the points
                    // Properties to run the detector
                    TreeMap<String, String> props = new TreeMap<String, String>();
                    // The clicked points are sent in displayCRS together with this property. The
                    // detected feature comes back in the detector's own CRS, which is read through
                    // semiAutomated.getCRS() when the result is adopted.
                    props.put("detector.snap_measurement", "true");
                    // Runs the detection with the specific CRS
                    semiAutomated.start(points, displayCRS, props);
                    // Nothing is drawn on this paint. From the next paint on, the detector's
                    // intermediate results are drawn instead of the clicked points.
                    return;
                }
            }
        }

        // The measurement spans 2 viewers
        if (!measureManager.isMeasureIn1Viewer()) {
            DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeas, projection, g, pointMouse,
                    ga.getLineColor(), ga.getLineComposite(), ga.getLineStroke(), null);
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeas, projection, g,
                    clip, ga.getHandler(), ga.getHandlerComposite());
            return;
        }

        // Draw the original points
        ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeas, displayCRS);
        // Consecutive clicked points are joined by pipeline segments. With zero or one position,
        // size() - 1 is at most 0, so no segment is drawn.
        for (int i = 0; i < positions.size() - 1; i++) {
            DrawGraphicsUtil.drawPipeline(g, projection, positions.get(i), positions.get(i + 1),
                    ga.getLineColor(), ga.getLineComposite(), ga.getLineStroke());
        }
        // A rubber-band segment runs from the last clicked point to the perspective point. The
        // size check keeps get(size() - 1) from reading index -1.
        if (mouseWorld != null && positions.size() > 0) {
            DrawGraphicsUtil.drawPipeline(g, projection, positions.get(positions.size() - 1), mouseWorld,
                    ga.getLineColor(), ga.getLineComposite(), ga.getLineStroke());
        }
        for (int i = 0; i < positions.size(); i++) {
            DrawGraphicsUtil.drawSpatialPoint(positions.get(i), projection, g, ga.getHandler(), ga.getHandlerComposite());
        }
    }

    /**
     * Gets the spatial coordinate reference system of the measurement if it has
     * a result
     *
     * @return the spatial coordinate reference system of the measurement if it
     * has a result
     */
    @Override
    public String getCRS() {
        return crs;
    }

    /**
     * Returns if the measurement can be stopped
     *
     * @return if the measurement can be stopped
     */
    @Override
    public boolean canStopMeasurement() {
        return true;
    }

    /**
     * Returns if the measure on the map2D is possible
     *
     * @return if the measure on the map2D is possible
     */
    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    /**
     * Gets the actions to register/unregister for the 2D view measurement
     *
     * @param measure2DActions the Measure2DActions object
     */
    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
        // Nothing to do
    }

    /**
     * Draws on Map2D
     *
     * @param g Graphics2D object
     * @param pointMeas the points of the measure
     * @param viewDefinition the view definition
     * @param atMap2Transform the transform
     * @param mouse2D the mouse position on the 2D map
     * @param ga the GraphicAttributes object
     */
    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeas, ViewDefinition viewDefinition, AffineTransform atMap2Transform, OPoint3D mouse2D, GraphicAttributes ga) {
        if (hasResults()) {
            // Draw the spatial object and the labels
            SpatialObject drawn = snappedLine.transformCRS(crs, viewDefinition.getCRS());
            DrawGraphicsUtil.drawSpatialLineOnMap2D(drawn, atMap2Transform, g, ga.getLineColor(), ga.getLineComposite(), ga.getLineStroke());

            // Add the labels
            if (ga.showLabels()) {
                String length = DrawUtil.getLabel(measureManager, labels, "lengthXYZ", 1);
                DrawGraphicsUtil.drawLineLabelOnMap2D(drawn, atMap2Transform, g, length,
                        ga.getTextColorLabels(), ga.getFontLabels(),
                        ga.getFillColorLabels(), ga.getFillCompositeLabels(),
                        ga.getOutlineColorLabels(), ga.getOutlineCompositeLabels(),
                        ga.getOutlineStrokeLabels());
            }
            return;
        }

        // Draw the points
        ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeas, viewDefinition.getCRS());
        DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(positions,
                atMap2Transform, g, ga.getLineColor(), ga.getLineComposite(), ga.getLineStroke(),
                ga.getHandler(), ga.getHandlerComposite(), mouse2D, false);
    }

    /**
     * Gets the SpatialObject of the first measurement if the measurement has
     * results
     *
     * @param crs the destination CRS
     * @return the SpatialObject
     */
    @Override
    public SpatialObject getSpatialObject(String crs) {
        if (hasResults()) {
            // The field this.crs is the source CRS and the parameter crs is the target. The
            // parameter shadows the field, so dropping "this." would convert from the target to
            // itself.
            return DrawUtil.getSpatialLineFromSpatialLine(snappedLine, this.crs, crs);
        } else {
            return null;
        }
    }

    /**
     * Gets the SpatialObject of the second measurement; not available here
     *
     * @param type Spatial object type, not used.
     * @param crs the destination CRS
     * @return null
     */
    @Override
    public SpatialObject getSpatialObject2(int type, String crs) {
        return null;
    }

    /**
     * Gets the list of SpatialObject of the measurement if the measurement has
     * results
     *
     * @param type Spatial object type, not used.
     * @param crs the destination CRS
     * @return the list of SpatialObject
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crs) {
        if (hasResults()) {
            // Without a result this returns null rather than an empty list.
            return DrawUtil.getListSpatialLineFromSpatialLine(snappedLine, this.crs, crs);
        } else {
            return null;
        }
    }

    /**
     * Gets the list of automated detected features
     *
     * @return the list of automated detected features
     */
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    /**
     * Checks the measure when measure is in 2 viewers
     *
     * @param list the list of viewer measurements
     * @return false
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> list) {
        return false;
    }

    /**
     * Returns if the measure handle can be replaced
     *
     * @param viewer the viewer
     * @param viewerMeas the array of ViewerMeasurement objects
     * @param e the MouseEvent
     * @return if the measure handle can be replaced
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] viewerMeas, MouseEvent e) {
        return false;
    }

    /**
     * Replaces the measure handle
     *
     * @param viewer the viewer
     * @param viewerMeas the array of ViewerMeasurement objects
     * @param e the MouseEvent
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] viewerMeas, MouseEvent e) {
        // Nothing to do
    }

    /**
     * Returns if the measure handle can be removed
     *
     * @param viewer the viewer component
     * @param e the mouse event
     * @return if the measure handle can be removed
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewer, MouseEvent e) {
        return false;
    }

    /**
     * Removes the measure handle
     *
     * @param viewer the viewer component
     * @param e the mouse event
     */
    @Override
    public void removeMeasureHandle(ViewerComponent viewer, MouseEvent e) {
        // Nothing to do
    }

    /**
     * Returns if the measurement can be stopped without creating a point after
     * a double click
     *
     * @param points the list of PointMeasurement
     * @return if the measurement can be stopped without creating a point after
     * a double click
     */
    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> points) {
        // The two-point minimum matches the threshold for starting a detection in drawMeasurement.
        // A double click with fewer points cannot finish the measurement.
        if (points.size() >= 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns if the mouse pointer is above the line segment
     *
     * @param viewer the viewer
     * @param viewerMeas the viewer measurements
     * @param pointMouse the mouse event
     * @return if the mouse pointer is above the line segment
     */
    @Override
    public boolean aboveLineSegment(ViewerComponent viewer, ViewerMeasurement[] viewerMeas, MouseEvent pointMouse) {
        return false;
    }

    /**
     * Adds a new point in the line segment when the mouse pointer is above
     *
     * @param viewer the viewer
     * @param viewerMeas the viewer measurements
     * @param pointMouse the mouse event
     * @return if a new point has been added
     */
    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer viewer, ViewerMeasurement[] viewerMeas, MouseEvent pointMouse) {
        return false;
    }

    /**
     * Set that the info is saved
     */
    @Override
    public void setSaved() {
        saved = true;
    }

    /**
     * Returns if the info is saved
     *
     * @return if the info is saved
     */
    @Override
    public boolean isSaved() {
        return saved;
    }

    //                          SPECIFIC GEOMETRY RECALCULATION METHODS
    //////////////////////////////////////////////////////////////////////////////
    /**
     * Sets a new spatial object to the measurement and the display crs
     *
     * @param crs the name of the crs used for the projection
     * @param measureFeature the measurement spatial object
     */
    @Override
    public void setNewSpatialObject(String crs, SpatialObject measureFeature) {
        // Nothing to do
    }

    /**
     * Called when the measure options changed
     */
    @Override
    public void changedMeasureOptions() {
        // Nothing to do
    }

    //                         SPECIFIC POINTCLOUD MEASUREMENT METHODS
    //////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the SpatialBox used to know if the point is above a point cloud
     *
     * @param crs the name of the crs used for the projection
     *
     * @return the SpatialBox
     */
    @Override
    public SpatialBox getDisplayBox(String crs) {
        return null;
    }

    /**
     * Set the SpatialBox for the pointcloud selection
     *
     * @param box the SpatialBox
     */
    @Override
    public void setDisplayBox(SpatialBox box) {
    }

    /**
     * Creates the PointCloudSelection used to make pointcloud measurement
     */
    @Override
    public void createPointCloudSelection() {
        // Nothing to do
    }

    //                          SHARPER SPECIFIC METHODS
    //////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the hotspot list
     *
     * @return the hotspot list
     */
    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    /**
     * Gets the pixel positions
     *
     * @return the pixel positions
     */
    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    //                            SHARPER ATTRIBUTES METHODS
    //////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the double value by AttributeFunction
     *
     * @param attId the id of attribute
     * @param displayCrs the display CRS
     * @param viewer the viewer to complete the info
     * @return the double value by AttributeFunction
     */
    @Override
    public Double getAttributeFormula(int attId, String displayCrs, MapViewer viewer) {
        // Every attribute is null until a detection result exists. Point attributes read vertices
        // of the stored line and convert them from crs to displayCrs.
        if (!hasResults()) {
            return null;
        } else if (attId == 11) {
            double value = DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 0), displayCrs);
            return new Double(value);
        } else if (attId == 12) {
            double value = DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 0), displayCrs);
            return new Double(value);
        } else if (attId == 13) {
            double value = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 0), displayCrs);
            return new Double(value);
        } else if (attId == 17) {
            // The ground height is derived from the display-CRS Z of vertex 0, and viewer supplies
            // the terrain.
            Double sol = DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 0), displayCrs));
            return sol;
        } else if (attId == 21) {
            double value = DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 1), displayCrs);
            return new Double(value);
        } else if (attId == 22) {
            double value = DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 1), displayCrs);
            return new Double(value);
        } else if (attId == 23) {
            double value = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 1), displayCrs);
            return new Double(value);
        } else if (attId == 27) {
            // Same as the vertex 0 case, but using vertex 1.
            Double sol = DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 1), displayCrs));
            return sol;
        } else if (attId == 31) {
            return DrawUtil.getDistanceXYZ(crs, snappedLine);
        } else if (attId == 32) {
            return DrawUtil.getDistanceXY(crs, snappedLine);
        } else if (attId == 33) {
            return DrawUtil.getDistanceX(crs, snappedLine);
        } else if (attId == 34) {
            return DrawUtil.getDistanceY(crs, snappedLine);
        } else if (attId == 35) {
            return DrawUtil.getDistanceZ(crs, snappedLine);
        } else if (attId == 41) {
            // Lengths are computed in INTERN_CRS, while the distances above use the line's own
            // crs. Since crs is always INTERN_CRS here, both refer to the same coordinates.
            return DrawUtil.getLengthXYZ(crs, snappedLine, MeasureManager.INTERN_CRS);
        } else if (attId == 42) {
            return DrawUtil.getLengthXY(crs, snappedLine, MeasureManager.INTERN_CRS);
        } else if (attId == 43) {
            return DrawUtil.getLengthZ(crs, snappedLine, MeasureManager.INTERN_CRS);
        } else if (attId == 51) {
            return null;
        } else if (attId == 52) {
            return null;
        } else if (attId == 61) {
            return DrawUtil.getSlope(crs, snappedLine);
        } else if (attId == 62) {
            return DrawUtil.getSlant(crs, snappedLine);
        } else if (attId == 63) {
            return null;
        } else if (attId == 64) {
            return null;
        } else if (attId == 65) {
            return null;
        } else if (attId == 67) {
            return measureManager.getLinearReferenceAttributeFormulaLength();
        } else if (attId == 68) {
            return null;
        } else if (attId == 69) {
            return null;
        } else if (attId == 70) {
            return null;
        } else if (attId == 71) {
            return null;
        } else if (attId == 72) {
            return null;
        } else if (attId == 73) {
            return null;
        } else if (attId == 74) {
            return null;
        } else if (attId == 75) {
            return null;
        } else if (attId == 76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (attId == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if (attId == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if (attId == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        } else if (attId == 80) {
            return measureManager.getCenterZRangeAttributeFormula();
        } else if (attId == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        } else if (attId == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        } else if (attId == 83) {
            // Ids 83 to 100 give X of vertices 2 to 19, where the vertex index equals attId minus
            // 81. For example, 90 gives vertex 9.
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 2), displayCrs));
        } else if (attId == 84) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 3), displayCrs));
        } else if (attId == 85) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 4), displayCrs));
        } else if (attId == 86) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 5), displayCrs));
        } else if (attId == 87) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 6), displayCrs));
        } else if (attId == 88) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 7), displayCrs));
        } else if (attId == 89) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 8), displayCrs));
        } else if (attId == 90) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 9), displayCrs));
        } else if (attId == 91) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 10), displayCrs));
        } else if (attId == 92) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 11), displayCrs));
        } else if (attId == 93) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 12), displayCrs));
        } else if (attId == 94) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 13), displayCrs));
        } else if (attId == 95) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 14), displayCrs));
        } else if (attId == 96) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 15), displayCrs));
        } else if (attId == 97) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 16), displayCrs));
        } else if (attId == 98) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 17), displayCrs));
        } else if (attId == 99) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 18), displayCrs));
        } else if (attId == 100) {
            return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(snappedLine, 19), displayCrs));
        } else if (attId == 101) {
            // Ids 101 to 118 give Y of vertices 2 to 19, where the vertex index equals attId minus
            // 99. For example, 110 gives vertex 11.
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 2), displayCrs));
        } else if (attId == 102) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 3), displayCrs));
        } else if (attId == 103) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 4), displayCrs));
        } else if (attId == 104) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 5), displayCrs));
        } else if (attId == 105) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 6), displayCrs));
        } else if (attId == 106) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 7), displayCrs));
        } else if (attId == 107) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 8), displayCrs));
        } else if (attId == 108) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 9), displayCrs));
        } else if (attId == 109) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 10), displayCrs));
        } else if (attId == 110) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 11), displayCrs));
        } else if (attId == 111) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 12), displayCrs));
        } else if (attId == 112) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 13), displayCrs));
        } else if (attId == 113) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 14), displayCrs));
        } else if (attId == 114) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 15), displayCrs));
        } else if (attId == 115) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 16), displayCrs));
        } else if (attId == 116) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 17), displayCrs));
        } else if (attId == 117) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 18), displayCrs));
        } else if (attId == 118) {
            return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(snappedLine, 19), displayCrs));
        } else if (attId == 119) {
            // Ids 119 to 136 give Z of vertices 2 to 19, where the vertex index equals attId minus
            // 117. For example, 125 gives vertex 8.
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 2), displayCrs));
        } else if (attId == 120) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 3), displayCrs));
        } else if (attId == 121) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 4), displayCrs));
        } else if (attId == 122) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 5), displayCrs));
        } else if (attId == 123) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 6), displayCrs));
        } else if (attId == 124) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 7), displayCrs));
        } else if (attId == 125) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 8), displayCrs));
        } else if (attId == 126) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 9), displayCrs));
        } else if (attId == 127) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 10), displayCrs));
        } else if (attId == 128) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 11), displayCrs));
        } else if (attId == 129) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 12), displayCrs));
        } else if (attId == 130) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 13), displayCrs));
        } else if (attId == 131) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 14), displayCrs));
        } else if (attId == 132) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 15), displayCrs));
        } else if (attId == 133) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 16), displayCrs));
        } else if (attId == 134) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 17), displayCrs));
        } else if (attId == 135) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 18), displayCrs));
        } else if (attId == 136) {
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(snappedLine, 19), displayCrs));
        } else if (attId == 138) {
            return null;
        }
        // Ids not listed above yield null.
        return null;
    }

    /**
     * Gets the integer value by AttributeFunction
     *
     * @param attId the id of attribute
     * @return the integer value by AttributeFunction
     */
    @Override
    public Integer getAttributeFormulaInt(int attId) {
        // No integer attribute has a value for this control, so every id, including 137, returns
        // null.
        if (!hasResults()) {
            return null;
        } else if (attId == 137) {
            return null;
        }
        return null;
    }

    /**
     * Gets the list of AttributeFunction of the measurement
     *
     * @return the list of AttributeFunction
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        // This control offers no attribute function list, and callers get null rather than an
        // empty list.
        return null;
    }
}
