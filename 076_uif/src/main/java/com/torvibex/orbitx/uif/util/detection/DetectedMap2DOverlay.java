package com.torvibex.orbitx.uif.util.detection;

import com.torvibex.detection.DetectedGroup;
import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.DetectionParameters;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * This class implements a 2D viewport overlay that will draw detection results.
 */

public final class DetectedMap2DOverlay implements I_ViewportOverlay {

    // Control panel
    private FeatureDetectionControlPanel controlPanel;

    /**
     * Creates a new overlay for the specified control panel.
     *
     * @param controlPanel The control panel that contains detection settings.
     */
    public DetectedMap2DOverlay(FeatureDetectionControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        // The overlay registers itself on construction, so it is drawn as soon as it exists.
        // Nothing in this class removes it again.
        this.controlPanel.getViewportComponent().addOverlay(this);
    }

    /**
     * This function draws all attachment objects in the specified queue.
     *
     * @param g2d           The Graphics2D context to use.
     * @param viewDef       View of the map being drawn.
     * @param detectedGroup The detected group that must be drawn.
     */
    private void drawAttachments(Graphics2D g2d, ViewDefinition viewDef, DetectedGroup detectedGroup) {
        // Obtain current view definition parameters
        String crs = viewDef.getCRS();
        // This maps coordinates in the view CRS to pixel positions. Attachments are fetched in
        // that same CRS below, so the transform applies to them directly.
        AffineTransform at = viewDef.getWorkSet().getSystemToRenderTransform();

        // Now check the queue
        ArrayList<AttachmentObject> ql;
        String featType = controlPanel.getSelectedFeatureType();
        // Attachments are looked up by the selected feature type and this group's id. A null
        // result means there is nothing to draw. The composite and stroke are set once for the
        // whole list, and only the colour changes per attachment.
        if ((ql = DetectionManager.getAttachments(featType, detectedGroup.getGroupId())) != null) {
            // Draw all objects in the queue
            g2d.setComposite(java.awt.AlphaComposite.getInstance(
                    java.awt.AlphaComposite.SRC_OVER, 1.0f));
            g2d.setStroke(new java.awt.BasicStroke(3));

            for (int i = 0; i < ql.size(); i++) {
                // Get next attachment object
                AttachmentObject aobj = ql.get(i);

                // Determine its coordinates
                Coordinate c = aobj.getCoordinate(crs);

                // Transform it to pixel coordinates
                java.awt.geom.Point2D.Double at_pt = new java.awt.geom.Point2D.Double(c.getX(), c.getY());
                // The point is transformed in place, since the source and destination are the same
                // object.
                at.transform(at_pt, at_pt);
                // The int cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
                int x = (int) at_pt.getX();
                int y = (int) at_pt.getY();

                // Render it
                g2d.setColor(aobj.getColor());
                // The two diagonals form a cross that spans x-3 to x+3. The id label starts at
                // x+5, clear of the cross, with its baseline at y.
                g2d.drawLine(x - 3, y - 3, x + 3, y + 3);
                g2d.drawLine(x - 3, y + 3, x + 3, y - 3);
                g2d.drawString("" + aobj.getId(), x + 5, y);
            }
        }
    }

