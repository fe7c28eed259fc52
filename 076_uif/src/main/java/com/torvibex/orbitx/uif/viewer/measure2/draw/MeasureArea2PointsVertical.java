/*
 * Lets the user measure a vertical rectangle from two picked points. The two points' XY positions
 * are the ends of one horizontal edge, and their two Z values are the heights of the lower and
 * upper edges. While fewer than two points exist, drawMeasurement and drawOnMap2D draw a preview
 * that follows the cursor. When exactly two picks reach drawMeasurement, it builds the rectangle
 * once, stores it in MeasureManager.INTERN_CRS and fills the area label through setLabels. The crs
 * field doubles as the result flag, so nearly every query, drawing and editing method checks
 * hasResults first and clearResults resets it. Handle edits change or replace the stored area,
 * clear saved and recompute the label.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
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
 * Holds at most one measurement at a time. The owning manager supplies unit formatting, the shared
 * info rows, the bounds coordinate and repaint requests.
 */
public class MeasureArea2PointsVertical extends MeasureControl{
    /**
     * Owning manager, used for unit strings, the linear-reference and center-Z rows and values,
     * setBoundsCoordinate and refresh.
     */
    private MeasureManager parent;
    /**
     * CRS the stored area's coordinates are in. It is null while there is no result, and the only
     * value ever assigned is MeasureManager.INTERN_CRS.
     */
    private String crs;
    /**
     * Finished rectangle, or its edited outline, in crs. It is assigned in the same block as crs
     * when the result is built and is nulled with crs in clearResults.
     */
    private SpatialArea area;

    //measure labels
    private HashMap<String, String> results;

    //save
    private boolean saved;

    //handles
    private int handleIndex;
    /**
     * Handle hit by the last canRemoveMeasureHandle, or -1 after a miss. It is read by
     * removeMeasureHandle, just as handleIndex is set by canReplaceMeasureHandle and read by
     * replaceMeasureHandle, so each can-call must come before its action.
     */
    private int removeHandleIndex;

    /**
     * Starts without a result: crs and area stay null until two points are picked in
     * drawMeasurement.
     */
    public MeasureArea2PointsVertical(MeasureManager parent){
        this.parent = parent;
        this.results = new HashMap<String, String>();
    }

    @Override
    public int getType(){
        return MeasureControlType.AREA;
    }

    @Override
    public int getMeasureType(){
        return 6;
    }

    @Override
    public int getMode() {
        return 12;
    }

    @Override
    public String getDescription(){
        return getTitle();
    }

    /**
     * Static so the title can be read without an instance, and getDescription returns the same
     * text.
     */
    public static String getTitle(){
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.area.2points_vertical", "Vertical rectangular area");
    }

    @Override
    public boolean acceptsMeasureClick() {
        return true;
    }

    /**
     * The what argument is ignored. Clearing crs is what makes hasResults false, so the next
     * drawMeasurement starts a new two-point pick.
     */
    @Override
    public void clearResults(int what){
        this.crs = null;
        this.area = null;
        this.results.clear();
        this.saved = false;
    }

