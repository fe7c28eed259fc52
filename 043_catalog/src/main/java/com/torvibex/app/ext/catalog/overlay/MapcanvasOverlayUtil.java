package com.torvibex.app.ext.catalog.overlay;

import com.torvibex.app.ext.catalog.component.CatalogUtil;
import com.torvibex.app.ext.catalog.control.ControlCenter;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupData;
import com.torvibex.app.ext.catalog.resources.model.ResourceData;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 *
 * Util class to create the overlay objects for the mapcanvas
 *
 */
public final class MapcanvasOverlayUtil {

    /**
     * Create the overlay object list with the active data objects of the Catalog
     * 
     * @param center the Catalog ControlCenter
     * @return the MapOverlayObject list
     * 
     */
    public static ArrayList<MapOverlayObject> createList(ControlCenter center) {
        // Indices start at 1 and advance only when an object is added, so the list is numbered
        // 1..n with no gaps, even when unavailable entries are skipped.
        ArrayList<MapOverlayObject> overlayObjectList = new ArrayList<MapOverlayObject>();
        int index = 1;
        // Any exception, including a null resource type, ends the build early; the objects added
        // so far are still logged and returned. A type other than the two handled ones yields an
        // empty list.
        try {
            String resourceType = center.getSelectedResourceType();
            if (resourceType.equals("resource_reference")) {
                ArrayList<ResourceData> resourceDataList = center.getResourcesInTable();
                for (int i = 0; i < resourceDataList.size(); i++) {
                    ResourceData resourceData = resourceDataList.get(i);
                    // Only the available resources are created
                    if (resourceData.getAvailable() != null) {
                        MapOverlayObject overlayObject = new MapOverlayObject(index, resourceData.getProjectDeclaration());
                        overlayObject.setResourceData(resourceData);
                        index++;
                        overlayObjectList.add(overlayObject);
                    }
                }
            } else
                if (resourceType.equals("resource_mapping")) {
                    // The mapping table shows either individual runs or run groups, so only one of
                    // the two lists is turned into overlay objects.
                    boolean individual = center.showMappingRuns();
                    if(individual){
                        ArrayList<MappingRunData> runDataList = center.getMappingRunsInTable();
                        for (int i = 0; i < runDataList.size(); i++) {
                            MappingRunData runData = runDataList.get(i);
                            // Only the available resources are created
                            if (runData.getAvailable() != null) {
                                 MapOverlayObject overlayObject = new MapOverlayObject(index, runData.getProjectDeclaration());
                                 overlayObject.setMappingRunData(runData);
                                 index++;
                                 overlayObjectList.add(overlayObject);
                             }
                         }
                     }
                    else{
                        ArrayList<MappingRunGroupData> groupDataList = center.getMappingRunGroupsInTable();
                        for (int i = 0; i < groupDataList.size(); i++) {
                            MappingRunGroupData groupData = groupDataList.get(i);
                            // Only the available resources are created
                            if (groupData.getAvailable() != null) {
                                 MapOverlayObject overlayObject = new MapOverlayObject(index, groupData.getProjectDeclaration());
                                 overlayObject.setMappingRunGroupData(groupData);
                                 index++;
                                 overlayObjectList.add(overlayObject);
                             }
                         }
                     }
                }
        } catch (Exception e) {
            Message.printError("MapcanvasOverlayUtil", e, "Error while create list overlay objects");
        }
        Message.print("MapcanvasOverlayUtil", "Number of overlay objects : " + overlayObjectList.size());
        return overlayObjectList;
    }

