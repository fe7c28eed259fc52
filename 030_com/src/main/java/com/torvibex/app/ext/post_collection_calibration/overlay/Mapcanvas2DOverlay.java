package com.torvibex.app.ext.post_collection_calibration.overlay;

import com.torvibex.app.ext.post_collection_calibration.control.ControlPanel;
import com.torvibex.app.ext.post_collection_calibration.model.CalibrationPoint;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Mapcanvas 2D overlay.
 */
public final class Mapcanvas2DOverlay implements I_ViewportOverlay {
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
    public Mapcanvas2DOverlay(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;

        // Half of each image size centres the image on its screen point, so a 16 x 16 image gets 8
        // and 8. All fields are set before the constructor registers the overlay with the 2D
        // viewport component, so a paint it triggers finds the images and offsets ready.
        this.selectedHandlerImage = CalibrationOverlaying.IMAGE_HANDLER_SELECTED;
        this.selectedHandlerOffsetX = this.selectedHandlerImage.getWidth(null) / 2;
        this.selectedHandlerOffsetY = this.selectedHandlerImage.getHeight(null) / 2;
        this.handlerImage = CalibrationOverlaying.IMAGE_HANDLER;
        this.handlerOffsetX = this.handlerImage.getWidth(null) / 2;
        this.handlerOffsetY = this.handlerImage.getHeight(null) / 2;
        this.photoImage = CalibrationOverlaying.IMAGE_PHOTO;
        this.photoOffsetX = this.photoImage.getWidth(null) / 2;
        this.photoOffsetY = this.photoImage.getHeight(null) / 2;

        // Add this overlay
        this.controlPanel.getViewportComponent2D().addOverlay(this);
    }

    /**
     * Renders the calibration points and the photo position of the selected
     * point on the view, using the workSet system to render transform.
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

        // An empty or missing list returns before the graphics state is saved or changed.
        ArrayList<CalibrationPoint> pointList = controlPanel.getPointList();
        if (pointList == null || pointList.size() == 0) {
            return;
        }

        // May be null, and then every point is drawn with the plain handler and no photo image.
        CalibrationPoint selectedCalibrationPoint = controlPanel.getSelectedCalibrationPoint();

        // Saving the graphics state before changing it.
        Stroke oldStroke = g.getStroke();
        // Stroke, hints, colour and composite are restored in the finally block so later painting
        // is unaffected, even if drawing throws.
        RenderingHints oldRenderingHints = g.getRenderingHints();
        Color oldColor = g.getColor();
        Composite oldComposite = g.getComposite();

        try {
            // Changing rendering hints to enable antialiasing
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // Each position is transformed into the view coordinate system and
            // then mapped to the screen with the workSet AffineTransform.
            String viewCoordinateSystem = view.getCRS();
            // One system-to-render transform from the work set maps every point of this paint.
            // Positions are converted to the CRS of the view itself, and no VIEWER or STATIC entry
            // is checked.
            AffineTransform workToRenderTransform = view.getWorkSet().getSystemToRenderTransform();
            for (int idx = 0; idx < pointList.size(); idx++) {
                CalibrationPoint calibrationPoint = pointList.get(idx);

                String pointId = calibrationPoint.getPointId();
                Coordinate calibrationPosition = calibrationPoint.getTransformCoordinate(viewCoordinateSystem);
                if (calibrationPosition != null) {
                    // Points are matched to the selection by point id, not by identity.
                    if (selectedCalibrationPoint != null && selectedCalibrationPoint.getPointId().equals(pointId)) {
                        // Selected calibration point.
                        Point2D.Double screenPoint = CalibrationOverlaying.getScreenPoint(workToRenderTransform,
                                calibrationPosition);
                        CalibrationOverlaying.drawImage(g, selectedHandlerImage, selectedHandlerOffsetX,
                                selectedHandlerOffsetY, screenPoint);
                        CalibrationOverlaying.drawLabel(g, pointId, screenPoint);

                        // The photo image is drawn after the handler and label, so it lies on top
                        // when the two positions are close.
                        Coordinate photoPosition = calibrationPoint.getPhotoPosition(viewCoordinateSystem);
                        if (photoPosition != null) {
                            Point2D.Double screenPhotoPoint = CalibrationOverlaying.getScreenPoint(workToRenderTransform,
                                    photoPosition);
                            CalibrationOverlaying.drawImage(g, photoImage, photoOffsetX, photoOffsetY, screenPhotoPoint);
                        }
                    } else {
                        // Not selected calibration point.
                        Point2D.Double screenPoint = CalibrationOverlaying.getScreenPoint(workToRenderTransform,
                                calibrationPosition);
                        CalibrationOverlaying.drawImage(g, handlerImage, handlerOffsetX, handlerOffsetY, screenPoint);
                        CalibrationOverlaying.drawLabel(g, pointId, screenPoint);
                    }
                } else {
                    // Without a view coordinate no handler or label is drawn. For the selected
                    // point only its photo position is shown, and unselected points are skipped.
                    if (selectedCalibrationPoint != null && selectedCalibrationPoint.getPointId().equals(pointId)) {
                        // Selected calibration point.
                        Coordinate photoPosition = calibrationPoint.getPhotoPosition(viewCoordinateSystem);
                        if (photoPosition != null) {
                            Point2D.Double screenPhotoPoint = CalibrationOverlaying.getScreenPoint(workToRenderTransform,
                                    photoPosition);
                            CalibrationOverlaying.drawImage(g, photoImage, photoOffsetX, photoOffsetY, screenPhotoPoint);
                        }
                    }
                }
            }
        } finally {
            // Setting old values.
            g.setStroke(oldStroke);
            g.setRenderingHints(oldRenderingHints);
            g.setColor(oldColor);
            g.setComposite(oldComposite);
        }
    }
}
