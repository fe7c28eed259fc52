/*
 * Lets the user click points in a viewer, passes them to a SemiAutomated snapper that traces
 * several ridge lines, and keeps the snapped polylines as the measure result. drawMeasurement also
 * drives the whole process on each repaint. While the snapper is busy it draws its intermediate
 * results. Once the snapper reports a CRS, it copies the features into lines in
 * MeasureManager.INTERN_CRS. Otherwise it starts snapping when exactly numberOfLines + 1 points
 * exist. The crs field is the shared "has results" flag that the drawing, info, geometry and
 * attribute methods all test, and clearResults resets it along with lines, labels and saved.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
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
import java.util.TreeMap;

/**
 * Measure control whose result is a set of polylines, not one line. Lengths and labels are
 * computed from the first polyline only, while bounds, drawing and returned geometry use all of
 * them.
 */
public class MeasureMultipleRidgeSnap extends MeasureControl {
    private MeasureManager measureManager;
    /**
     * Runs the snapping and holds its results until drawMeasurement copies them into lines and
     * calls clearResults on it.
     */
    private SemiAutomated semiAutomated;
    /**
     * CRS of the stored lines; it is set to MeasureManager.INTERN_CRS only when snapped results
     * are collected, and it is null otherwise, which makes hasResults false.
     */
    private String crs;
    /**
     * Snapped polylines, always stored in crs and converted to the caller's CRS on every draw or
     * geometry request; it is filled in the same step that sets crs.
     */
    private SpatialLine[] lines;
    //Labels are saved in a hashmap
    private HashMap<String, String> labels;
    //True once the measure has been saved
    private boolean saved;

    public MeasureMultipleRidgeSnap(MeasureManager measureManager) {
        this.measureManager = measureManager;
        // The snapper is configured with the multiple-ridge feature type and the single-ridge
        // feature type; the last argument is passed as null.
        semiAutomated = new SemiAutomated(measureManager, DetectorManager.FEATURETYPE_MULTIPLE_RIDGE, DetectorManager.FEATURETYPE_RIDGE, null);
        labels = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        return MeasureControlType.LINE;
    }