    /**
     * Return the color to use for the overlay object
     * @param center the ControlCenter
     * @param overlayObject the MapOverlayObject
     * @param active true if the overlay object is active, else false
     * @return Color
     */
    public static Color getColor(ControlCenter center, MapOverlayObject overlayObject, boolean active) {
        // For a mapping run with individual coloring off and neither orphan nor status coloring
        // on, no branch assigns a color, so it falls through to the default below.
        Color color = null;
        if (!active) {
            // The overlay object is not active
            if (overlayObject.isMappingRun()) {
                // MappingRun
                if (center.useIndividualMappingResourcesColoring()) {
                    // Give each mapping run or mapping run group a different color
                    color = overlayObject.getColor(CatalogUtil.DEFAULT_COLOR);
                } else {
                    if (center.useOrphanMappingResourcesColoring()) {
                        // Paint mappingRun not belonging to any mappingRunGroup in red, else in green
                        boolean belongsToGroup = center.belongToMappingRunGroup(
                                overlayObject.getProjectDeclaration());
                        if (!belongsToGroup) {
                            color = Color.RED;
                        } else {
                            color = Color.GREEN;
                        }
                    } else if (center.useStatusMappingResourcesColoring()) {
                        //use status mapping resources coloring
                        Color colorStatus = overlayObject.getColorStatus();
                        if (colorStatus == null) {
                            color = center.getTableBackgroundColor(CatalogUtil.DEFAULT_COLOR);
                        } else {
                            color = colorStatus;
                        }
                    }
                }
            } else {
                color = overlayObject.getColor(CatalogUtil.DEFAULT_COLOR);
            }
        } else {
            // The overlay object is active
            color = center.getDesktop().getSelectedObjectList().getActiveObjectColor();
        }

        // Every path ends here, so the method never returns null.
        if (color == null) {
            color = CatalogUtil.DEFAULT_COLOR;
        }
        return color;
    }

    /**
     * Return the MapOverlayObject list with the list of MappingRunData
     * @param overlayObjectList all the MapOverlayObject
     * @param runDataList the list of MappingRunData
     * @return the list of MapOverlayObject
     */
    public static ArrayList<MapOverlayObject> getOverlayObjectsWithMappingRunData(ArrayList<MapOverlayObject> overlayObjectList, ArrayList<MappingRunData> runDataList) {
        // Matching uses reference identity on the ProjectDeclaration, not equals(). The result
        // follows the order of runDataList. A declaration listed twice adds its overlay object
        // twice. A null runDataList gives an empty list.
        ArrayList<MapOverlayObject> finalOverlayObjectList = new ArrayList<MapOverlayObject>();

        if ((runDataList != null)) {
            for (int i = 0; i < runDataList.size(); i++) {
                MappingRunData mappingData = runDataList.get(i);
                ProjectDeclaration projectDeclaration = mappingData.getProjectDeclaration();

                for (int j = 0; j < overlayObjectList.size(); j++) {
                    MapOverlayObject overlayObject = overlayObjectList.get(j);
                    // Only mapping run objects match, so a resource or group object sharing the
                    // same declaration instance is not returned.
                    if (overlayObject.isMappingRun() && overlayObject.getProjectDeclaration() == projectDeclaration) {
                        finalOverlayObjectList.add(overlayObject);
                    }
                }
            }
        }
        return finalOverlayObjectList;
    }

    /**
     * Return the MapOverlayObject list with the list of MappingRunGroupData
     * @param overlayObjectList all the MapOverlayObject
     * @param groupDataList the list of MappingRunGroupData
     * @return the list of MapOverlayObject
     */
    public static ArrayList<MapOverlayObject> getOverlayObjectsWithMappingRunGroupData(ArrayList<MapOverlayObject> overlayObjectList, ArrayList<MappingRunGroupData> groupDataList) {
        // Same matching rules as the mapping run variant: identity on the declaration, order of
        // groupDataList, duplicates kept, and an empty result for a null list.
        ArrayList<MapOverlayObject> finalOverlayObjectList = new ArrayList<MapOverlayObject>();

        if ((groupDataList != null)) {
            for (int i = 0; i < groupDataList.size(); i++) {
                MappingRunGroupData groupData = groupDataList.get(i);
                ProjectDeclaration projectDeclaration = groupData.getProjectDeclaration();
                for (int j = 0; j < overlayObjectList.size(); j++) {
                    MapOverlayObject overlayObject = overlayObjectList.get(j);
                    if (overlayObject.isMappingRunGroup() && overlayObject.getProjectDeclaration() == projectDeclaration) {
                        finalOverlayObjectList.add(overlayObject);
                    }
                }
            }
        }
        return finalOverlayObjectList;
    }