    /**
     * Builds the panel rows in a fixed order: area, then the parent's linear-reference rows, then
     * the center-Z rows, then error, then default rows up to MeasureManager.MAX_LABELS_RESULT. The
     * order is the same with or without a result, and the padding loop runs zero times once the
     * rows already reach that limit.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision){
                ArrayList<InfoProperty> list;

        // Without a result the area and error rows are empty placeholders, and the parent helpers
        // get true instead of false, so the panel shows its labels before any point is picked.
        if(!hasResults()){
            //empty
            list = new ArrayList<>();
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ")));

            //line reference
            this.parent.addLinearReferenceInfoProperty(list, true);

            //center z
            this.parent.addCenterZRangeInfoProperty(list, true);
            
            //error
            if(!exactPrecision)
                list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            else
                list.add(InfoProperty.getDefaultInfoProperty());

            //fill rest of space
            for (int i = list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++)
                list.add(InfoProperty.getDefaultInfoProperty());
            
            return list;
        }

        //result
        String areaXYZ = this.results.get("areaXYZ");
 
        //list
        list = new ArrayList<>();
        // The value is the preformatted string that setLabels stored under "areaXYZ"; the suffix
        // comes from UnitManager.getSuffixUnit2 for the parent's display unit.
        list.add(new InfoProperty("areaXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ"), areaXYZ, UnitManager.getSuffixUnit2(this.parent.getDisplayUnit())));
        
        //line reference
        this.parent.addLinearReferenceInfoProperty(list, false);

        //center z
        this.parent.addCenterZRangeInfoProperty(list, false);
        
        //error
        if(!exactPrecision)
            list.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3), ""));
        else
            list.add(InfoProperty.getDefaultInfoProperty());
            
        //fill rest of space
        for (int i = list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++)
            list.add(InfoProperty.getDefaultInfoProperty());
        
        return list;
    }
    
    /**
     * Recomputes the label from the current area, and callers must have crs and area set because
     * both are used without a null check. areas[0] is formatted by parent.getUnitValue2 and stored
     * under "areaXYZ", the key read by getInfoProperties and drawMeasurement. The parent's bounds
     * coordinate moves to the centre of the area's bounds, e.g. corners (0,0,10) and (4,3,12) give
     * (2,1.5,11).
     */
    @Override
    public void setLabels(){
        this.results.clear();
        
        //areas
        double[] areas = DrawUtil.calculateAreas(this.crs, this.area, MeasureManager.INTERN_CRS);
        //unit
        String areaXYZ = this.parent.getUnitValue2(areas[0], 5, false);
        
        //labels
        this.results.put("areaXYZ", areaXYZ);

        //set bounds coordinate
        this.parent.setBoundsCoordinate(new CRSCoordinate(this.crs, this.area.getBounds().getCenter3D()));
    }

    /**
     * Presence of a result is decided by crs alone, not by area.
     */
    @Override
    public boolean hasResults() {
        if(this.crs != null)
            return true;
        return false;
    }

