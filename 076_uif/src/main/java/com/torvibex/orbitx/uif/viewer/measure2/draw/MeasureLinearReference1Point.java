package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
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

/**
 * Class to handle the linear reference measures : distance to point on reference line.
 * 
 * Messages of the user:
 * 
 * - The user must select a point in the Viewer.
 * - The measure shows some information about the nearest reference line, 
 *   after a click:
 * 
 *        Length along LRef			: 102.511 (dl)
 *        Distance XYZ to LRef		: 2.405 (D)
 *        Distance XY to LRef		: 0.975 (D1)
 *        Distance Z to LRef		: 2.199 (D2)
 * 
 * - A reference line must be set !
 *
 */
public class MeasureLinearReference1Point extends MeasureControl {
    
    /**
     * The manager provides the reference line lookup, the display unit and repaint for this
     * measure.
     */
    private MeasureManager measureManager;
    
    // ====================================
    // DATA FOR THE MEASUREMENT
    // ====================================

    // Coordinate reference system of the reference line
    private String crs;

    // Reference line
    private SpatialLine referenceLine;

    // Length along the line
    private Double referenceLength;
    // Distance from the reference line (closest point in the world)
    private Double distanceXYZ;
    /**
     * Both values come from the same query as distanceXYZ and are only set when a result is
     * committed or moved.
     */
    private Double distanceXY;
    private Double distanceZ;
    
    // ====================================

    // Labels to display on the screen
    private HashMap<String, String> labels;

    // Is saved
    private boolean saved;

    // Index of the measure handle replaced
    private int handleIndex;

    /**
     * Constructor.
     * 
     * @param measureManager measureManager
     */
    public MeasureLinearReference1Point(MeasureManager measureManager) {
        // The labels map is created once and then cleared in place. It is never replaced, so no
        // null check is needed before put or get.
        this.measureManager = measureManager;
        labels = new HashMap<String, String>();
    }

    /**
     * Get the type of the measure (profile or carpet; one point or several points; etc.).
     * 
     * @return type of the measure
     */
    @Override
    public int getType() {
        // This control is registered as a point measure, matching its single input handle.
        return MeasureControlType.POINT;
    }

    /**
     * Get the measure type (either 1, 2 or n).
     * The first red measure handle is at index 0.
     * A measure of measureType n accepts in input n red handles.
     * 
     * @return type of the control measure
     */
    @Override
    public int getMeasureType() {
        // One red handle, at index 0, is the only input point of this measure.
        return 1;
    }

    /**
     * Get the mode of the control measure.
     * 
     * @return mode of the control measure
     */
    @Override
    public int getMode() {
        return 46;
    }
    
    /**
     * @return Description of the measure
     */
    @Override
    public String getDescription() {
        // The description and the title share the same language key, so both show the same text.
        return getTitle();
    }
    
