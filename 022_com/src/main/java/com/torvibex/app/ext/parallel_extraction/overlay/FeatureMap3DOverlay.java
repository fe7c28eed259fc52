/*
 * Draws the parallel-extraction features of the control panel's data type over the 3D viewer, and
 * adds itself to that viewer when built. A render pass needs a loaded data type and a "VIEWER"
 * entry in the parameters, and it skips static views. It then reads the slice counter, focused
 * point id, moved point and per-feature coordinate lists for the view's CRS. Positions go through
 * the view projection to screen points, and next-step slices, previous slices, trajectories and
 * point images are painted in that order. Points the projection cannot place are left out, and the
 * Graphics2D attributes are saved first and restored in a finally block.
 */
package com.torvibex.app.ext.parallel_extraction.overlay;

import com.torvibex.app.ext.parallel_extraction.control.ControlPanel;
import com.torvibex.app.ext.parallel_extraction.datatype.ParallelExtractionDataType;
import com.torvibex.app.ext.parallel_extraction.model.FeatureCoordinate;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

/**
 * I_ViewportOverlay which draw other data on 3D viewer component.
 *
 */
public final class FeatureMap3DOverlay implements I_ViewportOverlay {

    /**
     * Source of the data type, slice viewer, focused point and moved point, all read again on
     * every render.
     */
    private ControlPanel controlPanel;
    private ViewerComponent mapViewer;

    /**
     * Contructor, create an new overlay and add this overlay on the specific map viewer.
     * @param controlPanel Control panel
     */
    public FeatureMap3DOverlay(ControlPanel controlPanel) {
        // The control panel and its 3D viewer are dereferenced here, so both must be non-null.
        // Adding the overlay in the constructor means building it is enough to have it rendered.
        this.controlPanel = controlPanel;
        this.mapViewer = this.controlPanel.getMap3DViewerComponent();
        this.mapViewer.addOverlay(this);
    }