    /**
     * Return the MapOverlayObject list with the list of ResourceData
     * @param overlayObjectList all the MapOverlayObject
     * @param resourceList the list of ResourceData
     * @return the list of MapOverlayObject
     */
    public static ArrayList<MapOverlayObject> getOverlayObjectsWithResourceData(ArrayList<MapOverlayObject> overlayObjectList, ArrayList<ResourceData> resourceList) {
        // Same matching rules as the mapping run variant, restricted to resource objects and
        // ordered by resourceList.
        ArrayList<MapOverlayObject> finalOverlayObjectList = new ArrayList<MapOverlayObject>();

        if ((resourceList != null)) {
            for (int i = 0; i < resourceList.size(); i++) {
                ResourceData resourceData = resourceList.get(i);
                ProjectDeclaration projectDeclaration = resourceData.getProjectDeclaration();
                for (int j = 0; j < overlayObjectList.size(); j++) {
                    MapOverlayObject overlayObject = overlayObjectList.get(j);
                    if (overlayObject.isResource() && overlayObject.getProjectDeclaration() == projectDeclaration) {
                        finalOverlayObjectList.add(overlayObject);
                    }
                }
            }
        }
        return finalOverlayObjectList;
    }

    // Return the pixel OPoint3D for a world OPoint3D (x, y in space)
    public static OPoint3D getPixelCoordinate(ViewProjection viewProjection, OPoint3D point){
         // A new point is created on each call, so the returned value is never shared between
         // callers.
         OPoint3D pixelCoord = OPoint3D.create();
         boolean viewVisible = viewProjection.worldToPixel(point, pixelCoord);
         // A false result from worldToPixel means the point cannot be projected into the view, and
         // callers treat null as "skip".
         if (!viewVisible){
             return null;
         }
         return pixelCoord;
    }

    // Return TRUE if the coordinate is visible in the mapcanvas view (x, y in space)
    public static boolean isPointVisible(Coordinate coordinate, ViewDefinition viewDefinition){
        OPoint3D pointCoord = new OPoint3D(coordinate.getX(), coordinate.getY(), coordinate.getZ(), false);

        // Check if the point is visible in the view
        OPoint3D pixelCoord = getPixelCoordinate(viewDefinition.getProjection(), pointCoord);
        if (pixelCoord == null){
            return false;
        }
         // Check if the pixel coordinate is inside the view
        int px = (int) pixelCoord.getX();
        int py = (int) pixelCoord.getY();
        if (px < 0 || py < 0 || px >= viewDefinition.getViewWidth() || py >= viewDefinition.getViewHeight()) {
            // The object is out of the view
            return false;
        }
        return true;
    }

    //Return true if a segment can be visible in the view. (x, y in space)
    public static boolean isSegmentVisible(LineSegment segment,ViewDefinition viewDefinition){
        //get the two point of the segment which need to be visible
        Coordinate coord1 = segment.getPoint0();
        Coordinate coord2 = segment.getPoint1();
        //Check if  coord1 are visible on the view
        boolean point1Visible = isPointVisible(coord1, viewDefinition);
        //Check if  coord2 are visible on the view
        boolean point2Visible = isPointVisible(coord2, viewDefinition);
        // The segment counts as visible if either endpoint is inside the view. A segment whose
        // endpoints both lie outside returns false even when it crosses the view.
        if (!point1Visible && !point2Visible)
            return false;
        return true;
    }

