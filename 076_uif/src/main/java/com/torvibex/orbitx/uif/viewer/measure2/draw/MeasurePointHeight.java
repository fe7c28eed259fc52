/*
 * Measures how high one picked 3D point sits above the map viewer's reference ground height. When
 * exactly one point measurement arrives, drawMeasurement builds a two-point vertical line from
 * that point down to the ground at the same X and Y. It converts the line into
 * MeasureManager.INTERN_CRS and stores it along with crs. A non-null crs is what every other
 * method treats as having a result, and setLabels then derives the formatted height and the bounds
 * coordinate from the stored line. Info rows, drawing, spatial-object getters and
 * getAttributeFormula all read that one line, converting it to the CRS they need; handle dragging
 * is a two-step call pair sharing handleIndex.
 */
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
 * This class determines the height of a point.
 */

public class MeasurePointHeight extends  MeasureControl {
    /**
     * Supplies formatting, the horizontal and vertical display CRS, unit handling, bounds,
     * linear-reference and centre-Z values, and repaint requests.
     */
    private MeasureManager measureManager;
    /**
     * CRS in which line is stored; set to MeasureManager.INTERN_CRS when a result is computed, and
     * its being non-null is the only test hasResults makes.
     */
    private String crs;
    /**
     * Two-point vertical segment between the picked point and the ground point, held in crs; only
     * meaningful while crs is non-null.
     */
    private SpatialLine line;
    /**
     * Formatted result strings filled by setLabels; only the key "height" is written and read
     * here.
     */
    private HashMap<String, String> labels;
    /**
     * Cleared by clearResults and by every handle move, set only through setSaved.
     */
    private boolean saved;

    /**
     * Handle hit by the last canReplaceMeasureHandle call; replaceMeasureHandle reads it without
     * checking it again, so the two must be called in that order.
     */
    private int handleIndex;

    public MeasurePointHeight(MeasureManager measureManager) {
        this.measureManager = measureManager;
        this.labels = new HashMap<String, String>();
    }

    public int getType() {
        return MeasureControlType.POINT;
    }

    public int getMeasureType() {
        return 1;
    }

