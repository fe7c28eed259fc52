/*
 * Runs one polyline measurement for both the 3D viewers and the Map2D view, keeping the finished
 * line in its own fields. While hasResults() is false, drawMeasurement and drawOnMap2D draw the
 * picked points as they are placed. Once at least two world positions exist and the check for that
 * view passes, they build a SpatialLine, store it in MeasureManager.INTERN_CRS, fill the length
 * strings through setLabels and ask the manager to refresh. Later paints, info rows, attribute
 * formulas and handle edits all work on that stored line, converted into whatever CRS the caller
 * needs. The handle edits run in pairs: a can... call records the hit vertex index and the
 * matching replace or remove call uses it. The static methods draw and hit-test SpatialLine
 * objects handed in from outside, and use none of the instance state.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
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
 * A MeasureControl whose state is either empty (crs null, only picked points exist) or finished
 * (crs and polyline set); nearly every method branches on that split through hasResults().
 */
public class MeasurePolyline extends MeasureControl{
    /**
     * Supplied once at construction and never replaced; used for unit formatting, refresh
     * requests, viewer measurement lookups and the linear reference and centre Z rows.
     */
    private MeasureManager measureManager;
    /**
     * The only flag hasResults() reads: null means no finished line. The code here sets it only to
     * MeasureManager.INTERN_CRS, and clearResults resets it to null.
     */
    private String crs;
    /**
     * Vertices of the finished line, stored in crs rather than in any view CRS; each draw converts
     * a copy, so the stored geometry never depends on the viewer that painted it.
     */
    private SpatialLine polyline;
    /**
     * Formatted length strings under the keys "lengthXYZ", "lengthXY" and "lengthZ"; setLabels
     * rewrites it and getInfoProperties and the line labels read it, so it is stale until
     * setLabels runs after a change.
     */
    private HashMap<String,String> results;
    /**
     * Set by setSaved(). Replacing, removing or inserting a vertex clears it, so a changed line is
     * no longer reported as saved.
     */
    private boolean saved;
    /**
     * Vertex index found by canReplaceMeasureHandle, or -1 when the mouse hit no handle;
     * replaceMeasureHandle reads it without searching again, so it is only valid right after a
     * can... call that returned true.
     */
    private int replaceHandleIndex;
    /**
     * Vertex index found by canRemoveMeasureHandle, -1 when nothing may be removed;
     * removeMeasureHandle does nothing while it is -1.
     */
    private int removeHandleIndex;
    /**
     * Starts with no finished line: crs and polyline stay null and saved false until points are
     * picked or setNewSpatialObject is called.
     */
    public MeasurePolyline(MeasureManager measureManager) {
        this.measureManager = measureManager;
        results = new HashMap<String,String>();
    }

