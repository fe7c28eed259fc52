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
 * Free horizontal area with Ground
 */
public class MeasureAreaFreePointsHorizontalWithGround extends MeasureControl {
    private MeasureManager measureManager;

    /**
     * Non-null only once a measurement has been committed in drawMeasurement. hasResults tests
     * this field alone, and area, line and labels are only valid while it is set. It is the CRS
     * that area and line are stored in.
     */
    private String crs;
    private SpatialArea area;
    private SpatialLine line;
    /**
     * Temp points in viewCRS3D, ground point first; filled while drawing and read when the live
     * measurements are gone.
     */
    private ArrayList<CRSCoordinate> coordinates;
    /**
     * Formatted values under the keys areaXYZ and distanceZ, filled by setLabels.
     */
    private HashMap<String, String> labels;
    private boolean saved;
    //Measure handle 
    private int handleIndex;
    /**
     * Set by canRemoveMeasureHandle and used by removeMeasureHandle; -1 when there is nothing to
     * remove.
     */
    private int removeHandleIndex;

    public MeasureAreaFreePointsHorizontalWithGround(MeasureManager measureManager) {
        this.measureManager = measureManager;
        // The lists are created once and only cleared afterwards, so they are never null.
        coordinates = new ArrayList<CRSCoordinate>();
        labels = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        return MeasureControlType.AREA;
    }

    @Override
    public int getMeasureType(){
        return 6;
    }

