/*
 * Draws the feature-extraction graphics over the pano viewer. The constructor registers the
 * overlay on the viewer's component. On each non-static render pass it reads slice state and
 * feature coordinates from the control panel's data type and projects them to pixels. It then
 * draws the current slice box and step grids, the previous slices, one polyline with markers per
 * group, and a vertical line at the focused or moved point. The Graphics2D composite, hints,
 * stroke and color are saved first and restored in finally, so the host renderer keeps its
 * settings, and render exceptions are logged rather than propagated.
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
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;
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
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This overlay is used to show graphics in the pano view.
 *
 */
public final class FeaturePanoViewerOverlay implements I_ViewportOverlay{
    /**
     * Source of the data type and of the slice, focus and moved-point state read on every render.
     */
    private ControlPanel controlPanel;
    /**
     * Component this overlay is attached to, taken from the viewer given to the constructor.
     */
    private ViewerComponent viewerComponent;

    /**
     * Construct
     * @param controlPanel Control panel to access to data
     * @param viewer Viewer component in TorviBex
     */
    public FeaturePanoViewerOverlay(ControlPanel controlPanel, Viewer viewer) {
        // Registration happens in the constructor, so rendering can start as soon as the object
        // exists and the control panel must already be usable.
        this.controlPanel = controlPanel;
        this.viewerComponent = viewer.getViewComponent();
        this.viewerComponent.addOverlay(this);
    }

