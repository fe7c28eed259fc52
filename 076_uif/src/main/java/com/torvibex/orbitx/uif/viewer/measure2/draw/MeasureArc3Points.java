/*
 * Measures a circular arc set by three picked points, in a 3D viewer component or on a 2D map.
 * Until three points exist, drawMeasurement and drawOnMap2D draw a preview: a rubber-band line
 * from the single point to the mouse, or, with two points, an arc through them that the mouse
 * position bends. When a paint call sees three points, it computes the circle center, builds the
 * arc from the first to the second point, stores it in the manager's internal CRS, fills the
 * labels through setLabels and refreshes the manager. From then on crs is non-null, which is all
 * hasResults tests, and every handle edit works on the stored line instead of the manager's point
 * list.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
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
 * State is held in crs, line, labels and saved. crs and line are set together in every assigning
 * path, so crs doubles as the "result exists" flag, and each method branches on it between drawing
 * mode and edit mode.
 */
public class MeasureArc3Points extends MeasureControl {
    // Manager of the measurements.
    private MeasureManager measureManager;
    // CRS of the object.
    private String crs;
    // SpatialLine.
    private SpatialLine line;
    // Labels.
    private HashMap<String, String> labels;
    // Measure is saved.
    private boolean saved;
    // Index of the point, which must be replaced.
    private int handleIndex;
    // Index of the point, which must be removed.
    private int removeIndex;

    /**
     * The labels map is created once here, so clearResults and setLabels can clear it without a
     * null check. The manager is kept for unit formatting, refreshes and the shared info and
     * formula rows.
     */
    public MeasureArc3Points(MeasureManager measureManager) {
        this.measureManager = measureManager;
        this.labels = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        // The finished result is stored and exported as a SpatialLine holding the arc's vertices,
        // so the control reports itself as a line-type control.
        return MeasureControlType.LINE;
    }

    @Override
    public int getMeasureType() {
        return 5;
    }
    
    @Override
    public int getMode() {
        return 37;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        // Static, so the title can be read without an instance. getDescription reuses it, so both
        // show the same localized text, passed along with the English "Arc with 3 points".
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.arc.3points", "Arc with 3 points");
    }

    @Override
    public boolean acceptsMeasureClick() {
        // Returning true lets the manager send measure clicks here; every click adds a point until
        // the third one completes the arc in the next paint.
        return true;
    }

    /**
     * The what argument is ignored. Every result field is reset, so hasResults() returns false and
     * the measure counts as unsaved again.
     */
    @Override
    public void clearResults(int what) {
        this.crs = null;
        this.line = null;
        // The map from the constructor is emptied and reused rather than replaced; setLabels
        // refills it the next time a result exists.
        this.labels.clear();
        this.saved = false;
    }

