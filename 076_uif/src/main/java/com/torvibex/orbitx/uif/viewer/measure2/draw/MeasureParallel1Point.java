/*
 * Measures a fixed-length horizontal segment anchored on a reference line picked with a single
 * click. While no result exists, drawMeasurement previews the segment under the cursor. Once
 * exactly one click point resolves to a linear reference object, the same method stores the
 * segment, its handle and the internal CRS, which is what makes hasResults true. All stored
 * geometry lives in MeasureManager.INTERN_CRS and is transformed to the view, map or target CRS
 * only when drawn, listed or exported. Moving the handle snaps again to a reference object,
 * changing measure options rescales the stored segment to the manager's current fixed length, and
 * clearResults returns to the empty state.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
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

public class MeasureParallel1Point extends MeasureControl {
    /**
     * Shared manager that supplies the reference line lookup, the fixed length, Z handling and
     * formatting, and receives bounds updates and refresh requests.
     */
    private MeasureManager measureManager;
    /**
     * CRS of parallelLine and handlePosition. It is set to the internal CRS only in
     * drawMeasurement and back to null only in clearResults, and its non-null value is the sole
     * test in hasResults.
     */
    private String crs;
    /**
     * Stored measured segment, in crs; it is non-null whenever crs is, since both are set
     * together.
     */
    private SpatialLine parallelLine;
    /**
     * Point where the handle is drawn, reported as X, Y and Z, and hit-tested in
     * canReplaceMeasureHandle; it is the position DrawUtil.getPosition returns with false for the
     * snapped reference line.
     */
    private OPoint3D handlePosition;

    private HashMap<String, String> labels;
    /**
     * Set by setSaved and reset to false by clearResults and by each handle replacement, so a
     * moved handle counts as unsaved again.
     */
    private boolean saved;

    public MeasureParallel1Point(MeasureManager measureManager) {
        this.measureManager = measureManager;
        labels = new HashMap<String, String>();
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
        return 41;
    }


    @Override
    public String getDescription() {
        return getTitle();
    }

    /**
     * Static, so the title can be read without an instance; the localized key falls back to the
     * English text when no translation is found.
     */
    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.distance.parallel.1point", "Fixed Horizontal Distance parallel to Reference Line");
    }

    @Override
    public boolean acceptsMeasureClick() {
        return true;
    }


    /**
     * Returns to the state before the first click; clearing crs is what makes hasResults false.
     * The what argument is not used.
     */
    @Override
    public void clearResults(int what) {
        crs = null;
        parallelLine = null;
        handlePosition = null;
        labels.clear();
        saved = false;
    }

    /**
     * Constructs and returns the list of info properties based on the current
     * handle position of the measurement.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double estimateError, boolean exactPrecision) {
        // Without results every row is an empty placeholder with the same labels, so the panel
        // keeps the same row layout before and after the click.
        if (hasResults() == false) {
            ArrayList<InfoProperty> ret = new ArrayList<InfoProperty>();
            ret.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X")));
            ret.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y")));
            ret.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z")));
            measureManager.addLinearReferenceInfoProperty(ret, true);
            measureManager.addCenterZRangeInfoProperty(ret, true);

            if (exactPrecision == false) {
                ret.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                ret.add(InfoProperty.getDefaultInfoProperty());
            }


            // Pads to MeasureManager.MAX_LABELS_RESULT rows; if the list already has that many or
            // more, the loop adds nothing.
            for (int i = ret.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                ret.add(InfoProperty.getDefaultInfoProperty());
            }
            return ret;

        } else {
            // transform from crs to horizontal crs format and vertical crs format.
            String horizontalCRS = DrawUtil.getHorizontalCRS(measureManager);
            String verticalCRS = DrawUtil.getVerticalCRS(measureManager);

            // The handle is transformed twice: X and Y are taken from the horizontal CRS result
            // and Z from the vertical CRS result, so each ordinate uses the CRS the manager
            // reports for it.
            OPoint3D pIntern2D = CRSTransform.transformPoint(handlePosition, crs, horizontalCRS);
            OPoint3D pIntern1D = CRSTransform.transformPoint(handlePosition, crs, verticalCRS);
            // Z passes through the manager's getZValue and is always shown with 3 decimals, while
            // X and Y use the decimal count UnitManager gives for the horizontal CRS.
            double z = measureManager.getZValue(pIntern1D.getZ());

            ArrayList<InfoProperty> ret = new ArrayList<InfoProperty>();
            ret.add(new InfoProperty("x", Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"), measureManager.formatOrdinate(pIntern2D.getX(), UnitManager.getDecimalsWithCRS(horizontalCRS)), ""));
            ret.add(new InfoProperty("y", Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"), measureManager.formatOrdinate(pIntern2D.getY(), UnitManager.getDecimalsWithCRS(horizontalCRS)), ""));
            ret.add(new InfoProperty("z", Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"), measureManager.formatOrdinate(z, 3), ""));
            measureManager.addLinearReferenceInfoProperty(ret, false);
            measureManager.addCenterZRangeInfoProperty(ret, false);

            // The error row is filled only without exact precision. Otherwise a default row takes its place
            // so the row count stays the same.
            if (exactPrecision == false) {
                ret.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(estimateError, 3), ""));
            } else {
                ret.add(InfoProperty.getDefaultInfoProperty());
            }

            for (int i = ret.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                ret.add(InfoProperty.getDefaultInfoProperty());
            }
            return ret;
        }
    }

    /**
     * Clears the labels and updates the bounds coordinate from the handle position.
     */
    @Override
    public void setLabels() {
        labels.clear();        
        // Needs crs and handlePosition to be non-null; both callers reach this only after those
        // are set or after hasResults has returned true.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, handlePosition.getCoordinate()));
    }

    @Override
    public boolean hasResults() {
        if (crs != null) {
            return true;
        }
        return false;
    }

    /**
     * Builds a segment of length fixedDistanceLength that crosses the reference line at its first
     * position and runs perpendicular to the direction between the reference line's two positions.
     * The work is done in a local frame taken at p1 in the internal CRS, so the perpendicular is
     * found in that frame's XY plane rather than in raw global coordinates. The reference line is
     * expected in MeasureManager.INTERN_CRS, and its two positions must differ in the local XY
     * plane for a direction to exist.
     */
    private static SpatialLine createParallelLine(SpatialLine referenceLine, double fixedDistanceLength) {
        OPoint3D p1 = DrawUtil.getPosition(referenceLine, false);
        OPoint3D p2 = DrawUtil.getPosition(referenceLine, true);

        // The frame is anchored at p1, so the local coordinates w1 and w2 are taken relative to
        // the reference line's first position.
        ReferenceFrame3D localFrame = DisplayCRSUtil.getTargetPlaneWithPosition(MeasureManager.INTERN_CRS, p1);
        Coordinate w1 = localFrame.globalToLocalCoordinate(p1.getCoordinate());
        Coordinate w2 = localFrame.globalToLocalCoordinate(p2.getCoordinate());

        OPoint2D _p2 = OPoint2D.fromCoordinate(w2, true);
        OPoint2D _p1 = OPoint2D.fromCoordinate(w1, true);
        // The 2D line runs from the second position to the first; its perpendicular through _p1
        // gives the direction of the measured segment.
        OLine2D line = OLine2D.fromPoints(_p2, _p1);
        line = line.getPerpendicular(_p1);
        // The end points sit at signed distances of plus and minus half the length along the
        // perpendicular, so they are exactly the full length apart: for a fixed length of 10, l1
        // is 5 and the points lie at +5 and -5.
        double l1 = fixedDistanceLength / 2;
        OPoint2D _pa = line.getPointAtDistance(l1);
        OPoint2D _pb = line.getPointAtDistance(-l1);

        // Both ends reuse w1's Z, which keeps the segment level at the reference point's height in
        // the local frame.
        OPoint3D lp1 = OPoint3D.fromPoint2D(_pa, w1.getZ(), true);
        OPoint3D lp2 = OPoint3D.fromPoint2D(_pb, w1.getZ(), true);

        // Converts back to global internal-CRS coordinates; p1 and p2 are reused here for the
        // segment's end points.
        p1 = localFrame.localToGlobal(lp1);
        p2 = localFrame.localToGlobal(lp2);

        SpatialLine sl = DrawUtil.createSpatialLineFromPointPair(p1, p2);
        return sl;
    }

    @Override
    public void drawMeasurement(Graphics2D g2, ViewerComponent viewer, PointMeasurement[] measurements, ViewerMeasurement[] allMeasurements, ViewProjection viewProjection, String viewCRS, OPoint3D toPoint, Point mouse, Rectangle cursorRectangle, GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {

        // With results, only the stored segment and its handle are drawn, each transformed from
        // crs to the view CRS on every call.
        if (hasResults()) {
            // transform from crs to view crs format.
            SpatialObject p = parallelLine.transformCRS(crs, viewCRS);
            DrawGraphicsUtil.drawSpatialLine(p, viewProjection, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());

            OPoint3D handlePosition2 = CRSTransform.transformPoint(handlePosition, crs, viewCRS);
            DrawGraphicsUtil.drawSpatialPoint(handlePosition2, viewProjection, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());

        } else {
            // Without a reference line there is nothing to snap to, so neither a new result nor a
            // preview is drawn.
            if (measureManager.hasReferenceLine() == false)
                return;

            // This branch turns a completed single click into the stored result inside the draw
            // call. It sets state, asks the manager to refresh and returns without drawing, so the
            // result is first painted on the following repaint.
            if (measurements.length == 1) {
                // 1 click have been done                
                ArrayList<OPoint3D> sp = DrawUtil.getWorldPositions(measurements, viewCRS);
                if (sp.size() == 1) {
                    //calculate snap object
                    OPoint3D oPoint3D = sp.get(0);
                    CRSCoordinate coordinate = new CRSCoordinate(viewCRS, oPoint3D.getCoordinate());
                    // The click is looked up in the view CRS. A null result means no reference
                    // object was found, and the code falls through to the preview drawing below.
                    Object[] ref = measureManager.getLinearReferenceObject(coordinate);

                    if (ref != null) {
                        // crs must be assigned before transformTo(crs) below, which converts the
                        // found object into the internal CRS.
                        crs = MeasureManager.INTERN_CRS;
                        CRSSpatialObject tp = (CRSSpatialObject) ref[0];
                        CRSSpatialObject p1 = tp.transformTo(crs);
                        SpatialLine referenceLine = (SpatialLine) p1.getObject();

                        // The handle and the segment's crossing point both come from the same
                        // reference line position, so the handle sits where the segment crosses
                        // the reference line.
                        handlePosition = DrawUtil.getPosition(referenceLine, false);
                        parallelLine = createParallelLine(referenceLine, measureManager.getFixedDistanceLength());
                        setLabels();
                        // setLabels has just moved the bounds coordinate; refresh(true) then
                        // triggers the repaint that draws the stored result.
                        measureManager.refresh(true);
                        return;
                    }
                }
            }

            // When the manager reports that measuring is not in one viewer, only handle images for
            // all measurements are drawn, with no preview segment.
            if (!measureManager.isMeasureIn1Viewer()) {
                DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(allMeasurements, viewProjection, g2, cursorRectangle, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            } else {
                if (toPoint != null) {
                    // In a single viewer, the cursor point is converted to the internal CRS and
                    // looked up there, and a preview segment is built from whatever reference
                    // object is found. Nothing is stored, so the preview follows the cursor.
                    OPoint3D oPoint3D = CRSTransform.transformPoint(toPoint, viewCRS, MeasureManager.INTERN_CRS);
                    CRSCoordinate coordinate = new CRSCoordinate(MeasureManager.INTERN_CRS, oPoint3D.getCoordinate());
                    Object[] ref = measureManager.getLinearReferenceObject(coordinate);
                    if (ref != null) {
                        CRSSpatialObject tp = (CRSSpatialObject) ref[0];
                        SpatialLine referenceLine = (SpatialLine) tp.getObject();
                        SpatialLine parallelLine2 = createParallelLine(referenceLine, measureManager.getFixedDistanceLength());
                        // transform crs from internal crs format to view crs format.
                        SpatialObject tp2 = parallelLine2.transformCRS(MeasureManager.INTERN_CRS, viewCRS);
                        DrawGraphicsUtil.drawSpatialLine(tp2, viewProjection, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
                    }
                }
            }
        }
    }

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
    public void getMeasureMap2Actions(Measure2DActions measure2dActions) {
    }

    @Override
    public void drawOnMap2D(Graphics2D g2, PointMeasurement[] measurements, ViewDefinition viewDefinition, AffineTransform affineTransform, OPoint3D toPoint, GraphicAttributes graphicAttributes) {
        // Only the segment is drawn on the 2D map, not the handle; the CRS comes from the view
        // definition and the affine transform maps it to the screen.
        if (hasResults()) {
            // transform from crs to view crs format.
            SpatialObject p = parallelLine.transformCRS(crs, viewDefinition.getCRS());
            DrawGraphicsUtil.drawSpatialLineOnMap2D(p, affineTransform, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
        } else {
            // Unlike drawMeasurement, this method never stores a result; it only previews the
            // segment at toPoint when a reference object is found.
            if (measureManager.hasReferenceLine() == false)
                return;

            if (toPoint != null) {
                OPoint3D oPoint3D = CRSTransform.transformPoint(toPoint, viewDefinition.getCRS(), MeasureManager.INTERN_CRS);
                CRSCoordinate coordinate = new CRSCoordinate(MeasureManager.INTERN_CRS, oPoint3D.getCoordinate());
                Object[] ref = measureManager.getLinearReferenceObject(coordinate);
                if (ref != null) {
                    CRSSpatialObject tp = (CRSSpatialObject) ref[0];
                    SpatialLine referenceLine = (SpatialLine) tp.getObject();
                    SpatialLine parallelLine2 = createParallelLine(referenceLine, measureManager.getFixedDistanceLength());
                    // transform crs from internal crs format to view crs format.
                    SpatialObject tp2 = parallelLine2.transformCRS(MeasureManager.INTERN_CRS, viewDefinition.getCRS());
                    DrawGraphicsUtil.drawSpatialLineOnMap2D(tp2, affineTransform, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
                }
            }
        }
    }


    @Override
    public SpatialObject getSpatialObject(String targetCrs) {
        // Returns null while no result exists; otherwise DrawUtil converts the stored segment from
        // crs to targetCrs.
        if (hasResults()) {
            SpatialObject toSpatialLine = DrawUtil.getSpatialLineFromSpatialLine(parallelLine, crs, targetCrs);
            return toSpatialLine;
        }
        return null;
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String targetCrs) {
        // Always null, whatever the type and CRS.
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String targetCrs) {
        if (hasResults()) {
            // The type argument is not used; the list is built from the stored segment alone.
            ArrayList<SpatialObject> toSpatialList = DrawUtil.getListSpatialLineFromSpatialLine(parallelLine, crs, targetCrs);
            return toSpatialList;
        }
        return null;
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }


    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> measurements) {
        // Any non-empty list of measurements is accepted, whatever its content.
        if (measurements.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] allMeasurements, MouseEvent e) {
        if (hasResults() == false)
            return false;

        String viewCRS = viewer.getMapViewer().getViewCRS();

        // The hit test is done in the viewer's current view CRS, so the stored handle is converted
        // there first.
        OPoint3D pIntern = CRSTransform.transformPoint(handlePosition, crs, viewCRS);
        return DrawUtil.checkMeasurement(viewer, e, pIntern);
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] allMeasurements, MouseEvent e) {
        if (hasResults() == false)
            return;

        // get the cursor position
        OPoint3D toPoint = DrawUtil.getCurrentCursorPosition(viewer, e.getX(), e.getY());
        // With no cursor position the method returns before any change, leaving the segment, the
        // handle and saved as they were.
        if (toPoint == null)
            return;

        //calculate snap object
        String viewCRS = viewer.getMapViewer().getViewCRS();
        CRSCoordinate coordinate = new CRSCoordinate(viewCRS, toPoint.getCoordinate());
        // Snapping uses the cursor in the view CRS; the found object is then converted to crs,
        // which is the internal CRS because results exist.
        Object[] ref = measureManager.getLinearReferenceObject(coordinate);
        if (ref != null) {
            CRSSpatialObject tp = (CRSSpatialObject) ref[0];
            CRSSpatialObject p1 = tp.transformTo(crs);
            SpatialLine referenceLine = (SpatialLine) p1.getObject();
            handlePosition = DrawUtil.getPosition(referenceLine, false);
            parallelLine = createParallelLine(referenceLine, measureManager.getFixedDistanceLength());
        }
        // Runs even when no reference object was found, so in that case the segment is kept
        // unchanged but is still marked unsaved, and the bounds coordinate is set again from the
        // unchanged handle.
        saved = false;
        setLabels();
    }


    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewer, MouseEvent e) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent viewer, MouseEvent e) {
        // no implementation
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> measurementList) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent viewer, ViewerMeasurement[] allMeasurements, MouseEvent e) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] allMeasurements, MouseEvent e) {
        return false;
    }

    @Override
    public void setSaved() {
        this.saved = true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }


    @Override
    public void setNewSpatialObject(String toCRS, SpatialObject newObject) {
        // no implementation        
    }

    @Override
    public void changedMeasureOptions() {
        if (hasResults() == false)
            return;

        // Rescales the existing segment to the current fixed length without snapping again. The
        // direction runs from the handle to the segment's first position, in plain XY of crs
        // rather than in a local frame, so the two must differ in XY. Example: with the handle at
        // (0,0) and refP1 at (3,4), the unit direction is (0.6,0.8); for a new length of 10 the
        // ends lie at signed distances 5 and -5 along it, 10 apart.
        OPoint3D refP1 = DrawUtil.getPosition(parallelLine, false);

        OLine2D line = OLine2D.fromPoints(handlePosition.to2D(), refP1.to2D());
        double l1 = measureManager.getFixedDistanceLength() / 2;
        OPoint2D _pa = line.getPointAtDistance(l1);
        OPoint2D _pb = line.getPointAtDistance(-l1);

        // Both ends take refP1's Z, so the rebuilt segment keeps the stored segment's height.
        OPoint3D a = OPoint3D.fromPoint2D(_pa, refP1.getZ(), true);
        OPoint3D b = OPoint3D.fromPoint2D(_pb, refP1.getZ(), true);

        // handlePosition is not changed here, so only the segment's extent follows the new length.
        parallelLine = DrawUtil.createSpatialLineFromPointPair(a, b);
    }

    @Override
    public SpatialBox getDisplayBox(String viewCRS) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox displayBox) {
        // no implementation        
    }

    @Override
    public void createPointCloudSelection() {
        // no implementation
    }

    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    @Override
    public Double getAttributeFormula(int formula, String viewCRS, MapViewer mapViewer) {
        if (hasResults() == false)
            return null;

        // Only the handle's X, Y and Z in viewCRS, a ground height derived from its Z, and values
        // the manager holds for the linear reference and the centre Z range are returned. Every
        // other code, listed or not, gives null. Codes 11, 12 and 13 read the handle after
        // converting it from crs to viewCRS.
        if (formula == 11) {
            return new Double(DisplayCRSUtil.getPointX(crs, handlePosition, viewCRS));
        } else if (formula == 12) {
            return new Double(DisplayCRSUtil.getPointY(crs, handlePosition, viewCRS));
        } else if (formula == 13) {
            return new Double(DisplayCRSUtil.getPointZ(crs, handlePosition, viewCRS));
        } else if (formula == 17) {
            // The handle's Z in viewCRS is passed to DrawUtil.getGroundHeight together with the
            // map viewer, and that result is returned as it is.
            return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs, handlePosition, viewCRS));
        } else if (formula == 21) {
            return null;
        } else if (formula == 22) {
            return null;
        } else if (formula == 23) {
            return null;
        } else if (formula == 27) {
            return null;
        } else if (formula == 31) {
            return null;
        } else if (formula == 32) {
            return null;
        } else if (formula == 33) {
            return null;
        } else if (formula == 34) {
            return null;
        } else if (formula == 35) {
            return null;
        } else if (formula == 41) {
            return null;
        } else if (formula == 42) {
            return null;
        } else if (formula == 43) {
            return null;
        } else if (formula == 51) {
            return null;
        } else if (formula == 52) {
            return null;
        } else if (formula == 61) {
            return null;
        } else if (formula == 62) {
            return null;
        } else if (formula == 63) {
            return null;
        } else if (formula == 64) {
            return null;
        } else if (formula == 65) {
            return null;
        } else if (formula == 67) {
            // This code and the linear reference codes below are answered by the manager from its
            // own state, not from this control's stored segment.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        } else if (formula == 68) {
            return null;
        } else if (formula == 69) {
            return null;
        } else if (formula == 70) {
            return null;
        } else if (formula == 71) {
            return null;
        } else if (formula == 72) {
            return null;
        } else if (formula == 73) {
            return null;
        } else if (formula == 74) {
            return null;
        } else if (formula == 75) {
            return null;
        } else if (formula == 76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (formula == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if (formula == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if (formula == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        } else if (formula == 80) {
            // The centre Z range values also come from the manager, not from the handle or the
            // segment.
            return measureManager.getCenterZRangeAttributeFormula();
        } else if (formula == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        } else if (formula == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        } else if (formula == 83) {
            return null;
        } else if (formula == 84) {
            return null;
        } else if (formula == 85) {
            return null;
        } else if (formula == 86) {
            return null;
        } else if (formula == 87) {
            return null;
        } else if (formula == 88) {
            return null;
        } else if (formula == 89) {
            return null;
        } else if (formula == 90) {
            return null;
        } else if (formula == 91) {
            return null;
        } else if (formula == 92) {
            return null;
        } else if (formula == 93) {
            return null;
        } else if (formula == 94) {
            return null;
        } else if (formula == 95) {
            return null;
        } else if (formula == 96) {
            return null;
        } else if (formula == 97) {
            return null;
        } else if (formula == 98) {
            return null;
        } else if (formula == 99) {
            return null;
        } else if (formula == 100) {
            return null;
        } else if (formula == 101) {
            return null;
        } else if (formula == 102) {
            return null;
        } else if (formula == 103) {
            return null;
        } else if (formula == 104) {
            return null;
        } else if (formula == 105) {
            return null;
        } else if (formula == 106) {
            return null;
        } else if (formula == 107) {
            return null;
        } else if (formula == 108) {
            return null;
        } else if (formula == 109) {
            return null;
        } else if (formula == 110) {
            return null;
        } else if (formula == 111) {
            return null;
        } else if (formula == 112) {
            return null;
        } else if (formula == 113) {
            return null;
        } else if (formula == 114) {
            return null;
        } else if (formula == 115) {
            return null;
        } else if (formula == 116) {
            return null;
        } else if (formula == 117) {
            return null;
        } else if (formula == 118) {
            return null;
        } else if (formula == 119) {
            return null;
        } else if (formula == 120) {
            return null;
        } else if (formula == 121) {
            return null;
        } else if (formula == 122) {
            return null;
        } else if (formula == 123) {
            return null;
        } else if (formula == 124) {
            return null;
        } else if (formula == 125) {
            return null;
        } else if (formula == 126) {
            return null;
        } else if (formula == 127) {
            return null;
        } else if (formula == 128) {
            return null;
        } else if (formula == 129) {
            return null;
        } else if (formula == 130) {
            return null;
        } else if (formula == 131) {
            return null;
        } else if (formula == 132) {
            return null;
        } else if (formula == 133) {
            return null;
        } else if (formula == 134) {
            return null;
        } else if (formula == 135) {
            return null;
        } else if (formula == 136) {
            return null;
        } else if (formula == 138) {
            return null;
        }
        // Reached for any code not tested above.
        return null;
    }

    @Override
    public Integer getAttributeFormulaInt(int formula) {
        if (hasResults() == false)
            return null;

        // Returns null in every case, with or without results.
        if (formula == 137) {
            return null;
        }
        return null;
    }

    /**
     * Returns null rather than an empty list.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        return null;
    }

    
    
}
