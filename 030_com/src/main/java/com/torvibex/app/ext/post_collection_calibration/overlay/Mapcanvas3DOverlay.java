/*
 * Draws calibration points as image markers over a 3D viewer by projecting each point to a view
 * pixel. The constructor caches the handler and photo images with their half-size offsets and
 * registers the overlay with the control panel's 3D viewer component. Each render call stops early
 * unless the view has a system area, the panel is visible in the sidebar, the point list is
 * non-empty, a "VIEWER" entry exists and "STATIC" is not true. Unselected points get the dark
 * handler and a label; the point whose id matches the selected one gets the bright handler, a
 * label and a marker at its photo position. The stroke, hints, color and composite of the shared
 * Graphics2D are saved first and restored in a finally block.
 */
package com.torvibex.app.ext.post_collection_calibration.overlay;

import com.torvibex.app.ext.post_collection_calibration.control.ControlPanel;
import com.torvibex.app.ext.post_collection_calibration.model.CalibrationPoint;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 3D Mapcanvas overlay.
 */
public final class Mapcanvas3DOverlay implements I_ViewportOverlay {
    /** Control panel. */
    private ControlPanel controlPanel;

    /** Selected handler image. */
    private Image selectedHandlerImage;

    /** Selected handler offset X. */
    private int selectedHandlerOffsetX;

    /** Selected handler offset Y. */
    private int selectedHandlerOffsetY;

    /** Handler image. */
    private Image handlerImage;

    /** Handler offset X. */
    private int handlerOffsetX;

    /** Handler offset Y. */
    private int handlerOffsetY;

    /** Photo image. */
    private Image photoImage;

    /** Photo offset X. */
    private int photoOffsetX;

    /** Photo offset Y. */
    private int photoOffsetY;

    /**
     * Constructor.
     * @param controlPanel Control panel
     */
    public Mapcanvas3DOverlay(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;

        // Each offset is half the image's width or height, so drawImage centres the image on the
        // pixel: a 16x16 image gives offsets of 8, and a point at (100, 50) is drawn from (92,
        // 42).
        this.selectedHandlerImage = CalibrationOverlaying.IMAGE_HANDLER_SELECTED;
        this.selectedHandlerOffsetX = this.selectedHandlerImage.getWidth(null) / 2;
        this.selectedHandlerOffsetY = this.selectedHandlerImage.getHeight(null) / 2;
        this.handlerImage = CalibrationOverlaying.IMAGE_HANDLER;
        this.handlerOffsetX = this.handlerImage.getWidth(null) / 2;
        this.handlerOffsetY = this.handlerImage.getHeight(null) / 2;
        this.photoImage = CalibrationOverlaying.IMAGE_PHOTO;
        // If an image is not loaded yet, AWT returns -1 for its size, and integer division turns
        // that into an offset of 0, so the image is drawn from its top-left corner.
        this.photoOffsetX = this.photoImage.getWidth(null) / 2;
        this.photoOffsetY = this.photoImage.getHeight(null) / 2;

        // Add this overlay
        this.controlPanel.getViewerComponent3D().addOverlay(this);
    }