    /**
     * Called with the view's crs and the points picked so far, and does one of three things: draw
     * the finished area, turn exactly two picks into the stored area, or draw a preview. When it
     * builds the result it requests a parent refresh and returns without drawing it, so the
     * rectangle first appears on a later call once hasResults is true.
     */
    @Override
    public void drawMeasurement(Graphics2D g2, ViewerComponent visualMap, PointMeasurement[] map2DMeasurements, ViewerMeasurement[] panoramicMeasurements, ViewProjection projection, String crs, OPoint3D mousePosition, Point mousePoint, Rectangle rectangle, GraphicAttributes attributes, boolean ctrlDown, boolean shiftDown, boolean altDown){
        //if has results, draw area
        if(hasResults()){
            //transform to view crs
            SpatialObject areaC = this.area.transformCRS(this.crs, crs);

            //fill
            DrawGraphicsUtil.drawSpatialArea(areaC, projection, g2, attributes.getFillAreaColor(), attributes.getFillComposite(), attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());

            //handles
            DrawGraphicsUtil.drawSpatialPoints(areaC, projection, g2, attributes.getHandler(), attributes.getHandlerComposite());

            //labels
            if(attributes.showLabels()){
                // The label text is built from the "areaXYZ" entry that setLabels filled.
                String label = DrawUtil.getLabel(this.parent, this.results, "areaXYZ", 2);
                DrawGraphicsUtil.drawAreaLabel(this.parent, areaC, projection, g2, 0.0, label, attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels());
            }

            // Returning here stops the pick and preview stages below from running once a result
            // exists.
            return;
        }

        //----------------------------------------

        //if only 2 points set, set area
        if(map2DMeasurements.length == 2){
            // Picks are converted to world positions in the view crs. If fewer than two convert,
            // the size check fails and control falls through to the two-viewer and preview stages.
            ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(map2DMeasurements, crs);
            if(positions.size() == 2){
                //calculate area
                OPoint3D position0 = positions.get(0);
                OPoint3D position1 = positions.get(1);
                // The two extra corners swap heights: position2 stands at position0's XY with
                // position1's Z, and position3 stands at position1's XY with position0's Z.
                OPoint3D position2 = new OPoint3D(position0.getX(), position0.getY(), position1.getZ(), true);
                OPoint3D position3 = new OPoint3D(position1.getX(), position1.getY(), position0.getZ(), true);
                // The corner order 0,3,1,2 walks the edge at position0's height and then back
                // along the edge at position1's height, so the outline does not cross itself.
                // Example: picks (0,0,10) and (4,3,12) give (0,0,10), (4,3,10), (4,3,12),
                // (0,0,12), a vertical rectangle 5 wide (the XY distance) and 2 high.
                SpatialArea areaW = DrawUtil.createSpatialAreaFromPointTriplet(position0, position3, position1, position2);

                //set to internal crs
                this.crs = MeasureManager.INTERN_CRS;
                // Converts from the view crs, the crs parameter, into the internal crs. this.crs
                // is therefore assigned first, since it is the target here; later draws transform
                // back into whatever crs they receive.
                this.area = (SpatialArea)areaW.transformCRS(crs, this.crs);

                //set labels
                setLabels();

                //refresh
                this.parent.refresh(true);

                return;
            }
        }

        //measuring in 2 viewers, draw lines and handles
        if(!this.parent.isMeasureIn1Viewer()){
            //line measure 2 viewers
            DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(panoramicMeasurements, projection, g2, mousePoint, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), 2);

            //handle
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(panoramicMeasurements, projection, g2, rectangle, attributes.getHandler(), attributes.getHandlerComposite());
            // In two-viewer mode only the panoramic picks are drawn as lines and handles, and the
            // single-viewer preview below is skipped.
            return;
        }

        //----------------------------------------