    public int getMode() {
        return 2;
    }

    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.point.height", "Point height");
    }

    public boolean acceptsMeasureClick() {
        return true;
    }
    /**
     * The what argument is ignored: every call drops the whole result, so hasResults turns false
     * and the next paint may compute a new line; handleIndex is left as it was.
     */
    @Override
    public void clearResults(int what) {
        crs = null;
        line = null;
        labels.clear();
        saved = false;
    }

    /**
     * Returns the rows shown in the result panel, always padded to
     * MeasureManager.MAX_LABELS_RESULT entries so the panel layout does not change between the
     * empty and filled states.
     */
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
        if (!hasResults()) {
            ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();

            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X")));
            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y")));
            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z")));
            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.height", "Height")));
            measureManager.addLinearReferenceInfoProperty(properties, true);
            measureManager.addCenterZRangeInfoProperty(properties, true);
            // When precision is exact, a default placeholder takes the error row's place so the
            // following rows keep the same positions.
            if (!exactPrecision) {
                properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            }
            else {
                properties.add(InfoProperty.getDefaultInfoProperty());
            }

            //Complete by empty properties
            int fillProperties = properties.size();
            // Pads with default entries; for instance, if seven rows exist and the maximum were
            // ten, three defaults are appended, while a list already at the maximum gets none.
            for (int i = fillProperties; i < MeasureManager.MAX_LABELS_RESULT; i++) {
                properties.add(InfoProperty.getDefaultInfoProperty());
            }

            return properties;
        }

        // The same stored point is transformed twice: X and Y are read in the horizontal display
        // CRS, Z in the vertical one, so the two CRS can differ.
        String crsHorizontalCRS = DrawUtil.getHorizontalCRS(measureManager);
        String crsVerticalCRS = DrawUtil.getVerticalCRS(measureManager);

        String distanceZ = labels.get("height");

        OPoint3D pointA = DrawUtil.getPosition(line, true);
        OPoint3D pointZ = CRSTransform.transformPoint(pointA, crs, crsHorizontalCRS);
        pointA = CRSTransform.transformPoint(pointA, crs, crsVerticalCRS);

        // The raw vertical-CRS Z is passed through the manager before display, so the shown Z may
        // differ from the transformed ordinate.
        double elevation = measureManager.getZValue(pointA.getZ());

        ArrayList<InfoProperty> propertiesList = new ArrayList<InfoProperty>();

        propertiesList.add(new InfoProperty("x", Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"), measureManager.formatOrdinate(pointZ.getX(), UnitManager.getDecimalsWithCRS(crsHorizontalCRS)), ""));
        propertiesList.add(new InfoProperty("y", Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"), measureManager.formatOrdinate(pointZ.getY(), UnitManager.getDecimalsWithCRS(crsHorizontalCRS)), ""));
        // X and Y take their decimal count from the horizontal CRS, while Z is fixed at three
        // decimals.
        propertiesList.add(new InfoProperty("z", Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"), measureManager.formatOrdinate(elevation, 3), ""));
        // The height text comes from setLabels rather than being recomputed, so it is null if
        // setLabels has not run since the last change to line.
        propertiesList.add(new InfoProperty("height", Settings.getLanguage("ext_panorama.measure.control.panel.label.height", "Height"), distanceZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));

        measureManager.addLinearReferenceInfoProperty(propertiesList, false);
        measureManager.addCenterZRangeInfoProperty(propertiesList, false);
        if (!exactPrecision) {
            propertiesList.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3), ""));
        }
        else {
            propertiesList.add(InfoProperty.getDefaultInfoProperty());
        }

        //Complete by empty properties
        int fillPropery = propertiesList.size();
        for (int i = fillPropery; i < MeasureManager.MAX_LABELS_RESULT; i++) {
            propertiesList.add(InfoProperty.getDefaultInfoProperty());
        }

        return propertiesList;
    }

    /**
     * Requires crs and line to be set; called right after a line is computed or moved, so the
     * label and bounds always match the current segment.
     */
    public void setLabels() {
        labels.clear();

        //Label
        double value = DrawUtil.getDistanceXYZ(crs, line); 
        // Formats the segment's XYZ length in the manager's display unit with three decimals; for
        // a vertical segment this equals the height difference.
        String distanceLabel = measureManager.getUnitValue1(value, 3, false);
        labels.put("height", distanceLabel);

        //bounds vertical
        CRSCoordinate boundsCoordinate = new CRSCoordinate(crs, DrawUtil.getCoordinate(line, true));
        // Hands the manager the coordinate DrawUtil.getCoordinate picks with flag true, tagged
        // with crs, as the bounds reference.
        measureManager.setBoundsCoordinate(boundsCoordinate);
    }

    /**
     * A result exists exactly when crs has been assigned; line is not checked.
     */
    public boolean hasResults() {
        if (crs != null) {
            return true;
        }
        return false;
    }
    /**
     * Paints the stored result if one exists; otherwise turns a single point measurement into the
     * result, or previews a line under the mouse, then draws the two-viewer markers.
     */
    @Override
    public void drawMeasurement(Graphics2D gi, ViewerComponent viewerComponent, PointMeasurement[] pointMeasurements,
                                ViewerMeasurement[] viewerMeasurements, ViewProjection viewProjection,
                                String displayCRS, OPoint3D mouseWorld, Point mousePosition, Rectangle clip,
                                GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {
        //Results
        if (hasResults()) {
            // The stored line is converted to the viewer's CRS on every paint, so the stored copy
            // stays in the internal CRS regardless of which viewer draws it.
            SpatialObject spatialObjectDisplayCRS = line.transformCRS(crs, displayCRS);
            //Line
            DrawGraphicsUtil.drawSpatialLine(spatialObjectDisplayCRS, viewProjection, gi, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
            //Handlers
            OPoint3D position = DrawUtil.getPosition(spatialObjectDisplayCRS, true);
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(position, viewProjection, gi, clip, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            //Label
            if (graphicAttributes.showLabels()) {
                // The "height" label is fetched through DrawUtil with the manager and index 1,
                // then placed along the displayed line.
                String label = DrawUtil.getLabel(measureManager, labels, "height", 1);
                DrawGraphicsUtil.drawLineLabel(measureManager, spatialObjectDisplayCRS, viewProjection, gi, label, graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(),
                        graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(), graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
            }
            // With a result present, the two-viewer markers below are not drawn.
            return;
        }

        //Compute spatialObject
        if (pointMeasurements.length == 1) {
            //Get position 3D
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(pointMeasurements, displayCRS);
            // If the conversion does not yield exactly one position, nothing is computed and
            // control falls through to the marker drawing.
            if (worldPositions.size() == 1) {
                OPoint3D position3D = worldPositions.get(0);

                // Without a ground height no line can be built: a message is printed and the
                // method returns before drawing any markers, leaving no result.
                Double groundHeight = viewerComponent.getMapViewer().getGroundHeight();
                if (groundHeight == null) {
                    Message.print("MeasurePointHeight", "No reference ground height");
                    return;
                }

                // The ground point shares the picked point's X and Y in the display CRS and takes
                // the viewer's ground height as Z, so the line is vertical in that CRS.
                OPoint3D posOnGround = new OPoint3D(position3D.getX(), position3D.getY(), groundHeight, true);

                // crs is assigned before line is computed; from this point on hasResults reports
                // true.
                crs = MeasureManager.INTERN_CRS;

                // The line runs from the picked point to the ground point; it is built in the
                // display CRS and then converted into the internal CRS for storage.
                SpatialObject spatialObjectDisplayCRS = DrawUtil.createSpatialLineFromPointPair(position3D, posOnGround);
                line = (SpatialLine) spatialObjectDisplayCRS.transformCRS(displayCRS, crs);

                //Labels
                setLabels();
                //Refresh
                measureManager.refresh(true);
                // After storing the result and asking the manager for a refresh, this paint
                // returns without drawing; the stored line is drawn on the next paint.
                return;
            }
        } else {
            // Preview is drawn only with a known mouse position and only when measuring in one
            // viewer; nothing is stored here.
            if (mouseWorld != null && measureManager.isMeasureIn1Viewer()) {

                Double groundHeight = viewerComponent.getMapViewer().getGroundHeight();
                if (groundHeight == null) {
                    Message.print("MeasurePointHeight", "No reference ground height");
                    return;
                }

                // The preview runs from the ground point up to the mouse position, which also uses
                // the viewer's ground height and returns early if it is missing.
                OPoint3D posOnGround = new OPoint3D(mouseWorld.getX(), mouseWorld.getY(), groundHeight, true);
                SpatialObject spatialObjectDisplayCRS = DrawUtil.createSpatialLineFromPointPair(posOnGround, mouseWorld);

                //Line
                DrawGraphicsUtil.drawSpatialLine(spatialObjectDisplayCRS, viewProjection, gi, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
            }
        }

        //Markers
        if (!measureManager.isMeasureIn1Viewer()) {
            // In two-viewer mode the handles of each viewer measurement are drawn whenever no
            // result exists.
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewProjection, gi, clip, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
        }
    }

    public String getCRS() {
        return crs;
    }

    /**
     * This control never reports that a measurement can be stopped, and it does not support
     * measuring on the 2D map, which getMeasureMap2Actions leaves without actions.
     */
    public boolean canStopMeasurement() {
        return false;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
    }

    /**
     * With a result, marks on the 2D map the coordinate DrawUtil picks from the line in the view's
     * CRS; without one, it draws the clicked positions converted to that CRS.
     */
    @Override
    public void drawOnMap2D(Graphics2D gi, PointMeasurement[] pointMeasurements, ViewDefinition view, AffineTransform at, OPoint3D mouseClickPosition3D, GraphicAttributes graphicAttributes) {
        if (hasResults()) {
            SpatialObject spatialObjectDisplayCRS = line.transformCRS(crs, view.getCRS());
            Coordinate coordinate = DrawUtil.getCoordinate(spatialObjectDisplayCRS, true);
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(coordinate, at, gi, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
        } else {
            //Place where the mouse is clicked
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(pointMeasurements, view.getCRS());
            DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(worldPositions, at, gi, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite(), mouseClickPosition3D, false);
        }
    }

    /**
     * Returns the point DrawUtil derives from the stored line with flag true, converted to
     * crsDest, or null with no result.
     */
    @Override
    public SpatialObject getSpatialObject(String crsDest) {
        if (hasResults()) {
            return DrawUtil.getSpatialPointFromSpatialLine(line, crs, crsDest, true);
        }
        return null;
    }
    @Override
    public SpatialObject getSpatialObject2(int type, String crsDest) {
        return null;
    }
    /**
     * Returns the points DrawUtil derives from the stored line with flag false in crsDest, or null
     * with no result; the type argument is ignored.
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crsDest) {
        if (hasResults()) {
            return DrawUtil.getListSpatialPointFromSpatialLine(line, crs, crsDest, false);
        }
        return null;
    }
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    /**
     * Any non-empty list is accepted; an empty one is rejected.
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
        if (viewerMeasurements.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Hit-tests the mouse against the handles of the stored line in the viewer's CRS and accepts
     * only handle 0, recording the hit in handleIndex.
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
        // Reset first so that a miss, or a call without a result, never leaves an index from an
        // earlier call for replaceMeasureHandle.
        handleIndex = -1;
        if (!hasResults()) {
            return false;
        }

        //Creates the spatialObject in displayCRS
        String displayCRS = viewerComponent.getMapViewer().getViewCRS();
        SpatialObject spatialObjectDisplayCRS = line.transformCRS(crs, displayCRS);

        // DrawUtil returns -1 when no handle is under the mouse, and the condition below then
        // accepts only index 0, so any other handle is refused.
        handleIndex = DrawUtil.hasMeasureHandle(spatialObjectDisplayCRS, viewerComponent, mouseEvent);

        //Accept handle 0
        if (handleIndex != -1 && handleIndex == 0) {
            return true;
        }
        return false;
    }

    /**
     * Moves the handle recorded by canReplaceMeasureHandle to the mouse point and stores the
     * edited line back in the internal CRS.
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
        if (!hasResults()) {
            return;
        }

        //Creates the spatialObject in displayCRS
        String displayCRS = viewerComponent.getMapViewer().getViewCRS();
        // The line is edited in the viewer's CRS because the mouse point is in screen terms of
        // that viewer.
        SpatialLine spatialObjectDisplayCRS = (SpatialLine) line.transformCRS(crs, displayCRS);

        //Replace handle
        DrawUtil.replaceMeasureHandleVertical(handleIndex, spatialObjectDisplayCRS, displayCRS, viewerComponent, mouseEvent.getPoint());

        // The display-CRS line handed to DrawUtil is converted back and becomes the stored line,
        // so whatever DrawUtil changed on it becomes the new result.
        line  = (SpatialLine) spatialObjectDisplayCRS.transformCRS(displayCRS, crs);

        // A moved handle makes the result unsaved, and the labels and bounds are rebuilt to match
        // it; no refresh is requested here, unlike the first computation.
        saved = false;
        //Set the lengths
        setLabels();
    }

    /**
     * Handles cannot be removed, double clicks never stop the measurement, and clicks above a line
     * segment neither count nor add points.
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
        return false;
    }

    public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
        return false;
    }
    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
        return false;
    }

    /**
     * Marks the current result as saved until the next handle move or clearResults.
     */
    public void setSaved() {
        saved = true;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * New spatial objects and option changes are ignored by this control.
     */
    @Override
    public void setNewSpatialObject(String displayCRS, SpatialObject spatialObjectDisplayCRS) {
    }
    @Override
    public void changedMeasureOptions() {
    }
    /**
     * Display box, point-cloud selection, display handles and pixel points are not provided: these
     * return null or do nothing.
     */
    public SpatialBox getDisplayBox(String displayCRS) {
        return null;
    }
    public void setDisplayBox(SpatialBox spatialBox) {
    }
    public void createPointCloudSelection() {
    }
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    /**
     * Maps an attribute code to a value from the stored line or from the manager, in propertyCRS
     * where a point is involved; returns null with no result and for every code without a value.
     */
    @Override
    public Double getAttributeFormula(int property, String propertyCRS, MapViewer mapViewer) {
        if (!hasResults()) {
            return null;
        }
        // Codes 11 to 13 give X, Y and Z of the position DrawUtil picks with flag true, and 17 the
        // ground height computed for that Z.
        if (property == 11) {
            double value = DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(line, true), propertyCRS);
            return new Double(value);
        } else if (property == 12) {
            double value = DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(line, true), propertyCRS);
            return new Double(value);
        } else if (property == 13) {
            double value = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line, true), propertyCRS);
            return new Double(value);
        } else if (property == 17) {
            double z = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line, true), propertyCRS);
            return DrawUtil.getGroundHeight(mapViewer, z);
        } else if (property == 21) {
            // Codes 21 to 23 and 27 repeat that pattern for the position picked with flag false.
            double value = DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(line, false), propertyCRS);
            return new Double(value);
        } else if (property == 22) {
            double value = DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(line, false), propertyCRS);
            return new Double(value);
        } else if (property == 23) {
            double value = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line, false), propertyCRS);
            return new Double(value);
        } else if (property == 27) {
            double z = DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line, false), propertyCRS);
            return DrawUtil.getGroundHeight(mapViewer, z);
        } else if (property == 31) {
            // Code 31 is the XYZ length and code 35 the Z difference of the line, both measured in
            // crs rather than propertyCRS.
            return DrawUtil.getDistanceXYZ(crs, line);
        } else if (property == 32) {
            return null;
        } else if (property == 33) {
            return null;
        } else if (property == 34) {
            return null;
        } else if (property == 35) {
            return DrawUtil.getDistanceZ(crs, line);
        } else if (property == 41) {
            return null;
        } else if (property == 42) {
            return null;
        } else if (property == 43) {
            return null;
        } else if (property == 51) {
            return null;
        } else if (property == 52) {
            return null;
        } else if (property == 61) {
            return null;
        } else if (property == 62) {
            return null;
        } else if (property == 63) {
            return null;
        } else if (property == 64) {
            return null;
        } else if (property == 65) {
            return null;
        } else if (property == 67) {
            // Codes 67 and 76 to 79 come from the manager's linear-reference values, and 80 to 82
            // from its centre-Z range values, independent of the line.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        } else if (property == 68) {
            return null;
        } else if (property == 69) {
            return null;
        } else if (property == 70) {
            return null;
        } else if (property == 71) {
            return null;
        } else if (property == 72) {
            return null;
        } else if (property == 73) {
            return null;
        } else if (property == 74) {
            return null;
        } else if (property == 75) {
            return null;
        } else if (property == 76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (property == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if (property == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if (property == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        } else if (property == 80) {
            return measureManager.getCenterZRangeAttributeFormula();
        } else if (property == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        } else if (property == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        } else if (property == 83) {
            return null;
        } else if (property == 84) {
            return null;
        } else if (property == 85) {
            return null;
        } else if (property == 86) {
            return null;
        } else if (property == 87) {
            return null;
        } else if (property == 88) {
            return null;
        } else if (property == 89) {
            return null;
        } else if (property == 90) {
            return null;
        } else if (property == 91) {
            return null;
        } else if (property == 92) {
            return null;
        } else if (property == 93) {
            return null;
        } else if (property == 94) {
            return null;
        } else if (property == 95) {
            return null;
        } else if (property == 96) {
            return null;
        } else if (property == 97) {
            return null;
        } else if (property == 98) {
            return null;
        } else if (property == 99) {
            return null;
        } else if (property == 100) {
            return null;
        } else if (property == 101) {
            return null;
        } else if (property == 102) {
            return null;
        } else if (property == 103) {
            return null;
        } else if (property == 104) {
            return null;
        } else if (property == 105) {
            return null;
        } else if (property == 106) {
            return null;
        } else if (property == 107) {
            return null;
        } else if (property == 108) {
            return null;
        } else if (property == 109) {
            return null;
        } else if (property == 110) {
            return null;
        } else if (property == 111) {
            return null;
        } else if (property == 112) {
            return null;
        } else if (property == 113) {
            return null;
        } else if (property == 114) {
            return null;
        } else if (property == 115) {
            return null;
        } else if (property == 116) {
            return null;
        } else if (property == 117) {
            return null;
        } else if (property == 118) {
            return null;
        } else if (property == 119) {
            return null;
        } else if (property == 120) {
            return null;
        } else if (property == 121) {
            return null;
        } else if (property == 122) {
            return null;
        } else if (property == 123) {
            return null;
        } else if (property == 124) {
            return null;
        } else if (property == 125) {
            return null;
        } else if (property == 126) {
            return null;
        } else if (property == 127) {
            return null;
        } else if (property == 128) {
            return null;
        } else if (property == 129) {
            return null;
        } else if (property == 130) {
            return null;
        } else if (property == 131) {
            return null;
        } else if (property == 132) {
            return null;
        } else if (property == 133) {
            return null;
        } else if (property == 134) {
            return null;
        } else if (property == 135) {
            return null;
        } else if (property == 136) {
            return null;
        } else if (property == 138) {
            return null;
        }

        // Any code not listed above also yields null.
        return null;
    }

    /**
     * Returns null in every case, including code 137 and when no result exists.
     */
    @Override
    public Integer getAttributeFormulaInt(int property) {
        if (!hasResults()) {
            return null;
        }

        if (property == 137) {
            return null;

        }
        return null;
    }

    /**
     * No attribute function list is provided; callers receive null.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        return null;
    }


}
