/*
 * Draws the parallel-extraction features of the control panel's data type over the 2D map viewer,
 * and adds itself to that viewer when built. Each render pass stops early when the view has no
 * system area or no data type is loaded. Otherwise it reads the slice counter, focused point id,
 * moved point and per-feature coordinate lists for the view's CRS. Positions go through the view's
 * system-to-render transform to pixels, and slice outlines, previous slices, trajectories and
 * point images are painted in that order, so later items cover earlier ones. The Graphics2D
 * attributes it changes are saved first and restored in a finally block.
 */
package com.torvibex.app.ext.parallel_extraction.overlay;

import com.torvibex.app.ext.parallel_extraction.control.ControlPanel;
import com.torvibex.app.ext.parallel_extraction.datatype.ParallelExtractionDataType;
import com.torvibex.app.ext.parallel_extraction.model.FeatureCoordinate;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

/**
 * I_ViewportOverlay which draw other data on 2D viewer component.
 *
 */
public final class FeatureMap2DOverlay implements I_ViewportOverlay {

    /**
     * Source of the data type, slice viewer, focused point and moved point, all read again on
     * every render.
     */
    private ControlPanel controlPanel;
    private I_ViewportComponent mapViewer;

    /**
     * Contructor, create an new overlay and add this overlay on the specific map viewer.
     * @param controlPanel Control panel
     */
    public FeatureMap2DOverlay(ControlPanel controlPanel) {
        // Both the control panel and the 2D viewer it returns are dereferenced here, so neither
        // may be null. Adding the overlay in the constructor means building it is enough to have
        // it rendered.
        this.controlPanel = controlPanel;
        this.mapViewer = this.controlPanel.getMap2DViewerComponent();
        this.mapViewer.addOverlay(this);
    }