        //1st point is set, set cursor position as next point
        ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(map2DMeasurements, crs);
        // With one pick, the cursor acts as the second point and the same four corners as the
        // final area are built, so the preview matches the result the second click produces.
        if(positions.size() == 1){
            // Without a cursor position, only the single pick is drawn as a handle.
            if(mousePosition != null){
                OPoint3D position1 = positions.get(0);
                OPoint3D position2 = new OPoint3D(position1.getX(), position1.getY(), mousePosition.getZ(), true);

                OPoint3D position3 = new OPoint3D(mousePosition.getX(), mousePosition.getY(), position1.getZ(), true);

                //construct area
                SpatialArea area = DrawUtil.createSpatialAreaFromPointTriplet(position1, position3, mousePosition, position2);

                //draw
                DrawGraphicsUtil.drawSpatialArea(area, projection, g2, attributes.getFillAreaColor(), attributes.getFillComposite(), attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
                DrawGraphicsUtil.drawSpatialPoints(area, projection, g2,  attributes.getHandler(), attributes.getHandlerComposite());

                return;
            }

            //draw point
            OPoint3D position = positions.get(0);
            // Reached only when the cursor position is null; with zero picks the size check fails
            // and nothing is drawn.
            DrawGraphicsUtil.drawSpatialPoint(position, projection, g2, attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    /**
     * Null until a result exists; once set it is the internal crs the area is stored in.
     */
    @Override
    public String getCRS(){
        return this.crs;
    }

    /**
     * Always false; the result is created in drawMeasurement as soon as the second point arrives,
     * not by an explicit stop.
     */
    @Override
    public boolean canStopMeasurement(){
        return false;
    }

    //----------------

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions map2DActions) {

    }

    /**
     * Map2D counterpart of drawMeasurement that places shapes through an AffineTransform instead
     * of a ViewProjection. It draws the finished area converted to the view definition's crs, or a
     * cursor preview after one pick. It never creates the result, so the stored area is only built
     * in drawMeasurement.
     */
    @Override
    public void drawOnMap2D(Graphics2D g2, PointMeasurement[] map2DMeasurements, ViewDefinition viewDefinition, AffineTransform at, OPoint3D mousePosition, GraphicAttributes attributes){
        //if has results, draw area
        if(hasResults()){
            //transform to view crs
            SpatialObject areaC = this.area.transformCRS(this.crs, viewDefinition.getCRS());

            //fill
            DrawGraphicsUtil.drawSpatialAreaOnMap2D(areaC, at, g2, attributes.getFillAreaColor(), attributes.getFillComposite(), attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());

            //handles
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(areaC, at, g2, attributes.getHandler(), attributes.getHandlerComposite());

            return;
        }

        //----------------------------------------

        //get crs
        String crs = viewDefinition.getCRS();

        //1st point is set, set cursor position as next point
        ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(map2DMeasurements, crs);
        // Same corner construction as the preview in drawMeasurement, here in the view
        // definition's crs.
        if(positions.size() == 1){
            if(mousePosition != null){
                OPoint3D position1 = positions.get(0);
                OPoint3D position2 = new OPoint3D(position1.getX(), position1.getY(), mousePosition.getZ(), true);

                OPoint3D position3 = new OPoint3D(mousePosition.getX(), mousePosition.getY(), position1.getZ(), true);

                //construct area
                SpatialArea area = DrawUtil.createSpatialAreaFromPointTriplet(position1, position3, mousePosition, position2);

                //draw
                DrawGraphicsUtil.drawSpatialAreaOnMap2D(area, at, g2, attributes.getFillAreaColor(), attributes.getFillComposite(), attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
                DrawGraphicsUtil.drawSpatialObjectOnMap2D(area, at, g2,  attributes.getHandler(), attributes.getHandlerComposite());

                return;
            }

            //draw point
            OPoint3D position = positions.get(0);
            DrawGraphicsUtil.drawSpatialPointOnMap2D(position, at, g2, attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    //--------------

    @Override
    public SpatialObject getSpatialObject(String crs){
        // Null without a result; otherwise DrawUtil converts the stored area from its internal crs
        // into the requested crs.
        if(!hasResults())
            return null;

        return DrawUtil.getSpatialAreaFromSpatialArea(this.area, this.crs, crs);
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String crs){
        // This measurement has no second object, whatever type or crs is requested.
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crs){
        // Same conversion as getSpatialObject, returned as a list; the type argument is not used.
        if(!hasResults())
            return null;

        return DrawUtil.getListSpatialAreaFromSpatialArea(this.area, this.crs, crs);
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures(){
        return null;
    }

    //----------------

    @Override
    public void setNewSpatialObject(String crs, SpatialObject spatialObject) {

    }

    //-------------

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> measures) {
        // Two-viewer picking counts as complete once at least two viewer measurements exist,
        // matching the two points this control needs.
        if(measures.size() >= 2)
            return true;
        return false;
    }

    /**
     * Hit-tests the mouse against the area's handles in the viewer's crs and keeps the hit in
     * handleIndex for the next replaceMeasureHandle. The index is reset to -1 first, so a miss or
     * a missing result leaves -1 rather than an earlier hit.
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent visualMap, ViewerMeasurement[] panoramicMeasurements, MouseEvent evt){
        //handle index
        this.handleIndex = -1;

        if(!hasResults())
            return false;

        //visual map crs
        String crsVisual = visualMap.getMapViewer().getViewCRS();

        //get spatial area in visualmap crs
        SpatialObject spatial = this.area.transformCRS(this.crs, crsVisual);

        //check
        this.handleIndex = DrawUtil.hasMeasureHandle(spatial, visualMap, evt);
        if(handleIndex == -1)
            return false;

        return true;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent visualMap, ViewerMeasurement[] panoramicMeasurements, MouseEvent evt){
        // Uses handleIndex from the preceding canReplaceMeasureHandle and passes the area with its
        // own crs to DrawUtil. this.area is not reassigned, so the move has to act on the passed
        // object; the area is then marked unsaved and the label recomputed.
        if(!hasResults())
            return;

        //crs of spatial object
        String crsOwn = this.crs;

        //replace
        DrawUtil.replaceMeasureHandle(this.handleIndex, this.area, crsOwn, visualMap, evt.getPoint());

        //changed
        this.saved = false;

        //set labels
        setLabels();
    }

    /**
     * Mirrors canReplaceMeasureHandle for removal, keeping the hit in removeHandleIndex. It
     * refuses once the outline lists three or fewer coordinates, so a removal only starts from
     * four or more.
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent visualMap, MouseEvent evt){
        //handle index
        this.removeHandleIndex = -1;

        if(!hasResults())
            return false;

        //has only 3 coordinates
        if(this.area.listCoordinates().length <= 3)
            return false;

        //visual map crs
        String crsVisual = visualMap.getMapViewer().getViewCRS();

        //get spatial area in visualmap crs
        SpatialObject spatial = this.area.transformCRS(this.crs, crsVisual);

        //check
        this.removeHandleIndex = DrawUtil.hasMeasureHandle(spatial, visualMap, evt);
        if(this.removeHandleIndex == -1)
            return false;

        return true;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent visualMap, MouseEvent evt){
        if(!hasResults())
            return;

        // A -1 left by a missed hit test makes removal a no-op.
        if(this.removeHandleIndex == -1)
            return;

        //remove
        SpatialObject spatial = DrawUtil.removeMeasureHandle(this.removeHandleIndex, this.area, false);
        // Unlike a handle move, removal returns a new object, which is cast back to SpatialArea
        // and replaces the stored area.
        this.area = (SpatialArea)spatial;

        //changed
        this.saved = false;

        //set labels
        setLabels();
    }

    //--------------

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> map2DMeasures) {
        return false;
    }

    //-----------

    @Override
    public boolean aboveLineSegment(ViewerComponent visual, ViewerMeasurement[] panoramicMeasurements, MouseEvent evt) {
        // The edge hit test works in the viewer's crs, like the handle tests; without a result
        // there are no edges to hit.
        if(!hasResults())
            return false;

        //visual map crs
        String crsVisual = visual.getMapViewer().getViewCRS();

        //get spatial objecti in visualmap crs
        SpatialObject spatial = this.area.transformCRS(this.crs, crsVisual);

        //check
        return DrawUtil.aboveLineSegment(spatial, visual, evt);
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] panoramicMeasurements, MouseEvent evt) {
        if(!hasResults())
            return false;

        //add point
        SpatialObject spatial = DrawUtil.addPointWhenAboveLineSegment(this.area, this.crs, this.parent, mapViewer, evt, false);
        // A null from DrawUtil means no point was inserted and the state stays as it was;
        // otherwise the returned outline replaces area and the label is recomputed.
        if(spatial == null)
            return false;

        this.area = (SpatialArea)spatial;

        //changed
        this.saved = false;

        //set labels
        setLabels();

        return true;
    }

    //--------

    @Override
    public void setSaved() {
        // Only this method sets the flag. clearResults and each handle edit clear it, so any
        // change after saving reports unsaved again.
        this.saved = true;
    }

    @Override
    public boolean isSaved() {
        return this.saved;
    }

    @Override
    public void changedMeasureOptions() {

    }

    /**
     * No display box, hotspots or pixel points are kept for this measurement, so these methods
     * return null or do nothing.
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

    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId){
        return null;
    }

   @Override
    public ArrayList<OPoint3D> getPixelPoints(){
        return null;
    }

    /******************************************************************/
    /************************* ATTRIBUTES *****************************/
    /******************************************************************/

    @Override
    public Double getAttributeFormula(int attribute, String crs, MapViewer mapViewer){
        // Maps attribute codes to values for the stored area, returning null without a result or
        // for a code not handled here. Point values come from DrawUtil.getPositionIndex on the
        // stored outline and are converted into the requested crs by DisplayCRSUtil. Codes 11 to
        // 13 read X, Y and Z of index 0.
        if(!hasResults())
            return null;


        //area
        if(attribute == 11){
            return new Double(DisplayCRSUtil.getPointX(this.crs, DrawUtil.getPositionIndex(this.area, 0), crs));
        }

        if(attribute == 12){
            return new Double(DisplayCRSUtil.getPointY(this.crs, DrawUtil.getPositionIndex(this.area, 0), crs));
        }

        if(attribute == 13){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 0), crs));
        }

        if(attribute == 17){
            // Ground height is derived by DrawUtil from the map viewer and index 0's Z in the
            // requested crs; code 27 does the same for index 1.
            return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 0), crs));
        }

        if(attribute == 21){
            // Codes 21 to 23 read X, Y and Z of index 1, the second corner.
            return new Double(DisplayCRSUtil.getPointX(this.crs, DrawUtil.getPositionIndex(this.area, 1), crs));
        }

        if(attribute == 22){
            return new Double(DisplayCRSUtil.getPointY(this.crs, DrawUtil.getPositionIndex(this.area, 1), crs));
        }

        if(attribute == 23){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 1), crs));
        }

        if(attribute == 27){
            return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 1), crs));
        }

        // Codes 31 to 35 yield no value for this measurement.
        if(attribute == 31){
            return null;
        }

        if(attribute == 32){
            return null;
        }

        if(attribute == 33){
            return null;
        }

        if(attribute == 34){
            return null;
        }

        if(attribute == 35){
            return null;
        }

        //lengths

        if(attribute == 41){
            // Lengths and areas are computed in the internal crs whatever crs is passed in. Codes
            // 41 to 43 return entries 0 to 2 of the lengths array.
            double[] lengths = DrawUtil.calculateLengths(this.crs, this.area, MeasureManager.INTERN_CRS);
            return new Double(lengths[0]);
        }

        if(attribute == 42){
            double[] lengths = DrawUtil.calculateLengths(this.crs, this.area, MeasureManager.INTERN_CRS);
            return new Double(lengths[1]);
        }

        if(attribute == 43){
            double[] lengths = DrawUtil.calculateLengths(this.crs, this.area, MeasureManager.INTERN_CRS);
            return new Double(lengths[2]);
        }

        //areas

        if(attribute == 51){
            // Code 51 returns areas[0], the same value setLabels formats as Area XYZ, and code 52
            // returns areas[1].
            double[] areas = DrawUtil.calculateAreas(this.crs, this.area, MeasureManager.INTERN_CRS);
            return new Double(areas[0]);
        }

        if(attribute == 52){
            double[] areas = DrawUtil.calculateAreas(this.crs, this.area, MeasureManager.INTERN_CRS);
            return new Double(areas[1]);
        }

        if(attribute == 61){
            return null;
        }

        if(attribute == 62){
            return null;
        }

        if(attribute == 63){
            return null;
        }

        if(attribute == 64){
            return null;
        }

        if(attribute == 65){
            return null;
        }

        if(attribute == 67){
            // Codes 67 and 76 to 82 come from the parent's shared linear-reference and center-Z
            // values rather than from this area.
            return this.parent.getLinearReferenceAttributeFormulaLength();
        }

        if(attribute == 68){
            return null;
        }

        if(attribute == 69){
            return null;
        }

        if(attribute == 70){
            return null;
        }

        if(attribute == 71){
            return null;
        }

        if(attribute == 72){
            return null;
        }

        if(attribute == 73){
            return null;
        }

        if(attribute == 74){
            return null;
        }

        if(attribute == 75){
            return null;
        }

        if(attribute == 76){
            return this.parent.getLinearReferenceAttributeFormulaDistanceXYZ();
        }

        if(attribute == 77){
            return this.parent.getLinearReferenceAttributeFormulaDistanceXY();
        }

        if(attribute == 78){
            return this.parent.getLinearReferenceAttributeFormulaDistanceZ();
        }

        if(attribute == 79){
            return this.parent.getLinearReferenceAttributeFormulaTimestamp();
        }

        if(attribute == 80){
            return this.parent.getCenterZRangeAttributeFormula();
        }

        if(attribute == 81){
            return this.parent.getCenterZMinAttributeFormula();
        }

        if(attribute == 82){
            return this.parent.getCenterZMaxAttributeFormula();
        }

        if(attribute == 83){
            return null;
        }

        if(attribute == 84){
            return null;
        }

        if(attribute == 85){
            return null;
        }

        if(attribute == 86){
            return null;
        }

        if(attribute == 87){
            return null;
        }

        if(attribute == 88){
            return null;
        }

        if(attribute == 89){
            return null;
        }

        if(attribute == 90){
            return null;
        }

        if(attribute == 91){
            return null;
        }

        if(attribute == 92){
            return null;
        }

        if(attribute == 93){
            return null;
        }

        if(attribute == 94){
            return null;
        }

        if(attribute == 95){
            return null;
        }

        if(attribute == 96){
            return null;
        }

        if(attribute == 97){
            return null;
        }

        if(attribute == 98){
            return null;
        }

        if(attribute == 99){
            return null;
        }

        if(attribute == 100){
            return null;
        }

        if(attribute == 101){
            return null;
        }

        if(attribute == 102){
            return null;
        }

        if(attribute == 103){
            return null;
        }

        if(attribute == 104){
            return null;
        }

        if(attribute == 105){
            return null;
        }

        if(attribute == 106){
            return null;
        }

        if(attribute == 107){
            return null;
        }

        if(attribute == 108){
            return null;
        }

        if(attribute == 109){
            return null;
        }

        if(attribute == 110){
            return null;
        }

        if(attribute == 111){
            return null;
        }

        if(attribute == 112){
            return null;
        }

        if(attribute == 113){
            return null;
        }

        if(attribute == 114){
            return null;
        }

        if(attribute == 115){
            return null;
        }

        if(attribute == 116){
            return null;
        }

        if(attribute == 117){
            return null;
        }

        if(attribute == 118){
            return null;
        }

        //z of the area points by index

        if(attribute == 119){
            // Codes 119 to 136 give the Z of outline indexes 2 to 19, the index being the code
            // minus 117; for example code 120 reads index 3.
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 2), crs));
        }

        if(attribute == 120){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 3), crs));
        }

        if(attribute == 121){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 4), crs));
        }

        if(attribute == 122){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 5), crs));
        }

        if(attribute == 123){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 6), crs));
        }

        if(attribute == 124){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 7), crs));
        }

        if(attribute == 125){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 8), crs));
        }

        if(attribute == 126){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 9), crs));
        }

        if(attribute == 127){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 10), crs));
        }

        if(attribute == 128){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 11), crs));
        }

        if(attribute == 129){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 12), crs));
        }

        if(attribute == 130){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 13), crs));
        }

        if(attribute == 131){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 14), crs));
        }

        if(attribute == 132){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 15), crs));
        }

        if(attribute == 133){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 16), crs));
        }

        if(attribute == 134){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 17), crs));
        }

        if(attribute == 135){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 18), crs));
        }

        if(attribute == 136){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(this.area, 19), crs));
        }

        if(attribute == 138){
            return null;
        }

        // Any other code, including gaps between the handled ones such as 137, falls through to
        // null.
        return null;
    }

    /**
     * No integer attributes are produced, so every path returns null.
     */
    @Override
    public Integer getAttributeFormulaInt(int attribute){
        if(!hasResults())
            return null;

        if(attribute == 137){
            return null;
        }

        return null;
    }

    /**
     * Returns null rather than an empty list, so callers must handle null.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions()
    {
        return null;
    }
}
