package com.torvibex.orbitx.uif.viewer.measure2.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialBoxUtil;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.handler.DragBoxHandle;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawBoxUtil;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawGraphicsUtil;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.tool.Strings;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;

/**
* The class SpatialBoxObject can hold and manage a SpatialBox object
* that implements a box surrounding a measured object (usually a
* volume).
*/
public class SpatialBoxObject implements DisplayHotspotHandler {

    /**
     * This is only assigned in the constructor, where it is set up in MeasureManager.INTERN_CRS.
     * Every measure below is computed from this box, and the box is transformed only for display
     * or export.
     */
    private SpatialBox spatialBox;

    /**
     * Hotspots to handle modification of the object, by viewer ID.
     */
    private HashMap<String, DisplayHotspotList> displayHotspotsByViewer;

    /**
     * Create a new spatial box object that holds a SpatialBox object,
     * transformed to the internal CRS if needed.
     */
    public SpatialBoxObject(SpatialBox spatialBox) {
        // A box already in the internal CRS is stored as passed, with no transformation. Any other
        // box is replaced by its transformation into that CRS.
        if (Strings.equals(spatialBox.getCRS(), MeasureManager.INTERN_CRS)) {
            this.spatialBox = spatialBox;
        } else {
            this.spatialBox = spatialBox.transformToCRS(MeasureManager
                    .INTERN_CRS);
        }
        // There is one hotspot list per viewer ID. Each list is created the first time the box is
        // drawn in that viewer.
        displayHotspotsByViewer = new HashMap<String, DisplayHotspotList>();
    }

    /**
     * Gets the CRS of the held box.
     *
     * @return CRS of the box.
     */
    public String getCRS() {
        return spatialBox.getCRS();
    }

    /**
     * Accessor of the held box.
     * @return The box.
     */
    public SpatialBox getSpatialBox() {
        return spatialBox;
    }

    /**
     * Transforms the SpatialBox object from the original CRS to the
     * specified CRS.
     *
     * @param crs CRS where to transform.
     * @return Returns a new SpatialBox with coordinates transformed in the
     * specified CRS.
     */
    public SpatialBox getTransformedSpatialBox(String crs) {
        return DrawBoxUtil.getTransformedSpatialBox(spatialBox, crs);
    }

    /**
     * Transforms the SpatialPoint object of the box to the specified CRS.
     * @param crs CRS where to transform.
     * @return Transformed SpatialPoint.
     */
    public SpatialPoint getTransformedSpatialPoint(String crs) {
        return DrawBoxUtil.getTransformedSpatialPoint(spatialBox, crs);
    }

    /**
     * Gets a 3D position in the CRS of this box, for the given corner Id.
     * @param cornerId Index of the corner coordinate.
     * @return Position in the CRS of this box.
     */
    private OPoint3D getCornerPoint(int cornerId){
        Coordinate coordinate =
            spatialBox.getSpatialPoint().getCoordinate(cornerId);
        // This reads the stored box in its own CRS. getAttributeFormula uses corner ids 0 to 7.
        return OPoint3D.fromCoordinate(coordinate, true);
    }

    /**
     * Create a new spatial box object from a SpatialObject.
     * @param spatialObject Input object.
     * @param crs CRS of the input object.
     * @return Spatial box object.
     */
    public static SpatialBoxObject getSpatialBoxObject(String crs,
                                                       SpatialObject spatialObject) {
        // The object is wrapped with its CRS so that the box utility knows which system the input
        // coordinates use.
        return DrawBoxUtil.tryGetSpatialBoxObject(new CRSSpatialObject(crs,
                spatialObject));
    }

    /**
     * Create a new spatial box object from a SpatialObject that represents a
     * drawn annotations point. If the SpatialObject is null or not a point,
     * this function returns null.
     * @param spatialObject Input object.
     * @param crs CRS of the input object.
     * @return Spatial box object.
     */
    public static SpatialBoxObject getSpatialBoxObjectAnnotations(String crs,
                                                                  SpatialObject spatialObject) {
        // Null input gives null here rather than an exception. So does any object that is not a
        // SpatialPoint.
        if(spatialObject == null){
            return null;
        }
        if (spatialObject instanceof SpatialPoint) {
            SpatialPoint spatialPoint = (SpatialPoint) spatialObject;

            SpatialBox spatialBox =
                    SpatialBoxUtil.getSpatialBoxFromPointsAnnotations(
                            spatialPoint, crs, null);

            return new SpatialBoxObject(spatialBox);
        }
        return null;
    }