    @Override
    public int getMode() {
        return 27;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle(){
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.area.free.points.horizontal.with.ground", "Free horizontal area with Ground");
    }


    @Override
    public boolean acceptsMeasureClick(){

        return true;
    }

    /**
     * Clear the measure values
     */
    @Override
    public void clearResults(int what) {
        //Clear result values
        crs = null;
        // crs was nulled just above, so hasResults is false from here on and the next paint can
        // commit a new area. The what argument is not used.
        area = null;
        line = null;
        coordinates.clear();
        labels.clear();
        // A cleared measure is never reported as saved.
        saved = false;
    }

    /**
     * Both paths build rows in the same order: area, Z distance, linear reference, center Z range,
     * error, then placeholders. The flag passed to the manager chooses empty rows or values.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double measureError, boolean hideMeasureError){

        if(!hasResults()){
            ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
            //Area coordinates
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ")));
            //Distance Z
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z", "Distance Z")));
            //Linear reference
            measureManager.addLinearReferenceInfoProperty(list, true);
            //Center z value
            measureManager.addCenterZRangeInfoProperty(list, true);
            //Error XYZ
            if(!hideMeasureError){
                list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            }
            else{
                // A blank placeholder keeps the rows in the same order whether or not the error
                // row is shown.
                list.add(InfoProperty.getDefaultInfoProperty());
            }
            //Fill empty InfoProperty objects
            for(int i=list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++){
                // Padding only; a list that already has MAX_LABELS_RESULT rows gets nothing added.
                list.add(InfoProperty.getDefaultInfoProperty());
            }
            return list;
        }
        //Has results: show values
        String areaXYZ = labels.get("areaXYZ");
        String distanceZ = labels.get("distanceZ");
        ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
        //Area XYZ
        list.add(new InfoProperty("areaXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ"),
                areaXYZ, UnitManager.getSuffixUnit2(measureManager.getDisplayUnit()))
        );
        //Distance Z
        list.add(new InfoProperty("distanceZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z", "Distance Z"),
                distanceZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit()))
        );
        //Linear reference
        measureManager.addLinearReferenceInfoProperty(list, false);
        //Center z value
        measureManager.addCenterZRangeInfoProperty(list, false);
        //Error
        if(!hideMeasureError){
            // The error is shown with 3 decimals and no unit suffix.
            list.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"),
                    Numbers.doubleToString(measureError, 3), ""));
        }
        else{
            list.add(InfoProperty.getDefaultInfoProperty());
        }
        //Fill empty InfoProperty objects
        for(int i=list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++){
            list.add(InfoProperty.getDefaultInfoProperty());
        }
        return list;
    }

    /**
     * Fill labels 
     */
    @Override
    public void setLabels(){
        //1. Clear labels
        labels.clear();
        //---
        //2. Area XYZ 
        //Calculate value
        double[] areaValues = DrawUtil.calculateAreas(crs, area, MeasureManager.INTERN_CRS);
        //-Unit conversion
        String areaXYZ = measureManager.getUnitValue2(areaValues[0], 5, false);
        //-Add the value to the labels
        labels.put("areaXYZ", areaXYZ);
        //---
        //3. Z distance
        double distanceZ = DrawUtil.getDistanceZ(crs, line);
        //-Unit conversion
        String distanceZValue = measureManager.getUnitValue1(distanceZ, 3, false);
        //-Add the value to the labels
        labels.put("distanceZ", distanceZValue);
        //---
        //4. Set bounds coordinate
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, area.getBounds().getCenter3D()));

    }


    /**
     * Check if has a measure
     * @return
     */
    @Override
    public boolean hasResults(){
        // Only crs is checked; area, line and labels are set together with it.
        if(crs != null){
            return true;
        }
        return false;
    }

    /**
     * Draw the measure on viewer 3D
     * @param g Draw component
     * @param viewer Viewer component
     * @param measurements Point measurement created with Pick World Position in viewer 3D
     * @param viewerMeasurements ViewerMeasurement create when measure 2 viewers 3D
     * @param viewDefinition Viewer configuration
     * @param viewCRS3D Viewer 3D global CRS
     * @param v3DMousePoint Viewer 3D point with the mouse position
     * @param mouseMap2D Mouse position: use for the temp measure
     * @param attributes Graphic attributes
     * @param ctrlDown true while the Ctrl key is down
     * @param shiftDown true while the Shift key is down
     * @param altDown true while the Alt key is down 
     */
    @Override	
    public void drawMeasurement(Graphics2D g,
            ViewerComponent viewer,
            PointMeasurement[] measurements,
            ViewerMeasurement[] viewerMeasurements,
            ViewProjection viewDefinition, String viewCRS3D,
            OPoint3D v3DMousePoint, Point mouseMap2D, Rectangle viewBounds,
            GraphicAttributes attributes,
            boolean ctrlDown, boolean shiftDown, boolean altDown){

        // With results, the stored line and area are transformed from crs to the view CRS on each
        // paint. The return below skips the temp branches and the two-viewer guide lines.
        if(hasResults()){
            //Has results: draw the area with the different colors and values on labels
            //---
            //1. Draw the line
            //Convert line to CRS View
            SpatialObject localLine = line.transformCRS(crs, viewCRS3D);
            //-Lines
            DrawGraphicsUtil.drawSpatialLine(localLine, viewDefinition, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
            //-Handle points
            Coordinate coordinate = DrawUtil.getCoordinate(localLine, true);
            DrawGraphicsUtil.drawSpatialCoordinate(coordinate, viewDefinition, g, attributes.getHandler(), attributes.getHandlerComposite());
            //-Labels
            if(attributes.showLabels()){
                // The key must match the one set in setLabels.
                String label = DrawUtil.getLabel(measureManager, labels, "distanceZ", 1);
                DrawGraphicsUtil.drawLineLabel(measureManager, localLine, viewDefinition, g, label,
                        attributes.getTextColorLabels(), attributes.getFontLabels(),
                        attributes.getFillColorLabels(), attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels()
                );
            }
            //---
            //2. Draw the area
            //Convert area to CRS View
            SpatialObject localArea = area.transformCRS(crs, viewCRS3D);
            //-Area
            DrawGraphicsUtil.drawSpatialArea(localArea, viewDefinition, g,
                    attributes.getFillAreaColor(), attributes.getFillComposite(),
                    attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke()
            );
            //Handle point
            DrawGraphicsUtil.drawSpatialPoints(localArea, viewDefinition, g, attributes.getHandler(), attributes.getHandlerComposite());
            //-Label
            if(attributes.showLabels()){
                //Label
                String labelArea = DrawUtil.getLabel(measureManager, labels, "areaXYZ", 2);
                DrawGraphicsUtil.drawAreaLabel(measureManager, localArea, viewDefinition, g, 0.0,
                        labelArea, attributes.getTextColorLabels(), attributes.getFontLabels(),
                        attributes.getFillColorLabels(), attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels());
            }
            return;
        }
        //--- 

        //No results: draw a temp measure of the first line
        //Temp measure with measureIn2Viewers
        if(measurements.length >= 4 && measurements.length == viewerMeasurements.length){
            //Four or more points measure and with a ViewerMeasurements: measure the first line when measure two images
            //1. Coordinates
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(measurements, viewCRS3D);
            // The returned list is checked again because the code below reads it up to index
            // size-1. viewerMeasurements is read at the same indices, and the length match above
            // keeps those in range.
            if(worldPositions.size() >= 4){
                // If the manager reports the measure as not active, the result is committed
                // without the two-viewer check.
                if(!measureManager.getMeasureActive() || DrawUtil.measureIn2ViewersOK(measureManager, viewerMeasurements, measurements)){
                    //Measure in 2 viewers : the line is horizontal 
                    ArrayList<OPoint3D> planePoints = new ArrayList<OPoint3D>();
                    //Two first points
                    OPoint3D pt1 = worldPositions.get(0);
                    OPoint3D pt2 = worldPositions.get(1);
                    OPoint3D pt3 = worldPositions.get(2);
                    //Calculate the second position on the same plane before and with the intersection with the viewer on line
                    OPoint3D planePoint2 = DrawUtil.getIntersectionPointWithViewerMeasurement2(measureManager, viewDefinition, pt1, viewerMeasurements[1], pt2);
                    // Every later vertex is projected using planePoint2 as reference, so all area
                    // points lie on the plane fixed by the second pick.
                    OPoint3D planePoint3 = DrawUtil.getPlanePointWithViewerMeasurement2(planePoint2, viewDefinition, viewerMeasurements[2], pt3);
                    //Add two first points 
                    planePoints.add(planePoint2);
                    planePoints.add(planePoint3);
                    //Check others points
                    OPoint3D prevPt = planePoint2.copy(true); 
                    OPoint3D currPt = planePoint3.copy(true);
                    // Indices 0 to 2 are already used above, so the walk starts at 2 and each step
                    // reads index i+1. With 5 world positions, steps 2 and 3 add one vertex each,
                    // and the area gets 4 vertices, one fewer than the points picked, since pt1
                    // stays out of it.
                    int i=2;
                    while(i < worldPositions.size()){
                        // Only the steps before the last read a new point; on the last index
                        // nothing is added.
                        if(i != worldPositions.size() - 1){
                            //Add measure points implicates and calculate the horizontal line
                            OPoint3D pt4 = worldPositions.get(i+1).copy(true);
                            //Calculate the next pt with the same plane that pt3
                            OPoint3D planePoint4 = DrawUtil.getPlanePointWithViewerMeasurement2(planePoint2, viewDefinition, viewerMeasurements[i+1], pt4);
                            //Calculate the new horizontal point from the last line plt3 -> current pt
                            OPoint3D planePoint5 = DrawUtil.getHorizontalPosition(prevPt, currPt, planePoint4);
                            //Add point
                            prevPt = currPt.copy(true);
                            // prevPt and currPt advance together, so each new vertex is derived
                            // from the last two plane points.
                            currPt = planePoint5.copy(true);
                            planePoints.add(planePoint5);
                        }
                        i++;
                    }
                    //Create area
                    this.crs = MeasureManager.INTERN_CRS;
                    // this.crs was set on the line above and is the target of this transform, so
                    // the two steps can't be swapped. The area holds only the plane points; the
                    // ground point pt1 appears only as the start of the line.
                    area = (SpatialArea)DrawUtil.createSpatialArea(planePoints).transformCRS(viewCRS3D, crs);
                    // The line runs from the ground point to planePoint2; its Z distance becomes
                    // the distanceZ label.
                    this.line =  (SpatialLine)DrawUtil.createSpatialLineFromPointPair(pt1, planePoint2).transformCRS(viewCRS3D, crs);
                    //Labels
                    setLabels();
                    //Refresh
                    measureManager.refresh(true);
                    // Committing happens while painting. crs is now set, so the paint requested by
                    // refresh takes the results path at the top of this method.
                    return;
                }
            }
        }
        /*
         * MeasureIn1Viewer: with measurements
         */
        if(measureManager.isMeasureIn1Viewer()
                && measurements.length >= 3
                && measurements.length == viewerMeasurements.length){
            //Three or more points measure and with a ViewerMeasurements: measure the first line and the rest horizontal (using the intersection between the 2 planes <mouse, 1point> and <mouse, 2point>
            //1. Coordinates
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(measurements, viewCRS3D);
            if(worldPositions.size() >= 3){
                ArrayList<OPoint3D> planePoints = new ArrayList<OPoint3D>();
                //Two first points
                OPoint3D pt1 = worldPositions.get(0);
                OPoint3D pt2 = worldPositions.get(1);
                OPoint3D pt3 = worldPositions.get(2);
                // planePoint2 fixes the horizontal plane; the height line below is drawn only when
                // it is higher than pt1.
                OPoint3D planePoint2 = DrawUtil.getIntersectionPointWithViewerMeasurement2(measureManager, viewDefinition, pt1, viewerMeasurements[1], pt2);
                //Draw the height line
                if(pt1.getZ() < planePoint2.getZ()){
                    //Line 
                    SpatialLine line = DrawUtil.createSpatialLineFromPointPair(pt1, planePoint2);
                    DrawGraphicsUtil.drawHighestSpatialLine(measureManager, line , viewDefinition, g, null,
                            attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(),
                            attributes.getShowLabels(), attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(),
                            attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels()		
                    );
                }
                // The ground point handle is drawn even when the height line is not.
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(pt1, viewDefinition, g, viewBounds, attributes.getHandler(), attributes.getHandlerComposite());
                //Calculate the third position on the same plane before and with the intersection with the viewer on line
                OPoint3D planePoint3 = DrawUtil.getPlanePointWithViewerMeasurement2(planePoint2, viewDefinition, viewerMeasurements[2], pt3);
                //Add two first points 
                planePoints.add(planePoint2);
                planePoints.add(planePoint3);
                //Set points for the temp area with the first point
                coordinates.clear();
                // coordinates is rebuilt on every paint in this order: ground point pt1 first,
                // then planePoint2, then the plane vertices, all in viewCRS3D. The branches that
                // draw from coordinates rely on index 0 being the ground point.
                coordinates.add(new CRSCoordinate(viewCRS3D, pt1.getCoordinate()));
                coordinates.add(new CRSCoordinate(viewCRS3D, planePoint2.getCoordinate()));
                coordinates.add(new CRSCoordinate(viewCRS3D, planePoint3.getCoordinate()));
                //Check others points
                OPoint3D prevPt = planePoint2.copy(true); 
                OPoint3D currPt = planePoint3.copy(true);
                for(int i=2; i < worldPositions.size(); i++){
                    OPoint3D pt4, planePoint4, planePoint5;
                    // The last world position is not used; on that step the mouse point takes its
                    // place, so the area follows the cursor. With 3 world positions the loop runs
                    // once, on the last index, and the area is planePoint2, planePoint3 and the
                    // mouse point.
                    if(i == worldPositions.size() - 1){
                        //Last point: if mouse position != null -> add the mouse position point
                        if(mouseMap2D != null){
                            // The mouse position is projected onto the plane through planePoint2
                            // before it is made horizontal to the last segment.
                            OPoint3D mousePlanePoint = DrawUtil.getPlanePoint(planePoint2, viewDefinition, mouseMap2D);
                            planePoint5 = DrawUtil.getHorizontalPosition(prevPt, currPt, mousePlanePoint);
                            // A point equal to the previous vertex is left out of the area but is
                            // still added to coordinates, so coordinates can hold repeated points.
                            if(!planePoint5.isEqual(currPt)){
                                planePoints.add(planePoint5);
                            }
                            //Add the coordinate
                            coordinates.add(new CRSCoordinate(viewCRS3D, planePoint5.getCoordinate()));
                        }
                    }
                    else {
                        //Add measure points implicates and calculate the horizontal line
                        pt4 = worldPositions.get(i+1).copy(true);
                        //Calculate the next pt with the same plane that pt3
                        planePoint4 = DrawUtil.getPlanePointWithViewerMeasurement2(planePoint2, viewDefinition, viewerMeasurements[i+1], pt4);
                        //Calculate the new horizontal point from the last line plt3 -> current pt
                        planePoint5 = DrawUtil.getHorizontalPosition(prevPt, currPt, planePoint4);
                        //Add point
                        if(!planePoint5.isEqual(currPt)){
                            planePoints.add(planePoint5);
                        }
                        //Add the coordinate
                        coordinates.add(new CRSCoordinate(viewCRS3D, planePoint5.getCoordinate()));
                        // prevPt and currPt advance even when planePoint5 was skipped as a repeat.
                        prevPt = currPt.copy(true);
                        currPt = planePoint5.copy(true);
                    }
                }
                //Create area and draw 
                SpatialArea area = DrawUtil.createSpatialArea(planePoints);
                // This local area shadows the field and is only drawn, never kept; results exist
                // only after the commit branch above.
                DrawGraphicsUtil.drawSpatialArea(area, viewDefinition, g,
                        attributes.getFillAreaColor(), attributes.getFillComposite(),
                        attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke()
                );
                //Handle point
                DrawGraphicsUtil.drawSpatialPoints(area, viewDefinition, g, attributes.getHandler(), attributes.getHandlerComposite());
            }
        }
        //Temp measure of the already saved points
        else if(measurements.length >= 3 && coordinates.size() >= 3){
            //3 or more measure points and 3 or more coordinates: the user measure with 2 imagePointCloudTab3D but the measure was stopped
            //Measure points
            OPoint3D pt1 = OPoint3D.fromCoordinate(coordinates.get(0).transformTo(viewDefinition.getCRS()).getCoordinate(), true);
            //Draw the height line
            OPoint3D pt2 = OPoint3D.fromCoordinate(coordinates.get(1).transformTo(viewDefinition.getCRS()).getCoordinate(), true);
            // This branch and the ones below run only when the one-viewer test above fails. They
            // redraw from the coordinates kept by an earlier paint, transformed from viewCRS3D to
            // the view CRS.
            OPoint3D pt3 = OPoint3D.fromCoordinate(coordinates.get(2).transformTo(viewDefinition.getCRS()).getCoordinate(), true);
            //Line 
            SpatialLine line = DrawUtil.createSpatialLineFromPointPair(pt1, pt2);
            DrawGraphicsUtil.drawHighestSpatialLine(measureManager, line , viewDefinition, g, null,
                    attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(),
                    attributes.getShowLabels(), attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(),
                    attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels()		
            );
            //Base point
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(pt1, viewDefinition, g, viewBounds, attributes.getHandler(), attributes.getHandlerComposite());
            //Draw
            if(coordinates.size() == 3){
                //2 points of the area: draw the second line
                SpatialLine secondLine = DrawUtil.createSpatialLineFromPointPair(pt2, pt3);
                // Exactly 3 coordinates mean one plane segment so far, too few for an area, so
                // only the segment from planePoint2 to the third point is drawn.
                DrawGraphicsUtil.drawSpatialLine(secondLine, viewDefinition, g, attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
                DrawGraphicsUtil.drawSpatialPoints(secondLine, viewDefinition, g, attributes.getHandler(), attributes.getHandlerComposite());
            }
            else {
                //Draw area
                ArrayList<OPoint3D> coordinates2 = new ArrayList<OPoint3D>();
                // Starts at 1 so the ground point at index 0 is left out of the area.
                for(int i=1; i < coordinates.size(); i++){
                    coordinates2.add(OPoint3D.fromCoordinate(coordinates.get(i).transformTo(viewDefinition.getCRS()).getCoordinate(), true));
                }
                SpatialArea area = DrawUtil.createSpatialArea(coordinates2);
                DrawGraphicsUtil.drawSpatialArea(area, viewDefinition, g,
                        attributes.getFillAreaColor(), attributes.getFillComposite(),
                        attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke()
                );
                //Handle point
                DrawGraphicsUtil.drawSpatialPoints(area, viewDefinition, g, attributes.getHandler(), attributes.getHandlerComposite());
            }
        }
        //Two points draw: if 2 measurement points, draw the height line
        else if(measurements.length == 2 && viewerMeasurements.length == 2){
            //Two points measure and with a ViewerMeasurements: measure the line when measure two images
            //1. Coordinates
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(measurements, viewCRS3D);
            if(worldPositions.size() == 2){
                //Two first points
                OPoint3D pt1 = worldPositions.get(0);
                OPoint3D pt2 = worldPositions.get(1);
                //Calculate the second position on the same plane before and with the intersection with the viewer on line
                OPoint3D planePoint2 = DrawUtil.getIntersectionPointWithViewerMeasurement2(measureManager, viewDefinition, pt1, viewerMeasurements[1], pt2);
                //Draw the height line
                if(pt1.getZ() < planePoint2.getZ()){
                    //Line 
                    SpatialLine line = DrawUtil.createSpatialLineFromPointPair(pt1, planePoint2);
                    DrawGraphicsUtil.drawHighestSpatialLine(measureManager, line , viewDefinition, g, null,
                            attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(),
                            attributes.getShowLabels(), attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(),
                            attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels()		
                    );
                }
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(pt1, viewDefinition, g, viewBounds, attributes.getHandler(), attributes.getHandlerComposite());
                //Membrane
                if(mouseMap2D != null){
                    //Mouse point on the plane
                    OPoint3D mousePlanePoint = DrawUtil.getPlanePoint(planePoint2, viewDefinition, mouseMap2D);
                    //Membrane
                    SpatialLine membrane = DrawUtil.createSpatialLineFromPointPair(planePoint2, mousePlanePoint);
                    // Membrane: a guide segment from planePoint2 to the mouse point on the plane.
                    DrawGraphicsUtil.drawSpatialLine(membrane, viewDefinition, g, attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
                    //3 points for temp area
                    coordinates.clear();
                    // Kept so that a later paint without live viewer measurements can redraw the
                    // same state through the branches that read coordinates.
                    coordinates.add(new CRSCoordinate(viewCRS3D, pt1.getCoordinate()));
                    coordinates.add(new CRSCoordinate(viewCRS3D, planePoint2.getCoordinate()));
                    coordinates.add(new CRSCoordinate(viewCRS3D, mousePlanePoint.getCoordinate()));
                }
                else {
                    //2 points for temp area with the first points
                    coordinates.clear();
                    // Without a mouse position only the ground point and the plane point are kept.
                    coordinates.add(new CRSCoordinate(viewCRS3D, pt1.getCoordinate()));
                    coordinates.add(new CRSCoordinate(viewCRS3D, planePoint2.getCoordinate()));
                }
                //Draw handle image for the last point of the measure 2 viewers 3D
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(planePoint2, viewDefinition, g, viewBounds, attributes.getHandler(), attributes.getHandlerComposite());
            }
        }
        //Draw height line of the already saved first line: when measure in 2 viewers 3D
        else if(measurements.length == 2 && coordinates.size() >= 2){
            //2 measure points and 2 or more coordinates: the user measure with 2 imagePointCloudTab3D but the measure was stopped
            //Measure points
            OPoint3D pt1 = OPoint3D.fromCoordinate(coordinates.get(0).transformTo(viewDefinition.getCRS()).getCoordinate(), true);
            //Draw the height line
            OPoint3D pt2 = OPoint3D.fromCoordinate(coordinates.get(1).transformTo(viewDefinition.getCRS()).getCoordinate(), true);
            //Line 
            SpatialLine line = DrawUtil.createSpatialLineFromPointPair(pt1, pt2);
            DrawGraphicsUtil.drawHighestSpatialLine(measureManager, line , viewDefinition, g, null,
                    attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(),
                    attributes.getShowLabels(), attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(),
                    attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels()		
            );
            DrawGraphicsUtil.drawSpatialPoints(line, viewDefinition, g, attributes.getHandler(), attributes.getHandlerComposite());
            //Membrane 
            if(coordinates.size() == 3){
                //Draw the membrane
                SpatialLine membrane = DrawUtil.createSpatialLineFromPointPair(pt2, 
                        OPoint3D.fromCoordinate(coordinates.get(2).transformTo(viewDefinition.getCRS()).getCoordinate(), true));
                // The third coordinate is drawn as a membrane only when exactly 3 are kept.
                DrawGraphicsUtil.drawSpatialLine(membrane, viewDefinition, g, attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
            }
        }
        //One point draw
        else if(measurements.length == 1 && viewerMeasurements.length == 1){
            //One point measure and with a ViewerMeasurements: measure the height line when measure two images
            //1. Coordinates
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(measurements, viewCRS3D);
            if(worldPositions.size() == 1){
                //First point
                OPoint3D pt1 = worldPositions.get(0);
                // coordinates are replaced only when pt2 lies above pt1; otherwise they keep what
                // an earlier paint stored.
                if(mouseMap2D != null){
                    //Calculate the second position 
                    OPoint3D pt2 = DrawUtil.getIntersectionPoint(measureManager, viewDefinition, pt1, mouseMap2D);
                    //Draw the height line
                    if(pt1.getZ() < pt2.getZ()){
                        //Line 
                        SpatialLine line = DrawUtil.createSpatialLineFromPointPair(pt1, pt2);
                        DrawGraphicsUtil.drawHighestSpatialLine(measureManager, line , viewDefinition, g, null,
                                attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(),
                                attributes.getShowLabels(), attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(),
                                attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels()		
                        );
                        //Add one point for the temp measure line
                        coordinates.clear();
                        coordinates.add(new CRSCoordinate(viewCRS3D, pt1.getCoordinate()));
                        coordinates.add(new CRSCoordinate(viewCRS3D, pt2.getCoordinate()));
                    }
                }
                else {
                    //Reset points
                    coordinates.clear();
                    // Without a mouse position only the ground point is kept.
                    coordinates.add(new CRSCoordinate(viewCRS3D, pt1.getCoordinate()));
                }
                //Draw handle image with the first point
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(pt1, viewDefinition, g, viewBounds, attributes.getHandler(), attributes.getHandlerComposite());
            }
        }
        else if(measurements.length == 1 && coordinates.size() > 0){
            //One measure points and 1 or more coordinates: the user measure with 2 imagePointCloudTab3D but the measure was stopped
            OPoint3D pt1 = OPoint3D.fromCoordinate(coordinates.get(0).transformTo(viewDefinition.getCRS()).getCoordinate(), true);
            //Draw the height line
            if(coordinates.size() > 1){
                // The second kept coordinate is the top of the height line.
                OPoint3D pt2 = OPoint3D.fromCoordinate(coordinates.get(1).transformTo(viewDefinition.getCRS()).getCoordinate(), true);
                //Line 
                SpatialLine line = DrawUtil.createSpatialLineFromPointPair(pt1, pt2);
                DrawGraphicsUtil.drawHighestSpatialLine(measureManager, line , viewDefinition, g, null,
                        attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(),
                        attributes.getShowLabels(), attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(),
                        attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels()		
                );
            }
            //Base point
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(pt1, viewDefinition, g, viewBounds, attributes.getHandler(), attributes.getHandlerComposite());
        }
        /*
         * MeasureIn2Viewers: images
         */
        if(!measureManager.isMeasureIn1Viewer()){
            //Draw the temp lines
            if(viewerMeasurements.length == 1){
                //One point measure
                DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasurements, viewDefinition, g, mouseMap2D, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), 2);
            }
            else if(viewerMeasurements.length >= 2){
                //Two or more point measures: draw the lines implicates in draw
                //First Line
                DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerMeasurements[0], viewerMeasurements[1], viewDefinition, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
                //The rest of the lines
                for(int i=1; i < viewerMeasurements.length-1; i++){
                    // One guide line is drawn for each pair of consecutive viewer measurements: 4
                    // measurements give lines 0-1, 1-2 and 2-3, with the first drawn above.
                    DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerMeasurements[i], viewerMeasurements[i+1], viewDefinition, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
                }
                //Membrane 
                if(mouseMap2D != null){
                    // The last measurement is joined to the mouse while the mouse position is
                    // known.
                    DrawGraphicsUtil.drawLineWhenMeasureIn2ViewersMouse(viewerMeasurements[viewerMeasurements.length-1], viewDefinition, g, mouseMap2D, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
                }
            }
            //Draw the image handle point
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewDefinition, g, viewBounds, attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    /**
     * Get the CRS
     * @return
     */
    @Override
    public String getCRS(){
        // null while there are no results.
        return crs;
    }

    @Override
    public boolean canStopMeasurement(){
        return true;
    }

    @Override
    public boolean isMeasureOnMap2DPossible(){
        // Points can't be picked on the 2D map; drawOnMap2D only shows the state built while
        // drawing the 3D views.
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measureActions){
    }

    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] measurements, ViewDefinition viewDefinition, AffineTransform transform, OPoint3D mouse2DPoint, GraphicAttributes attributes){

	    // Same layout as drawMeasurement, but transformed to the 2D view CRS and without labels;
	    // the line shows only as its handle.
	    if(hasResults()){
		    //Has results: draw the area with the different colors and values on labels

		    //Convert line to CRS View
		    SpatialObject localLine = line.transformCRS(crs, viewDefinition.getCRS());
		    Coordinate coordinate = DrawUtil.getCoordinate(localLine, true);

		    DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(coordinate, transform, g, attributes.getHandler(), attributes.getHandlerComposite());

		    //Convert area to CRS View
		    SpatialObject localArea = area.transformCRS(crs, viewDefinition.getCRS());

		    //Area
		    DrawGraphicsUtil.drawSpatialAreaOnMap2D(localArea, transform, g, attributes.getFillAreaColor(), attributes.getFillComposite(), attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());

		    //Handle point
		    DrawGraphicsUtil.drawSpatialObjectOnMap2D(localArea, transform, g, attributes.getHandler(), attributes.getHandlerComposite());
		    return;
	    }
	    //--- 

	    //No results: draw a temp measure
	    if(coordinates.size() == 1){
		    // A single kept coordinate is the ground point.
		    Coordinate coordinate = coordinates.get(0).transformTo(viewDefinition.getCRS()).getCoordinate();
		    DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(coordinate, transform, g, attributes.getHandler(), attributes.getHandlerComposite());
	    }
	    else if(coordinates.size() == 2){
		    // With 2 coordinates only the ground point at index 0 gets a handle; the plane point
		    // is not drawn on the 2D map.
		    Coordinate coordinate = coordinates.get(0).transformTo(viewDefinition.getCRS()).getCoordinate();
		    //Handle
		    DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(coordinate, transform, g, attributes.getHandler(), attributes.getHandlerComposite());
	    }
	    else if(coordinates.size() >= 3){
		    //Draw 2D area
		    ArrayList<OPoint3D> coordinates2 = new ArrayList<OPoint3D>();
		    // Index 0 is the ground point and is left out of the 2D area, as in drawMeasurement.
		    for(int i=1; i < coordinates.size(); i++){
			    coordinates2.add(OPoint3D.fromCoordinate(coordinates.get(i).transformTo(viewDefinition.getCRS()).getCoordinate(), true));
		    }
		    // This local area shadows the field and is only drawn.
		    SpatialArea area = DrawUtil.createSpatialArea(coordinates2);
		    DrawGraphicsUtil.drawSpatialAreaOnMap2D(area, transform, g,
				    attributes.getFillAreaColor(), attributes.getFillComposite(),
				    attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke()
		    );
		    //Handle point
		    DrawGraphicsUtil.drawSpatialObjectOnMap2D(area, transform, g, attributes.getHandler(), attributes.getHandlerComposite());
	    }
    }

    /**
     * Return a SpatialObject 
     */
    @Override
    public SpatialObject getSpatialObject(String destinationCRS){
        // Returns null when nothing is measured.
        if(hasResults()){
            return DrawUtil.getSpatialAreaFromSpatialArea(area, crs, destinationCRS);            
        }
        return null;
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String destinationCRS){
        // Always null for this control.
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String destinationCRS){
        // Returns null, not an empty list, when nothing is measured.
        if(hasResults()){
            return DrawUtil.getListSpatialAreaFromSpatialArea(area, crs, destinationCRS);
        }
        return null;
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures(){
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements){
        return false;
    }

    /**
     * Check if mouse position is into measurement handle
     * @param viewerComponent
     * @param viewerMeasurements
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent e){
        // Reset before any early return, so a failed check never leaves an older index for
        // replaceMeasureHandle.
        handleIndex = -1;
        if(!hasResults()){
            return false;
        }

        String viewCRS = viewerComponent.getMapViewer().getViewCRS();

        // The hit test runs on the area transformed into the viewer's CRS, since mouse positions
        // refer to that view.
        SpatialObject localArea = area.transformCRS(crs, viewCRS);
        handleIndex = DrawUtil.hasMeasureHandle(localArea, viewerComponent, e);
        // Index 0 is rejected like -1, so the first vertex of the area can't be dragged.
        if(handleIndex == 0 || handleIndex == -1){
            return false;
        }
        return true;
    }
    @Override
    public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent e){
        // handleIndex is the one found by the last canReplaceMeasureHandle call, so that check
        // must run first.
        if(!hasResults()){
            return;
        }
        //1. Replace Handle in the measure
        DrawUtil.replaceMeasureHandle(handleIndex, area, crs, viewerComponent, e.getPoint());
        // Any edit marks the measurement unsaved again, and labels are then recomputed from the
        // edited area. Only area is edited here and in the other handle methods; line keeps its
        // value from creation, so the Z distance label does not change.
        this.saved = false;
        //Set labels
        setLabels();
    }

    /**********************************************************************************************
     * Remove measure handle
     **********************************************************************************************/
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent e){
        // Reset before any early return, so a failed check never leaves an older index for
        // removeMeasureHandle.
        removeHandleIndex = -1;
        if(!hasResults()){
            return false;
        }
        //--- Check the number of coordinates: an area must have 3 points 
        if(area.listCoordinates().length <= 3){
            // Refused at 3 or fewer listed coordinates, so removal never takes the area below that
            // count.
            return false;
        }
        //---
        //With result
        String viewCRS = viewerComponent.getMapViewer().getViewCRS();
        SpatialObject localArea = area.transformCRS(crs, viewCRS);
        removeHandleIndex = DrawUtil.hasMeasureHandle(localArea, viewerComponent, e);
        if(removeHandleIndex == 0 || removeHandleIndex == -1){
            //The click position is not over a removable handle
            return false;
        }
        return true;
    }
    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent e){
        // removeHandleIndex comes from the last canRemoveMeasureHandle call; -1 means that call
        // found nothing to remove.
        if(!hasResults() || removeHandleIndex == -1){
            return;
        }
        //1. Remove Handle in the measure
        area = (SpatialArea)DrawUtil.removeMeasureHandle(removeHandleIndex, area, false);
        this.saved = false;
        //2. Set labels
        setLabels();
    }


    /**********************************************************************************************
     * Double click: check if can stop measurement
     **********************************************************************************************/
    /**
     * MeasureManager: can stop the mesaure method
     * @param points Viewer3D and ImageViewer3D measure points
     * @return
     */
    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> points){
        // Four points give the ground point plus three plane points, the fewest that the commit
        // branch in drawMeasurement turns into an area.
        if(points.size() >= 4){
            return true;
        }
        return false;
    }

    /**
     * If the measure has results the method check if the click position is over a line segment
     */
    @Override
    public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent e){
        if(!hasResults()){
            return false;
        }

        //Local area
        String viewCRS = viewerComponent.getMapViewer().getViewCRS();
        // The area is transformed into the viewer's CRS so the segment test matches the mouse
        // position.
        SpatialObject localArea = area.transformCRS(crs, viewCRS);
        //Check if over a line segment
        return DrawUtil.aboveLineSegment(localArea, viewerComponent, e);
    }

    /**
     * Add point when mouse event is above a line segment
     * @return
     */
    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer viewer, ViewerMeasurement[] viewerMeasurements, MouseEvent e){
        if(!hasResults()){
            return false;
        }
        //Add the point 
        SpatialObject spObject = DrawUtil.addPointWhenAboveLineSegment(area, crs, measureManager, viewer, e, false);
        // null means no point was added and area stays as it was.
        if(spObject == null){
            return false;
        }
        area = (SpatialArea)spObject;
        this.saved = false;
        //Set labels
        setLabels();
        return true;
    }

    /**********************************************************************************************
     * Save measure
     **********************************************************************************************/
    /**
     * Set saved the SpatialObject
     */
    @Override
    public void setSaved(){
        this.saved = true;
    }

    /**
     * Check if saved SpatialObject
     * @return
     */
    @Override
    public boolean isSaved(){
        return saved;
    }

    /** Set the new measure spatial object and save the measurement. **/
    @Override
    public void setNewSpatialObject(String crs, SpatialObject newObject){
    }

    /** Changed option on measure preferences. **/
    @Override
    public void changedMeasureOptions(){
    }    	

    /** Selection box. **/
    @Override
    public SpatialBox getDisplayBox(String viewCRS3D){
        return null;
    }

    /** Selection box. **/
    @Override
    public void setDisplayBox(SpatialBox box){
    }

    /** Create the point cloud selection PointCloudSelection. **/
    @Override
    public void createPointCloudSelection(){
    }

    /**
     * Display list of handles.
     */
    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId){
        return null;
    }


    @Override
    public ArrayList<OPoint3D> getPixelPoints(){
        return null;
    }

    /**
     * Get the attribute param
     * @param formulaIndex Measure formula
     */
    @Override
    public Double getAttributeFormula(int formulaIndex, String crs, MapViewer viewer){
        // The crs parameter is the target CRS and shadows the field; this.crs is the CRS the area
        // is stored in. Swapping them would read points in the wrong CRS.
        if(!hasResults()){
            return null;
        }
        // Vertex positions 0 and 1 are read from the area in this.crs and converted to the
        // requested crs.
        if(formulaIndex == 11){
            //Point 1 X
            return new Double(DisplayCRSUtil.getPointX(this.crs, DrawUtil.getPositionIndex(area, 0), crs));
        }
        else if(formulaIndex == 12){
            //Point 1 Y
            return new Double(DisplayCRSUtil.getPointY(this.crs, DrawUtil.getPositionIndex(area, 0), crs));
        }
        else if(formulaIndex == 13){
            //Point 1 Z
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 0), crs));
        }
        else if(formulaIndex == 17){
            //Point 1 Ground Z
            return DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 0), crs));
        }
        else if(formulaIndex == 21){
            //Point 2 X
            return new Double(DisplayCRSUtil.getPointX(this.crs, DrawUtil.getPositionIndex(area, 1), crs));
        }
        else if(formulaIndex == 22){
            //Point 2 Y
            return new Double(DisplayCRSUtil.getPointY(this.crs, DrawUtil.getPositionIndex(area, 1), crs));
        }
        else if(formulaIndex == 23){
            //Point 2 Z
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 1), crs));
        }
        else if(formulaIndex == 27){
            //Point 2 Ground Z
            return DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 1), crs));
        }
        else if(formulaIndex == 31){
            return null;
        }
        else if(formulaIndex == 32){
            return null;
        }
        else if(formulaIndex == 33){
            return null;
        }
        else if(formulaIndex == 34){
            return null;
        }
        else if(formulaIndex == 35){
            return null;
        }
        else if(formulaIndex == 41){
            //Length
            return new Double(DrawUtil.calculateLengths(this.crs, area, MeasureManager.INTERN_CRS)[0]);
        }
        else if(formulaIndex == 42){
            //Distance XY
            return new Double(DrawUtil.calculateLengths(this.crs, area, MeasureManager.INTERN_CRS)[1]);
        }
        else if(formulaIndex == 43){
            //Distance Z
            return new Double(DrawUtil.calculateLengths(this.crs, area, MeasureManager.INTERN_CRS)[2]);
        }
        else if(formulaIndex == 51){
            //Area XYZ
            return new Double(DrawUtil.calculateAreas(this.crs, area, MeasureManager.INTERN_CRS)[0]);
        }
        else if(formulaIndex == 52){
            //Area XY
            return new Double(DrawUtil.calculateAreas(this.crs, area, MeasureManager.INTERN_CRS)[1]);
        }
        else if(formulaIndex == 61){
            return null;
        }
        else if(formulaIndex == 62){
            return null;
        }
        else if(formulaIndex == 63){
            return null;
        }
        else if(formulaIndex == 64){
            return null;
        }
        else if(formulaIndex == 65){
            return null;
        }
        else if(formulaIndex == 67){
            //Linear reference length
            return measureManager.getLinearReferenceAttributeFormulaLength();
        }
        else if(formulaIndex == 68){
            return null;
        }
        else if(formulaIndex == 69){
            return null;
        }
        else if(formulaIndex == 70){
            return null;
        }
        else if(formulaIndex == 71){
            return null;
        }
        else if(formulaIndex == 72){
            return null;
        }
        else if(formulaIndex == 73){
            return null;
        }
        else if(formulaIndex == 74){
            return null;
        }
        else if(formulaIndex == 75){
            return null;
        }
        else if(formulaIndex == 76){
            //Linear reference distance XYZ
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        }
        else if(formulaIndex == 77){
            //Linear reference distance XY
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        }
        else if(formulaIndex == 78){
            //Linear reference distance Z
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        }
        else if(formulaIndex == 79){
            //Linear reference timestamp
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        }
        else if(formulaIndex == 80){
            //Center z range
            return measureManager.getCenterZRangeAttributeFormula();
        }
        else if(formulaIndex == 81){
            //Center z min
            return measureManager.getCenterZMinAttributeFormula();
        }
        else if(formulaIndex == 82){
            //Center z max
            return measureManager.getCenterZMaxAttributeFormula();
        }
        else if(formulaIndex == 83){
            return null;
        }
        else if(formulaIndex == 84){
            return null;
        }
        else if(formulaIndex == 85){
            return null;
        }
        else if(formulaIndex == 86){
            return null;
        }
        else if(formulaIndex == 87){
            return null;
        }
        else if(formulaIndex == 88){
            return null;
        }
        else if(formulaIndex == 89){
            return null;
        }
        else if(formulaIndex == 90){
            return null;
        }
        else if(formulaIndex == 91){
            return null;
        }
        else if(formulaIndex == 92){
            return null;
        }
        else if(formulaIndex == 93){
            return null;
        }
        else if(formulaIndex == 94){
            return null;
        }
        else if(formulaIndex == 95){
            return null;
        }
        else if(formulaIndex == 96){
            return null;
        }
        else if(formulaIndex == 97){
            return null;
        }
        else if(formulaIndex == 98){
            return null;
        }
        else if(formulaIndex == 99){
            return null;
        }
        else if(formulaIndex == 100){
            return null;
        }
        else if(formulaIndex == 101){
            return null;
        }
        else if(formulaIndex == 102){
            return null;
        }
        else if(formulaIndex == 103){
            return null;
        }
        else if(formulaIndex == 104){
            return null;
        }
        else if(formulaIndex == 105){
            return null;
        }
        else if(formulaIndex == 106){
            return null;
        }
        else if(formulaIndex == 107){
            return null;
        }
        else if(formulaIndex == 108){
            return null;
        }
        else if(formulaIndex == 109){
            return null;
        }
        else if(formulaIndex == 110){
            return null;
        }
        else if(formulaIndex == 111){
            return null;
        }
        else if(formulaIndex == 112){
            return null;
        }
        else if(formulaIndex == 113){
            return null;
        }
        else if(formulaIndex == 114){
            return null;
        }
        else if(formulaIndex == 115){
            return null;
        }
        else if(formulaIndex == 116){
            return null;
        }
        else if(formulaIndex == 117){
            return null;
        }
        else if(formulaIndex == 118){
            return null;
        }
        else if (formulaIndex == 119){
            // From 119 on, each index reads the Z of the area vertex at position formulaIndex -
            // 117, so 119 reads vertex 2, 125 reads vertex 8 and 136 reads vertex 19. Vertices 0
            // and 1 are covered by 13 and 23.
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 2), crs));
        }
        else if (formulaIndex == 120){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 3), crs));
        }
        else if (formulaIndex == 121){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 4), crs));
        }
        else if (formulaIndex == 122){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 5), crs));
        }
        else if (formulaIndex == 123){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 6), crs));
        }
        else if (formulaIndex == 124){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 7), crs));
        }
        else if (formulaIndex == 125){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 8), crs));
        }
        else if (formulaIndex == 126){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 9), crs));
        }
        else if (formulaIndex == 127){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 10), crs));
        }
        else if (formulaIndex == 128){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 11), crs));
        }
        else if (formulaIndex == 129){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 12), crs));
        }
        else if (formulaIndex == 130){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 13), crs));
        }
        else if (formulaIndex == 131){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 14), crs));
        }
        else if (formulaIndex == 132){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 15), crs));
        }
        else if (formulaIndex == 133){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 16), crs));
        }
        else if (formulaIndex == 134){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 17), crs));
        }
        else if (formulaIndex == 135){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 18), crs));
        }
        else if (formulaIndex == 136){
            return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPositionIndex(area, 19), crs));
        }
        else if(formulaIndex == 138){
            return null;
        }
        // Unlisted indexes, like the listed ones that return null, have no value for this control.
        return null;
    }

    /**
     * Get the integer attribute param
     * @param formulaIndex Measure formula
     */
    @Override
    public Integer getAttributeFormulaInt(int formulaIndex){
        if(!hasResults()){
            return null;
        }
        if(formulaIndex == 137){
            return null;
        }
        // Always null, with or without results.
        return null;
    }

    /**
     * Get the index list of the measure functions
     * @return Index list
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(){
        // Returns null rather than an empty list.
        return null;
    }
}
