/*
 * Draws the feature markers of the current slice in the slice viewer. The constructor takes the
 * slice viewer component from the control panel and registers itself on it. On each non-static
 * render it draws the intersection rectangle, then a marker per feature coordinate, then a
 * rectangle per spatial point key from MoveDetectorManager, and finally a one-based "current /
 * max" slice label at the bottom left. Graphics state is saved before the markers and restored in
 * finally, and exceptions inside that block are logged.
 */
package com.torvibex.app.ext.parallel_extraction.overlay;

import com.torvibex.app.ext.parallel_extraction.control.ControlPanel;
import com.torvibex.app.ext.parallel_extraction.datatype.ParallelExtractionDataType;
import com.torvibex.app.ext.parallel_extraction.manager.MoveDetectorManager;
import com.torvibex.app.ext.parallel_extraction.model.FeatureCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * This overlay is used to show graphics in the right slice view.
 *
 */
public final class FeatureSliceOverlay implements I_ViewportOverlay{
    /**
     * Supplies the data type, and in the constructor the slice viewer component.
     */
    private ControlPanel controlPanel;
    private ViewerComponent viewerComponent;

    /**
     * Construct
     * @param controlPanel Control panel to access to data
     */
    public FeatureSliceOverlay(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        // The overlay attaches to the control panel's slice viewer, so that component must exist
        // when this is constructed.
        viewerComponent = controlPanel.getSliceViewerComponent();
        viewerComponent.addOverlay(this);
    }

    /**
     * Return true if the string is an integer, else return false
     * @param str The string to test
     * @return True is the string is an integer
     */
    private static boolean isInteger(String str){
        // Any parse failure counts as false, including null, empty text, decimals such as "1.0"
        // and values outside int range; for example "12" is true and "a3" is false.
        try{
            Integer.parseInt(str);
        }catch(Exception ex){
            return false;
        }
        return true;
    }

    @Override
    public final void renderViewportOverlay(Graphics2D graphics, ViewDefinition viewDefinition, TreeMap<String, Object> treeMap) {
        ParallelExtractionDataType dataType = controlPanel.getDataType();
        if(dataType == null){
            return;
        }

        ViewerComponent viewer = (ViewerComponent) treeMap.get("VIEWER");
        if(viewer == null)
            return;
        // A missing "STATIC" entry counts as false, so only an explicit true suppresses drawing.
        Boolean isStatic = (Boolean) treeMap.get("STATIC");
        Boolean _isStatic = isStatic == null?false:isStatic;

        if(!_isStatic){
            // This call runs before the graphics state is captured and outside the try, so
            // exceptions from it are not caught here.
            FeatureOverlaying.drawRectangleIntersection(graphics, dataType.getRectangleOfIntersection());

            // The feature coordinates of the slice
            ArrayList<FeatureCoordinate> allFeatures = dataType.getFeatureCoordinatesSlice(viewDefinition.getCRS());
            // The current slice used for the computing
            int sliceCounter = dataType.getSliceCounter();
            int sliceMax = dataType.getMaximumSliceId();

            // Used only for its height, to place the slice label.
            Component component = viewer.getComponent();

            ViewProjection viewProjection = viewDefinition.getProjection();

            Graphics2D g = graphics;

            Composite originalComposite = g.getComposite();
            RenderingHints originalRenderingHints = g.getRenderingHints();
            Stroke originalStroke = g.getStroke();
            Color originalColor = g.getColor();

            try{
                // Image for interrupted features
                Image imgFeaturePointInterrupt = FeatureOverlaying.getImageFeaturePointInterrupt();
                // Negative half sizes centre the image on the projected point, so a 12x12 image
                // gives -6,-6.
                int imgOffXInterrupt = -imgFeaturePointInterrupt.getWidth(null)/2;
                int imgOffYInterrupt = -imgFeaturePointInterrupt.getHeight(null)/2;

                for(int i=0; i<allFeatures.size(); i++){
                    FeatureCoordinate featureCoord = allFeatures.get(i);
                    OPoint3D worldCoord = FeatureOverlaying.getPixelCoordinate(viewProjection, featureCoord.getCoordinate());
                    // Features that cannot be projected are skipped entirely, and no marker is
                    // drawn for them.
                    if(worldCoord == null)
                        continue;

                    // Get group id and interrupt state of the feature
                    int gId = featureCoord.getGroupId();
                    boolean isInterrupted = featureCoord.isInterrupt();

                    // Draw the feature
                    if(featureCoord.isDirection()){
                        Image imgFeatureOrientation = FeatureOverlaying.getImageDirection(gId, isInterrupted);
                        int imgOffX2Orientation = -imgFeatureOrientation.getWidth(null)/2;
                        int imgOffY2Orientation = -imgFeatureOrientation.getHeight(null)/2;
                        FeatureOverlaying.drawImage(g, worldCoord, imgFeatureOrientation, imgOffX2Orientation, imgOffY2Orientation);
                    }
                    // Unlike the pano overlay, interrupted features are still shown here, with the
                    // interrupt image in place of the group image.
                    if(!isInterrupted){
                        Image imgFeature2 = FeatureOverlaying.getImageFeaturePoint(gId);
                        int imgOffX2 = -imgFeature2.getWidth(null)/2;
                        int imgOffY2 = -imgFeature2.getHeight(null)/2;
                        FeatureOverlaying.drawImage(g, worldCoord, imgFeature2, imgOffX2, imgOffY2);
                    }else{
                        FeatureOverlaying.drawImage(g, worldCoord, imgFeaturePointInterrupt, imgOffXInterrupt, imgOffYInterrupt);
                    }
                }

                // Spatial points of the features, by key
                HashMap<String, SpatialPoint> groupOfPoints = MoveDetectorManager.getSpatialPoints(allFeatures);
                // Iterate all keys; numeric keys are used as group id
                for (String idGroup : groupOfPoints.keySet()) {
                    SpatialPoint sqPoint = groupOfPoints.get(idGroup);
                    // Convert point to bounds
                    SpatialBounds bounds = MoveDetectorManager.getSpatialBounds(viewProjection.getCRS(), sqPoint, 0.1);

                    boolean isInteger = isInteger(idGroup);
                    // A key that is not an integer keeps group id 0 for drawing its rectangle.
                    int groupId = 0;
                    if(isInteger){
                        groupId = Numbers.getInteger(idGroup, 0);
                    }

                    FeatureOverlaying.drawRectangle(g, viewProjection, bounds, groupId);
                }

                // Slice counter
                g.setColor(Color.BLACK);
                // Both counters are zero-based and shown one-based, so a sliceCounter of 0 with a
                // maximum id of 4 reads "1 / 5"; the baseline sits 2 pixels above the component's
                // bottom edge at x 0.
                g.drawString(
                        (sliceCounter + 1) + " / "  + (sliceMax + 1),
                        0,
                        component.getHeight()-2);
            } catch (Exception ex){
                Message.printError("FeatureSliceOverlay", ex, "Error while render view overlay");
            } finally {
                g.setComposite(originalComposite);
                g.setRenderingHints(originalRenderingHints);
                g.setStroke(originalStroke);
                g.setColor(originalColor);
            }
        }
    }
}