    /**
     * Gets the display SpatialPoint object of the SpatialBox object contained
     * in this class.
     * @param crs Requested CRS of the display CRS.
     * @return Display object.
     */
    public SpatialObject getSpatialObject(String crs) {
        // This is the same result as getSpatialObject2(1, crs).
        return getTransformedSpatialBox(crs).getSpatialPoint();
    }

    /**
     * Gets the display spatial object (SpatialPoint/SpatialLine/SpatialArea)
     * contained by this class.
     * @param geomType Expected geometry type (5 line, 6 area, 1 point).
     * @param crs CRS ID to transform the box to.
     * @return Spatial object or null if the requested geom type is unknown.
     */
    public SpatialObject getSpatialObject2(int geomType, String crs) {
        // Each call transforms the whole box again before picking one geometry. Any code other
        // than 5, 6 or 1 returns null and does no transformation.
        if (geomType == 5) {
            return getTransformedSpatialBox(crs).getSpatialLine();
        } else if (geomType == 6) {
            return getTransformedSpatialBox(crs).getSpatialArea();
        } else if (geomType == 1) {
            return getTransformedSpatialBox(crs).getSpatialPoint();
        }
        return null;
    }


    /**
     * Transforms the SpatialBox object from the original CRS definition to
     * the specified CRS definition with the requested geometry type (5 line,
     * 6 area, 1 point).
     *
     * @param crs CRS where to transform.
     * @return Returns the objects of the transformed box, or null if the
     * requested geom type is unknown.
     */
    public ArrayList<SpatialObject> getSpatialObjects(int geomType,
                                                      String crs) {
        // The codes are the same as in getSpatialObject2. Here every geometry of that type in the
        // transformed box is returned.
        if (geomType == 5) {
            return getTransformedSpatialBox(crs).getSpatialLines();
        } else if (geomType == 6) {
            return getTransformedSpatialBox(crs).getSpatialAreas();
        } else if (geomType == 1) {
            return getTransformedSpatialBox(crs).getSpatialPoints();
        }
        return null;
    }

    /**
     * Returns the center of the unmodified origin box in the related
     * coordinate reference system.
     */
    public CRSCoordinate getBoundsCenter() {
        // The center comes from the stored box, so it is in the internal CRS, whatever CRS the box
        // is drawn in.
        return new CRSCoordinate(getCRS(), spatialBox.getBoxCenterPoint()
                .getCoordinate());
    }

    /**
     * Gets the string of the computed volume value using specified unit system
     * from manager.
     *
     * @return the formated string of the computed volume value.
     */
    public String getVolume(MeasureManager manager) {
        // The volume uses three edges that share corner 1: 0-1, 1-3 and 1-5. These are the same
        // segments measured by getBaseline1, getBaseline2 and getHeight. If the corner order of
        // the box's point changes, all four values change together.
        SpatialPoint spatialPoint = this.spatialBox.getSpatialPoint();

        OPoint3D p1 = OPoint3D.fromCoordinate(spatialPoint.getCoordinate(0),
                true);
        OPoint3D p2 = OPoint3D.fromCoordinate(spatialPoint.getCoordinate(1),
                true);
        OPoint3D p3 = OPoint3D.fromCoordinate(spatialPoint.getCoordinate(3),
                true);
        OPoint3D p4 = OPoint3D.fromCoordinate(spatialPoint.getCoordinate(5),
                true);
        SpatialLine sl1 = DrawUtil.createSpatialLineFromPointPair(p1, p2);
        SpatialLine sl2 = DrawUtil.createSpatialLineFromPointPair(p2, p3);
        SpatialLine sl3 = DrawUtil.createSpatialLineFromPointPair(p2, p4);

        // The volume goes through getUnitValue3 and then formatUnitValue1. The length getters
        // below use getUnitValue1 directly.
        return manager.formatUnitValue1(manager.getUnitValue3(DrawUtil
                .getVolume(getCRS(), sl1, sl2, sl3)), 5, false);
    }