    /**
     * This function draws all visible vector objects associated with the given detected group.
     *
     * @param g2d           The Graphics2D device to use for drawing.
     * @param viewDef       View defintion.
     * @param detectedGroup The detected group that must be drawn.
     * @param activeObjects An array storing the IDs of active objects within the group that must be additionally
     *                      highlighted on the canvas.
     */
    private void drawObjects(Graphics2D g2d, ViewDefinition viewDef, DetectedGroup detectedGroup, ArrayList<String> activeObjects) {
        // Obtain current view definition parameters
        String crs = viewDef.getCRS();
        // This is the same view-CRS-to-pixel transform used for attachments.
        AffineTransform at = viewDef.getWorkSet().getSystemToRenderTransform();

        // Determine how to draw detected objects
        java.awt.Color objColor = controlPanel.getObjectColor();
        java.awt.Color activeColor = controlPanel.getActiveObjectColor();

        // Get the list of objects in this group
        ArrayList localObjects = detectedGroup.getObjects();

        // Loop through all objects and render them
        for (int i = 0; i < localObjects.size(); i++) {
            // Get next spatial information object
            SpatialInformationObject sio = (SpatialInformationObject) localObjects.get(i);
            // Detected geometry is held in EPSG:3395. Only the local reference is replaced by the
            // converted result, never the one stored in sio.
            SpatialObject so = sio.getSpatialObject();

            // Transform the object geometric definition from EPSG:3395 to
            // the current view CRS
            so = so.transformCRS("3395", crs);

            // Determine drawing color, taking into account any selections
            java.awt.Color drawColor = objColor;
            // Active ids are compared as text, so the numeric object id is turned into a string
            // first. activeObjects must not be null. An empty list means nothing is highlighted.
            if (activeObjects.contains("" + sio.getObjectId())) {
                drawColor = activeColor;
            }
            g2d.setColor(drawColor);

            // Only points, lines and areas are drawn. Any other SpatialObject type is skipped
            // without notice.
            if (so instanceof SpatialPoint) {
                // Loop through the points and draw each of them
                CoordinateIterator ci = so.getCoordinateIterator();
                while (ci.hasNext()) {
                    // Get next coordinate and transform to pixel position
                    Coordinate c = ci.next();
                    java.awt.geom.Point2D.Double at_pt = new java.awt.geom.Point2D.Double(c.getX(), c.getY());
                    at.transform(at_pt, at_pt);
                    int x = (int) at_pt.getX();
                    int y = (int) at_pt.getY();

                    // Render it
                    g2d.setComposite(java.awt.AlphaComposite.getInstance(
                            java.awt.AlphaComposite.SRC_OVER, 1.0f));
                    // This draws an 8x8 square covering x-4 to x+3, roughly centred on the point.
                    g2d.fillRect(x - 4, y - 4, 8, 8);
                }

                // If this object is active, add its shape representation
                // to the scene
                if (activeObjects.contains("" + sio.getObjectId())) {
                    // Use the object hitbox as a representation of the shape
                    String dsname = controlPanel.getSelectedFeatureType();
                    // A null hitbox means no shape is known for this feature type and model, and
                    // the highlight is skipped.
                    SPath objHitBox = ShapeParameters.getHorizontalShapePath(dsname,
                            detectedGroup.getModelDefinition(), sio);

                    // Draw it if everything looks good
                    if (objHitBox != null) {
                        // Make a copy of the original shape
                        objHitBox = objHitBox.copy(true);

                        // It will be in EPSG:3395, so convert the shape to the target CRS
                        if (Transform.canTransform("3395", crs)) {
                            // The conversion runs only when this CRS pair is supported. Otherwise
                            // the path keeps its EPSG:3395 coordinates.
                            CRSTransform ct = new CRSTransform("3395", crs);
                            // This transform changes the path in place. That is why it works on
                            // the copy made above and leaves the path returned by ShapeParameters
                            // untouched.
                            objHitBox.transform(ct, false);
                        }

                        // Transform the coordinates into the render space
                        objHitBox.transformAffine(at);

                        // Render the hitbox
                        g2d.setComposite(java.awt.AlphaComposite.getInstance(
                                java.awt.AlphaComposite.SRC_OVER, 1.0f));
                        // The hitbox uses its own stroke and colour. The next object sets its
                        // colour again before drawing, so this one does not carry over.
                        g2d.setStroke(new java.awt.BasicStroke(2));
                        g2d.setColor(DetectionParameters.OVERLAYS_COLOR_DEFAULT);
                        g2d.draw(objHitBox);
                    }
                }
            } else if (so instanceof SpatialLine) {
                // Process it
                SPath path = so.getPath();
                if (path != null) {
                    // Transform the coordinates into the render space
                    path = path.copy(true);
                    // transformAffine changes the path in place. Working on the copy keeps the
                    // object's own path in world coordinates.
                    path.transformAffine(at);

                    // Render it
                    g2d.setComposite(java.awt.AlphaComposite.getInstance(
                            java.awt.AlphaComposite.SRC_OVER, 1.0f));
                    g2d.setStroke(new java.awt.BasicStroke(2));
                    g2d.draw(path);
                }
            } else if (so instanceof SpatialArea) {
                // Process it
                SPath path = so.getPath();
                if (path != null) {
                    // Transform the coordinates into the render space
                    path = path.copy(true);
                    path.transformAffine(at);

                    // Render it
                    g2d.setComposite(java.awt.AlphaComposite.getInstance(
                            java.awt.AlphaComposite.SRC_OVER, 0.5f));
                    // The fill comes first at half opacity and the outline goes over it at full
                    // opacity. This keeps the map visible inside the area while the edge stays
                    // sharp.
                    g2d.fill(path);
                    g2d.setComposite(java.awt.AlphaComposite.getInstance(
                            java.awt.AlphaComposite.SRC_OVER, 1.0f));
                    g2d.setStroke(new java.awt.BasicStroke(1));
                    g2d.draw(path);
                }
            }
        }
    }