    // Return a pixel line SPart of the segment (x, y in space)
    public static SPart createLine3D(LineSegment segment, ViewDefinition viewDefinition,ArrayList<Coordinate> listCoord){

        //convert the point to pixel point and draw the segment
        Coordinate pointSeg0 = segment.getPoint0();
        // Both endpoints go into listCoord before projection, so they are recorded even when the
        // method returns null.
        listCoord.add(pointSeg0);
        Coordinate pointSeg1 = segment.getPoint1();
        listCoord.add(pointSeg1);

        OPoint3D point0 = new OPoint3D(pointSeg0.getX(), pointSeg0.getY(), pointSeg0.getZ(), false);
        OPoint3D pixelCoord0 = getPixelCoordinate(viewDefinition.getProjection(),point0);
        if (pixelCoord0 == null){
            return null;
        }
        OPoint3D point1 = new OPoint3D(pointSeg1.getX(), pointSeg1.getY(), pointSeg1.getZ(), false);
        OPoint3D pixelCoord1 = getPixelCoordinate(viewDefinition.getProjection(),point1);
        if (pixelCoord1 == null){
            return null;
        }

        // The part holds pixel coordinates in the order point0 then point1. Null is returned if
        // either endpoint fails to project.
        SPart part = new SPart(CoordinateModel.CM_3D);
        part.moveTo(pixelCoord0.getCoordinate());
        part.lineTo(pixelCoord1.getCoordinate());

        return part;
    }

    // Draw the name in the mapcanvas of the OverlayObject
    public static void drawNameLabel3D(Graphics2D g, ViewDefinition viewDefinition,MapOverlayObject currentOverlayObject,SpatialPoint sp){
        // Set the transparency of the painted object
        double z = sp.getBounds().getCenterZ();
        Coord2dDouble coord2dDouble = sp.getCentroid();
        // The composite is set before the projection check, so the 0.8 alpha stays on g even when
        // the label is not drawn.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        OPoint3D point3D = new OPoint3D(coord2dDouble.getX(), coord2dDouble.getY(), z, false);
        OPoint3D pixelCoord = getPixelCoordinate(viewDefinition.getProjection(),point3D);
        if (pixelCoord == null){
            return;
        }
        int px = (int) pixelCoord.getX();
        int py = (int) pixelCoord.getY();
        // Draw the name of the selected object
        String name = currentOverlayObject.getName();

        // A null transform with antialiasing and fractional metrics off is used for measuring, so
        // the width may differ slightly from the one g uses to draw.
        FontRenderContext frc = new FontRenderContext(null, false, false);
        Rectangle2D bounds = g.getFont().getStringBounds(name, frc);
        int strlen = (int) bounds.getWidth();

        // This centers the text horizontally on the centroid. A 60 pixel wide name starts 30
        // pixels left of it, and py is the baseline.
        px = px - strlen / 2;
        g.drawString(name, px, py);
    }

    // Add to the listCoord the coordinate of the spatialBounds
    public static void addCoordinateLabels3D(ViewDefinition viewDefinition,ArrayList<Coordinate> listCoord,SpatialBounds spatialBounds){

        //get min and max of spatialBounds
        Coord3dDouble coordMin3D = spatialBounds.getMin3D();
        Coord3dDouble coordMax3D = spatialBounds.getMax3D();
        // All four corners use the center Z, so they lie on one horizontal plane. They are
        // appended in the order min/min, max/max, min/max, max/min.
        double z = spatialBounds.getCenterZ();

        OPoint3D minMin = new OPoint3D(coordMin3D.getX(), coordMin3D.getY(), z, false);
        OPoint3D maxMax = new OPoint3D(coordMax3D.getX(), coordMax3D.getY(), z, false);
        OPoint3D minMax = new OPoint3D(coordMin3D.getX(), coordMax3D.getY(), z, false);
        OPoint3D maxMin = new OPoint3D(coordMax3D.getX(), coordMin3D.getY(), z, false);
        listCoord.add(minMin.getCoordinate());
        listCoord.add(maxMax.getCoordinate());
        listCoord.add(minMax.getCoordinate());
        listCoord.add(maxMin.getCoordinate());
    }
    