    /**
     * Type of control
     * @return Type of measure control
     */
    @Override
    public int getType(){
        // Returns MeasureControlType.LINE on every call; no instance state is read.
        return MeasureControlType.LINE;
    }
    /**
     * Measure type
     * @return  Measure type
     */
    @Override
    public int getMeasureType(){
        // Returns the fixed code 5 on every call; no state is read.
        return 5;
    }
    /**
     * Returns the fixed mode code 10 on every call.
     */
    @Override
    public int getMode() {return 10;}
    /**
     * Description to be display in the Button of the Panel
     * @return Button description to be display
     */
    @Override
    public String getDescription(){
        // Delegates to the static getTitle, so the panel button and any caller of getTitle show
        // the same localized text.
        return getTitle();
    }
    public static String getTitle() {
        // Looks the title up through Settings under the given key, passing "Polyline" as the
        // second argument to the lookup.
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.polyline",
                "Polyline");
    }

    /**
     * Whether the control accept clicks from the viewer.
     * @return True if the viewer is allowed and false otherwise.
     */
    @Override
    public boolean acceptsMeasureClick(){
        // Always true, so viewer clicks are always passed to this control while it is active.
        return true;
    }
    /**
     * Clear the results
     * @param what Type
     */
    @Override
    public void clearResults(int what) {
        // The what argument is ignored and everything is reset. Clearing crs makes hasResults()
        // false, so the next paint falls back to the picked-point branch and may rebuild a line
        // from them.
        crs = null;
        polyline = null;
        results.clear();
        // A cleared measurement is never reported as saved.
        saved = false;
    }

    /**
     * Get the InfoProperties
     * Get the information and value to load an info Panel
     * @param errorValue Error value to display
     * @param errorHidden True to hide the error row
     * @return InfoProperties
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double errorValue, boolean errorHidden) {
        // With no finished line the panel still gets every row, labelled but empty, in the same
        // order as the filled branch, so rows stay in place when a result appears.
        if (!hasResults()) {
            ArrayList<InfoProperty> infoList = new ArrayList<InfoProperty>();
            infoList.add(InfoProperty.createEmpty(
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy",
                    "Length XY")));
            infoList.add(InfoProperty.createEmpty(
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz",
                    "Length XYZ")));
            infoList.add(InfoProperty.createEmpty(
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz",
                    "Length Z")));
            
            // The manager adds its linear reference and centre Z rows itself; the flag is true in
            // this empty branch and false in the filled one below.
            measureManager.addLinearReferenceInfoProperty(infoList,true);        
            measureManager.addCenterZRangeInfoProperty(infoList,true);        

            // The error row is either an empty labelled row or a default filler, so hiding the
            // error does not change how many rows come before the padding.
            if (!errorHidden) {
                infoList.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error",
                        "Error")));
            } else {
                infoList.add(InfoProperty.getDefaultInfoProperty());
            }
            // Pads up to MeasureManager.MAX_LABELS_RESULT with filler rows. The loop only adds, so
            // a list already at or over the limit is left as it is; with 6 rows and a limit of 8,
            // two fillers would be added.
            int s = infoList.size();
            for(int i = s; i < MeasureManager.MAX_LABELS_RESULT; i++) {
                infoList.add(InfoProperty.getDefaultInfoProperty());
            }
            return infoList;
        }
        // The strings written by setLabels; a key that was never written gives null here, and that
        // null goes into the row as its value.
        String distanceXYZ = results.get("lengthXYZ");
        String distanceXY = results.get("lengthXY");
        String distanceZ = results.get("lengthZ");

        ArrayList<InfoProperty> infoList = new ArrayList<InfoProperty>();
        // Each row carries the key, the localized label, the stored string and the unit suffix of
        // the manager's current display unit; the unit is read on every call, not when the strings
        // were made.
        infoList.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy",
                "Length XY"),distanceXY,UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        infoList.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz",
                "Length XYZ"),distanceXYZ,UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        infoList.add(new InfoProperty("lengthZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz",
                "Length Z"),distanceZ,UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        
        // Same manager helpers as the empty branch, now with false so they can fill in their
        // values.
        measureManager.addLinearReferenceInfoProperty(infoList,false);        
        measureManager.addCenterZRangeInfoProperty(infoList,false);        
        
       if (!errorHidden) {
            // The error value is formatted to 3 decimals and given an empty unit suffix.
            infoList.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error",
                    "Error"), Numbers.doubleToString(errorValue, 3),""));
        } else {
            infoList.add(InfoProperty.getDefaultInfoProperty());
        }
        // Same padding as the empty branch, so both branches give the panel the same row count.
        int s = infoList.size();
        for(int i = s; i < MeasureManager.MAX_LABELS_RESULT; i++) {
            infoList.add(InfoProperty.getDefaultInfoProperty());
        }
        return infoList;
    }

    @Override
    public void setLabels() {
        // Cleared first so no value from an earlier shape of the line survives. Needs crs and
        // polyline to be set; every method that changes the finished line calls it again
        // afterwards.
        results.clear();
        // Lengths are measured in MeasureManager.INTERN_CRS; as stored below, slot 0 is XYZ, 1 is
        // XY and 2 is Z.
        double[] lengths = DrawUtil.calculateLengths(crs,polyline,MeasureManager.INTERN_CRS);
        // Panel strings use 3 decimals and false as the last flag, while the on-line length text
        // in the draw methods uses 2 decimals and true.
        String distanceXYZ = measureManager.getUnitValue1(lengths[0], 3,false);
        results.put("lengthXYZ",distanceXYZ);
        String distanceXY = measureManager.getUnitValue1(lengths[1], 3,false);
        results.put("lengthXY",distanceXY);
        String distanceZ = measureManager.getUnitValue1(lengths[2], 3,false);
        results.put("lengthZ",distanceZ);
        // Hands the centre of the line's 3D bounds, tagged with crs, to the manager, so each
        // recomputation also moves that coordinate.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs,polyline.getBounds().getCenter3D()));
    }

    /**
     * Check if Measure has results
     * @return True is measure has results
     */
    @Override
    public boolean hasResults(){
        // Depends on crs alone; polyline is not checked here, and the code in this class assigns
        // the two together.
        if (crs != null) {
            return true;
        }
        return false;
    }
    /**
     * Hit test for a stored SpatialLine in a 3D viewer: the cheap world-space canHovering check
     * comes first, then the line is projected to screen, and the cursor pixel is tested against
     * the extended bounds of the projected path. Any object that is not a SpatialLine gives false.
     */
    public static boolean cursorSpatialObject(ViewProjection projection, OPoint3D cursorWorld, SpatialObject spatialObject, Point cursorPosition) {
        if (spatialObject instanceof SpatialLine) {
            if (!DrawUtil.canHovering(cursorWorld,spatialObject)) {
                return false;
            }
            // The projection can return null, for example when the line cannot be projected in
            // this view; the method then falls through to false.
            SpatialObject objectProj = ObjectProjection.projectSpatialObject(spatialObject,null,projection);
            if (objectProj != null) {
                SPath pathBounds = objectProj.getPath();
                // The extended bounds give a box around the whole path, not a distance to each
                // segment, so a click anywhere inside that box counts as a hit.
                SpatialBounds bounds = DrawUtil.getExtendSpatialBoundsSpath(pathBounds);
                return bounds.containsXY(cursorPosition.getX(),cursorPosition.getY());
            }
        }
        return false;
    }

    /**
     * Draws an externally stored SpatialLine in layers: line, optional arrowheads, length text,
     * angle texts, drag bounds, hotspot registration, tooltip and hyperlink label. Anything other
     * than a SpatialLine draws nothing.
     */
    public static void drawSpatialObject(MeasureManager measureManager, Graphics2D graphics,
            ViewProjection projection, SpatialObject spatialObject, Rectangle clipBounds,
            GraphicAttributes attributes, boolean dragging, DisplayHotspotHandler displayHotspotHandler,
            String dataSetName, DisplayHotspotList displayHotspots,Point cursorPosition) {
        if (spatialObject instanceof SpatialLine) {
            SpatialLine spatialLine = (SpatialLine)spatialObject;
            DrawGraphicsUtil.drawSpatialLine(spatialLine,projection,graphics,
                    attributes.getLineColor(),attributes.getLineComposite(),attributes.getLineStroke());
            if (attributes.getShowFirstArrowhead()) {
                // getNewPart with true gives the segment at the start of the line; its two end
                // positions set the arrow's direction, and the true/false flags pick the first-end
                // arrow. A null part, such as one DrawUtil could not build, draws no arrow.
                SpatialLine firstArrowhead = DrawUtil.getNewPart(spatialLine, true);
                if (firstArrowhead != null) {
                    DrawGraphicsUtil.drawArrowheads(graphics,projection,
                            DrawUtil.getPosition(firstArrowhead, true),DrawUtil.getPosition(firstArrowhead, false),true,false,
                            attributes.getLineColor(),attributes.getLineComposite());
                }
            }
            if (attributes.getShowLastArrowhead()) {
                // Same as the first arrowhead, with false picking the last segment and the flags
                // reversed to point the arrow at the line's end.
                SpatialLine lastArrowhead = DrawUtil.getNewPart(spatialLine, false);
                if (lastArrowhead != null) {
                    DrawGraphicsUtil.drawArrowheads(graphics,projection,
                            DrawUtil.getPosition(lastArrowhead, true),DrawUtil.getPosition(lastArrowhead, false),false,true,
                            attributes.getLineColor(),attributes.getLineComposite());
                }
            }
            if (attributes.getShowLengthValue()) {
                // The length is measured on a copy converted from the projection CRS into
                // MeasureManager.INTERN_CRS, while the text is still placed along the
                // untransformed line in view space.
                SpatialLine spatialLine2 = (SpatialLine)spatialLine.transformCRS(projection.getCRS(), MeasureManager.INTERN_CRS);
                DrawGraphicsUtil.drawLineValue(spatialLine,projection,graphics,
                        measureManager.getUnitValue1(DrawUtil.getDistanceXYZ(MeasureManager.INTERN_CRS, spatialLine2), 2, true),
                        attributes.getTextColorText(),attributes.getTextFont(),attributes.getLabelComposite());
            }
            if (attributes.getShowAngleValuesLine()) {
                DrawGraphicsUtil.drawAnglesValue(spatialLine,projection,graphics,
                        attributes.getTextColorText(),attributes.getTextFont(),attributes.getLabelComposite());
            }
            // During a drag the extended bounds are outlined, the same box cursorSpatialObject
            // uses for hit testing.
            if (dragging) {
                SpatialObject objectProj = ObjectProjection.projectSpatialObject(spatialObject,null,projection);
                if (objectProj != null) {
                    DrawGraphicsUtil.drawHoverBounds(graphics,
                            DrawUtil.getExtendSpatialBoundsSpath(objectProj.getPath()));
                }
            }
            // A hotspot is registered only when a list is supplied and the projected line lies
            // within clipBounds; its area is the same extended box, so clicks match what hovering
            // reports.
            if (displayHotspots != null) {
                SpatialObject objectProj = ObjectProjection.projectSpatialObject(spatialObject,null,projection);
                if (DrawUtil.insideSpatialObject(clipBounds,objectProj)) {
                    displayHotspots.add(DrawUtil.getDisplayHotspotWithBounds(displayHotspotHandler,dataSetName,
                            DrawUtil.getExtendSpatialBoundsSpath(objectProj.getPath())));
                }
            }
            // A tooltip is drawn only when a cursor position is passed in.
            if (cursorPosition != null) {
                DrawGraphicsUtil.drawTooltipWithPoint(graphics,cursorPosition,attributes);
            }
            // The hyperlink label is placed on the extended bounds of the projected path and
            // skipped when the line is outside clipBounds.
            if (attributes.hasHyperlinkLabel()) {
                SpatialObject objectProj = ObjectProjection.projectSpatialObject(spatialObject,null,projection);
                if (DrawUtil.insideSpatialObject(clipBounds,objectProj)) {
                    DrawGraphicsUtil.drawLabelPoint(graphics,DrawUtil.getExtendSpatialBoundsSpath(objectProj.getPath()),
                            attributes.getHyperlinkLabel(),attributes);
                }
            }

        }
    }


    /**
     * Draw the Measures
     * @param graphics Graphics2D to paint
     * @param viewer ViewerComponent
     * @param pointMeasures Array of measures point of the ViewerDisplay
     * @param viewerMeasurements Measurements of the viewers
     * @param projection ViewProjection to project points
     * @param crsView CRS for the View
     * @param mouseWorld World position under the mouse
     * @param cursorPosition Position of the mouse
     * @param clipBounds Bounds of the viewer
     * @param ga Attributes to display
     * @param ctrlDown true while the Ctrl key is down
     * @param shiftDown true while the Shift key is down
     * @param altDown true while the Alt key is down
     */
    @Override
    public void drawMeasurement(Graphics2D graphics, ViewerComponent viewer, PointMeasurement[] pointMeasures,
            ViewerMeasurement[] viewerMeasurements,ViewProjection projection, String crsView,
            OPoint3D mouseWorld, Point cursorPosition,Rectangle clipBounds, GraphicAttributes ga,
            boolean ctrlDown, boolean shiftDown, boolean altDown) {
        // With a finished line, the stored polyline is drawn converted into crsView. Without one,
        // this paint first tries to finish the line from the picked points and otherwise draws the
        // points in progress.
        if (hasResults()) {
            // Converted on every paint, because crs is fixed while each viewer can have its own
            // view CRS; the stored polyline itself is not modified.
            SpatialObject polylineView = polyline.transformCRS(crs,crsView);
            DrawGraphicsUtil.drawSpatialLine(polylineView,projection,graphics,
                    ga.getLineColor(),ga.getLineComposite(),ga.getLineStroke());
            if (ga.getShowFirstArrowhead()) {
                SpatialLine firstArrowhead = DrawUtil.getNewPart(polylineView, true);
                if (firstArrowhead != null) {
                    DrawGraphicsUtil.drawArrowheads(graphics,projection,DrawUtil.getPosition(firstArrowhead, true),
                            DrawUtil.getPosition(firstArrowhead, false),true,false,ga.getLineColor(),ga.getLineComposite());
                }
            }
            if (ga.getShowLastArrowhead()) {
                SpatialLine lastArrowhead = DrawUtil.getNewPart(polylineView, false);
                if (lastArrowhead != null) {
                    DrawGraphicsUtil.drawArrowheads(graphics,projection,DrawUtil.getPosition(lastArrowhead, true),
                            DrawUtil.getPosition(lastArrowhead, false),false,true,ga.getLineColor(),ga.getLineComposite());
                }
            }
            // Vertex handles are drawn at the same converted positions that
            // canReplaceMeasureHandle and canRemoveMeasureHandle test against.
            DrawGraphicsUtil.drawSpatialPoints(polylineView,projection,graphics,
                    ga.getHandler(),ga.getHandlerComposite());
            if (ga.showLabels()) {
                // The label text comes from the "lengthXYZ" entry that setLabels stored, so it
                // shows the last computed value.
                DrawGraphicsUtil.drawLineLabel(measureManager,polylineView, projection, graphics,
                        DrawUtil.getLabel(measureManager,results, "lengthXYZ",1),
                        ga.getTextColorLabels(), ga.getFontLabels(),
                        ga.getFillColorLabels(), ga.getFillCompositeLabels(),
                        ga.getOutlineColorLabels(), ga.getOutlineCompositeLabels(), ga.getOutlineStrokeLabels());
            }
            if (ga.getShowLengthValue()) {
                // Measured on the stored polyline in crs, not on the view copy, so the shown
                // length does not depend on the viewer's CRS.
                double distanceXYZCRS = DrawUtil.getDistanceXYZ(crs, polyline);
                DrawGraphicsUtil.drawLineValue(polylineView,projection,graphics,
                        measureManager.getUnitValue1(distanceXYZCRS, 2, true),
                        ga.getTextColorText(),ga.getTextFont(),ga.getLabelComposite());
            }
            if (ga.getShowAngleValuesLine()) {
                DrawGraphicsUtil.drawAnglesValue(polylineView,projection,graphics,
                        ga.getTextColorText(),ga.getTextFont(),ga.getLabelComposite());
            }
            if (ga.hasHyperlinkLabel()) {
                // Only the hyperlink label needs a projection here; when projection returns null
                // the label is skipped.
                SpatialObject objectProj = ObjectProjection.projectSpatialObject(polylineView,null,projection);
                if (objectProj != null) {
                    DrawGraphicsUtil.drawLabelPoint(graphics,DrawUtil.getExtendSpatialBoundsSpath(objectProj.getPath()),
                            ga.getHyperlinkLabel(),ga);
                }
            }
        } else {
            // A line needs two picked points; getWorldPositions can give fewer positions than
            // points, so the size is checked again below. With 3 picked points and no active
            // measure, the line is built from all 3.
            if (pointMeasures.length >= 2) {
                ArrayList<OPoint3D> listPoints = DrawUtil.getWorldPositions(pointMeasures, crsView);
                // Finishing also needs either no active measure or a two-viewer setup that
                // measureIn2ViewersOK accepts; otherwise the points keep being drawn as in
                // progress.
                if (listPoints.size() >= 2 && // at least 2 points
                        (!measureManager.getMeasureActive() ||
                        DrawUtil.measureIn2ViewersOK(measureManager, viewerMeasurements, pointMeasures))) {
                    // crs is set first so hasResults() turns true; the points, given in crsView,
                    // are then converted into the internal CRS for storage.
                    crs = MeasureManager.INTERN_CRS;
                    // Create LineString and calculate
                    polyline = (SpatialLine)DrawUtil.createSpatialLineFromPoints(listPoints).transformCRS(crsView,crs);
                    // setLabels must follow the polyline assignment, since it reads both fields.
                    // The refresh then asks for a repaint and this pass returns without drawing;
                    // the next paint takes the finished branch.
                    setLabels();
                    measureManager.refresh(true);
                    return;
                }
            }
            // In-progress drawing: across two viewers, lines and handles come from
            // viewerMeasurements and the cursor pixel; in one viewer they come from the world
            // positions, with the last segment running to mouseWorld.
            if (!measureManager.isMeasureIn1Viewer()) {
                DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasurements,projection,graphics,
                        cursorPosition,ga.getLineColor(),ga.getLineComposite(),ga.getLineStroke(),null);
                DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements,projection,graphics,
                        clipBounds,ga.getHandler(),ga.getHandlerComposite());
            } else {
                ArrayList<OPoint3D> listPoints = DrawUtil.getWorldPositions(pointMeasures, crsView);
                DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(listPoints,
                        projection,graphics,mouseWorld,ga.getLineColor(),ga.getLineComposite(),ga.getLineStroke(),false);
                DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(listPoints,
                        projection,graphics,clipBounds,
                        ga.getHandler(),ga.getHandlerComposite());
            }
        }
    }


    /**
     * Get the CRS of the Measurement
     * @return String of the CRS
     */
    @Override
    public String getCRS() {
        // Null while no line is finished, otherwise the CRS the polyline is stored in.
        return crs;
    }

    /**
     * Can stop measurement
     * @return True if a measurement can be stopped and false otherwise
     */
    @Override
    public boolean canStopMeasurement() {
        // Always true, so a polyline measurement may be stopped at any time.
        return true;
    }
    
    ////////////////////////////////////////////////////////////////
    // Work with Map2D
    ///////////////////////////////////////////////////////////////
    @Override
    public boolean isMeasureOnMap2DPossible() {
        // Always true, so this control can also be drawn on Map2D.
        return true;
    }
    @Override
    public void getMeasureMap2Actions(Measure2DActions actions) {
        // Enables every Map2D action for this control.
        actions.setAll();
    }

    /**
     * Map2D version of the hit test: the path is mapped with the affine world-to-Map2D transform
     * instead of a view projection, and a null result from transformSPath gives false.
     */
    public static boolean cursorSpatialObjectOnMap2D(AffineTransform transformWorldToMap2D, OPoint3D cursorWorld,
            SpatialObject spatialObject, Point cursorPosition) {
        if (spatialObject instanceof SpatialLine) {
            if (!DrawUtil.canHovering(cursorWorld,spatialObject)) {
                return false;
            }
            SpatialLine spatialLine = (SpatialLine)spatialObject;
            SPath path = DrawUtil.transformSPath(spatialLine.getPath(), transformWorldToMap2D);
            if (path != null) {
                SPath pathBounds = path;
                SpatialBounds bounds = DrawUtil.getExtendSpatialBoundsSpath(pathBounds);
                return bounds.containsXY(cursorPosition.getX(),cursorPosition.getY());
            }
        }
        return false;
    }

    /**
     * Map2D version of drawSpatialObject with the same layer order. Visibility is checked in world
     * terms with insideSpatialObject2 before the path is mapped, and hotspots are registered with
     * a null handler.
     */
    public static void drawSpatialObjectOnMap2D(MeasureManager measureManager, Graphics2D graphics, AffineTransform transformWorldToMap2D, String crsMap2D,
            SpatialObject spatialObject, SpatialBounds bounds, GraphicAttributes attributes, boolean dragging,
            String dataSetName, DisplayHotspotList displayHotspots,Point cursorPosition) {
        if (spatialObject instanceof SpatialLine) {
            SpatialLine spatialLine = (SpatialLine)spatialObject;
            DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine,transformWorldToMap2D,graphics,
                    attributes.getLineColor(),attributes.getLineComposite(),attributes.getLineStroke());
            if (attributes.getShowFirstArrowhead()) {
                SpatialLine firstArrowhead = DrawUtil.getNewPart(spatialLine, true);
                if (firstArrowhead != null) {
                    DrawGraphicsUtil.drawArrowheadsOnMap2D(graphics,transformWorldToMap2D,
                            DrawUtil.getPosition(firstArrowhead, true),DrawUtil.getPosition(firstArrowhead, false),true,false,
                            attributes.getLineColor(),attributes.getLineComposite());
                }
            }
            if (attributes.getShowLastArrowhead()) {
                SpatialLine lastArrowhead = DrawUtil.getNewPart(spatialLine, false);
                if (lastArrowhead != null) {
                    DrawGraphicsUtil.drawArrowheadsOnMap2D(graphics,transformWorldToMap2D,
                            DrawUtil.getPosition(lastArrowhead, true),DrawUtil.getPosition(lastArrowhead, false),false,true,
                            attributes.getLineColor(),attributes.getLineComposite());
                }
            }
            if (attributes.getShowLengthValue()) {
                // The length copy is converted from the Map2D CRS into MeasureManager.INTERN_CRS,
                // so it matches the 3D viewer's length text for the same line.
                SpatialLine spatialLine2 = (SpatialLine)spatialLine.transformCRS(crsMap2D, MeasureManager.INTERN_CRS);
                DrawGraphicsUtil.drawLineValueOnMap2D(spatialLine,transformWorldToMap2D,graphics,
                        measureManager.getUnitValue1(DrawUtil.getDistanceXYZ(MeasureManager.INTERN_CRS, spatialLine2), 2, true),
                        attributes.getTextColorText(),attributes.getTextFont(),attributes.getLabelComposite());
            }
            if (attributes.getShowAngleValuesLine()) {
                DrawGraphicsUtil.drawAnglesValueOnMap2D(spatialLine,transformWorldToMap2D,graphics,
                        attributes.getTextColorText(),attributes.getTextFont(),attributes.getLabelComposite());
            }
            if (dragging) {
                // The path is mapped again here and in each later branch rather than once, so each
                // branch checks its own null result.
                SPath path = DrawUtil.transformSPath(spatialLine.getPath(),transformWorldToMap2D);
                if (path != null) {
                    DrawGraphicsUtil.drawHoverBounds(graphics,
                            DrawUtil.getExtendSpatialBoundsSpath(path));
                }
            }
            if (displayHotspots != null) {
                // Tested against the world-space bounds first, so lines outside the visible Map2D
                // area are not mapped or registered.
                if (DrawUtil.insideSpatialObject2(bounds,spatialObject)) {
                    SPath path = DrawUtil.transformSPath(spatialLine.getPath(),transformWorldToMap2D);
                    if (path != null) {
                        displayHotspots.add(DrawUtil.getDisplayHotspotWithBounds(null,dataSetName,
                                DrawUtil.getExtendSpatialBoundsSpath(path)));
                    }
                }
            }
            if (cursorPosition != null) {
                DrawGraphicsUtil.drawTooltipWithPoint(graphics,cursorPosition,attributes);
            }
            if (attributes.hasHyperlinkLabel()) {
                // Same bounds test and null path guard as the hotspot branch before the label is
                // placed.
                if (DrawUtil.insideSpatialObject2(bounds,spatialObject)) {
                    SPath path = DrawUtil.transformSPath(spatialLine.getPath(),transformWorldToMap2D);
                    if (path != null) {
                        DrawGraphicsUtil.drawLabelPoint(graphics,DrawUtil.getExtendSpatialBoundsSpath(path),
                            attributes.getHyperlinkLabel(),attributes);
                    }
                }
            }

        }
    }

    /**
     * Draw the Measure on the Map2D
     * @param graphics Graphics2D to paint
     * @param pointMeasures Array of measure points
     * @param viewDefinition ViewDefinition of the Map2D
     * @param transformWorldToMap2D Transform from world to Map2D
     * @param offset Offset
     * @param ga Attributes to display
     */
    @Override
    public void drawOnMap2D(Graphics2D graphics, PointMeasurement[] pointMeasures,
            ViewDefinition viewDefinition,
            AffineTransform transformWorldToMap2D, OPoint3D offset, GraphicAttributes ga) {
        // Same two states as drawMeasurement, with Map2D drawing calls and the view definition's
        // CRS in place of a viewer CRS.
        if (hasResults()) {
            // The stored line is converted into the Map2D CRS on every paint; the polyline field
            // stays in crs.
            SpatialObject polylineMap2D = polyline.transformCRS(crs,viewDefinition.getCRS());
            DrawGraphicsUtil.drawSpatialLineOnMap2D(polylineMap2D,transformWorldToMap2D,graphics,
                    ga.getLineColor(),ga.getLineComposite(),ga.getLineStroke());
            if (ga.getShowFirstArrowhead()) {
                SpatialLine firstArrowhead = DrawUtil.getNewPart(polylineMap2D, true);
                if (firstArrowhead != null) {
                    DrawGraphicsUtil.drawArrowheadsOnMap2D(graphics,transformWorldToMap2D,DrawUtil.getPosition(firstArrowhead, true),
                            DrawUtil.getPosition(firstArrowhead, false),true,false,ga.getLineColor(),ga.getLineComposite());
                }
            }
            if (ga.getShowLastArrowhead()) {
                SpatialLine lastArrowhead = DrawUtil.getNewPart(polylineMap2D, false);
                if (lastArrowhead != null) {
                    DrawGraphicsUtil.drawArrowheadsOnMap2D(graphics,transformWorldToMap2D,DrawUtil.getPosition(lastArrowhead, true),
                            DrawUtil.getPosition(lastArrowhead, false),false,true,ga.getLineColor(),ga.getLineComposite());
                }
            }
            // Draws the vertex handles for the Map2D copy of the line.
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(polylineMap2D,transformWorldToMap2D,graphics,
                    ga.getHandler(),ga.getHandlerComposite());
            if (ga.showLabels()) {
                // Uses the same "lengthXYZ" string as the 3D label, so both views show one value.
                DrawGraphicsUtil.drawLineLabelOnMap2D(polylineMap2D, transformWorldToMap2D, graphics,
                        DrawUtil.getLabel(measureManager,results, "lengthXYZ",1),
                        ga.getTextColorLabels(), ga.getFontLabels(),
                        ga.getFillColorLabels(), ga.getFillCompositeLabels(),
                        ga.getOutlineColorLabels(), ga.getOutlineCompositeLabels(), ga.getOutlineStrokeLabels());
            }
            if (ga.getShowLengthValue()) {
                // Measured from the stored line in crs, as in drawMeasurement, so Map2D and the
                // viewers show the same length.
                double distanceXYZCRS = DrawUtil.getDistanceXYZ(crs, polyline);
                DrawGraphicsUtil.drawLineValueOnMap2D(polylineMap2D,transformWorldToMap2D,graphics,
                        measureManager.getUnitValue1(distanceXYZCRS, 2, true),
                        ga.getTextColorText(),ga.getTextFont(),ga.getLabelComposite());
            }
            if (ga.getShowAngleValuesLine()) {
                DrawGraphicsUtil.drawAnglesValueOnMap2D(polylineMap2D,transformWorldToMap2D,graphics,
                        ga.getTextColorText(),ga.getTextFont(),ga.getLabelComposite());
            }
            if (ga.hasHyperlinkLabel()) {
                // The path is mapped with the affine transform and the label is skipped if mapping
                // gives null.
                SPath path = DrawUtil.transformSPath(polylineMap2D.getPath(),transformWorldToMap2D);
                if (path != null) {
                    DrawGraphicsUtil.drawLabelPoint(graphics,DrawUtil.getExtendSpatialBoundsSpath(path),
                        ga.getHyperlinkLabel(),ga);
                }
            }
        } else {
            // Finishing from Map2D needs at least two positions and no active measure; unlike
            // drawMeasurement there is no two-viewer check here.
            if (pointMeasures.length >= 2) {
                String crsMap2D = viewDefinition.getCRS();
                ArrayList<OPoint3D> points2D = DrawUtil.getWorldPositions(pointMeasures, crsMap2D);
                if (points2D.size() >= 2) { // at least 2 points
                    if (!measureManager.getMeasureActive()) {
                        crs = MeasureManager.INTERN_CRS;
                        // Create LineString and calculate
                        polyline = (SpatialLine)DrawUtil.createSpatialLineFromPoints(points2D).transformCRS(crsMap2D,crs);
                        // Same order as in drawMeasurement: labels, refresh, then return without
                        // drawing on this pass.
                        setLabels();
                        measureManager.refresh(true);
                        return;
                    }
                }
            }
            // Reached whenever no line was built, including with zero or one picked point;
            // positions are drawn with the given offset.
            ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeasures,
                    viewDefinition.getCRS());
            DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(positions, transformWorldToMap2D, graphics,
                    ga.getLineColor(),ga.getLineComposite(),ga.getLineStroke(),
                    ga.getHandler(),ga.getHandlerComposite(), offset,false);
        }

    }

    ////////////////////////////////////////////////////////////////////////////
    @Override
    public SpatialObject getSpatialObject(String proj) {
        // Returns the finished line converted from crs into proj, or null while there is none.
        if (hasResults()) {
            return DrawUtil.getSpatialLineFromSpatialLine(polyline, crs,proj);
        }
        return null;
    }

    /**
     * Second SpatialObject, not available for a polyline
     * @param type Spatial object type, not used.
     * @param proj Projection
     * @return null
     */
    @Override
    public SpatialObject getSpatialObject2(int type,String proj) {
        // A polyline has no second object, so the answer is null whatever the arguments.
        return null;
    }

    /**
     * Get project SpatialObjects
     * @return SpatialObjects in Array
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type,String proj) {
        // The type argument is ignored; the finished line is returned as a list converted into
        // proj, or null while there is none.
        if (hasResults()) {
            return DrawUtil.getListSpatialLineFromSpatialLine(polyline, crs, proj);
        }
        return null;
    }
    
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        // Always null; this control detects no features.
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasures) {
        // Always false for this control.
        return false;
    }
                
    ////////////////////////////////////////////////////////////////////////////
    //Events for the Measures
   /**
    * Can replace a MeasureHandle
    * Event for the Can Replace a Measure Handle
    * @param viewerComponent ViewerComponent
    * @param viewerMeasurements Array of ViewerMeasurement
    * @param e MouseEvent
    * @return True to replace a Measure Handle
    */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent,ViewerMeasurement[] viewerMeasurements,MouseEvent e) {
        // Reset first so an index left from an earlier hit cannot be used when this call finds
        // nothing.
        replaceHandleIndex = -1;
        if (!hasResults()) {
            // While drawing, handles are looked up among the viewer measurements of the points
            // picked so far.
            replaceHandleIndex = DrawUtil.hasMeasureHandleWhenDrawing(viewerMeasurements, viewerComponent, e);
            if (replaceHandleIndex == -1) {
                return false;
            }
            return true;
        }
        // For a finished line the vertices are converted into the viewer's CRS so they compare
        // with the mouse position in the same space they were drawn in.
        String crsView = viewerComponent.getMapViewer().getViewCRS();
        SpatialObject spatialObjectView = polyline.transformCRS(crs, crsView);
        replaceHandleIndex = DrawUtil.hasMeasureHandle(spatialObjectView, viewerComponent, e);
        if (replaceHandleIndex == -1) {
            return false;
        }
        return true;
    }

    /**
     * Replace a MeasureHandle
     * @param viewerComponent ViewerComponent
     * @param viewerMeasurements Array of ViewerMeasurement
     * @param e MouseEvent
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent viewerComponent,ViewerMeasurement[] viewerMeasurements,MouseEvent e) {
        // Relies on the index stored by the preceding canReplaceMeasureHandle call. While drawing,
        // the matching viewer measurement is moved to the mouse point and no labels exist to
        // update.
        if (!hasResults()) {
            DrawUtil.replaceMeasureHandleWhenDrawing(replaceHandleIndex, viewerMeasurements, viewerComponent, e.getPoint());
            return;
        }
        // Moves vertex replaceHandleIndex of the stored line to the mouse point, with crs passed
        // so DrawUtil can map between the stored CRS and the viewer.
        DrawUtil.replaceMeasureHandle(replaceHandleIndex, polyline, crs, viewerComponent, e.getPoint());
        // An edited line no longer counts as saved, and its lengths are recomputed at once.
        saved = false;
        setLabels();
    }
    
    /**
    * Can remove a MeasureHandle
    * Event for the Can Remove a Measure Handle
    * @param viewerComponent ViewerComponent
    * @param e MouseEvent
    * @return True to remove a Measure Handle
    */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent,MouseEvent e) {
        // Reset first, so the remove call that follows sees -1 unless a handle is found here.
        removeHandleIndex = -1;
        if (!hasResults()) {
            ViewerMeasurement[] viewerMeasurements = measureManager.getViewerMeasurements(viewerComponent);
            // At least two points must stay. With 3 picked points one may be removed, leaving 2;
            // with 2 none may.
            if (viewerMeasurements.length <= 2) {
                return false;
            }
            removeHandleIndex = DrawUtil.hasMeasureHandleWhenDrawing(
                    viewerMeasurements, viewerComponent, e);
            if (removeHandleIndex == -1) {
                return false;
            }
            return true;
        }
        Coordinate[] coordinates = polyline.listCoordinates();
        // The same two-vertex minimum applies to the finished line, counted from its coordinate
        // list.
        if (coordinates.length <= 2) {
            return false;
        }
        String crsView = viewerComponent.getMapViewer().getViewCRS();
        SpatialObject spatialObjectView = polyline.transformCRS(crs, crsView);
        // Handles are compared in the viewer's CRS, as in canReplaceMeasureHandle.
        removeHandleIndex = DrawUtil.hasMeasureHandle(spatialObjectView, viewerComponent, e);
        if (removeHandleIndex == -1) {
            return false;
        }
        return true;
    }

    /**
     * Remove a MeasureHandle
     * @param viewerComponent ViewerComponent
     * @param e MouseEvent
     */
    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent,MouseEvent e) {
        // Guards against a call that did not follow a successful canRemoveMeasureHandle.
        if (removeHandleIndex == -1) {
            return;
        }
        if (!hasResults()) {
            // While drawing, the picked point is removed through the manager instead of from a
            // stored line.
            measureManager.removeViewerMeasurement(removeHandleIndex);
            return;
        }
        // DrawUtil returns a new line without that vertex; it replaces the stored one, then saved
        // is cleared and labels are recomputed.
        polyline = (SpatialLine)DrawUtil.removeMeasureHandle(removeHandleIndex, polyline, true);
        saved = false;
        setLabels();
    }


    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> points) {
        // A double click ends the measure only with two or more points, the same minimum the draw
        // methods need to build a line.
        if (points.size() >= 2) {
            return true;
        }
        return false;
    }

    /**
     * Check if Pointer is above a Line segment
     * @param viewerComponent ViewerComponent
     * @param viewerMeasurements Array of ViewerMeasurement
     * @param e MouseEvent
     * @return True if pointer is above a line segment
     */
    @Override
    public boolean aboveLineSegment(ViewerComponent viewerComponent,ViewerMeasurement[] viewerMeasurements,MouseEvent e) {
        // While drawing, the segment test runs on the picked points; for a finished line it runs
        // on a copy converted into the viewer's CRS.
        if (!hasResults()) {
            return DrawUtil.aboveLineSegmentWhenDrawing(viewerMeasurements, viewerComponent, e);
        }
        String crsView = viewerComponent.getMapViewer().getViewCRS();
        SpatialObject spatialObjectView = polyline.transformCRS(crs, crsView);
        return DrawUtil.aboveLineSegment(spatialObjectView, viewerComponent, e);
    }
        
    /**
     * Add a Point to the LineString of the Measure
     * @param mapViewer MapViewer
     * @param viewerMeasurements Array of ViewerMeasurement
     * @param e MouseEvent
     * @return True if a Point was added
     */
    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer,ViewerMeasurement[] viewerMeasurements,MouseEvent e) {
        if (!hasResults()) {
            // While drawing, adding the point is handed over to DrawUtil together with the
            // manager.
            return DrawUtil.addPointWhenAboveLineSegmentWhenDrawing(viewerMeasurements, measureManager, mapViewer, e);
        }
        // Gives null when no point was added; otherwise the new line, with the extra vertex,
        // replaces the stored one.
        SpatialObject spatialObject = DrawUtil.addPointWhenAboveLineSegment(polyline, crs, measureManager, mapViewer, e,true);
        if (spatialObject == null) {
            return false;
        }
        polyline = (SpatialLine)spatialObject;
        // Inserting a vertex counts as an edit: saved is cleared and the lengths are recomputed.
        saved = false;
        setLabels();
        return true;
    }
    
    /**
     * Mark the results as saved
     */
    @Override
    public void setSaved() {
        // Stays true until replacing, removing or inserting a vertex, or clearResults, resets it.
        saved = true;
    }

    /**
     * @return If results are saved
     */
    @Override
    public boolean isSaved() {
        // True only after setSaved and before any later edit or clear.
        return saved;
    }
    /**
     * Set a new SpatialObject in the Measure
     * @param proj CRS
     * @param spatialObject SpatialObject to set in the Measure
     */
    @Override
    public void setNewSpatialObject(String proj,SpatialObject spatialObject) {
        // Only a SpatialLine is accepted; any other object leaves the current state as it was.
        if (spatialObject instanceof SpatialLine) {
            crs = MeasureManager.INTERN_CRS;
            // The line is converted from proj into the internal CRS, so later drawing and editing
            // work the same as for a line built from picked points; saved is not changed here.
            polyline = (SpatialLine)spatialObject.transformCRS(proj,crs);
            setLabels();
        }
    }

    /**
     * Notifies the MeasureControl about changed measure options
     */
    @Override
    public void changedMeasureOptions() {
        
    }

    @Override
    public SpatialBox getDisplayBox(String proj) {
        // Always null; this control has no display box.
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
        // Always null; this control provides no display handles.
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        // Always null; this control has no pixel points.
        return null;
    }
    ////////////////////////////////////////////////////////////////////////
    // Attributes
    @Override
    public Double getAttributeFormula(int type,String crs_attribute,MapViewer mapViewer) {
        // Returns null with no finished line; otherwise maps the type code to a value from the
        // stored line or the manager. Codes 11 to 13 and 17 read vertex 0, 21 to 23 and 27 read
        // vertex 1, 83 to 136 read vertices 2 to 19, and any code not listed gives null.
        if (!hasResults()) {
            return null;
        }
        if (type == 11) {
            // Vertex coordinates are converted from crs into crs_attribute before the X, Y or Z
            // value is taken, so the attribute follows the requested CRS and not the storage CRS.
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 0),crs_attribute));
        } else if (type == 12) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 0),crs_attribute));
        } else if (type == 13) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 0),crs_attribute));
        }  else if (type == 17) {
            // Ground height for the Z of vertex 0, worked out through the map viewer; 27 does the
            // same for vertex 1.
            return DrawUtil.getGroundHeight(mapViewer,DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 0),crs_attribute));
        } else if (type == 21) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 1),crs_attribute));
        } else if (type == 22) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 1),crs_attribute));
        } else if (type == 23) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 1),crs_attribute));
        } else if (type == 27) {
            return DrawUtil.getGroundHeight(mapViewer,DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 1),crs_attribute));
        } else if (type == 31) {
            // Codes 31 to 35 take distances straight from the stored line in crs.
            return DrawUtil.getDistanceXYZ(crs, polyline);
        } else if (type == 32) {
            return DrawUtil.getDistanceXY(crs, polyline);
        } else if (type == 33) {
            return DrawUtil.getDistanceX(crs, polyline);
        } else if (type == 34) {
            return DrawUtil.getDistanceY(crs, polyline);
        } else if (type == 35) {
            return DrawUtil.getDistanceZ(crs, polyline);
        } else if (type == 41) {
            // Codes 41 to 43 are line lengths measured in MeasureManager.INTERN_CRS, the same
            // values setLabels formats for the panel.
            return DrawUtil.getLengthXYZ(crs, polyline, MeasureManager.INTERN_CRS);
        } else if (type == 42) {
            return DrawUtil.getLengthXY(crs, polyline, MeasureManager.INTERN_CRS);
        } else if (type == 43) {
            return DrawUtil.getLengthZ(crs, polyline, MeasureManager.INTERN_CRS);
        } else if (type == 51) {
           return null;
        } else if (type == 52) {
            return null;
        } else if (type == 61) {
            // Codes 61 and 62 are the slope and slant of the stored line.
            return DrawUtil.getSlope(crs, polyline);
        } else if (type == 62) {
            return DrawUtil.getSlant(crs, polyline);
        } else if (type == 63) {
            return null;
        }  else if (type == 64) {
            return null;
        } else if (type == 65) {
            return null;
        }  else if (type == 67) {
            // Linear reference values come from the manager, not from this line; so do codes 76 to
            // 79.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        }  else if (type == 68) {
            return null;
        }  else if (type == 69) {
            return null;
        }  else if (type == 70) {
            return null;
        }  else if (type == 71) {
            return null;
        }  else if (type == 72) {
            return null;
        }  else if (type == 73) {
            return null;
        }  else if (type == 74) {
            return null;
        }  else if (type == 75) {
            return null;
        }  else if (type == 76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
         }  else if (type == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
         }  else if (type == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
         }  else if (type == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
         } else if (type == 80) {
             // Codes 80 to 82 are the centre Z range, minimum and maximum kept by the manager.
             return measureManager.getCenterZRangeAttributeFormula();
        } else if (type == 81) {
             return measureManager.getCenterZMinAttributeFormula();
        } else if (type == 82) {
             return measureManager.getCenterZMaxAttributeFormula();
        } else if (type == 83) {
            // X for vertices from index 2 upward: index equals type minus 81, so 83 gives vertex 2
            // and 90 gives vertex 9.
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 2),crs_attribute));
        } else if (type == 84) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 3),crs_attribute));
        } else if (type == 85) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 4),crs_attribute));
        } else if (type == 86) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 5),crs_attribute));
        } else if (type == 87) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 6),crs_attribute));
        } else if (type == 88) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 7),crs_attribute));
        } else if (type == 89) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 8),crs_attribute));
        } else if (type == 90) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 9),crs_attribute));
        } else if (type == 91) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 10),crs_attribute));
        } else if (type == 92) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 11),crs_attribute));
        } else if (type == 93) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 12),crs_attribute));
        } else if (type == 94) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 13),crs_attribute));
        } else if (type == 95) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 14),crs_attribute));
        } else if (type == 96) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 15),crs_attribute));
        } else if (type == 97) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 16),crs_attribute));
        } else if (type == 98) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 17),crs_attribute));
        } else if (type == 99) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 18),crs_attribute));
        } else if (type == 100) {
            return new Double(DisplayCRSUtil.getPointX(crs,DrawUtil.getPositionIndex(polyline, 19),crs_attribute));
        } else if (type == 101) {
            // Y for vertices from index 2 upward: index equals type minus 99, so 101 gives vertex
            // 2 and 110 gives vertex 11.
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 2),crs_attribute));
        } else if (type == 102) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 3),crs_attribute));
        } else if (type == 103) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 4),crs_attribute));
        } else if (type == 104) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 5),crs_attribute));
        } else if (type == 105) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 6),crs_attribute));
        } else if (type == 106) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 7),crs_attribute));
        } else if (type == 107) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 8),crs_attribute));
        } else if (type == 108) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 9),crs_attribute));
        } else if (type == 109) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 10),crs_attribute));
        } else if (type == 110) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 11),crs_attribute));
        } else if (type == 111) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 12),crs_attribute));
        } else if (type == 112) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 13),crs_attribute));
        } else if (type == 113) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 14),crs_attribute));
        } else if (type == 114) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 15),crs_attribute));
        } else if (type == 115) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 16),crs_attribute));
        } else if (type == 116) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 17),crs_attribute));
        } else if (type == 117) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 18),crs_attribute));
        } else if (type == 118) {
            return new Double(DisplayCRSUtil.getPointY(crs,DrawUtil.getPositionIndex(polyline, 19),crs_attribute));
        } else if (type == 119) {
            // Z for vertices from index 2 upward: index equals type minus 117, so 119 gives vertex
            // 2 and 127 gives vertex 10.
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 2),crs_attribute));
        } else if (type == 120) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 3),crs_attribute));
        } else if (type == 121) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 4),crs_attribute));
        } else if (type == 122) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 5),crs_attribute));
        } else if (type == 123) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 6),crs_attribute));
        } else if (type == 124) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 7),crs_attribute));
        } else if (type == 125) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 8),crs_attribute));
        } else if (type == 126) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 9),crs_attribute));
        } else if (type == 127) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 10),crs_attribute));
        } else if (type == 128) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 11),crs_attribute));
        } else if (type == 129) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 12),crs_attribute));
        } else if (type == 130) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 13),crs_attribute));
        } else if (type == 131) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 14),crs_attribute));
        } else if (type == 132) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 15),crs_attribute));
        } else if (type == 133) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 16),crs_attribute));
        } else if (type == 134) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 17),crs_attribute));
        } else if (type == 135) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 18),crs_attribute));
        } else if (type == 136) {
            return new Double(DisplayCRSUtil.getPointZ(crs,DrawUtil.getPositionIndex(polyline, 19),crs_attribute));
        } else if (type == 138) {
            // Code 138 gives null, the same result as any unlisted code.
            return null;
        } 
        return null;
    }
    /**
     * Integer value of an attribute formula
     * @param type Type of Attribute
     * @return Integer value of the Formula
    */
    @Override
    public Integer getAttributeFormulaInt(int type) {
        // Every path in this method returns null, with or without a finished line, including for
        // code 137.
        if (!hasResults()) {
            return null;
        }
        if (type == 137) {
            return null;
        }
        return null;
    }
    /**
     * Get Type of Attribute Formulas of Measure
     * @return  Type of Attribute Formulas
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        // Returns null for this control.
        return null;
    }

}