    /**
     * Gets the string of the computed 1st baseline value using specified unit
     * system from manager.
     *
     * @return the formated string of the computed 1st baseline value.
     */
    public String getBaseline1(MeasureManager manager) {
        SpatialPoint spatialPoint = this.spatialBox.getSpatialPoint();

        OPoint3D p1 = OPoint3D.fromCoordinate(spatialPoint.getCoordinate(0),
                true);
        OPoint3D p2 = OPoint3D.fromCoordinate(spatialPoint.getCoordinate(1),
                true);

        SpatialLine sl = DrawUtil.createSpatialLineFromPointPair(p1, p2);

        // The distance is measured in the box's CRS, so the result does not depend on the CRS the
        // box is displayed in.
        return manager.getUnitValue1(DrawUtil.getDistance(getCRS(), sl), 3,
                false);
    }

    /**
     * Gets the string of the computed 2nd baseline value using specified unit
     * system from manager.
     *
     * @return the formated string of the computed 2nd baseline value.
     */
    public String getBaseline2(MeasureManager manager) {
        SpatialPoint spatialPoint = this.spatialBox.getSpatialPoint();

        OPoint3D p1 = OPoint3D.fromCoordinate(spatialPoint.getCoordinate(1),
                true);
        OPoint3D p2 = OPoint3D.fromCoordinate(spatialPoint.getCoordinate(3),
                true);

        SpatialLine sl = DrawUtil.createSpatialLineFromPointPair(p1, p2);

        return manager.getUnitValue1(DrawUtil.getDistance(getCRS(), sl), 3,
                false);
    }

    /**
     * Gets the string of the computed height value using specified unit system
     * from manager.
     *
     * @return the formated string of the computed height value.
     */
    public String getHeight(MeasureManager manager) {
        SpatialPoint spatialPoint = this.spatialBox.getSpatialPoint();

        OPoint3D p1 = OPoint3D.fromCoordinate(spatialPoint.getCoordinate(1),
                true);
        OPoint3D p2 = OPoint3D.fromCoordinate(spatialPoint.getCoordinate(5),
                true);

        SpatialLine sl = DrawUtil.createSpatialLineFromPointPair(p1, p2);

        return manager.getUnitValue1(DrawUtil.getDistance(getCRS(), sl), 3,
                false);
    }

    /**
     * Gets the SizeX from the box, using specified unit system from
     * manager.
     *
     * @return the formated string of the SizeX value.
     */
    public String getSizeX(MeasureManager manager) {
        // The sizes come straight from the stored box, in the internal CRS, without building lines
        // between corners.
        return manager.getUnitValue1(this.spatialBox.getSizeX(),
                3, false);
    }

    /**
     * Gets the SizeY from the box, using specified unit system from
     * manager.
     *
     * @return the formated string of the SizeY value.
     */
    public String getSizeY(MeasureManager manager) {
        return manager.getUnitValue1(this.spatialBox.getSizeY(),
                3, false);
    }

    /**
     * Gets the SizeZ from the box, using specified unit system from
     * manager.
     *
     * @return the formated string of the SizeZ value.
     */
    public String getSizeZ(MeasureManager manager) {
        return manager.getUnitValue1(this.spatialBox.getSizeZ(),
                3, false);
    }