    /**
     * Called by the viewer on each repaint, and the parameters map is not read. It returns without
     * drawing when there is nothing to show, and reports any exception raised while painting
     * instead of throwing it.
     */
    @Override
    public void renderViewportOverlay(Graphics2D gdi, ViewDefinition viewDefinition, TreeMap<String, Object> parameters) {
        // Check enable of the view definition
        if (!viewDefinition.hasSystemArea()){
            // Without a system area there is no system-to-render transform to place feature
            // positions, so nothing is drawn.
            return;
        }

        // Check enable of the data type
        ParallelExtractionDataType dataType = controlPanel.getDataType();
        if (dataType == null){
            return;
        }

        // Vars
        String crs = viewDefinition.getCRS();
        // When the slice is visible, the current slice outline and the small, normal and large
        // next-step slices are drawn. Otherwise only previous slices and features appear.
        boolean lockSlice = controlPanel.isSliceVisible();
        ViewClipBox sliceClipBox = (ViewClipBox)controlPanel.getSliceViewer().getViewClip();
        CRSCoordinate movedPoint = controlPanel.getMovedPoint();
        int pointId = controlPanel.getFocusFeaturePointId();
        int currentSlice = dataType.getSliceCounter();
        // Maps each feature key to that feature's ordered coordinate list in the view's CRS, and
        // each list is walked in order to join consecutive points.
        HashMap<Integer, ArrayList<FeatureCoordinate>> coordinates = dataType.getAllCoordinates(crs, true);
        ArrayList<OLine3D> lines = dataType.getPreviousSlices(crs);
        Coordinate[] nextSmallStepSlice = dataType.getCoordinatesSmallStep(crs);
        Coordinate[] nextNormalStepSlice = dataType.getCoordinatesNormalStep(crs);
        Coordinate[] nextLargeStepSlice = dataType.getCoordinatesLargeStep(crs);
        dataType.getFeatureLines();


        // Captured outside the try so that the finally block can always put these four attributes
        // back on the shared Graphics2D.
        Composite originalComposite = gdi.getComposite();
        RenderingHints originalHints = gdi.getRenderingHints();
        Stroke originalStroke = gdi.getStroke();
        Color originalColor = gdi.getColor();

        try{
            gdi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gdi.setColor(FeatureOverlaying.LINE_COLOR);
            gdi.setStroke(FeatureOverlaying.LINE_STROKE);
            Image imgFeature = FeatureOverlaying.getImageFeaturePoint();
            // Negative half-size offsets centre the image on its pixel. Java evaluates (-1)*w
            // first and truncates toward zero, so a width of 16 gives -8 and a width of 15 gives
            // -15/2 = -7.
            int xmim = (-1)*imgFeature.getWidth(null) / 2;
            int ymim = (-1)*imgFeature.getHeight(null) / 2;
            AffineTransform at = viewDefinition.getWorkSet().getSystemToRenderTransform();
            if (lockSlice){
                FeatureOverlaying.drawSlice(gdi, viewDefinition, at, sliceClipBox);
            }
            if (lockSlice){
                FeatureOverlaying.drawNextSlices(gdi, at, nextSmallStepSlice, nextNormalStepSlice, nextLargeStepSlice);
            }
            // Previous slices are painted before the features so that trajectories and markers lie
            // over them.
            for (int i = 0; i < lines.size(); i++) {
                FeatureOverlaying.drawPreviousSlice(gdi, at, lines.get(i));
            }
            ArrayList<FeatureCoordinate> featureCoordinates;
            FeatureCoordinate featureCoordinate;
            Image imgDirection;
            Point2D.Double pixel;
            Set<Integer> keys = coordinates.keySet();
            boolean direction;
            int vertexId;
            int sliceId;
            // HashMap key order is unspecified, so when features overlap on screen, which one ends
            // up on top can change between runs.
            for (Integer key : keys) {
                // Get featureCoordinates
                featureCoordinates = coordinates.get(key);
                // Paint coordinate
                for (int i = 0; i < featureCoordinates.size(); i++) {
                    // Get coordinate
                    featureCoordinate = featureCoordinates.get(i);
                    // Check interrupt
                    if (featureCoordinate.isInterrupt()) {
                        // An interrupted entry gets no marker and breaks the trajectory. For A, B,
                        // X (interrupted), C, only A–B is joined, B is not linked to X, and C
                        // starts a new piece.
                        continue;
                    }
                    direction = featureCoordinate.isDirection();
                    vertexId = featureCoordinate.getPointId();
                    sliceId = featureCoordinate.getSliceId();
                    // Draw the trajectory
                    pixel = FeatureOverlaying.getPixelCoordinate(at, featureCoordinate.getCoordinate());
                    // The last coordinate has no successor, so it gets a marker but no outgoing
                    // line.
                    if (i < featureCoordinates.size() - 1) {
                        // Paint line to the next coordinate unless it is interrupted
                        FeatureCoordinate nextFeatureCoordinate = featureCoordinates.get(i + 1);
                        if (!nextFeatureCoordinate.isInterrupt()) {
                            FeatureOverlaying.drawLine(gdi, pixel, FeatureOverlaying.getPixelCoordinate(at, nextFeatureCoordinate.getCoordinate()));
                        }
                    }
                    // Check sliceId
                    if (sliceId == currentSlice) {
                        // Check pointId
                        if (vertexId == pointId) {
                            // The focused point gets a vertical line, drawn before its images so
                            // that they sit on top of it.
                            FeatureOverlaying.drawVerticalLine(gdi, pixel);
                        }
                        // GroupId
                        int groupId = featureCoordinate.getGroupId();
                        // The direction image is drawn first and the group image over it, both
                        // centred with the same half-size rule as the default image.
                        if (direction) {
                            // Get image
                            imgDirection = FeatureOverlaying.getImageDirection(groupId, false);
                            // Get vertical and horizontal size image
                            int xDirection = (-1) * imgDirection.getWidth(null) / 2;
                            int yDirection = (-1) * imgDirection.getHeight(null) / 2;
                            // Draw
                            FeatureOverlaying.drawImage(gdi, pixel, imgDirection, xDirection, yDirection);
                        }
                        // Draw featureImg
                        Image imgGroupFeature = FeatureOverlaying.getImageFeaturePoint(groupId);
                        // Get vertical and horizontal size image
                        int xGroup = (-1) * imgGroupFeature.getWidth(null) / 2;
                        int yGroup = (-1) * imgGroupFeature.getHeight(null) / 2;
                        // Draw
                        FeatureOverlaying.drawImage(gdi, pixel, imgGroupFeature, xGroup, yGroup);
                    } else {
                        // Normal
                        FeatureOverlaying.drawImage(gdi, pixel, imgFeature, xmim, ymim);
                    }
                }
            }
            // Check movedPoint
            if (movedPoint != null){
                // The moved point is shown only while no feature point has focus (negative id),
                // and a null pixel from the conversion skips the line.
                pixel = FeatureOverlaying.getPixelCoordinate(at, viewDefinition.getCRS(), movedPoint);
                if (pointId < 0){
                    if (pixel != null){
                        FeatureOverlaying.drawVerticalLine(gdi, pixel);
                    }
                }
            }
        }catch (Exception e){
            // Any failure ends this pass early. What was already drawn stays, and the error is
            // reported rather than thrown to the viewer.
            Message.printError(this.getClass().getSimpleName(), e, "Error while render all features");
        }finally {
            // Restore
            gdi.setComposite(originalComposite);
            // Restored even after an exception, so the antialiasing, line colour and stroke set
            // above do not carry into later painting.
            gdi.setRenderingHints(originalHints);
            gdi.setStroke(originalStroke);
            gdi.setColor(originalColor);
        }
    }
}