    /**
     * This method renders the overlay data on top of the original view display device.
     *
     * @param aDev     Original rendering device. It should not be altered on exit. If it is altered, it should
     *                 be reverted to its original state.
     * @param viewDef  View definition for the given format. It contains all of the view system configuration
     *                 and the layer list that will be rendered for each data set unit.
     * @param userData Data table that may be used by the I_ViewportOverlay object to transfer eventual
     *                 results across some UIF components.
     */
    @Override
    public final void renderViewportOverlay(Graphics2D aDev, ViewDefinition viewDef, TreeMap<String, Object> userData) {
        // Make sure input parameters are consistent
        if (!viewDef.hasSystemArea()) {
            // Without a system area there is no view to map coordinates into.
            return;
        }

        // Cannot proceed if control panel is not visible
        if (!controlPanel.isComponentShowing()) {
            // Nothing is drawn while the control panel is hidden.
            return;
        }

        // Determine what set of detected groups must be drawn
        DetectedGroup dgt = controlPanel.getSelectedDetectedGroup();
        // A single selected group takes precedence, and only in that case are selected objects
        // highlighted. Otherwise every selected group is drawn with no highlights.
        if (dgt != null) {
            // Store Graphics parameters to restore them post rendering
            java.awt.Color inColor = aDev.getColor();
            // The drawing methods change colour, composite and stroke on the shared device. These
            // three are saved so the device can be handed back unchanged. The transform is never
            // modified here, so it is not saved.
            java.awt.Composite inComposite = aDev.getComposite();
            java.awt.Stroke inStroke = aDev.getStroke();

            // Draw the requested layer objects
            drawObjects(aDev, viewDef, dgt, controlPanel.getSelectedObjectIds());

            // Draw any attachment objects
            drawAttachments(aDev, viewDef, dgt);

            // Restore Graphics parameters
            aDev.setColor(inColor);
            aDev.setComposite(inComposite);
            aDev.setStroke(inStroke);
        } else {
            // Retrieve the list of selected detected groups
            ArrayList<DetectedGroup> lst = controlPanel.getSelectedDetectedGroups();
            // An empty selection returns before any device state is touched.
            if (lst.size() == 0) {
                return;
            }

            // Store Graphics parameters to restore them post rendering
            java.awt.Color inColor = aDev.getColor();
            java.awt.Composite inComposite = aDev.getComposite();
            java.awt.Stroke inStroke = aDev.getStroke();

            // Draw the requested layer objects
            for (int i = 0; i < lst.size(); i++) {
                DetectedGroup dg = lst.get(i);
                // An empty active list means no object in these groups is highlighted and no
                // hitboxes are drawn.
                drawObjects(aDev, viewDef, dg, new ArrayList<String>());

                // Draw any attachment objects
                drawAttachments(aDev, viewDef, dg);
            }

            // Restore Graphics parameters
            aDev.setColor(inColor);
            aDev.setComposite(inComposite);
            aDev.setStroke(inStroke);
        }
    }
}
