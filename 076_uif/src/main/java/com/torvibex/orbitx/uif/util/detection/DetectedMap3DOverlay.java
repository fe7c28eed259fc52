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
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * This class implements a 3D viewport overlay that will draw detection results.
 */
public final class DetectedMap3DOverlay implements I_ViewportOverlay {

    private FeatureDetectionControlPanel controlPanel;

    /**
     * Creates a new overlay for the specified control panel.
     *
     * @param controlPanel The control panel that contains detection settings.
     */
    public DetectedMap3DOverlay(FeatureDetectionControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        // Unlike the 2D overlay, this one registers with the viewer component, not the viewport
        // component.
        this.controlPanel.getViewerComponent().addOverlay(this);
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
        // A 3D view has no single affine transform. Pixel positions come from the view projection
        // instead.
        ViewProjection viewPj = viewDef.getProjection();

        // Now check the queue
        ArrayList<AttachmentObject> ql;
        String featType = controlPanel.getSelectedFeatureType();
        if ((ql = DetectionManager.getAttachments(featType, detectedGroup.getGroupId())) != null) {
            // Draw all objects in the queue
            g2d.setComposite(java.awt.AlphaComposite.getInstance(
                    java.awt.AlphaComposite.SRC_OVER, 1.0f));
            g2d.setStroke(new java.awt.BasicStroke(3));

            for (int i = 0; i < ql.size(); i++) {
                // Get next attachment object
                AttachmentObject aobj = ql.get(i);

                // Transform its coordinates into pixel coordinates
                Coordinate c = aobj.getCoordinate(crs);
                // A fresh point is created for each attachment to receive its projected pixel
                // position.
                OPoint3D ptPix = OPoint3D.create();
                // Attachments that fall outside the view are skipped, whereas the 2D overlay draws
                // every attachment.
                boolean inView = viewPj.worldCoordinateToPixel(c, ptPix);

                // Render it if it falls within the current map view
                if (inView) {
                    // Draw it
                    int x = (int) ptPix.getX();
                    // The int cast truncates toward zero, as in the 2D overlay.
                    int y = (int) ptPix.getY();

                    // Render it
                    g2d.setColor(aobj.getColor());
                    // The cross spans x-3 to x+3, and the label starts at x+5 with its baseline at
                    // y.
                    g2d.drawLine(x - 3, y - 3, x + 3, y + 3);
                    g2d.drawLine(x - 3, y + 3, x + 3, y - 3);
                    g2d.drawString("" + aobj.getId(), x + 5, y);
                }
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
        // Objects and hitboxes are also projected to pixels through this projection.
        ViewProjection viewPj = viewDef.getProjection();

        // Determine how to draw detected objects
        java.awt.Color objColor = controlPanel.getObjectColor();
        java.awt.Color activeColor = controlPanel.getActiveObjectColor();

        // Get list of local objects to draw
        ArrayList localObjects = detectedGroup.getObjects();

        // Loop through all objects and render them
        for (int i = 0; i < localObjects.size(); i++) {
            // Get next information object
            SpatialInformationObject sio = (SpatialInformationObject) localObjects.get(i);
            // Detected geometry is held in EPSG:3395. Only the local reference is replaced by the
            // converted result.
            SpatialObject so = sio.getSpatialObject();

            // Transform the object geometric definition from EPSG:3395 to
            // the current view CRS
            so = so.transformCRS("3395", crs);

            // Project the geometry; the line and area checks below use the unprojected geometry
            SpatialObject projected = ObjectProjection.projectSpatialObject(so, null, viewPj);
            // A null projection skips the object entirely, including its highlight. Projected
            // coordinates are already in pixel space, so no affine step follows.
            if (projected != null) {
                // Determine drawing color, taking into account any selections
                java.awt.Color drawColor = objColor;
                // Ids are compared as text, and activeObjects must not be null.
                if (activeObjects.contains("" + sio.getObjectId())) {
                    drawColor = activeColor;
                }
                g2d.setColor(drawColor);

                // Only points, lines and areas are drawn. Any other type is skipped without
                // notice.
                if (projected instanceof SpatialPoint) {
                    // Loop through the points and draw each of them
                    CoordinateIterator ci = projected.getCoordinateIterator();
                    while (ci.hasNext()) {
                        // Get next coordinate, which is already in pixel space
                        Coordinate c = ci.next();
                        // Truncation toward zero gives the pixel position, for example 12.9
                        // becomes 12.
                        int x = (int) c.getX();
                        int y = (int) c.getY();

                        // Render it
                        g2d.setComposite(java.awt.AlphaComposite.getInstance(
                                java.awt.AlphaComposite.SRC_OVER, 1.0f));
                        // This draws an 8x8 square covering x-4 to x+3 around the projected point.
                        g2d.fillRect(x - 4, y - 4, 8, 8);
                    }

                    // If this object is active, add its shape representation
                    // to the scene
                    if (activeObjects.contains("" + sio.getObjectId())) {
                        // Use the object hitbox as a representation of the shape
                        String dsname = controlPanel.getSelectedFeatureType();
                        // Two hitbox paths are drawn in turn, first the vertical one and then the
                        // horizontal one. Either can be null, and is then skipped without
                        // affecting the other.
                        SPath objHitBox;

                        // Draw the z-dimension of the shape
                        objHitBox = ShapeParameters.getVerticalShapePath(dsname,
                                detectedGroup.getModelDefinition(), sio);
                        if (objHitBox != null) {
                            // Make a copy of the original shape
                            objHitBox = objHitBox.copy(true);

                            // It will be in EPSG:3395, so convert the shape to the target CRS
                            if (Transform.canTransform("3395", crs)) {
                                // The conversion runs only when this CRS pair is supported.
                                // Otherwise the path keeps its EPSG:3395 coordinates.
                                CRSTransform ct = new CRSTransform("3395", crs);
                                // This transform changes the path in place, so it works on the
                                // copy and the path from ShapeParameters stays untouched.
                                objHitBox.transform(ct, false);
                            }

                            // Project it to the viewport pixel space coordinates
                            SPath oAreaPixel = ObjectProjection.projectPath(objHitBox, null, viewPj, true);

                            // And draw it
                            g2d.setComposite(java.awt.AlphaComposite.getInstance(
                                    java.awt.AlphaComposite.SRC_OVER, 1.0f));
                            g2d.setStroke(new java.awt.BasicStroke(2));
                            g2d.setColor(DetectionParameters.OVERLAYS_COLOR_DEFAULT);
                            g2d.draw(oAreaPixel);
                        }

                        // Draw the xy-dimension of the shape
                        objHitBox = ShapeParameters.getHorizontalShapePath(dsname,
                                detectedGroup.getModelDefinition(), sio);
                        if (objHitBox != null) {
                            // Make a copy of the original shape
                            objHitBox = objHitBox.copy(true);

                            // It will be in EPSG:3395, so convert the shape to the target CRS
                            if (Transform.canTransform("3395", crs)) {
                                // This changes the copy in place, the same as for the vertical
                                // path.
                                CRSTransform ct = new CRSTransform("3395", crs);
                                objHitBox.transform(ct, false);
                            }

                            // Project it to the viewport pixel space coordinates
                            SPath oAreaPixel = ObjectProjection.projectPath(objHitBox, null, viewPj, true);

                            // And draw it
                            g2d.setComposite(java.awt.AlphaComposite.getInstance(
                                    java.awt.AlphaComposite.SRC_OVER, 1.0f));
                            g2d.setStroke(new java.awt.BasicStroke(2));
                            g2d.setColor(DetectionParameters.OVERLAYS_COLOR_DEFAULT);
                            g2d.draw(oAreaPixel);
                        }
                    }
                } else if (so instanceof SpatialLine) {
                    // Process it
                    SPath path = projected.getPath();
                    if (path != null) {
                        // Render it
                        path = path.copy(true);
                        g2d.setComposite(java.awt.AlphaComposite.getInstance(
                                java.awt.AlphaComposite.SRC_OVER, 1.0f));
                        g2d.setStroke(new java.awt.BasicStroke(2));
                        g2d.draw(path);
                    }
                } else if (so instanceof SpatialArea) {
                    // Process it
                    SPath path = projected.getPath();

                    if (path != null) {
                        // Render it
                        path = path.copy(true);
                        // The fill comes first at half opacity, then the outline goes over it at
                        // full opacity with a 1-pixel stroke.
                        g2d.setComposite(java.awt.AlphaComposite.getInstance(
                                java.awt.AlphaComposite.SRC_OVER, 0.5f));
                        g2d.fill(path);
                        g2d.setComposite(java.awt.AlphaComposite.getInstance(
                                java.awt.AlphaComposite.SRC_OVER, 1.0f));
                        g2d.setStroke(new java.awt.BasicStroke(1));
                        g2d.draw(path);
                    }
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
            // Without a system area there is no view to project into.
            return;
        }

        // Cannot proceed if control panel is not visible
        if (!controlPanel.isComponentShowing()) {
            // Nothing is drawn while the control panel is hidden.
            return;
        }

        // Determine what set of detected groups must be drawn
        DetectedGroup dgt = controlPanel.getSelectedDetectedGroup();

        // A single selected group takes precedence, and only then are selected objects
        // highlighted. Otherwise all selected groups are drawn with no highlights.
        if (dgt != null) {
            // Store Graphics parameters to restore them post rendering
            java.awt.Color inColor = aDev.getColor();
            // Colour, composite and stroke are changed while drawing. They are saved here so the
            // device can be handed back unchanged.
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
                // An empty active list means no highlights and no hitboxes for these groups.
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