    /**
     *  Draws the box on the specified graphics object for 3D viewers.
     *
     * @param graphics      the graphics object to draw on.
     * @param component     the viewer component.
     * @param viewProjection    the viewing parameters used by the viewer.
     * @param boxCrs    the CRS to transform the box to.
     */
    public void drawBoxObjectOn3DView(
            MeasureManager manager,
            Graphics2D graphics,
            ViewerComponent component,
            ViewProjection viewProjection,
            String boxCrs,
            GraphicAttributes ga,
            HashMap<String, String> values) {
        String viewerId = component.getMapViewer().getViewerId();

        // Gets the overlay hotspot list from manager.
        DisplayHotspotList displayHotSpotList =
                manager.getMeasureOverlay().getOverlayHotspotList();

        /**
         * If needed, create an empty list in order to hold related hotspots
         * for this viewer, otherwise clear the existing one.
         */
        DisplayHotspotList displayHandlesList =
                displayHotspotsByViewer.get(viewerId);
        // Clearing the list for this viewer before each draw means handles from an earlier draw do
        // not stay in it. The handles of other viewers are left alone.
        if (displayHandlesList == null) {
            displayHandlesList = new DisplayHotspotList();
            displayHotspotsByViewer.put(viewerId, displayHandlesList);
        } else {
            displayHandlesList.clear();
        }

        // The box is transformed once and shared by the outline and the label, so both use the
        // same geometry.
        SpatialBox sb = getTransformedSpatialBox(boxCrs);
        // This object passes itself as the DisplayHotspotHandler. Hotspot events on the drawn
        // handles come back to the handler methods at the end of this class.
        DragBoxHandle.drawClipBox(
                graphics,
                component,
                viewProjection,
                displayHotSpotList,
                displayHandlesList,

                sb,

                ((java.awt.AlphaComposite) ga.getLineComposite()).getAlpha(),
                ga.getLineColor(),
                ((java.awt.BasicStroke) ga.getLineStroke()).getLineWidth(),
                ((java.awt.AlphaComposite) ga.getHandlerComposite()).getAlpha(),
                this,
                true,
                false,
                manager.getKeep3DRatio(),
                null);

        /**
         * Draws the volume label.
         */
        if (ga.showLabels()) {
            // The label is placed at the center of the box transformed into boxCrs.
            // getBoundsCenter, by contrast, returns the center in the internal CRS.
            DrawGraphicsUtil.drawVolumeLabelInBox(
                    sb.getBoxCenterPoint(),
                    viewProjection, graphics,
                    DrawUtil.getLabel(manager, values,
                            "volume",
                            3),
                    ga.getTextColorLabels(),
                    ga.getFontLabels(),
                    ga.getFillColorLabels(),
                    ga.getFillCompositeLabels(),
                    ga.getOutlineColorLabels(),
                    ga.getOutlineCompositeLabels(),
                    ga.getOutlineStrokeLabels());
        }
    }

    /**
     * Draws the box object on map viewers in 2D only in XY directions.
     *
     * @param graphics      the graphics object to draw on.
     * @param view    current view definition
     * @param transform     the transformation used to draw on the map
     * @param mainAttr      attributes of geometric -not labels- drawings.
     */
    public void drawBoxObjectOnMap2D(Graphics2D graphics,
                                     ViewDefinition view,
                                     AffineTransform transform,
                                     GraphicAttributes mainAttr) {
        /**
         * Draws the lines of the box, then its corner points.
         */
        SpatialBox sb = getTransformedSpatialBox(view.getCRS());
        // All lines are painted before the corner points, so the handles end up drawn on top of
        // the lines.
        ArrayList<SpatialObject> list = sb.getSpatialLines();
        for (int i = 0; i < list.size(); i++) {
            // The cast relies on getSpatialLines holding SpatialLine elements. Any other element
            // type would throw ClassCastException.
            SpatialLine spatialLine = (SpatialLine) list.get(i);

            DrawGraphicsUtil.drawSpatialLineOnMap2D(
                    spatialLine,
                    transform,
                    graphics,
                    mainAttr.getLineColor(),
                    mainAttr.getLineComposite(),
                    mainAttr.getLineStroke());
        }

        ArrayList<SpatialObject> list2 = sb.getSpatialPoints();
        for (int i = 0; i < list2.size(); i++) {
            SpatialPoint spatialPoint = (SpatialPoint) list2.get(i);

            // Only the first coordinate of each point is drawn as a handle.
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(
                    spatialPoint.getCoordinate(0),
                    transform,
                    graphics,
                    mainAttr.getHandler(),
                    mainAttr.getHandlerComposite());
        }
    }