    // Return true if the SpatialBounds is valid in pixel
    public static boolean validSpatialBounds3D(ViewDefinition viewDefinition,SpatialBounds spatialBounds){
        //get min and max of spatialBounds
        Coord3dDouble coordMin3D = spatialBounds.getMin3D();
        Coord3dDouble coordMax3D = spatialBounds.getMax3D();
        double z = spatialBounds.getCenterZ();

        OPoint3D minMin = new OPoint3D(coordMin3D.getX(), coordMin3D.getY(), z, false);
        // Only the min/min and max/max corners are projected. If either cannot be projected, the
        // bounds are rejected.
        OPoint3D pixelCoordMinMin = getPixelCoordinate(viewDefinition.getProjection(),minMin);
        if (pixelCoordMinMin == null){
            return false;
        }
        OPoint3D maxMax = new OPoint3D(coordMax3D.getX(), coordMax3D.getY(), z, false);
        OPoint3D pixelCoordMaxMax = getPixelCoordinate(viewDefinition.getProjection(),maxMax);
        if(pixelCoordMaxMax == null){
            return false;
        }

        // Each corner is truncated before subtracting. Pixels 10.2 and 10.9 both become 10, which
        // gives a width of 0 and false.
        int pixelXMin = (int) pixelCoordMinMin.getX();
        int pixelYMin = (int) pixelCoordMinMin.getY();
        int pixelXMax = (int) pixelCoordMaxMax.getX();
        int pixelYMax = (int) pixelCoordMaxMax.getY();

        // Math.abs makes the result independent of axis direction, for example when pixel Y grows
        // downward.
        int width = Math.abs(pixelXMin-pixelXMax);
        int height = Math.abs(pixelYMin-pixelYMax);

        if (width <= 0 || height <= 0){
            return false;
        }
        return true;
    }

    //Return true if a coordinate can be visible in the view (x, y in render)
    private static boolean isPointVisibleInRender(Coordinate coordinate, ViewDefinition viewDefinition, Point2D.Double point){
        // Translate the point to render coordinate
         point.x = coordinate.getX();
         point.y = coordinate.getY();
         viewDefinition.getWorkSet().getSystemToRenderTransform().transform(point, point);

         // Check if the point is visible in the view
         int px = (int) point.x;
         int py = (int) point.y;
         // The accepted range is [0, width) by [0, height) after truncation toward zero, the same
         // rule as the 3D check.
         if (px < 0 || py < 0 || px >= viewDefinition.getViewWidth() || py >= viewDefinition.getViewHeight()) {
             // The object is out of the view
             return false;
         }
         return true;

    }

    // Return true if the segment can be visible in the view (x, y in render)
    public static boolean isSegmentVisible(LineSegment segment,ViewDefinition viewDefinition, Point2D.Double point){
        //get the two point of the segment which need to be visible
        Coordinate coord1 = segment.getPoint0();
        Coordinate coord2 = segment.getPoint1();
        //Check if  coord1 are visible on the view
        boolean point1Visible = isPointVisibleInRender(coord1,viewDefinition, point);
        //Check if  coord2 are visible on the view
        boolean point2Visible = isPointVisibleInRender(coord2,viewDefinition, point);
        // The segment counts as visible if either endpoint is inside the view. A segment crossing
        // the view with both endpoints outside returns false.
        if (!point1Visible && !point2Visible)
            return false;
        return true;
    }

    // Return a pixel line SPart of the segment (x, y in render)
    public static SPart createLine2D(LineSegment segment, ViewDefinition viewDefinition,ArrayList<Coordinate> listCoord){
        //Convert the coordinate to pixel
        Coordinate pointSeg0 = segment.getPoint0();
        // Both endpoints are recorded in listCoord in the order point0, point1, as in the 3D
        // variant.
        listCoord.add(pointSeg0);
        Coordinate pointSeg1 = segment.getPoint1();
        listCoord.add(pointSeg1);

        //convert the point to pixel point and draw the segment
        Point2D.Double point0 = new Point2D.Double(pointSeg0.getX(), pointSeg0.getY());
        viewDefinition.getWorkSet().getSystemToRenderTransform().transform(point0, point0);
        OPoint2D pixelCoord0 = new OPoint2D(point0.getX(),point0.getY(),false);
        Point2D.Double point1 = new Point2D.Double(pointSeg1.getX(), pointSeg1.getY());
        viewDefinition.getWorkSet().getSystemToRenderTransform().transform(point1, point1);
        OPoint2D pixelCoord1 = new OPoint2D(point1.getX(),point1.getY(),false);
        SPart part = new SPart(CoordinateModel.CM_2D);
        part.moveTo(pixelCoord0.getCoordinate());
        part.lineTo(pixelCoord1.getCoordinate());

        return part;
    }