    @Override
    public int getMeasureType() {
        // The spatial type is looked up from the detector manager for the multiple-ridge feature
        // type, with 0 as the second argument.
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_MULTIPLE_RIDGE, 0);
    }

    @Override
    public int getMode() {
        return 49;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        // Localized title with an English fallback if the key is missing; getDescription returns
        // the same text.
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.multiple.ridge.snap", "Multiple snap ridges");
    }

    @Override
    public boolean acceptsMeasureClick() {
        //If snapping in progress, don't accept the click (snapping can take time, must wait for it to finish)
        if (semiAutomated.busy()) {
            return false;
        }
        return true;
    }

    @Override
    public void clearResults(int what) {
        // Stops snapping before the fields are reset. Setting crs back to null makes hasResults
        // false. The what argument is not used.
        semiAutomated.stop();
        crs = null;
        lines = null;
        labels.clear();
        // A cleared measure counts as not saved until setSaved is called again.
        saved = false;
    }

    @Override
    public ArrayList<InfoProperty> getInfoProperties(double error, boolean exactPrecision) {
        if(!hasResults()) {
            ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY")));
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ")));
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z")));
            // The true argument asks the manager for the empty form of the linear-reference row;
            // the filled branch passes false.
            measureManager.addLinearReferenceInfoProperty(list, true);
            measureManager.addCenterZRangeInfoProperty(list, true);
            if (!exactPrecision) {
                list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                list.add(InfoProperty.getDefaultInfoProperty());
            }
            //Fill in the remaining parts (need to have MAX_LABELS_RESULT labels)
            for (int i = list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                list.add(InfoProperty.getDefaultInfoProperty());
            }
            return list;
        }
        //Get measure specific labels
        String lengthXYZ = labels.get("lengthXYZ");
        String lengthXY = labels.get("lengthXY");
        String lengthZ = labels.get("lengthZ");
        //Create the object containing all labels
        ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
        // All three length rows use the same suffix, taken from the manager's current display
        // unit.
        list.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY"), lengthXY, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        list.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ"), lengthXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        list.add(new InfoProperty("lengthZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z"), lengthZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        measureManager.addLinearReferenceInfoProperty(list, false);
        measureManager.addCenterZRangeInfoProperty(list, false);
        if (!exactPrecision) {
            // The error is shown with 3 decimals and no unit. When exactPrecision is set, the row
            // becomes a default placeholder instead.
            list.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(error, 3), ""));
        } else {
            list.add(InfoProperty.getDefaultInfoProperty());
        }
        //Fill in the remaining parts (need to have MAX_LABELS_RESULT labels)
        for (int i = list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            list.add(InfoProperty.getDefaultInfoProperty());
        }
        return list;
    }

    @Override
    public void setLabels() {
        // Recomputes the cached label strings from the first polyline and moves the manager's
        // bounds coordinate to the centre of all lines. It needs crs set and lines holding at
        // least one element, which is why drawMeasurement calls it only after filling lines.
        labels.clear();
        // calculateLengths is read as index 0 = XYZ length, 1 = XY length and 2 = Z length, each
        // formatted with 3 decimals by the manager.
        double[] values = DrawUtil.calculateLengths(crs, lines[0], MeasureManager.INTERN_CRS);
        String lengthXYZ = measureManager.getUnitValue1(values[0], 3, false);
        labels.put("lengthXYZ", lengthXYZ);
        String lengthXY = measureManager.getUnitValue1(values[1], 3, false);
        labels.put("lengthXY", lengthXY);
        String lengthZ = measureManager.getUnitValue1(values[2], 3, false);
        labels.put("lengthZ", lengthZ);
        // The bounds use every snapped line, not just the first, so the centre covers the whole
        // result.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, DrawUtil.getLineBounds(lines).getCenter3D()));
    }

    @Override
    public boolean hasResults() {
        // crs is the only flag tested; lines is not checked, so it relies on both being set
        // together.
        if (crs != null) {
            return true;
        }
        return false;
    }

    @Override
    public void drawMeasurement(Graphics2D g2, ViewerComponent viewerComponent, PointMeasurement[] pMeasuresReturned, ViewerMeasurement[] vMeasures, ViewProjection viewProjection, String crsReturned,
                                OPoint3D pointOfMovingMeasurePoint, Point screenPoint, Rectangle screenRectangle, GraphicAttributes graphicAttributes, boolean ctrlDown,
                                boolean shiftDown, boolean altDown) {
        if (hasResults()) {
            //If snapping was correct, draw the snapped lines
            for(int i = 0; i < lines.length; i++) {
                // The stored line stays in crs; a converted copy in the viewer's CRS is used just
                // for drawing.
                SpatialObject line = lines[i].transformCRS(crs, crsReturned);
                DrawGraphicsUtil.drawSpatialLine(line, viewProjection, g2, graphicAttributes.getLineColor(),
                        graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
            }
            if(lines.length > 0) {//Now, draw the label on the first polyline
                // Only the first polyline gets a label, and it shows the cached XYZ length, which
                // matches the values used in setLabels.
                SpatialObject line = lines[0].transformCRS(crs, crsReturned);
                if(graphicAttributes.showLabels()) {
                    String lengthXYZ = labels.get("lengthXYZ");
                    DrawGraphicsUtil.drawLineLabel(measureManager, line, viewProjection, g2, lengthXYZ, graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(),
                            graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(),
                            graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
                }
            }
        }
        else {
            //If snapping in progress, draw polylines trajectories
            if(semiAutomated.drawIntermediateResults(g2, viewProjection)) {
                // A true result from drawIntermediateResults ends this repaint, so results are not
                // collected and snapping is not restarted while it returns true.
                return;
            }
            //If snapping just done, save the polylines
            if(semiAutomated.getCRS() != null) {
                // A non-null CRS from the snapper means its features are ready. Setting crs here
                // switches hasResults to true, so the next repaint takes the results branch
                // instead.
                crs = MeasureManager.INTERN_CRS;
                //Get the snapped polylines
                SpatialObject[] snappedLines = semiAutomated.getFeatures();
                // One stored line for each feature returned by the snapper, in the same order.
                lines = new SpatialLine[snappedLines.length];
                for(int i = 0; i < snappedLines.length; i++) {
                    // Each feature is converted to a SpatialLine before being moved from the
                    // snapper's CRS into the internal measure CRS.
                    SpatialLine line = DrawUtil.createSpatialLineFromSpatialObject(snappedLines[i]);
                    //Transform to the intern measure CRS
                    lines[i] = (SpatialLine)line.transformCRS(semiAutomated.getCRS(), crs);
                }
                //Free memory
                semiAutomated.clearResults();
                //Set the labels
                setLabels();
                //Display the change
                measureManager.refresh(true);
                // The refresh requested just above redraws the measure, and that repaint draws the
                // new lines through the results branch.
                return;
            }
            //Number of ridge lines to snap
            int numberOfLines = ParametersUtils.getNumberOfLinesRidge();
            // The count is read and printed on every repaint that reaches this point, not once per
            // measure.
            Message.print("MeasureMultipleRidgeSnap", "Number of lines : " + numberOfLines);
            //If numberOfLines + 1 points were selected, start snapping
            if(pMeasuresReturned.length == numberOfLines + 1) {
                //Get the points coordinates
                ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pMeasuresReturned, crsReturned);
                // The size is checked again so snapping only starts when the conversion yields
                // exactly numberOfLines + 1 world points; for example, with 3 lines the fourth
                // click starts it.
                if(points.size() == numberOfLines + 1) {
                    //Start snapping
                    TreeMap<Long, Double> treeRain = new TreeMap<Long, Double>();
                    // The points are passed in the CRS they were clicked in, together with a new,
                    // empty TreeMap; the return skips handle drawing for this repaint.
                    semiAutomated.start(points.toArray(new OPoint3D[0]), crsReturned, treeRain);
                    return;
                }
            }
            else {
                //If we have at least 1 point, draw the handles
                if(pMeasuresReturned.length > 0) {
                    ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pMeasuresReturned, crsReturned);
                    if(points.size() > 0) {
                        for(int i = 0; i < points.size(); i++) {
                            OPoint3D p = points.get(i);
                            // The arrow to the mouse is drawn from the point at index
                            // numberOfLines - 1; for example, with numberOfLines = 3 it comes from
                            // the third placed point, and any other point only gets its handle.
                            if(pointOfMovingMeasurePoint != null && i+1 == numberOfLines) {
                                //If this is the last drawn point, draw the line going from this point to the current
                                //mouse position (ie trace a line as long as the mouse moves)
                                DrawGraphicsUtil.drawArrowLine(g2, viewProjection, p, pointOfMovingMeasurePoint, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
                                //Also draw the handle
                                DrawGraphicsUtil.drawSpatialCoordinate(p.getCoordinate(), viewProjection, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
                                //Get the vector containing the translation to apply to points (to move them with the mouse)
                                OPoint3D vector = pointOfMovingMeasurePoint.subtract(p);
                                // Because i != j is part of the loop condition, the loop ends as
                                // soon as j reaches i, so only points with an index below i get an
                                // offset arrow; for i = 2 this means j = 0 and 1.
                                for(int j = 0; j < points.size() && i != j; j++) {
                                    OPoint3D nextP = points.get(j);
                                    // Each earlier point is shifted by the same offset as the last
                                    // one; for example, p = (10,0,0) with the mouse at (12,1,0)
                                    // gives the vector (2,1,0), so a point at (4,5,0) gets an
                                    // arrow to (6,6,0).
                                    OPoint3D newNextP = nextP.add(vector);
                                    DrawGraphicsUtil.drawArrowLine(g2, viewProjection, nextP, newNextP, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
                                    DrawGraphicsUtil.drawSpatialCoordinate(nextP.getCoordinate(), viewProjection, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
                                }
                            }
                            else {
                                //Simply draw the handle
                                DrawGraphicsUtil.drawSpatialCoordinate(p.getCoordinate(), viewProjection, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
                            }
                        }
                        // After handles are drawn the method ends, so the two-viewer handle
                        // drawing below runs only when no point could be converted or the point
                        // count matched but the conversion size did not.
                        return;
                    }
                }
            }
            // When the measure spans two viewers, this draws handle images from vMeasures that
            // fall within screenRectangle.
            if (!measureManager.isMeasureIn1Viewer()) {
                //The measure is currently in two viewers : draw the handle in this viewer too (if it is located inside
                //of it)
                DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(vMeasures, viewProjection, g2, screenRectangle,
                        graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            }
        }
    }

    @Override
    public String getCRS() {
        // This is MeasureManager.INTERN_CRS once results exist and null before.
        return crs;
    }

    @Override
    public boolean canStopMeasurement() {
        // This returns false, and every can... query below also returns false, so this control
        // does not allow stopping on request, stopping by double-click, or replacing or removing
        // handles.
        return false;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {

    }

    @Override
    public void drawOnMap2D(Graphics2D g2, PointMeasurement[] measures, ViewDefinition viewDefinition, AffineTransform at,
                            OPoint3D pointOfMovingMeasurePoint, GraphicAttributes graphicAttributes) {
        // Follows the viewer drawing but uses the map's affine transform. Unlike drawMeasurement,
        // it never starts snapping or collects results, so it only shows stored lines or the
        // handles placed so far.
        if(hasResults()) {
            for (int i = 0; i < lines.length; i++) {
                // Lines are converted to the map view definition's CRS before drawing.
                SpatialObject line = lines[i].transformCRS(crs, viewDefinition.getCRS());
                DrawGraphicsUtil.drawSpatialLineOnMap2D(line, at, g2, graphicAttributes.getLineColor(),
                        graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
            }
            return;
        }
        int numberOfLines = ParametersUtils.getNumberOfLinesRidge();
        Message.print("MeasureMultipleRidgeSnap", "Number of lines : " + numberOfLines);
        ArrayList<OPoint3D> pointList = DrawUtil.getWorldPositions(measures, viewDefinition.getCRS());
        //If the first line has already started, draw the line going from the last drawn point
        if(pointList.size() > 0) {
            for(int i = 0; i < pointList.size(); i++) {
                OPoint3D p = pointList.get(i);
                // Same rule as in the viewer: only the point at index numberOfLines - 1 gets the
                // arrow to the mouse position.
                if(pointOfMovingMeasurePoint != null && i+1 == numberOfLines) {
                    //If this is the last drawn point, draw the line going from this point to the current
                    //mouse position (ie trace a line as long as the mouse moves)
                    DrawGraphicsUtil.drawArrowLineOnMap2D(g2, at, p, pointOfMovingMeasurePoint, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
                    //Also draw the handle
                    DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(p.getCoordinate(), at, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
                    //Get the vector containing the translation to apply to points (to move them with the mouse)
                    OPoint3D vector = pointOfMovingMeasurePoint.subtract(p);
                    // As in the viewer loop, the i != j condition stops the loop when j reaches i,
                    // so only earlier points get offset arrows.
                    for(int j = 0; j < pointList.size() && i != j; j++) {
                        OPoint3D nextP = pointList.get(j);
                        OPoint3D newNextP = nextP.add(vector);
                        DrawGraphicsUtil.drawArrowLineOnMap2D(g2, at, nextP, newNextP, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
                        DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(nextP.getCoordinate(), at, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
                    }
                }
                else {
                    //Simply draw the handle
                    DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(p.getCoordinate(), at, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
                }
            }
        }
    }

    @Override
    public SpatialObject getSpatialObject(String crsReturned) {
        //Return the measure geometry (if there is one)
        if(hasResults()) {
            // All stored lines are combined into a single spatial object in crsReturned by
            // DrawUtil.
            return DrawUtil.getSpatialLineFromMultipleSpatialLineList(lines, crs, crsReturned);
        }
        else {
            return null;
        }
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String crsReturned) {
        //Not available for this measure
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crsReturned) {
        //Returns this list of spatial lines (if there is any)
        if (hasResults()) {
            // Unlike getSpatialObject, this returns one converted object per stored line; the type
            // argument is not used.
            return DrawUtil.getSpatialLineListFromSpatialLineList(lines, crs, crsReturned);
        }
        else {
            return null;
        }
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        // This returns null, even when snapped lines exist.
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> vMeasures) {
        // The threshold is the same as for starting snapping: numberOfLines + 1 points, for
        // example 3 viewer measures when 2 lines are configured.
        if(vMeasures.size() >= ParametersUtils.getNumberOfLinesRidge() + 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] vMeasures, MouseEvent mouseEvent) {
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] vMeasures, MouseEvent mouseEvent) {

    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pMeasures) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement[] vMeasures, MouseEvent mouseEvent) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] vMeasures, MouseEvent mouseEvent) {
        return false;
    }

    @Override
    public void setSaved() {
        // This flag stays set until clearResults resets it.
        saved = true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public void setNewSpatialObject(String crsReturned, SpatialObject spatialObject) {
    //Not available on this measure
    }

    @Override
    public void changedMeasureOptions() {
    //Not available on this measure
    }

    @Override
    public SpatialBox getDisplayBox(String crs) {
        //No information about the 3D shape
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox box) {
        //Does nothing because no information about the 3D shape
    }

    @Override
    public void createPointCloudSelection() {
        //Makes no sense for a line, more interessting for an area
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
    public Double getAttributeFormula(int type, String crs, MapViewer mapViewer) {
        // Without results every type gives null. With results, types 41, 42 and 43 are computed
        // from the first stored line. Types 67 and 76 to 82 are delegated to the measure manager.
        // Every other type, listed or not, falls through to null.
        if (!hasResults()) {
            return null;
        }
        if(type == 11) {
            return null;
        }
        else if(type == 12) {
            return null;
        }
        else if(type == 13) {
            return null;
        }
        else if(type == 17) {
            return null;
        }
        else if(type == 21) {
            return null;
        }
        else if(type == 22) {
            return null;
        }
        else if(type == 23) {
            return null;
        }
        else if(type == 27) {
            return null;
        }
        else if(type == 31) {
            return null;
        }
        else if(type == 32) {
            return null;
        }
        else if(type == 33) {
            return null;
        }
        else if(type == 34) {
            return null;
        }
        else if(type == 35) {
            return null;
        }
        else if(type == 41) {
            // This uses only the first polyline, the same value setLabels shows as the XYZ length,
            // converted from crs into the internal CRS.
            return DrawUtil.getLengthXYZ(crs, lines[0], MeasureManager.INTERN_CRS);
        }
        else if(type == 42) {
            return DrawUtil.getLengthXY(crs, lines[0], MeasureManager.INTERN_CRS);
        }
        else if(type == 43) {
            return DrawUtil.getLengthZ(crs, lines[0], MeasureManager.INTERN_CRS);
        }
        else if(type == 51) {
            return null;
        }
        else if(type == 52) {
            return null;
        }
        else if(type == 61) {
            return null;
        }
        else if(type == 62) {
            return null;
        }
        else if(type == 63) {
            return null;
        }
        else if(type == 64) {
            return null;
        }
        else if(type == 65) {
            return null;
        }
        else if(type == 67) {
            // This and the branches 76 to 82 below return the manager's linear-reference and
            // center-Z values, which do not depend on the stored lines.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        }
        else if(type == 68) {
            return null;
        }
        else if(type == 69) {
            return null;
        }
        else if(type == 70) {
            return null;
        }
        else if(type == 71) {
            return null;
        }
        else if(type == 72) {
            return null;
        }
        else if(type == 73) {
            return null;
        }
        else if(type == 74) {
            return null;
        }
        else if(type == 75) {
            return null;
        }
        else if(type == 76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        }
        else if(type == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        }
        else if(type == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        }
        else if(type == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        }
        else if(type == 80) {
            return measureManager.getCenterZRangeAttributeFormula();
        }
        else if(type == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        }
        else if(type == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        }
        else if(type == 83) {
            return null;
        }
        else if(type == 84) {
            return null;
        }
        else if(type == 85) {
            return null;
        }
        else if(type == 86) {
            return null;
        }
        else if(type == 87) {
            return null;
        }
        else if(type == 88) {
            return null;
        }
        else if(type == 89) {
            return null;
        }
        else if(type == 90) {
            return null;
        }
        else if(type == 91) {
            return null;
        }
        else if(type == 92) {
            return null;
        }
        else if(type == 93) {
            return null;
        }
        else if(type == 94) {
            return null;
        }
        else if(type == 95) {
            return null;
        }
        else if(type == 96) {
            return null;
        }
        else if(type == 97) {
            return null;
        }
        else if(type == 98) {
            return null;
        }
        else if(type == 99) {
            return null;
        }
        else if(type == 100) {
            return null;
        }
        else if(type == 101) {
            return null;
        }
        else if(type == 102) {
            return null;
        }
        else if(type == 103) {
            return null;
        }
        else if(type == 104) {
            return null;
        }
        else if(type == 105) {
            return null;
        }
        else if(type == 106) {
            return null;
        }
        else if(type == 107) {
            return null;
        }
        else if(type == 108) {
            return null;
        }
        else if(type == 109) {
            return null;
        }
        else if(type == 110) {
            return null;
        }
        else if(type == 111) {
            return null;
        }
        else if(type == 112) {
            return null;
        }
        else if(type == 113) {
            return null;
        }
        else if(type == 114) {
            return null;
        }
        else if(type == 115) {
            return null;
        }
        else if(type == 116) {
            return null;
        }
        else if(type == 117) {
            return null;
        }
        else if(type == 118) {
            return null;
        }
        else if(type == 119) {
            return null;
        }
        else if(type == 120) {
            return null;
        }
        else if(type == 121) {
            return null;
        }
        else if(type == 122) {
            return null;
        }
        else if(type == 123) {
            return null;
        }
        else if(type == 124) {
            return null;
        }
        else if(type == 125) {
            return null;
        }
        else if(type == 126) {
            return null;
        }
        else if(type == 127) {
            return null;
        }
        else if(type == 128) {
            return null;
        }
        else if(type == 129) {
            return null;
        }
        else if(type == 130) {
            return null;
        }
        else if(type == 131) {
            return null;
        }
        else if(type == 132) {
            return null;
        }
        else if(type == 133) {
            return null;
        }
        else if(type == 134) {
            return null;
        }
        else if(type == 135) {
            return null;
        }
        else if(type == 136) {
            return null;
        }
        else if(type == 138) {
            return null;
        }
        // Any type not matched above, such as 137, also ends here with null.
        return null;
    }

    @Override
    public Integer getAttributeFormulaInt(int type) {
        // Every path in this method returns null, whether or not results exist and whatever the
        // type.
        if (!hasResults()) {
            return null;
        }
        if(type == 137) {
            return null;
        }
        return null;
    }

    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        // These are the three type codes for which getAttributeFormula returns the first line's
        // XYZ, XY and Z lengths respectively.
        ArrayList<Integer> attributes = new ArrayList<Integer>();
        attributes.add(41);
        attributes.add(42);
        attributes.add(43);
        return attributes;
    }
}