    /**
     * Gets the display handles of the box.
     *
     * @param viewerId ID of map viewer where we ask handles for.
     * @return the display handles of the box, or null if none
     */
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        // This stays null for a viewer until drawBoxObjectOn3DView has run for that viewer's ID.
        return displayHotspotsByViewer.get(viewerId);
    }


    /**
     * Gets the attribute value of the box.
     *
     * @param manager     MeasureManager
     * @param code        ID of attribute
     * @param displayCRS  String ID of CRS of display
     * @return the attribute value, or null if not available
     */
    public Double getAttributeFormula(MeasureManager manager,
                                      int code,
                                      String displayCRS,
                                      MapViewer viewer) {
        /**
         * Gets the first corner point position in the requested display CRS.
         */
        if (code == 11) {
            // Codes 11 to 13 give X, Y and Z of corner 0, and codes 21 to 23 give those of corner
            // 1. Corners 2 to 7 use three blocks 18 codes apart: X is 81 + corner, Y is 99 +
            // corner, Z is 117 + corner. For example, corner 4 gives X at 85, Y at 103 and Z at
            // 121. Each value is converted from the box CRS into displayCRS.
            return DisplayCRSUtil.getPointX(getCRS(),
                    getCornerPoint(0),
                    displayCRS);
        } else if (code == 12) {
            return DisplayCRSUtil.getPointY(getCRS(),
                    getCornerPoint(0),
                    displayCRS);
        } else if (code == 13) {
            return DisplayCRSUtil.getPointZ(getCRS(),
                    getCornerPoint(0),
                    displayCRS);
        } else if (code == 17) {
            // The explicit null branches give the same result as the final else. Only the codes
            // that call DisplayCRSUtil or the manager ever produce a value.
            return null;
        }

        /**
         * Gets the second corner point position in the requested display CRS.
         */
        else if (code == 21) {
            return DisplayCRSUtil.getPointX(getCRS(),
                    getCornerPoint(1),
                    displayCRS);
        } else if (code == 22) {
            return DisplayCRSUtil.getPointY(getCRS(),
                    getCornerPoint(1),
                    displayCRS);
        } else if (code == 23) {
            return DisplayCRSUtil.getPointZ(getCRS(),
                    getCornerPoint(1),
                    displayCRS);
        }

        else if (code == 27) {
            return null;
        } else if (code == 31) {
            return null;
        } else if (code == 32) {
            return null;
        } else if (code == 33) {
            return null;
        } else if (code == 34) {
            return null;
        } else if (code == 35) {
            return null;
        } else if (code == 41) {
            return null;
        } else if (code == 42) {
            return null;
        } else if (code == 43) {
            return null;
        } else if (code == 51) {
            return null;
        } else if (code == 52) {
            return null;
        } else if (code == 61) {
            return null;
        } else if (code == 62) {
            return null;
        } else if (code == 63) {
            return null;
        } else if (code == 64) {
            return null;
        } else if (code == 65) {
            return null;
        }

        else if (code == 67) {
            // Codes 67 and 76 to 82 take their value from the manager. They ignore this box and
            // displayCRS.
            return manager.getLinearReferenceAttributeFormulaLength();
        }

        else if (code == 68) {
            return null;
        } else if (code == 69) {
            return null;
        } else if (code == 70) {
            return null;
        } else if (code == 71) {
            return null;
        } else if (code == 72) {
            return null;
        } else if (code == 73) {
            return null;
        } else if (code == 74) {
            return null;
        } else if (code == 75) {
            return null;
        }

        else if (code == 76) {
            return manager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (code == 77) {
            return manager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if (code == 78) {
            return manager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if (code == 79) {
            return manager.getLinearReferenceAttributeFormulaTimestamp();
        } else if (code == 80) {
            return manager.getCenterZRangeAttributeFormula();
        } else if (code == 81) {
            return manager.getCenterZMinAttributeFormula();
        } else if (code == 82) {
            return manager.getCenterZMaxAttributeFormula();
        }

        /**
         * Gets the X value of the other corners of the box.
         */
        else if (code == 83) {
            return DisplayCRSUtil.getPointX(getCRS(), getCornerPoint(2),
                    displayCRS);
        } else if (code == 84) {
            return DisplayCRSUtil.getPointX(getCRS(), getCornerPoint(3),
                    displayCRS);
        } else if (code == 85) {
            return DisplayCRSUtil.getPointX(getCRS(), getCornerPoint(4),
                    displayCRS);
        } else if (code == 86) {
            return DisplayCRSUtil.getPointX(getCRS(), getCornerPoint(5),
                    displayCRS);
        } else if (code == 87) {
            return DisplayCRSUtil.getPointX(getCRS(), getCornerPoint(6),
                    displayCRS);
        } else if (code == 88) {
            return DisplayCRSUtil.getPointX(getCRS(), getCornerPoint(7),
                    displayCRS);
        } else if (code == 89) {
            return null;
        } else if (code == 90) {
            return null;
        } else if (code == 91) {
            return null;
        } else if (code == 92) {
            return null;
        } else if (code == 93) {
            return null;
        } else if (code == 94) {
            return null;
        } else if (code == 95) {
            return null;
        } else if (code == 96) {
            return null;
        } else if (code == 97) {
            return null;
        } else if (code == 98) {
            return null;
        } else if (code == 99) {
            return null;
        } else if (code == 100) {
            return null;
        }

        /**
         * Gets the Y value of the other corners of the box.
         */
        else if (code == 101) {
            return DisplayCRSUtil.getPointY(getCRS(), getCornerPoint(2),
                    displayCRS);
        } else if (code == 102) {
            return DisplayCRSUtil.getPointY(getCRS(), getCornerPoint(3),
                    displayCRS);
        } else if (code == 103) {
            return DisplayCRSUtil.getPointY(getCRS(), getCornerPoint(4),
                    displayCRS);
        } else if (code == 104) {
            return DisplayCRSUtil.getPointY(getCRS(), getCornerPoint(5),
                    displayCRS);
        } else if (code == 105) {
            return DisplayCRSUtil.getPointY(getCRS(), getCornerPoint(6),
                    displayCRS);
        } else if (code == 106) {
            return DisplayCRSUtil.getPointY(getCRS(), getCornerPoint(7),
                    displayCRS);
        } else if (code == 107) {
            return null;
        } else if (code == 108) {
            return null;
        } else if (code == 109) {
            return null;
        } else if (code == 110) {
            return null;
        } else if (code == 111) {
            return null;
        } else if (code == 112) {
            return null;
        } else if (code == 113) {
            return null;
        } else if (code == 114) {
            return null;
        } else if (code == 115) {
            return null;
        } else if (code == 116) {
            return null;
        } else if (code == 117) {
            return null;
        } else if (code == 118) {
            return null;
        }

        /**
         * Gets the Z value of the other corners of the box.
         */
        else if (code == 119) {
            return DisplayCRSUtil.getPointZ(getCRS(), getCornerPoint(2),
                    displayCRS);
        } else if (code == 120) {
            return DisplayCRSUtil.getPointZ(getCRS(), getCornerPoint(3),
                    displayCRS);
        } else if (code == 121) {
            return DisplayCRSUtil.getPointZ(getCRS(), getCornerPoint(4),
                    displayCRS);
        } else if (code == 122) {
            return DisplayCRSUtil.getPointZ(getCRS(), getCornerPoint(5),
                    displayCRS);
        } else if (code == 123) {
            return DisplayCRSUtil.getPointZ(getCRS(), getCornerPoint(6),
                    displayCRS);
        } else if (code == 124) {
            return DisplayCRSUtil.getPointZ(getCRS(), getCornerPoint(7),
                    displayCRS);
        } else if (code == 125) {
            return null;
        } else if (code == 126) {
            return null;
        } else if (code == 127) {
            return null;
        } else if (code == 128) {
            return null;
        } else if (code == 129) {
            return null;
        } else if (code == 130) {
            return null;
        } else if (code == 131) {
            return null;
        } else if (code == 132) {
            return null;
        } else if (code == 133) {
            return null;
        } else if (code == 134) {
            return null;
        } else if (code == 135) {
            return null;
        } else if (code == 136) {
            return null;
        } else if (code == 138) {
            return null;
        } else {
            return null;
        }
    }


    @Override
    public boolean hasCursor(DisplayHotspot hotspot) {
        // Every hotspot reports a cursor. The cursor itself comes from DragBoxHandle for that
        // hotspot.
        return true;
    }

    @Override
    public Cursor getCursor(DisplayHotspot hotspot) {
        return DragBoxHandle.getCursor(hotspot);
    }

    /**
     * Hover events need no action here. The cursor is supplied through getCursor instead.
     */
    @Override
    public void mouseEntered(DisplayHotspot hotspot, MouseEvent event) {
    }

    @Override
    public void mouseExited(DisplayHotspot hotspot, MouseEvent event) {
    }

    @Override
    public void mouseMoved(DisplayHotspot hotspot, MouseEvent event) {
    }

    @Override
    public boolean acceptsClick(DisplayHotspot hotspot, MouseEvent event) {
        // Every click on one of this box's hotspots is accepted.
        return true;
    }

    @Override
    public void doClick(DisplayHotspot hotspot, MouseEvent event) {
    }
}