    // Draw the name in the mapcanvas of the OverlayObject in render
    public static void drawNameLabel2D(Graphics2D g,ViewDefinition viewDefinition,MapOverlayObject currentOverlayObject,SpatialPoint sp){
        Coord2dDouble coord2dDouble = sp.getCentroid();
        // Set the transparency of the painted object
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));

        Point2D.Double point2D = new Point2D.Double(coord2dDouble.getX(), coord2dDouble.getY());
        // There is no projection check here: the transform always yields a position, so the label
        // is always drawn.
        viewDefinition.getWorkSet().getSystemToRenderTransform().transform(point2D, point2D);
        int px = (int) point2D.getX();
        int py = (int) point2D.getY();

        // Draw the name of the selected object
        String name = currentOverlayObject.getName();

        FontRenderContext frc = new FontRenderContext(null, false, false);
        Rectangle2D bounds = g.getFont().getStringBounds(name, frc);
        int strlen = (int) bounds.getWidth();

        // This centers the text horizontally on the centroid's render position, with py as the
        // baseline.
        px = px - strlen / 2;
        g.drawString(name, px, py);

    }

    // Add to the listCoord the coordinate of the spatialBounds in render
    public static void addCoordinateLabels2D(ViewDefinition viewDefinition,ArrayList<Coordinate> listCoord,SpatialBounds spatialBounds){
        // The min and max corners keep the Z of the bounds, while the two mixed corners use the
        // center Z.
        Coordinate coordMin3D = spatialBounds.getMin3D();
        Coordinate coordMax3D = spatialBounds.getMax3D();
        Coordinate coordMinMax = new Coord3dDouble(spatialBounds.getMinX(), spatialBounds.getMaxY(), spatialBounds.getCenterZ());
        Coordinate coordMaxMin = new Coord3dDouble(spatialBounds.getMaxX(), spatialBounds.getMinY(), spatialBounds.getCenterZ());
        listCoord.add(coordMin3D);
        listCoord.add(coordMax3D);
        listCoord.add(coordMinMax);
        listCoord.add(coordMaxMin);
    }

    // Return true if the SpatialBounds is valid in pixel
    public static boolean validSpatialBounds2D(ViewDefinition viewDefinition,SpatialBounds spatialBounds){
        Point2D.Double point2DMin = new Point2D.Double(spatialBounds.getMinX(), spatialBounds.getMinY());
        viewDefinition.getWorkSet().getSystemToRenderTransform().transform(point2DMin, point2DMin);
        Point2D.Double point2DMax = new Point2D.Double(spatialBounds.getMaxX(), spatialBounds.getMaxY());
        viewDefinition.getWorkSet().getSystemToRenderTransform().transform(point2DMax, point2DMax);
        // The difference is taken before truncation. A span of 0.9 render pixels becomes 0 and
        // returns false.
        int width = (int) Math.abs(point2DMin.x - point2DMax.x);
        int height = (int) Math.abs(point2DMin.y - point2DMax.y);
        if (width <= 0 || height <= 0){
            return false;
        }
       return true;
    }

    /**
     * Return true if we can paint simplified trajectory for the current resource
     * @param center the ControlCenter
     * @param overlayObject the MapOverlayObject in load
     * @return true if can be painted
     */
    public static boolean canOverlaySimplifiedTrajectory(ControlCenter center, MapOverlayObject overlayObject) {
        // The default is true, so an exception from either check allows the overlay.
        boolean canOverlay = true;

        try {
            String type = overlayObject.getCatalogType();
            String projectFile = overlayObject.getProjectFile();

            //Check if we are in mapping
            boolean isMappingOpen = center.getCatalogExtern().isMappingOpen(type, projectFile);
            //check if the resource should have traj
            boolean hasTraj = center.getCatalogExtern().hasTrajectories(type);
            if (isMappingOpen && hasTraj) {
                canOverlay = false;
            }

        } catch (Exception e) {
            Message.printError("MapcanvasOverlayUtil", e, "Error while check simplified trajectory");
        }
        return canOverlay;
    }
}