    /**
     * Get the values of measure control.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
        // Without a result, the rows keep the same labels and order as the filled case, with empty
        // values: XYZ, XY, Z, linear reference, center Z range, then the error row. The panel
        // layout therefore does not jump when the arc completes; the manager helpers get true here
        // and false below.
        if (!hasResults()) {
            ArrayList<InfoProperty> info = new ArrayList<>();
            info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ")));
            info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY")));
            info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z")));
            measureManager.addLinearReferenceInfoProperty(info, true);
            measureManager.addCenterZRangeInfoProperty(info, true);
            if (!exactPrecision) {
                info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                info.add(InfoProperty.getDefaultInfoProperty());
            }
            // Pads the list up to MeasureManager.MAX_LABELS_RESULT with default rows. For example,
            // if the limit were 10 and 7 rows existed, the loop adds 3. If the list is already at
            // or over the limit, the loop does not run and nothing is trimmed.
            for (int i = info.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                info.add(InfoProperty.getDefaultInfoProperty());
            }
            return info;
        }
        // These keys match the ones written by setLabels. Every path that sets crs calls setLabels
        // right after, so the texts are present whenever hasResults is true.
        String lengthXYZ = this.labels.get("lengthXYZ");
        String lengthXY = this.labels.get("lengthXY");
        String lengthZ = this.labels.get("lengthZ");
        ArrayList<InfoProperty> info = new ArrayList<>();
        // All three length rows carry the same unit suffix, taken from the manager's current
        // display unit at the time the panel asks.
        info.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ"), lengthXYZ, UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit())));
        info.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY"), lengthXY, UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit())));
        info.add(new InfoProperty("lengthZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z"), lengthZ, UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit())));
        measureManager.addLinearReferenceInfoProperty(info, false);
        measureManager.addCenterZRangeInfoProperty(info, false);
        // When exactPrecision is false, the precision is shown with 3 decimals in the error row.
        // Otherwise a default property takes that row, so the row count stays the same.
        if (!exactPrecision) {
            info.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3), ""));
        } else {
            info.add(InfoProperty.getDefaultInfoProperty());
        }
        // Same padding as the empty case, so both branches return lists of equal length.
        for (int i = info.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            info.add(InfoProperty.getDefaultInfoProperty());
        }
        return info;
    }

    @Override
    public void setLabels() {
        this.labels.clear();
        // Lengths are computed from the stored line, converted from crs into
        // MeasureManager.INTERN_CRS. This class only ever sets crs to INTERN_CRS, so the
        // conversion is between equal systems. Index 0 is XYZ, 1 is XY and 2 is Z. The method
        // needs line to be non-null, so it must only run after line is assigned.
        double[] lengths = DrawUtil.calculateLengths(this.crs, this.line, MeasureManager.INTERN_CRS);
        // Length XYZ as text.
        String lengthXYZ = this.measureManager.getUnitValue1(lengths[0], 3, false);
        this.labels.put("lengthXYZ", lengthXYZ);
        // Length XY as text.
        String lengthXY = this.measureManager.getUnitValue1(lengths[1], 3, false);
        this.labels.put("lengthXY", lengthXY);
        // Length Z as text.
        String lengthZ = this.measureManager.getUnitValue1(lengths[2], 3, false);
        this.labels.put("lengthZ", lengthZ);
        // Set bounds coordinate of the measure control.
        this.measureManager.setBoundsCoordinate(new CRSCoordinate(this.crs, this.line.getBounds().getCenter3D()));
    }

    @Override
    public boolean hasResults() {
        // Only crs is checked; line is assumed to exist whenever crs is set, as every assigning
        // path sets both.
        if (this.crs != null) {
            return true;
        }
        return false;
    }

    @Override
    public void drawMeasurement(Graphics2D graphics, ViewerComponent component, PointMeasurement[] pointMeasurements, 
            ViewerMeasurement[] measurements,
            ViewProjection viewProjection, String viewCRS, OPoint3D currentDrawPosition, Point currentRenderedMousePosition, Rectangle renderedViewBounds, 
            GraphicAttributes gac, boolean ctrlDown, boolean shiftDown, boolean altDown) {
        if (hasResults()) {
            // The stored line stays in the internal CRS, and a converted copy is made for every
            // paint, so a viewer CRS change needs no extra step.
            SpatialObject draw = this.line.transformCRS(this.crs, viewCRS);
            // Line.
            DrawGraphicsUtil.drawSpatialLine(draw, viewProjection, graphics, gac.getLineColor(), gac.getLineComposite(), gac.getLineStroke());
            // Handle of the line. 
            DrawGraphicsUtil.drawSpatialPoints(draw, viewProjection, graphics, gac.getHandler(), gac.getHandlerComposite());
        } else {
            // Three points mark completion. The result is built once here, and the return skips
            // drawing in this call. The following paint takes the hasResults branch above and
            // draws the stored arc.
            if (pointMeasurements.length == 3) {
                ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeasurements, viewCRS);
                // If fewer than three world positions come back, no result is built and the code
                // falls through to the preview drawing below.
                if (positions.size() == 3) {
                    OPoint3D pt1 = positions.get(0);
                    OPoint3D pt2 = positions.get(1);
                    OPoint3D pt3 = positions.get(2);
                    // The third point only fixes the circle. The arc runs around the center from
                    // pt1 to pt2, so pt3 shapes the curve but is not itself a stored endpoint.
                    OPoint3D arccenter = DrawUtil.getCircleCenterXYZ(pt1, pt2, pt3);
                    this.crs = MeasureManager.INTERN_CRS;
                    SpatialLine arcLine = DrawUtil.createArcLine(arccenter, pt1, pt2);
                    // The arc is built in view coordinates and then converted into the internal
                    // CRS for storage. All later editing and length math use this stored form.
                    this.line = (SpatialLine) arcLine.transformCRS(viewCRS, this.crs);
                    setLabels();
                    this.measureManager.refresh(true);
                    return;
                }
            }
            // With the measure split over two viewers, only the handle images are drawn; no
            // preview line or arc is attempted.
            if (!this.measureManager.isMeasureIn1Viewer()) {
                // Draw the handles.
                DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(measurements, viewProjection, graphics, renderedViewBounds, gac.getHandler(), gac.getHandlerComposite());
            } else {
                ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeasurements, viewCRS);
                // With one point, a rubber-band line follows the mouse. With zero points, or more
                // than two that did not complete an arc, this branch draws nothing.
                if (positions.size() == 1) {
                    OPoint3D pt = positions.get(0);
                    if (currentDrawPosition != null) {
                        // Line from the last handle to the mouse position.
                        SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(pt, currentDrawPosition);
                        DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, graphics, gac.getLineColor(), gac.getLineComposite(), gac.getLineStroke());
                    }
                    // Draw the handle (the first, possibly the last handle).
                    DrawGraphicsUtil.drawSpatialPoint(pt, viewProjection, graphics, gac.getHandler(), gac.getHandlerComposite());
                } else if (positions.size() == 2) {
                    OPoint3D pt1 = positions.get(0);
                    OPoint3D pt2 = positions.get(1);
                    // Skipping the arc when the mouse sits on pt2 avoids a circle through two
                    // coincident points, which has no single center. That case falls to the
                    // straight line below.
                    if (currentDrawPosition != null && !pt2.isEqual(currentDrawPosition)) {
                        // Create arc line.
                        OPoint3D arccenter = DrawUtil.getCircleCenterXYZ(pt1, pt2, currentDrawPosition);
                        SpatialLine arcLine = DrawUtil.createArcLine(arccenter, pt1, pt2);
                        DrawGraphicsUtil.drawSpatialLine(arcLine, viewProjection, graphics, gac.getLineColor(), gac.getLineComposite(), gac.getLineStroke());
                        // Only the two fixed points are drawn as handles, not the arc's vertices,
                        // since the mouse point is not yet a measurement.
                        SpatialLine normalLine = DrawUtil.createSpatialLineFromPointPair(pt1, pt2);
                        DrawGraphicsUtil.drawSpatialPoints(normalLine, viewProjection, graphics, gac.getHandler(), gac.getHandlerComposite());
                    } else {
                        // Without a mouse position, or with the mouse on pt2, the two points are
                        // joined by a straight segment with both ends marked.
                        SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(pt1, pt2);
                        DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, graphics, gac.getLineColor(), gac.getLineComposite(), gac.getLineStroke());
                        DrawGraphicsUtil.drawSpatialPoints(spatialLine, viewProjection, graphics, gac.getHandler(), gac.getHandlerComposite());
                    }
                }
            }
        }
    }
    
    @Override
    public String getCRS() {
        // Null until a result exists, then always the internal CRS.
        return this.crs;
    }

    @Override
    public boolean canStopMeasurement() {
        // The measurement cannot be stopped by hand; it ends only when the third point creates the
        // arc.
        return false;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return true;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
        // Every 2D map action is enabled for this control.
        measure2DActions.setAll();
    }

    @Override
    public void drawOnMap2D(Graphics2D graphic, PointMeasurement[] measurements, ViewDefinition viewDefinition, AffineTransform transform, OPoint3D currentDrawWorldPosition, GraphicAttributes gac) {
        if (hasResults()) {
            // Same as the 3D result drawing, but converted into the map's CRS and placed through
            // the affine transform instead of a view projection.
            SpatialObject draw = this.line.transformCRS(this.crs, viewDefinition.getCRS());
            // Line.
            DrawGraphicsUtil.drawSpatialLineOnMap2D(draw, transform, graphic, gac.getLineColor(), gac.getLineComposite(), gac.getLineStroke());
            // Handle of the line. 
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(draw, transform, graphic, gac.getHandler(), gac.getHandlerComposite());
        } else {
            // The completion logic repeats the 3D path. Whichever painter first sees three
            // positions builds the result, and the other then finds hasResults true.
            if (measurements.length == 3) {
                String viewCRS = viewDefinition.getCRS();
                ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(measurements, viewCRS);
                if (positions.size() == 3) {
                    OPoint3D pt1 = positions.get(0);
                    OPoint3D pt2 = positions.get(1);
                    OPoint3D pt3 = positions.get(2);
                    OPoint3D arccenter = DrawUtil.getCircleCenterXYZ(pt1, pt2, pt3);
                    this.crs = MeasureManager.INTERN_CRS;
                    SpatialLine arcLine = DrawUtil.createArcLine(arccenter, pt1, pt2);
                    this.line = (SpatialLine) arcLine.transformCRS(viewCRS, this.crs);
                    setLabels();
                    this.measureManager.refresh(true);
                    return;
                }
            }
            // Current point(s).
            ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(measurements, viewDefinition.getCRS());
            // With one point but no mouse position, no line is drawn and only the handle at the
            // end of this method appears.
            if (currentDrawWorldPosition != null && points.size() == 1) {
                // Line from the last handle to the mouse position.
                OPoint3D pt = points.get(0);
                SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(pt, currentDrawWorldPosition);
                DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, transform, graphic, gac.getLineColor(), gac.getLineComposite(), gac.getLineStroke());
            } else if (points.size() == 2) {
                // Two points: arc through the mouse position or straight line.
                OPoint3D pt1 = points.get(0);
                OPoint3D pt2 = points.get(1);
                // As in the 3D preview, the arc is drawn only when the mouse is known and not on
                // the second point, since two coincident points leave the circle undefined.
                if (currentDrawWorldPosition != null && !pt2.isEqual(currentDrawWorldPosition)) {
                    // Arc line (last handle is the mouse position).
                    OPoint3D arccenter = DrawUtil.getCircleCenterXYZ(pt1, pt2, currentDrawWorldPosition);
                    SpatialLine arcLine = DrawUtil.createArcLine(arccenter, pt1, pt2);
                    DrawGraphicsUtil.drawSpatialLineOnMap2D(arcLine, transform, graphic, gac.getLineColor(), gac.getLineComposite(), gac.getLineStroke());
                } else {
                    // Normal line.
                    SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(pt1, pt2);
                    DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, transform, graphic, gac.getLineColor(), gac.getLineComposite(), gac.getLineStroke());
                }
            }
            // Handle point.
            DrawGraphicsUtil.drawSpatialPointsOnMap2D(points, transform, graphic, gac.getHandler(), gac.getHandlerComposite());
        }
    }

    @Override
    public SpatialObject getSpatialObject(String crs) {
        if (hasResults()) {
            // The result is handed out converted from the internal CRS into the caller's CRS.
            // Before completion the caller gets null.
            return DrawUtil.getSpatialLineFromSpatialLine(this.line, this.crs, crs);
        }
        return null;
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String crs) {
        // No second spatial object exists for this control; the type is ignored.
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crs) {
        if (hasResults()) {
            // Returns a list form of the same converted line, or null before completion rather
            // than an empty list.
            return DrawUtil.getListSpatialLineFromSpatialLine(this.line, this.crs, crs);
        }        
        return null;
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        // No dataset features are detected by this measure.
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> list) {
        // In two-viewer mode the check passes once three or more measurements exist, matching the
        // three points an arc needs.
        if (list.size() >= 3) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent component, ViewerMeasurement[] measurements, MouseEvent e) {
        // The index is reset on each call, so replaceMeasureHandle always acts on the hit from the
        // latest check. The two must be called in that order.
        handleIndex = -1;
        if (!hasResults()) {
            // While drawing, the hit test runs against the manager's points. Afterwards it runs
            // against the stored line's vertices in viewer CRS, so the index then refers to line
            // vertices.
            handleIndex = DrawUtil.hasMeasureHandleWhenDrawing(measurements, component, e);
            if (handleIndex == -1) {
                return false;
            }
            return true;       
        }
        String crsViewer = component.getMapViewer().getViewCRS();
        handleIndex = DrawUtil.hasMeasureHandle(this.line.transformCRS(this.crs, crsViewer), component, e);
        if (handleIndex == -1) {
            return false;
        }
        return true;  
    }
    
    @Override
    public void replaceMeasureHandle(ViewerComponent component, ViewerMeasurement[] measurements, MouseEvent evt) {
        if (!hasResults()) {
            // While drawing, the moved point is one of the manager's measurements. No labels are
            // involved, as no result exists yet.
            DrawUtil.replaceMeasureHandleWhenDrawing(handleIndex, measurements, component, evt.getPoint());
            return; 
        }
        // After completion, the vertex at handleIndex of the stored line is moved. The saved flag
        // is dropped and the lengths are recomputed to match the new shape.
        DrawUtil.replaceMeasureHandle(handleIndex, this.line, this.crs, component, evt.getPoint());
        this.saved = false;
        setLabels();
    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent component, MouseEvent evt) {
        removeIndex = -1;
        if (!hasResults()) {
            // With two or fewer measure points, none may be removed.
            ViewerMeasurement[] measurements = this.measureManager.getViewerMeasurements(component);
            // While drawing, a point may only be removed when at least three measurements exist.
            if (measurements.length <= 2) {
                return false;
            }
            removeIndex = DrawUtil.hasMeasureHandleWhenDrawing(measurements, component, evt);
            if (removeIndex == -1) {
                return false;
            }
            return true;
        } 
        Coordinate[] coordinates = this.line.listCoordinates();
        // A finished line must keep at least two vertices, so removal is refused at two or fewer.
        if (coordinates.length <= 2) {
            return false;
        }
        String viewerCRS = component.getMapViewer().getViewCRS();
        removeIndex = DrawUtil.hasMeasureHandle(this.line.transformCRS(this.crs, viewerCRS), component, evt);
        if (removeIndex == -1) {
            return false;
        }
        return true;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent component, MouseEvent evt) {
        // A -1 left by a failed canRemoveMeasureHandle makes this call do nothing.
        if (removeIndex == -1) {
            return;
        }
        if (!hasResults()) {
            // Before completion, removal goes to the manager's point list, so the preview shrinks
            // on the next paint.
            this.measureManager.removeViewerMeasurement(removeIndex);
            return;
        }

        // The stored line is replaced by the returned geometry, and the result becomes unsaved
        // with freshly computed lengths.
        this.line = (SpatialLine) DrawUtil.removeMeasureHandle(removeIndex, this.line, true);
        this.saved = false;
        setLabels();
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(
            List<PointMeasurement> measurements) {
        // A double click never ends this measurement; only the third point does.
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent viewer, ViewerMeasurement[] measurements, MouseEvent evt) {
        if (!hasResults()) {
            // The hover test uses the manager's points while drawing and the stored line,
            // converted into the viewer CRS, afterwards.
            return DrawUtil.aboveLineSegmentWhenDrawing(measurements, viewer, evt);              
        }
        String crsViewer = viewer.getMapViewer().getViewCRS();
        SpatialObject draw = this.line.transformCRS(this.crs, crsViewer);
        return DrawUtil.aboveLineSegment(draw, viewer, evt);
    }
    
    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer viewer, ViewerMeasurement[] measures, MouseEvent e) {
        if (!hasResults()) {
            return DrawUtil.addPointWhenAboveLineSegmentWhenDrawing(measures, this.measureManager, viewer, e);            
        }
        // A null return means no point was inserted; the current line, labels and saved flag then
        // stay as they were.
        SpatialLine line2 = (SpatialLine) DrawUtil.addPointWhenAboveLineSegment(this.line, this.crs, this.measureManager, viewer, e, true);
        if (line2 == null) {
            return false;
        }
        this.line = line2;
        this.saved = false;
        setLabels();
        return true;
    }

    @Override
    public void setSaved() {
        // Set from outside once the result is stored. Every edit in this class clears the flag
        // again.
        this.saved = true;
    }

    @Override
    public boolean isSaved() {
        return this.saved;
    }

    @Override
    public void setNewSpatialObject(String crs, SpatialObject spatialObject) {
        // Only SpatialLine input is taken, converted from the given CRS into the internal CRS. Any
        // other object type leaves the current state untouched, and the saved flag is not changed
        // either way.
        if (spatialObject instanceof SpatialLine) {
            this.crs = MeasureManager.INTERN_CRS;
            this.line = (SpatialLine) spatialObject.transformCRS(crs, this.crs);
            setLabels();
        }
    }

    @Override
    public void changedMeasureOptions() {
        // Nothing to do.
    }

    @Override
    public SpatialBox getDisplayBox(String outputCRS) {
        // No display box is kept, so this returns null and setDisplayBox ignores its argument.
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox box) {
    }

    @Override
    public void createPointCloudSelection() {
    }

    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        // This control supplies no display handles or pixel points.
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }
    
    @Override
    public Double getAttributeFormula(int type, String crs, MapViewer viewer) {
        // Without a result, every formula type yields null.
        if (!hasResults()) {
            return null;
        }
        // Only a few types give values. 41, 42 and 43 return the stored line's XYZ, XY and Z
        // lengths. 67 and 76 to 79 come from the manager's linear reference. 80 to 82 come from
        // the manager's center Z values. Every other type, listed or not, returns null.
        if (type == 11) {
            return null;
        }
        if (type == 12) {
            return null;
        }
        if (type == 13) {
            return null;
        }
        if (type == 17) {
            return null;
        }
        if (type == 21) {
            return null;
        }
        if (type == 22) {
            return null;
        }
        if (type == 23) {
            return null;
        }
        if (type == 27) {
            return null;
        }
        if (type == 31) {
            return null;
        }
        if (type == 32) {
            return null;
        }
        if (type == 33) {
            return null;
        }
        if (type == 34) {
            return null;
        }
        if (type == 35) {
            return null;
        }
        if (type == 41) {
            // The lengths are computed fresh from the stored line on each call, not read from the
            // formatted label texts.
            return DrawUtil.getLengthXYZ(this.crs, this.line, MeasureManager.INTERN_CRS);
        }
        if (type == 42) {
            return DrawUtil.getLengthXY(this.crs, this.line, MeasureManager.INTERN_CRS);
        }
        if (type == 43) {
            return DrawUtil.getLengthZ(this.crs, this.line, MeasureManager.INTERN_CRS);
        }
        if (type == 51) {
            return null;
        }
        if (type == 52) {
            return null;
        }
        if (type == 61) {
            return null;
        }
        if (type == 62) {
            return null;
        }
        if (type == 63) {
            return null;
        }
        if (type == 64) {
            return null;
        }
        if (type == 65) {
            return null;
        }
        if (type == 67) {
            // This value comes from the manager's linear-reference state, not from this control's
            // line.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        }
        if (type == 68) {
            return null;
        }
        if (type == 69) {
            return null;
        }
        if (type == 70) {
            return null;
        }
        if (type == 71) {
            return null;
        }
        if (type == 72) {
            return null;
        }
        if (type == 73) {
            return null;
        }
        if (type == 74) {
            return null;
        }
        if (type == 75) {
            return null;
        }
        if (type == 76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        }
        if (type == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        }
        if (type == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        }
        if (type == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        }
        if (type == 80) {
            // The center Z range, minimum and maximum are also delegated to the manager.
            return measureManager.getCenterZRangeAttributeFormula();
        }
        if (type == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        }
        if (type == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        }
        if (type == 83) {
            return null;
        }
        if (type == 84) {
            return null;
        }
        if (type == 85) {
            return null;
        }
        if (type == 86) {
            return null;
        }
        if (type == 87) {
            return null;
        }
        if (type == 88) {
            return null;
        }
        if (type == 89) {
            return null;
        }
        if (type == 90) {
            return null;
        }
        if (type == 91) {
            return null;
        }
        if (type == 92) {
            return null;
        }
        if (type == 93) {
            return null;
        }
        if (type == 94) {
            return null;
        }
        if (type == 95) {
            return null;
        }
        if (type == 96) {
            return null;
        }
        if (type == 97) {
            return null;
        }
        if (type == 98) {
            return null;
        }
        if (type == 99) {
            return null;
        }
        if (type == 100) {
            return null;
        }
        if (type == 101) {
            return null;
        }
        if (type == 102) {
            return null;
        }
        if (type == 103) {
            return null;
        }
        if (type == 104) {
            return null;
        }
        if (type == 105) {
            return null;
        }
        if (type == 106) {
            return null;
        }
        if (type == 107) {
            return null;
        }
        if (type == 108) {
            return null;
        }
        if (type == 109) {
            return null;
        }
        if (type == 110) {
            return null;
        }
        if (type == 111) {
            return null;
        }
        if (type == 112) {
            return null;
        }
        if (type == 113) {
            return null;
        }
        if (type == 114) {
            return null;
        }
        if (type == 115) {
            return null;
        }
        if (type == 116) {
            return null;
        }
        if (type == 117) {
            return null;
        }
        if (type == 118) {
            return null;
        }
        if (type == 119) {
            return null;
        }
        if (type == 120) {
            return null;
        }
        if (type == 121) {
            return null;
        }
        if (type == 122) {
            return null;
        }
        if (type == 123) {
            return null;
        }
        if (type == 124) {
            return null;
        }
        if (type == 125) {
            return null;
        }
        if (type == 126) {
            return null;
        }
        if (type == 127) {
            return null;
        }
        if (type == 128) {
            return null;
        }
        if (type == 129) {
            return null;
        }
        if (type == 130) {
            return null;
        }
        if (type == 131) {
            return null;
        }
        if (type == 132) {
            return null;
        }
        if (type == 133) {
            return null;
        }
        if (type == 134) {
            return null;
        }
        if (type == 135) {
            return null;
        }
        if (type == 136) {
            return null;
        }
        if (type == 138) {
            return null;
        }
        // Any type not matched above also ends here with null.
        return null;
    }

    @Override
    public Integer getAttributeFormulaInt(int type) {
        // Always null: there is no integer formula value for any type, with or without a result.
        if (!hasResults()) {
            return null;
        }
        if (type == 137) {
            return null;
        }
        return null;
    }
    
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }


}