    @Override
    public final void renderViewportOverlay(Graphics2D graphics, ViewDefinition viewDefinition, TreeMap<String, Object> treeMap) {
        ParallelExtractionDataType dataType = controlPanel.getDataType();
        if(dataType == null){
            return;
        }

        // The render map supplies the viewer under "VIEWER", and without it nothing is drawn.
        ViewerComponent viewer = (ViewerComponent) treeMap.get("VIEWER");
        if(viewer == null)
            return;
        Boolean isStatic = (Boolean) treeMap.get("STATIC");
        // A missing "STATIC" entry counts as false, so a pass without the key is still drawn, and
        // only an explicit true suppresses all drawing.
        Boolean _isStatic = isStatic == null?false:isStatic;

        // May be absent from the map, and it is only forwarded to drawSlice.
        ViewBuffer viewBuffer = (ViewBuffer) treeMap.get("ViewBuffer");

        if(!_isStatic){
            String crs = viewDefinition.getCRS();
            boolean isSliceVisible = controlPanel.isSliceVisible();
            boolean showSliceBox = controlPanel.showSliceBox();
            ViewClipBox sliceClipBox = (ViewClipBox) controlPanel.getSliceViewer().getViewClip();
            CRSCoordinate movedPoint = controlPanel.getMovedPoint();
            // A negative id means no point has focus, which selects the moved-point vertical line
            // at the end.
            int focusFeaturePointId = controlPanel.getFocusFeaturePointId();
            int sliceCounter = dataType.getSliceCounter();
            // All feature coordinates, grouped by group id
            HashMap<Integer, ArrayList<FeatureCoordinate>> pointsByGroup = dataType.getAllCoordinates(crs, true);
            // Previous slices
            ArrayList<OLine3D> sliceDisconnected = dataType.getPreviousSlices(crs);
            // Slice coordinates for the small step
            Coordinate[] currentSlice0 = dataType.getCoordinatesSmallStep(crs);
            // Slice coordinates for the normal step
            Coordinate[] currentSliceMin = dataType.getCoordinatesNormalStep(crs);
            // Slice coordinates for the large step
            Coordinate[] currentSliceMax = dataType.getCoordinatesLargeStep(crs);

            // The view projection to transform a CRS coord to world pixel
            ViewProjection viewProjection = viewDefinition.getProjection();

            dataType.getFeatureLines();

            // Alias used for drawing, and it is the same object whose state the finally block
            // restores.
            Graphics2D g = graphics;

            // State is captured before any hint, color or stroke is changed, so finally can put
            // the caller's values back even if drawing throws midway.
            Composite originalComposite = g.getComposite();
            RenderingHints originalRenderingHints = g.getRenderingHints();
            Stroke originalStroke = g.getStroke();
            Color originalColor = g.getColor();

            try{
                // Enable antialiasing
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(FeatureOverlaying.LINE_COLOR);
                g.setStroke(FeatureOverlaying.LINE_STROKE);

                // Generic feature image
                Image imgFeature = FeatureOverlaying.getImageFeaturePoint();
                // Negative half-size offsets centre the image on the projected point, so a 16x16
                // image gives -8,-8; integer division makes a 15-wide image give -7.
                int imgOffX = -imgFeature.getWidth(null)/2;
                int imgOffY = -imgFeature.getHeight(null)/2;

                // Draw the current slice
                if(isSliceVisible){
                    FeatureOverlaying.drawSlice(g, viewProjection, viewBuffer, sliceClipBox, showSliceBox);
                }

                // Draw the grid for the current slice and the next slice
                if(isSliceVisible){
                    FeatureOverlaying.drawNextSlices(g, viewProjection, currentSlice0, currentSliceMin, currentSliceMax);
                }

                // Draw the previous slices
                for(int i=0; i<sliceDisconnected.size(); i++){
                    FeatureOverlaying.drawPreviousSlice(g, viewProjection, sliceDisconnected.get(i));
                }

                // Draw all coordinates for each group, the links and the points
                Iterator<Integer> groupIds = pointsByGroup.keySet().iterator();
                while (groupIds.hasNext()){
                    Integer groupId = groupIds.next();
                    ArrayList<FeatureCoordinate> groupCoordinates = pointsByGroup.get(groupId);
                    // Consecutive coordinates in a group are joined, so the group's list order
                    // defines the polyline and the last entry has no outgoing segment.
                    for(int i=0; i<groupCoordinates.size();i++){
                        FeatureCoordinate featureCoordinate = groupCoordinates.get(i);
                        boolean isInterrupted = featureCoordinate.isInterrupt();
                        // An interrupted coordinate draws no marker and no outgoing segment, and
                        // the check below also drops the segment into it, so the polyline breaks
                        // in two there.
                        if(isInterrupted)
                            continue;

                        int pointId = featureCoordinate.getPointId();
                        int sliceId = featureCoordinate.getSliceId();

                        OPoint3D worldCoord = FeatureOverlaying.getPixelCoordinate(viewProjection, featureCoordinate.getCoordinate());
                        // A coordinate that cannot be projected gets no marker and no outgoing
                        // segment; the null check on the next point also drops the segment leading
                        // into it.
                        if(worldCoord == null)
                            continue;

                        // Draw the line
                        if(i<groupCoordinates.size()-1){
                            FeatureCoordinate featureCoordinateNext = groupCoordinates.get(i+1);
                            // Don't draw the connexion if interrupted
                            if(!featureCoordinateNext.isInterrupt()){
                                OPoint3D worldCoordNext = FeatureOverlaying.getPixelCoordinate(viewProjection, featureCoordinateNext.getCoordinate());
                                if(worldCoordNext != null)
                                    FeatureOverlaying.drawLine(g, worldCoord, worldCoordNext);
                            }
                        }

                        // If the point is in the slice, draw the point and the image vertical line
                        if(sliceId == sliceCounter){
                            // Only the focused point gets the vertical line, and when nothing has
                            // focus the line is drawn at the moved point after the loop instead.
                            if(pointId == focusFeaturePointId){
                                // Draw vertical line
                                FeatureOverlaying.drawVerticalLine(g, viewProjection, featureCoordinate.getCRSCoordinate(), sliceClipBox);
                            }

                            // Draw the feature
                            int gId = featureCoordinate.getGroupId();
                            // The direction image is drawn before the point image, so the point
                            // marker sits on top; isInterrupted is always false here because
                            // interrupted coordinates were skipped above.
                            if(featureCoordinate.isDirection()){
                                Image imgFeature2 = FeatureOverlaying.getImageDirection(gId, isInterrupted);
                                int imgOffX2 = -imgFeature2.getWidth(null)/2;
                                int imgOffY2 = -imgFeature2.getHeight(null)/2;
                                FeatureOverlaying.drawImage(g, worldCoord, imgFeature2, imgOffX2, imgOffY2);
                            }

                            Image imgFeature2 = FeatureOverlaying.getImageFeaturePoint(gId);
                            int imgOffX2 = -imgFeature2.getWidth(null)/2;
                            int imgOffY2 = -imgFeature2.getHeight(null)/2;
                            FeatureOverlaying.drawImage(g, worldCoord, imgFeature2, imgOffX2, imgOffY2);
                        } else{
                            FeatureOverlaying.drawImage(g, worldCoord, imgFeature, imgOffX, imgOffY);
                        }
                    }
                }

                // No focused point: draw the vertical line at the moved point
                if(focusFeaturePointId<0 && movedPoint!=null){
                    FeatureOverlaying.drawVerticalLine(g, viewProjection, movedPoint, sliceClipBox);
                }
            } catch (Exception ex){
                // An exception stops the rest of this frame's drawing, so the view can show
                // partial graphics until the next render.
                Message.printError("FeaturePanoViewerOverlay", ex, "Error while render all features");
            } finally {
                g.setComposite(originalComposite);
                g.setRenderingHints(originalRenderingHints);
                g.setStroke(originalStroke);
                g.setColor(originalColor);
            }
        }
    }
}