    /**
     * @return Title of the measure
     */
    static public String getTitle() {
        // Title
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.linear_reference.1point",
                "Linear reference distance");
    }
    
    /**
     * Returns true if the Measure Control accepts the measure with each click
     * on the mouse button.
     * 
     * @return true if the Measure Control accepts the measure with each click on the mouse buffon
     */
    @Override
    public boolean acceptsMeasureClick() {
        // Each click is accepted as a new measure input, which lets a later click commit a new
        // measure after clearResults.
        return true;
    }

    /**
     * Clear the attributes for the measure.
     * 
     * @param what not used
     */
    @Override
    public void clearResults(int what) {
        // Initialize the data for the measurement
        crs = null;
        // The line and all distances are reset together with crs, so no value from an old measure
        // can survive into a new one.
        referenceLine = null;
        referenceLength = null;
        distanceXYZ = null;
        distanceXY = null;
        distanceZ = null;

        // Initialize the labels
        labels.clear();

        // Initialize the setting for the measure
        saved = false;
    }

    // ================
    // INFO PROPERTIES
    // ================
    
    /**
     * Compute the info properties for the measure.
     * 
     * @param error error of the measure
     * @param noError true if no error has occurred during the measure
     * 
     * @return info properties
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double error, boolean noError) {
        
        // Without results, the same four labelled rows are emitted empty, followed by the centre Z
        // range row. The panel therefore keeps the same rows before and after a measure.
        if(!hasResults()) {
            // Initializations
            ArrayList<InfoProperty> infoProperties = new ArrayList<InfoProperty>();
            infoProperties.add(InfoProperty.createEmpty(
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_length", "Length along LRef")));
            infoProperties.add(InfoProperty.createEmpty(
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_xyz", "Distance XYZ to LRef")));
            infoProperties.add(InfoProperty.createEmpty(
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_xy", "Distance XY to LRef")));
            infoProperties.add(InfoProperty.createEmpty(
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_z", "Distance Z to LRef")));
            measureManager.addCenterZRangeInfoProperty(infoProperties, true);
            
            // Error
            if(!noError) {
                infoProperties.add(InfoProperty.createEmpty(
                        Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            
            // Complete with empty sets
            for(int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            
            return infoProperties;
        }
        
        // ================
        // CASE HAS RESULTS
        // ================
        
        String referenceLengthS = labels.get("referenceLength");
        // These strings come from setLabels. A key missing from the map yields null as the
        // displayed value.
        String referenceDistanceXYZS = labels.get("referenceDistanceXYZ");
        String referenceDistanceXYS = labels.get("referenceDistanceXY");
        String referenceDistanceZS = labels.get("referenceDistanceZ");
        
        // Initializations
        ArrayList<InfoProperty> infoProperties = new ArrayList<InfoProperty>();
        // Length along LRef
        infoProperties.add(new InfoProperty(
                "referenceLength",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_length", "Length along LRef"),
                referenceLengthS,
                UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit())));
        // Distance XYZ to LRef
        infoProperties.add(new InfoProperty(
                "referenceDistanceXYZ",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_xyz", "Distance XYZ to LRef"),
                referenceDistanceXYZS,
                UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit())));
        // Distance XY to LRef
        infoProperties.add(new InfoProperty(
                "referenceDistanceXY",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_xy", "Distance XY to LRef"),
                referenceDistanceXYS,
                UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit())));
        // Distance Z to LRef
        infoProperties.add(new InfoProperty(
                "referenceDistanceZ",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_z", "Distance Z to LRef"),
                referenceDistanceZS,
                UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit())));
        // false here versus true in the empty case selects how the centre Z range row is filled.
        measureManager.addCenterZRangeInfoProperty(infoProperties, false);
        
        // Error
        if(!noError) {
            // The error is shown with 3 decimals and no unit suffix, unlike the four distance
            // rows.
            String s = Numbers.doubleToString(error, 3);
            infoProperties.add(new InfoProperty(
                    "errorXYZ",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"),
                    s,
                    ""));
        } else {
            infoProperties.add(InfoProperty.getDefaultInfoProperty());
        }
        // Complete with empty sets
        for(int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            infoProperties.add(InfoProperty.getDefaultInfoProperty());
        }

        return infoProperties;
    }

    /**
     * Set the labels used to display results of the measure.
     */
    @Override
    public void setLabels() {
        // The keys written here must match the ones read in getInfoProperties and drawMeasurement.
        // Each value is formatted with 3 decimals, for example 102.5114 becomes "102.511".
        labels.clear();

        // Length along LRef
        String length = Numbers.doubleToString(referenceLength, 3);
        labels.put("referenceLength", length);

        // Distance XYZ to LRef
        String distanceXYZS = Numbers.doubleToString(distanceXYZ, 3);
        labels.put("referenceDistanceXYZ", distanceXYZS);

        // Distance XY to LRef
        String distanceXYS = Numbers.doubleToString(distanceXY, 3);
        labels.put("referenceDistanceXY", distanceXYS);

        // Distance Z to LRef
        String distanceZS = Numbers.doubleToString(distanceZ, 3);
        labels.put("referenceDistanceZ", distanceZS);
    }

    /**
     * Returns true if the Mesaure Control has the result of the measure.
     * 
     * @return true if the Mesaure Control has the result of the measure
     */
    @Override
    public boolean hasResults() {
        // crs is the only results flag in this class. It is set only when a measure is committed
        // in drawMeasurement and reset by clearResults. Every method that reads referenceLine or
        // the distances checks it first, so crs and referenceLine must be set and cleared
        // together.
        return crs != null;
    }

    /**
     * Display measurement if the measure has results or display the control measure in progess.
     * 
     * @param g2 Graphics
     * @param c ViewerComponent
     * @param pointMeasurements point measurements
     * @param viewerMeasurements viewer measures of the active viewer
     * @param viewProjection view projection
     * @param viewCRS coordinate system of reference for the view
     * @param mousePosition mouse position
     * @param mouseScreenPosition mouse position as a screen point
     * @param bds bounds of the active Viewer
     * @param attributes graphic attributes
     * @param ctrlDown true while the Ctrl key is down
     * @param shiftDown true while the Shift key is down
     * @param altDown true while the Alt key is down
     */
    @Override
    public void drawMeasurement(Graphics2D g2, ViewerComponent c,
            PointMeasurement[] pointMeasurements, ViewerMeasurement[] viewerMeasurements,
            ViewProjection viewProjection, String viewCRS, OPoint3D mousePosition, Point mouseScreenPosition,
            Rectangle bds, GraphicAttributes attributes, boolean ctrlDown, boolean shiftDown,
            boolean altDown) {
        
        // The results branch redraws from the stored line converted into viewCRS. The viewer can
        // therefore change CRS after the measure without re-querying the manager.
        if(hasResults()) {
            // Transform the referenceLine to be displayed in viewCRS
            SpatialObject dispReferenceLine =
                referenceLine.transformCRS(crs, viewCRS);
            
            // Display the referenceLine
            DrawGraphicsUtil.drawSpatialLine(dispReferenceLine, viewProjection, g2,
                    GraphicAttributes.COLOR_REF_LINEAR,
                    1f,
                    1f);
            
            // Display the reference point
            Coordinate c0 = DrawUtil.getCoordinate(dispReferenceLine, false);
            DrawGraphicsUtil.drawSpatialCoordinate(c0, viewProjection, g2,
                    attributes.getHandler(), attributes.getHandlerComposite());
            
            // Display the labels
            if(attributes.showLabels()) {
                // The on-screen label shows only the length along the line and the Z distance. The
                // XYZ and XY distances appear only in the info properties.
                String s = labels.get("referenceLength") + " / " + labels.get("referenceDistanceZ");
                DrawGraphicsUtil.drawLineLabel(measureManager, dispReferenceLine, viewProjection, g2,
                        s,
                        attributes.getTextColorLabels(),
                        attributes.getFontLabels(),
                        attributes.getFillColorLabels(),
                        attributes.getFillCompositeLabels(),
                        attributes.getOutlineColorLabels(),
                        attributes.getOutlineCompositeLabels(),
                        attributes.getOutlineStrokeLabels());
            }
            
            return;
        }
        
        if(measureManager.hasReferenceLine()) {

            // A measure is committed only when there is exactly one point measurement and it gives
            // exactly one world position. Any other count falls through to the handle display or
            // the live preview at the mouse.
            if(pointMeasurements.length == 1) {
                // Reference points
                ArrayList<OPoint3D> referencePoints = DrawUtil.getWorldPositions(pointMeasurements, viewCRS);

                if(referencePoints.size() == 1) {
                    // Measure of a linear reference in the world

                    OPoint3D reference = referencePoints.get(0);
                    CRSCoordinate rpCRSC = 
                        new CRSCoordinate(viewCRS, reference.getCoordinate());
                    
                    // Measure done in the world
                    Object[] result = measureManager.getLinearReferenceObject(rpCRSC);
                    if(result != null) {
                        // crs must be set before the transform below, because the line is
                        // converted into crs. Once it is set, hasResults() turns true, the next
                        // paint takes the results branch, and the live preview stops.
                        crs = MeasureManager.INTERN_CRS;
                        
                        // Result of the linear reference object
                        referenceLine = (SpatialLine)(((CRSSpatialObject)result[0]).
                                transformTo(crs).getObject());
                        // Length along the linear reference
                        referenceLength = (Double)result[1];
                        // Distance from the world intersection to the reference line
                        distanceXYZ = (Double)result[2];
                        distanceXY = (Double)result[3];
                        distanceZ = (Double)result[4];
                        
                        // Fill in the labels
                        setLabels();
                        // Repaint to display the label
                        measureManager.refresh(true);
                        // Returning here keeps the same paint from also drawing the mouse preview
                        // over the committed result. The refresh above draws it through the
                        // results branch.
                        return;
                    }
                }
            }
            
            // No handle is displayed when the measure is done in both viewers
            if(!measureManager.isMeasureIn1Viewer()) {
                // Display the handles within the viewer panel bounds
                DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(
                        viewerMeasurements, viewProjection,
                        g2, bds,
                        attributes.getHandler(), attributes.getHandlerComposite());
                return;
            }

            // With the cursor outside the viewer there is nothing to preview, so only the
            // reference line check above has run.
            if(mousePosition == null) return;

            // Mouse cursor in the world
            // mouseP in the World
            CRSCoordinate mPCRSC = 
                new CRSCoordinate(viewCRS, mousePosition.getCoordinate());
            // Distance computed in the world
            Object[] result = measureManager.getLinearReferenceObject(mPCRSC);
            
            // A null result means no reference line could be matched to the cursor. Nothing is
            // drawn for this frame and no state changes.
            if(result != null) {
                // Line reprensenting the referenceLine
                CRSSpatialObject lrCRSSO = (CRSSpatialObject)(result[0]);

                // Display the line
                SpatialLine dispReferenceLine =
                    (SpatialLine)(lrCRSSO.getObject());
                DrawGraphicsUtil.drawSpatialLine(dispReferenceLine, viewProjection, g2,
                        GraphicAttributes.COLOR_REF_LINEAR,
                        1f,
                        1f);

                // Display the labels
                if(attributes.showLabels()) {
                    // The preview label uses the same format as the committed label, length and Z
                    // distance with 3 decimals each. It reads the values straight from the result
                    // array, so preview and commit show the same numbers.
                    Double referenceLengthS = (Double)result[1];
                    Double refDistanceZS = (Double)result[4];
                    String s = Numbers.doubleToString(referenceLengthS, 3) + 
                    " / " + Numbers.doubleToString(refDistanceZS, 3);
                    DrawGraphicsUtil.drawLineLabel(measureManager, dispReferenceLine, viewProjection, g2,
                            s,
                            attributes.getTextColorLabels(),
                            attributes.getFontLabels(),
                            attributes.getFillColorLabels(),
                            attributes.getFillCompositeLabels(),
                            attributes.getOutlineColorLabels(),
                            attributes.getOutlineCompositeLabels(),
                            attributes.getOutlineStrokeLabels());
                }
            }
        }
    }

    /**
     * Get the coordinate system of reference used to express the
     * measure, or null if no measure has been 
     * done.
     * 
     * @return coordinate system of reference
     */
    @Override
    public String getCRS() {
        return crs;
    }

    /**
     * True if the measure has results or can be stopped.
     * 
     * @return true if the measure can be stopped
     */
    @Override
    public boolean canStopMeasurement() {
        // Always false, so the measure is never stopped through this check, even after a result
        // exists.
        return false;
    }
    
    /**
     * Returns true if a measure can be performed when the
     * MapViewer2D is displayed.
     * 
     * @return true if a measure can be done with a MapViewer2D
     */
    @Override
    public boolean isMeasureOnMap2DPossible() {
        // Reported as not possible on the 2D map, even though drawOnMap2D below still paints when
        // called.
        return false;
    }

    /**
     * Returns the name and mode of the measures that can be done in a MapViewer2D.
     * 
     * @param measure2Actions name and mode of the measures that can be done in a MapViewer2D
     */
    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2Actions) {
    }

    /**
     * Measurement on the map viewer 2D.
     * 
     * @param g2 Graphics
     * @param pointMeasurements point measurements
     * @param display view definition
     * @param transform transform
     * @param mousePosition to be drawn in the world if not null (ie inside the viewer panel bounds)
     * @param attributes graphic attributes
     */
    @Override
    public void drawOnMap2D(Graphics2D g2,
            PointMeasurement[] pointMeasurements, ViewDefinition display,
            AffineTransform transform,
            OPoint3D mousePosition,
            GraphicAttributes attributes) {
        
        // The stored line is converted from crs into the map's CRS on every paint. The stored copy
        // itself stays in crs.
        if(hasResults()) {

            // ============================
            // Case there are some results
            // ============================

            // Transform the referenceLine to be displayed in viewCRS
            SpatialObject dispReferenceLine =
                referenceLine.transformCRS(crs, display.getCRS());
            
            // Display the referenceLine
            DrawGraphicsUtil.drawSpatialLineOnMap2D(dispReferenceLine, transform, g2,
                    GraphicAttributes.COLOR_REF_LINEAR,
                    1f,
                    1f);
            
            // Display the reference point
            Coordinate c0 = DrawUtil.getCoordinate(dispReferenceLine, false);
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(c0, transform, g2,
                    attributes.getHandler(), attributes.getHandlerComposite());

            return;
        }
        
        // ============================
        // Case there are no results
        // ============================
        
        if(!measureManager.hasReferenceLine()) return;
        // Unlike the viewer, the map view draws no preview labels, only the matched reference
        // line.
        if(mousePosition == null) return;

        // Mouse cursor in the world
        // mouseP in the World
        CRSCoordinate mPCRSC = 
            new CRSCoordinate(display.getCRS(), mousePosition.getCoordinate());
        // Distance computed in the world
        Object[] result = measureManager.getLinearReferenceObject(mPCRSC);
        
        if(result != null) {
            // Line reprensenting the referenceLine
            CRSSpatialObject lrCRSSO = (CRSSpatialObject)(result[0]);

            // Display the line
            SpatialLine dispReferenceLine =
                (SpatialLine)(lrCRSSO.getObject());
            DrawGraphicsUtil.drawSpatialLineOnMap2D(dispReferenceLine, transform, g2,
                    GraphicAttributes.COLOR_REF_LINEAR,
                    1f,
                    1f);
        }
    }

    /**
     * Get the spatial object in the given coordinate system of 
     * reference with index 0.
     * 
     * @param crs coordinate system of reference
     * 
     * @return spatial object
     */
    @Override
    public SpatialObject getSpatialObject(String crs) {
        // Results available
        if(hasResults()) {
            // The point is derived from the line with the same false flag passed to
            // DrawUtil.getCoordinate for the drawn reference point. Without results this returns
            // null.
            return DrawUtil.getSpatialPointFromSpatialLine(referenceLine, this.crs, crs, 
                    false);
        }

        return null;
    }

    /**
     * Get the spatial object in the given coordinate system of 
     * reference with index 1.
     * 
     * @param crs coordinate system of reference
     * 
     * @return spatial object (null)
     */
    @Override
    public SpatialObject getSpatialObject2(int type, String crs) {
        // This measure has no second spatial object at any index.
        return null;
    }

    /**
     * Get the spatial objects in the given coordinate system of 
     * reference with index 0.
     * 
     * @param crs coordinate system of reference
     * 
     * @return spatial objects (null in case no result)
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crs) {
        // Results available
        if(hasResults()) {
            // Returns null, not an empty list, when there are no results, so callers must check
            // for null.
            return DrawUtil.getListSpatialPointFromSpatialLine(referenceLine, this.crs, crs, 
                    false);
        }
        return null;
    }

    /**
     * Get the detected features.
     * 
     * @return null
     */
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        // No detected feature
        return null;
    }

    /**
     * Do a check after the measure has been performed in the 2 viewers.
     * 
     * @param viewerMeasurements viewer measurements
     * 
     * @return true if the control measure is validated
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
        // An empty list fails the check; any single viewer measurement is enough to validate it.
        if(viewerMeasurements.size() > 0) {
            return true;
        }
        return false;
    }

    // ========================
    // BEGIN MEASURE HANDLE
    // ========================

    /**
     * True if a measure handle can be replaced.
     * 
     * @param c ViewerComponent of the active viewer
     * @param viewerMeasurements viewer measures of the active viewer
     * @param e mouse event
     * 
     * @return true if a measure handle can be replaced
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent c, ViewerMeasurement[] viewerMeasurements,
            MouseEvent e) {
        // Initializations
        handleIndex = -1;
       
        // No results => cannot replace a measure handle 
        if(!hasResults()) return false;
        
        // The stored line is kept in crs, but the mouse hit test runs in screen space of the
        // active viewer, so the line is converted to its view CRS first.
        String viewCRS = c.getMapViewer().getViewCRS();
        
        // Test the presence of a measure handle (index, must be 1)
        handleIndex = DrawUtil.hasMeasureHandle(referenceLine.transformCRS(crs, viewCRS), c, e);
        // handleIndex is reset to -1 at the start of each test, so a failed check never leaves an
        // index from an earlier call.
        if(handleIndex == -1) {
            // No handle to replace
            return false;
        }
        // A handle has been found and does exist
        
        // Must be 1
        if(handleIndex != 1) return false;
        
        // Replace this handle
        return true;
    }


    /**
     * Replace the measure handle. Does not have to be as fast as possible (open the way 
     * to do additional calculations such as downloading an image).
     * 
     * @param c ViewerComponent of the active viewer
     * @param viewerMeasurements viewer measures of the active viewer
     * @param e mouse event
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent c, ViewerMeasurement[] viewerMeasurements,
            MouseEvent e) {
        
        // No results => cannot replace a measure handle 
        if(!hasResults()) return;
        
        // A null cursor position leaves the measure untouched. The saved flag and the labels are
        // not reset in that case.
        OPoint3D currentCursorInModel = DrawUtil.getCurrentCursorPosition(c, e.getX(), e.getY());
        if(currentCursorInModel == null) return;

        String viewCRS = c.getMapViewer().getViewCRS();

        // mouseP in the World
        CRSCoordinate mPCRSC = 
            new CRSCoordinate(viewCRS, currentCursorInModel.getCoordinate());
        // Distance computed in the world
        Object[] result = measureManager.getLinearReferenceObject(mPCRSC);
        // If no reference line matches the new position, the previous line and distances are kept.
        // The measure is still marked unsaved and relabelled below.
        if(result != null) {
            // Result of the reference line
            referenceLine = (SpatialLine)(((CRSSpatialObject)result[0]).
                    transformTo(crs).getObject());
            // Same array layout as in drawMeasurement. crs is already INTERN_CRS here, because
            // hasResults() was checked above.
            referenceLength = (Double)result[1];
            distanceXYZ = (Double)result[2];
            distanceXY = (Double)result[3];
            distanceZ = (Double)result[4];
        }

        // Pas encore enregistree
        saved = false;
        
        // Fill in the labels
        setLabels();
    }

    // ========================
    // BEGIN REMOVE HANDLE
    // ========================

    /**
     * True if a measure handle can be removed.
     * 
     * @param c ViewerComponent of the active viewer
     * @param e mouse event
     * 
     * @return true if a measure handle can be removed
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent c, MouseEvent e) {
        // The only handle cannot be removed, so removeMeasureHandle below is left empty.
        return false;
    }

    /**
     * Remove the measure handle (only possible if the measure has a measure handle which
     * is not necessary... for instance in a linar measure involving n points, the point n-1 
     * can be considered as removed when n-1 is equal to n). 
     * 
     * @param c ViewerComponent of the active viewer
     * @param e mouse event
     */
    @Override
    public void removeMeasureHandle(ViewerComponent c, MouseEvent e) {
    }
    
    /**
     * Returns true if the measurement can end after
     * a double click on the mouse with a number of clicks 
     * strictly greater than 1. A mimimum number of point must
     * have been created (maybe 1: case 2 measure).
     * 
     * By default, false is returned.
     * 
     * @param pPMeasurements, point measurements
     * 
     * @return true if a double click can stop the measure, false otherwise
     */
    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pPMeasurements) {
        // A single point measure needs no double click to finish.
        return false;
    }

    /**
     * Returns true if the mouse is above the line segment
     * created by the measurement (line of point n-1 and
     * n for a measure of profile/carpet...).
     * 
     * By defaut, false is returned.
     * 
     * @param c ViewerComponent of the active viewer
     * @param viewerMeasurements viewer measurements
     * @param e mouse event
     * 
     * @return true if the mouse projection is above the line segment made by the measure handles n-1 and n
     */
    @Override
    public boolean aboveLineSegment(ViewerComponent c, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        // There is no segment between measure handles, so insertion of extra points never applies.
        return false;
    }

    /**
     * Add the current point (PointMeasurement) to the measurement
     * when the mouse is above the line segment
     * created by the measurement (line of point n-1 and
     * n for a measure of profile/carpet...)
     * 
     * If the point is replaced, then add it after the last valid
     * measure point (of greatest index).
     * 
     * Example:
     * First measure handle index = 0
     * If no valid measure point, then the first measure
     * handle corresponds to the handle of index 0, which
     * is also the first valid measure point.
     * If there are 3 valid measure points and the third is
     * replaced, then add a measure point of index 3 or replace
     * the measure handle of index 3.
     *  
     * @param mapViewer MapViewer of the active viewer
     * @param viewerMeasurements viewer measurements
     * @param e mouse event
     * 
     * @return true if the point is added to the measurement
     */
    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer,
            ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        // Points are never inserted into this measure.
        return false;
    }
    
    /**
     * End of the measure. 
     * The data must be saved if the measure has results.
     */
    @Override
    public void setSaved() {
        // Signal that was saved
        saved = true;
    }
    
    /**
     * Used by the measure algorithm.
     * 
     * @return true if the measure has been done and saved
     */
    @Override
    public boolean isSaved() {
        // The flag is set by setSaved and cleared by clearResults and by replaceMeasureHandle. A
        // moved handle therefore always needs saving again.
        return saved;
    }

    /**
     * Set the new spatial object for this Control Measure.
     * 
     * @param crs coordinate system of reference
     * @param spatialObject spatial object
     */
    @Override
    public void setNewSpatialObject(String crs, SpatialObject spatialObject) {
    }

    @Override
    public void changedMeasureOptions() {
    }

    /**
     * No display box is tracked for this measure.
     */
    @Override
    public SpatialBox getDisplayBox(String crs) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox box) {
    }

    @Override
    public void createPointCloudSelection() {
    }

    /**
     * No display handles are exposed through this accessor.
     */
    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        // No pixel points are kept for this measure.
        return null;
    }

	/**
	 * No attribute functions are listed for this measure.
	 */
	public static ArrayList<Integer> getMeasureAttributeFunctions() {
		return null;
	}

	@Override
	public Double getAttributeFormula(int attributeId, String viewCRS, MapViewer mapViewer) {
		// Without results every attribute id gives null, including 80 to 82, which do not depend
		// on this measure's data.
		if (!hasResults()) {
            return null;
        }

		// Ids 11 to 13 give X, Y and Z of the position DrawUtil.getPosition picks with true,
		// converted from crs to viewCRS.
		if(attributeId == 11) {
			return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(
                    referenceLine, true), viewCRS));
		}
		if(attributeId == 12) {
			return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(
                    referenceLine, true), viewCRS));
		}
		if(attributeId == 13) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(
                    referenceLine, true), viewCRS));
		}
		// Id 17 passes that same converted Z to DrawUtil.getGroundHeight with the given map
		// viewer.
		if(attributeId == 17) {
			return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(
                    referenceLine, true), viewCRS));
		}
		// Ids 21 to 23 and 27 mirror 11 to 13 and 17, using the position picked with false
		// instead.
		if(attributeId == 21) {
			return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(
                    referenceLine, false), viewCRS));
		}
		if(attributeId == 22) {
			return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(
                    referenceLine, false), viewCRS));
		}
		if(attributeId == 23) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(
                    referenceLine, false), viewCRS));
		}
		if(attributeId == 27) {
			return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(
                    referenceLine, false), viewCRS));
		}
		// Ids 31 to 35 and 61 to 62 are computed from the stored reference line in its own crs.
		// viewCRS is not used for them.
		if(attributeId == 31) {
			return DrawUtil.getDistanceXYZ(crs, referenceLine);
		}
		if(attributeId == 32) {
			return DrawUtil.getDistanceXY(crs, referenceLine);
		}
		if(attributeId == 33) {
			return DrawUtil.getDistanceX(crs, referenceLine);
		}
		if(attributeId == 34) {
			return DrawUtil.getDistanceY(crs, referenceLine);
		}
		if(attributeId == 35) {
			return DrawUtil.getDistanceZ(crs, referenceLine);
		}
		if(attributeId == 41) {
			// Ids 41 to 43 pass MeasureManager.INTERN_CRS as well as crs. Since crs is always set
			// to INTERN_CRS in this class, both arguments are equal.
			return DrawUtil.getLengthXYZ(crs, referenceLine, MeasureManager.INTERN_CRS);
		}
		if(attributeId == 42) {
			return DrawUtil.getLengthXY(crs, referenceLine, MeasureManager.INTERN_CRS);
		}
		if(attributeId == 43) {
			return DrawUtil.getLengthZ(crs, referenceLine, MeasureManager.INTERN_CRS);
		}
		if(attributeId == 51) {
			return null;
		}
		if(attributeId == 52) {
			return null;
		}
		if(attributeId == 61) {
			return DrawUtil.getSlope(crs, referenceLine);
		}
		if(attributeId == 62) {
			return DrawUtil.getSlant(crs, referenceLine);
		}
		if(attributeId == 63) {
			return null;
		}
		if(attributeId == 64) {
			return null;
		}
		if(attributeId == 65) {
			return null;
		}
		// Id 67 and ids 76 to 78 return the stored result values unchanged, so they are the same
		// numbers shown in the panel before 3-decimal formatting.
		if(attributeId == 67) {
			// Length along LRef
            return this.referenceLength;
		}
		if(attributeId == 68) {
			return null;
		}
		if(attributeId == 69) {
			return null;
		}
		if(attributeId == 70) {
			return null;
		}
		if(attributeId == 71) {
			return null;
		}
		if(attributeId == 72) {
			return null;
		}
		if(attributeId == 73) {
			return null;
		}
		if(attributeId == 74) {
			return null;
		}
		if(attributeId == 75) {
			return null;
		}
		if(attributeId == 76) {
			// Distance XYZ to LRef
            return this.distanceXYZ;
		}
		if(attributeId == 77) {
			// Distance XY to LRef
            return this.distanceXY;
		}
		if(attributeId == 78) {
			// Distance Z to LRef
            return this.distanceZ;
		}
		if(attributeId == 79) {
			return null;
		}
		// Ids 80 to 82 delegate to the manager's centre Z range values.
		if(attributeId == 80) {
            return measureManager.getCenterZRangeAttributeFormula();
		}
		if(attributeId == 81) {
            return measureManager.getCenterZMinAttributeFormula();
		}
		if(attributeId == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
		}
		if(attributeId == 83) {
			return null;
		}
		if(attributeId == 84) {
			return null;
		}
		if(attributeId == 85) {
			return null;
		}
		if(attributeId == 86) {
			return null;
		}
		if(attributeId == 87) {
			return null;
		}
		if(attributeId == 88) {
			return null;
		}
		if(attributeId == 89) {
			return null;
		}
		if(attributeId == 90) {
			return null;
		}
		if(attributeId == 91) {
			return null;
		}
		if(attributeId == 92) {
			return null;
		}
		if(attributeId == 93) {
			return null;
		}
		if(attributeId == 94) {
			return null;
		}
		if(attributeId == 95) {
			return null;
		}
		if(attributeId == 96) {
			return null;
		}
		if(attributeId == 97) {
			return null;
		}
		if(attributeId == 98) {
			return null;
		}
		if(attributeId == 99) {
			return null;
		}
		if(attributeId == 100) {
			return null;
		}
		if(attributeId == 101) {
			return null;
		}
		if(attributeId == 102) {
			return null;
		}
		if(attributeId == 103) {
			return null;
		}
		if(attributeId == 104) {
			return null;
		}
		if(attributeId == 105) {
			return null;
		}
		if(attributeId == 106) {
			return null;
		}
		if(attributeId == 107) {
			return null;
		}
		if(attributeId == 108) {
			return null;
		}
		if(attributeId == 109) {
			return null;
		}
		if(attributeId == 110) {
			return null;
		}
		if(attributeId == 111) {
			return null;
		}
		if(attributeId == 112) {
			return null;
		}
		if(attributeId == 113) {
			return null;
		}
		if(attributeId == 114) {
			return null;
		}
		if(attributeId == 115) {
			return null;
		}
		if(attributeId == 116) {
			return null;
		}
		if(attributeId == 117) {
			return null;
		}
		if(attributeId == 118) {
			return null;
		}
		if(attributeId == 119) {
			return null;
		}
		if(attributeId == 120) {
			return null;
		}
		if(attributeId == 121) {
			return null;
		}
		if(attributeId == 122) {
			return null;
		}
		if(attributeId == 123) {
			return null;
		}
		if(attributeId == 124) {
			return null;
		}
		if(attributeId == 125) {
			return null;
		}
		if(attributeId == 126) {
			return null;
		}
		if(attributeId == 127) {
			return null;
		}
		if(attributeId == 128) {
			return null;
		}
		if(attributeId == 129) {
			return null;
		}
		if(attributeId == 130) {
			return null;
		}
		if(attributeId == 131) {
			return null;
		}
		if(attributeId == 132) {
			return null;
		}
		if(attributeId == 133) {
			return null;
		}
		if(attributeId == 134) {
			return null;
		}
		if(attributeId == 135) {
			return null;
		}
		if(attributeId == 136) {
			return null;
		}
    	if(attributeId == 138) {
			return null;
		}
		// Any id not handled above, including the ones listed with an explicit null, gives null.
		return null;
	}

	@Override
	public Integer getAttributeFormulaInt(int attributeId) {
		if(!hasResults()) {
            return null;
        }

		// No integer attribute is provided. Every id gives null, with or without results.
		if(attributeId == 137) {
			return null;
		}
		return null;
	}
}