    /**
     * Called on each repaint. It returns early when there is no data type or viewer, or when the
     * view is static, and it reports painting errors instead of throwing them.
     */
    @Override
    public void renderViewportOverlay(Graphics2D gdi, ViewDefinition viewDefinition, TreeMap<String, Object> parameters) {
        // Check dataType
        ParallelExtractionDataType dataType = controlPanel.getDataType();
        if (dataType == null){
            return;
        }
        // These checks run before the try, so a value of another type under "VIEWER" or "STATIC"
        // raises a ClassCastException to the caller rather than being reported.
        ViewerComponent viewer = (ViewerComponent)parameters.get("VIEWER");
        if (viewer == null){
            return;
        }
        // A missing "STATIC" entry counts as false, so only an explicit true skips drawing.
        Boolean staticView = (Boolean) parameters.get("STATIC");
        if (staticView == null){
            staticView = Boolean.FALSE;
        }
        if (staticView){
            return;
        }

        // Vars
        String crs = viewDefinition.getCRS();
        boolean lockSlice = controlPanel.isSliceVisible();
        // The slice viewer's clip box is passed to each vertical-line call below, both for the
        // focused feature point and for the moved point.
        ViewClipBox sliceClipBox = (ViewClipBox)controlPanel.getSliceViewer().getViewClip();
        CRSCoordinate movedPoint = controlPanel.getMovedPoint();
        int pointId = controlPanel.getFocusFeaturePointId();
        int currentSlice = dataType.getSliceCounter();
        HashMap<Integer, ArrayList<FeatureCoordinate>> coordinates = dataType.getAllCoordinates(crs, true);
        ArrayList<OLine3D> lines = dataType.getPreviousSlices(crs);
        Coordinate[] nextSmallStepSlice = dataType.getCoordinatesSmallStep(crs);
        Coordinate[] nextNormalStepSlice = dataType.getCoordinatesNormalStep(crs);
        Coordinate[] nextLargeStepSlice = dataType.getCoordinatesLargeStep(crs);
        // Taken once so that every point in this pass is placed with the same view state.
        ViewProjection projection = viewDefinition.getProjection();
        dataType.getFeatureLines();

        // Saved outside the try so that the finally block can always restore them on the shared
        // Graphics2D.
        Composite originalComposite = gdi.getComposite();
        RenderingHints originalHints = gdi.getRenderingHints();
        Stroke originalStroke = gdi.getStroke();
        Color originalColor = gdi.getColor();

        try{
            gdi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gdi.setColor(FeatureOverlaying.LINE_COLOR);
            gdi.setStroke(FeatureOverlaying.LINE_STROKE);
            Image imgFeature = FeatureOverlaying.getImageFeaturePoint();
            // Negative half-size offsets centre an image on its point. With truncation toward
            // zero, a 16-pixel width gives -8 and a 15-pixel width gives -7.
            int xmim = (-1)*imgFeature.getWidth(null) / 2;
            int ymim = (-1)*imgFeature.getHeight(null) / 2;
            // Only the next-step slices depend on slice visibility, and previous slices are drawn
            // either way.
            if (lockSlice){
                FeatureOverlaying.drawNextSlices(gdi, projection, nextSmallStepSlice, nextNormalStepSlice, nextLargeStepSlice);
            }
            for (int i = 0; i < lines.size(); i++) {
                FeatureOverlaying.drawPreviousSlice(gdi, projection, lines.get(i));
            }
            ArrayList<FeatureCoordinate> featureCoordinates;
            FeatureCoordinate featureCoordinate;
            Image imgDirection;
            OPoint3D pixel;
            Set<Integer> keys = coordinates.keySet();
            boolean direction;
            int vertexId;
            int sliceId;

            // HashMap key order is unspecified, so overlapping features may stack differently
            // between runs.
            for (Integer key : keys) {
                // Get featureCoordinates
                featureCoordinates = coordinates.get(key);
                // Paint coordinate
                for (int i = 0; i < featureCoordinates.size(); i++) {
                    // Get coordinate
                    featureCoordinate = featureCoordinates.get(i);
                    // Check interrupt
                    if (featureCoordinate.isInterrupt()) {
                        // Interrupted entries get no marker and cut the trajectory. In A, B, X
                        // (interrupted), C, only A and B are joined.
                        continue;
                    }
                    direction = featureCoordinate.isDirection();
                    vertexId = featureCoordinate.getPointId();
                    sliceId = featureCoordinate.getSliceId();
                    // Draw the trajectory
                    pixel = FeatureOverlaying.getPixelCoordinate(projection, featureCoordinate.getCoordinate());
                    // A null projection result drops the point completely: no marker, no line from
                    // it, and no focus line for it.
                    if (pixel != null) {
                        if (i < featureCoordinates.size() - 1) {
                            // Paint line to the next coordinate unless it is interrupted or not projectable
                            FeatureCoordinate nextFeatureCoordinate = featureCoordinates.get(i + 1);
                            if (!nextFeatureCoordinate.isInterrupt()) {
                                OPoint3D nextPixel = FeatureOverlaying.getPixelCoordinate(projection, nextFeatureCoordinate.getCoordinate());
                                // A segment needs both ends projected. If B in A, B, C cannot be
                                // placed, A–B is skipped, and B–C is skipped too because B's own
                                // pixel is null.
                                if (nextPixel != null) {
                                    FeatureOverlaying.drawLine(gdi, pixel, nextPixel);
                                }
                            }
                        }
                        // Check sliceId
                        if (sliceId == currentSlice) {
                            // Check pointId
                            if (vertexId == pointId) {
                                // For the focused point, the vertical line is built from its CRS
                                // coordinate rather than the projected point. It is drawn before
                                // the images so that they cover it.
                                FeatureOverlaying.drawVerticalLine(gdi, projection, featureCoordinate.getCRSCoordinate(), sliceClipBox);
                            }
                            // GroupId
                            int groupId = featureCoordinate.getGroupId();
                            // The direction image is drawn first and the group image over it, both
                            // centred by half their size.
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
            }
            // Check movedPoint
            if (movedPoint != null){
                // The moved point gets a vertical line only while no feature point has focus,
                // which is signalled by a negative id.
                if (pointId < 0){
                    FeatureOverlaying.drawVerticalLine(gdi, projection, movedPoint, sliceClipBox);
                }
            }
        }catch (Exception e){
            // Any exception stops the pass. Earlier drawing stays, and the error is reported
            // rather than thrown.
            Message.printError(this.getClass().getSimpleName(), e, "Error while render all features");
        }finally {
            // Restore
            gdi.setComposite(originalComposite);
            // Runs even after an exception, so the antialiasing, colour and stroke set above do
            // not carry over to later painting.
            gdi.setRenderingHints(originalHints);
            gdi.setStroke(originalStroke);
            gdi.setColor(originalColor);
        }
    }
}