    /**
     * Renders the calibration points and the photo position of the selected
     * point on the view, using the view projection to get their pixel positions.
     * @param g Graphics2D
     * @param view ViewDefinition
     * @param config TreeMap<String, Object>
     */
    public void renderViewportOverlay(Graphics2D g, ViewDefinition view,
                                      TreeMap<String, Object> config) {
        // Checking whether this overlay extension should apply
        // if there is no system area, then return and do nothing
        if (!view.hasSystemArea()) {
            return;
        }

        // If this panel is hidden, then return
        if (!controlPanel.isThisPanelVisibleInSidebar()) {
            return;
        }

        // A null or empty list returns before any graphics state is touched.
        ArrayList<CalibrationPoint> pointList = controlPanel.getPointList();
        if (pointList == null || pointList.size() == 0) {
            return;
        }

        // This may be null, and then every point takes the unselected branch and no photo marker
        // is drawn.
        CalibrationPoint selectedCalibrationPoint = controlPanel.getSelectedCalibrationPoint();

        // Get viewer component
        ViewerComponent viewer = (ViewerComponent) config.get("VIEWER");
        // The viewer is only checked for presence here; without it the overlay draws nothing.
        if (viewer == null) {
            return;
        }

        // If static then return
        Boolean isStatic = (Boolean) config.get("STATIC");
        // A missing "STATIC" entry counts as false, so only an explicit true suppresses drawing.
        if (isStatic == null) {
            isStatic = false;
        }
        if (isStatic) {
            return;
        }

        // Get projection
        ViewProjection projection = view.getProjection();

        // Saving the graphics state before changing it.
        Stroke oldStroke = g.getStroke();
        // These values are captured before the try block because drawImage and drawLabel change
        // the composite and color, and the finally block puts them back.
        RenderingHints oldRenderingHints = g.getRenderingHints();
        Color oldColor = g.getColor();
        Composite oldComposite = g.getComposite();

        try {
            // Changing rendering hints to enable antialiasing
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // Each position is transformed into the view coordinate system and
            // projected to a view pixel.
            String viewCoordinateSystem = projection.getCRS();
            // Points are drawn in list order, so later markers paint over earlier ones where they
            // overlap.
            for (int idx = 0; idx < pointList.size(); idx++) {
                CalibrationPoint calibrationPoint = pointList.get(idx);

                String pointId = calibrationPoint.getPointId();
                // The result is null when the point has no position in the view's coordinate
                // system; then only the selected point's photo marker can still appear.
                Coordinate calibrationPosition = calibrationPoint.getTransformCoordinate(viewCoordinateSystem);
                if (calibrationPosition != null) {
                    // The projection is done once, before the selection test, so both branches
                    // share it; a null result means the point cannot be projected into this view,
                    // and its handler and label are skipped.
                    OPoint3D viewPixelTransform = CalibrationOverlaying.getPixelPoint(projection, calibrationPosition);
                    // Selection is decided by comparing point ids, not object identity.
                    if (selectedCalibrationPoint != null && selectedCalibrationPoint.getPointId().equals(pointId)) {
                        // Selected calibration point.
                        if (viewPixelTransform != null) {
                            Point2D.Double viewPixel = new Point2D.Double(viewPixelTransform.getX(),
                                    viewPixelTransform.getY());
                            CalibrationOverlaying.drawImage(g, selectedHandlerImage, selectedHandlerOffsetX,
                                    selectedHandlerOffsetY, viewPixel);
                            CalibrationOverlaying.drawLabel(g, pointId, viewPixel);
                        }

                        // The photo marker does not depend on the handler projecting; it is
                        // projected on its own and skipped only when its own position or pixel is
                        // null.
                        Coordinate photoPosition = calibrationPoint.getPhotoPosition(viewCoordinateSystem);
                        if (photoPosition != null) {
                            OPoint3D viewPhotoPixelTransform = CalibrationOverlaying.getPixelPoint(projection,
                                    photoPosition);
                            if (viewPhotoPixelTransform != null) {
                                Point2D.Double viewPhotoPixel = new Point2D.Double(viewPhotoPixelTransform.getX(),
                                        viewPhotoPixelTransform.getY());
                                CalibrationOverlaying.drawImage(g, photoImage, photoOffsetX, photoOffsetY,
                                        viewPhotoPixel);
                            }
                        }
                    } else {
                        // Not selected calibration point.
                        if (viewPixelTransform != null) {
                            Point2D.Double viewPixel = new Point2D.Double(viewPixelTransform.getX(),
                                    viewPixelTransform.getY());
                            CalibrationOverlaying.drawImage(g, handlerImage, handlerOffsetX, handlerOffsetY, viewPixel);
                            CalibrationOverlaying.drawLabel(g, pointId, viewPixel);
                        }
                    }
                } else {
                    // This branch handles a point with no transformed coordinate; only when it is
                    // the selected point is its photo position still projected and drawn.
                    if (selectedCalibrationPoint != null && selectedCalibrationPoint.getPointId().equals(pointId)) {
                        // Selected calibration point.
                        Coordinate photoPosition = calibrationPoint.getPhotoPosition(viewCoordinateSystem);
                        if (photoPosition != null) {
                            OPoint3D viewPhotoPixelTransform = CalibrationOverlaying.getPixelPoint(projection,
                                    photoPosition);
                            if (viewPhotoPixelTransform != null) {
                                Point2D.Double viewPhotoPixel = new Point2D.Double(viewPhotoPixelTransform.getX(),
                                        viewPhotoPixelTransform.getY());
                                CalibrationOverlaying.drawImage(g, photoImage, photoOffsetX, photoOffsetY,
                                        viewPhotoPixel);
                            }
                        }
                    }
                }
            }
        } finally {
            // Setting old values.
            g.setStroke(oldStroke);
            // setRenderingHints replaces the whole hint set, which also undoes the antialiasing
            // switched on above.
            g.setRenderingHints(oldRenderingHints);
            g.setColor(oldColor);
            g.setComposite(oldComposite);
        }
    }
}
