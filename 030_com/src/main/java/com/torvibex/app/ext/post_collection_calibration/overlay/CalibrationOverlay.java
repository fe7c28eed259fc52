package com.torvibex.app.ext.post_collection_calibration.overlay;

import com.torvibex.app.ext.post_collection_calibration.control.ControlPanel;
import com.torvibex.app.ext.post_collection_calibration.model.CalibrationPoint;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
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
 * Draws the calibration points, the photo pixel of the selected point and an
 * arrow between them in the viewer.
 */
public final class CalibrationOverlay implements I_ViewportOverlay {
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

    /**
     * Constructor.
     * @param controlPanel Control panel
     */
    public CalibrationOverlay(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;

        // Half of each image size is kept so drawImage can centre the image on its point. A 16 x
        // 16 image gives offsets 8 and 8, and odd sizes round down, so 15 gives 7. The sizes are
        // read once here, not on each paint.
        this.selectedHandlerImage = CalibrationOverlaying.IMAGE_HANDLER_SELECTED;
        this.selectedHandlerOffsetX = this.selectedHandlerImage.getWidth(null) / 2;
        this.selectedHandlerOffsetY = this.selectedHandlerImage.getHeight(null) / 2;
        this.handlerImage = CalibrationOverlaying.IMAGE_HANDLER;
        this.handlerOffsetX = this.handlerImage.getWidth(null) / 2;
        this.handlerOffsetY = this.handlerImage.getHeight(null) / 2;
    }

    /**
     * Projects a 2D pixel of the photo onto the view.
     * @param viewProjection View projection
     * @param photoProjection Photo projection
     * @param point Photo point
     * @return The view pixel, or null if it cannot be projected
     */
    private static Point2D.Double photoPixelToViewPixel(ViewProjection viewProjection, PhotoProjection photoProjection,
                                                        OPoint2D point) {
        double x = point.getX();
        double y = point.getY();
        OPoint3D rayDirection = OPoint3D.create();

        // The photo pixel gives only a world direction, written into rayDirection in place. Adding
        // the photo position below turns it into a world point on the ray through that pixel,
        // which worldToPixel then projects.
        photoProjection.getDirectionWorld(0, x, y, rayDirection);

        // Using system coordinates.
        rayDirection._add(photoProjection.getPosition());

        // Get view pixel.
        OPoint3D viewPixelPoint = OPoint3D.create();
        // A pixel that cannot be projected into this view gives null, and callers then draw
        // nothing for it.
        if (!viewProjection.worldToPixel(rayDirection, viewPixelPoint)) {
            return null;
        }
        return new Point2D.Double(viewPixelPoint.getX(), viewPixelPoint.getY());
    }

    /**
     * Renders the calibration points on the view, using the view projection
     * to get their pixel positions.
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

        // An empty or missing list returns before the graphics state is saved or changed, so g is
        // left untouched.
        ArrayList<CalibrationPoint> pointList = controlPanel.getPointList();
        if (pointList == null || pointList.size() == 0) {
            return;
        }

        // May be null, and then every point is drawn with the plain handler.
        CalibrationPoint selectedCalibrationPoint = controlPanel.getSelectedCalibrationPoint();

        // Get viewer component
        ViewerComponent viewerComponent = (ViewerComponent) config.get("VIEWER");
        // The viewer is needed below for the free-moving check and the photo projection lookup, so
        // without it nothing is drawn.
        if (viewerComponent == null) {
            return;
        }

        // If static then return
        Boolean isStatic = (Boolean) config.get("STATIC");
        // A missing STATIC entry counts as not static. Static renders get no overlay at all.
        if (isStatic == null) {
            isStatic = false;
        }
        if (isStatic) {
            return;
        }

        Viewer viewer = viewerComponent.getViewer();

        // Get projection
        ViewProjection projection = view.getProjection();

        // Saving the graphics state before changing it.
        Stroke oldStroke = g.getStroke();
        // Stroke, hints, colour and composite are put back in the finally block, so painting after
        // this overlay is unaffected even if a draw call throws. The transform is not saved here
        // because drawArrow restores its own.
        RenderingHints oldRenderingHints = g.getRenderingHints();
        Color oldColor = g.getColor();
        Composite oldComposite = g.getComposite();

        try {
            // Changing rendering hints to enable antialiasing
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // Each calibration point is transformed into the view coordinate
            // system and projected to a view pixel.
            String viewCoordinateSystem = projection.getCRS();
            for (int idx = 0; idx < pointList.size(); idx++) {
                CalibrationPoint calibrationPoint = pointList.get(idx);

                String pointId = calibrationPoint.getPointId();
                Coordinate calibrationPosition = calibrationPoint.getTransformCoordinate(viewCoordinateSystem);
                if (calibrationPosition != null) {
                    // Points are matched to the selection by point id, not by identity.
                    if (selectedCalibrationPoint != null && selectedCalibrationPoint.getPointId().equals(pointId)) {
                        // Selected calibration point.
                        OPoint3D viewPixelTransform = CalibrationOverlaying.getPixelPoint(projection,
                                calibrationPosition);

                        // The photo pixel and its arrow are drawn only when the calibration point
                        // itself projects and the viewer is not free moving. The handler below is
                        // still drawn in either case.
                        if (viewPixelTransform != null && !viewer.isFreeMoving()) {
                            OPoint2D photoPixel = selectedCalibrationPoint.getPhotoPixel();
                            String photoId = selectedCalibrationPoint.getPhotoId();
                            if (photoPixel != null && photoId != null) {
                                // The photo projection is looked up by the selected point's photo
                                // id. If it is null, nothing on the photo side is drawn.
                                PhotoProjection photoProjection = controlPanel.getPhotoProjection(viewer, photoId);
                                if (photoProjection != null) {
                                    Point2D.Double viewPixel = photoPixelToViewPixel(projection, photoProjection,
                                            photoPixel);
                                    // The photo pixel and arrow are painted before the handler, so
                                    // the handler image ends up on top of the arrow tip. No label
                                    // is passed to drawPixel because drawLabel puts the id next to
                                    // the handler.
                                    if (viewPixel != null) {
                                        // Draw photo pixel.
                                        CalibrationOverlaying.drawPixel(g, viewPixel, null);

                                        // Draw arrow from the photo pixel to the view pixel.
                                        Point2D.Double viewPixelProjection = new Point2D.Double(
                                                viewPixelTransform.getX(), viewPixelTransform.getY());
                                        // The arrow starts at the photo pixel and points at the
                                        // projected calibration point. drawArrow skips it when the
                                        // two are closer than 20 pixels.
                                        OPoint2D photoP = new OPoint2D(viewPixel.x, viewPixel.y, true);
                                        OPoint2D viewP = new OPoint2D(viewPixelProjection.x, viewPixelProjection.y,
                                                true);
                                        CalibrationOverlaying.drawArrow(new ViewGraphics(g), photoP, viewP);
                                    }
                                }
                            }
                        }

                        // Draw view pixel.
                        if (viewPixelTransform != null) {
                            Point2D.Double viewPixel = new Point2D.Double(viewPixelTransform.getX(),
                                    viewPixelTransform.getY());
                            CalibrationOverlaying.drawImage(g, selectedHandlerImage, selectedHandlerOffsetX,
                                    selectedHandlerOffsetY, viewPixel);
                            CalibrationOverlaying.drawLabel(g, pointId, viewPixel);
                        }
                    } else {
                        // Not selected calibration point.
                        OPoint3D viewPixelTransform = CalibrationOverlaying.getPixelPoint(projection,
                                calibrationPosition);
                        if (viewPixelTransform != null) {
                            Point2D.Double viewPixel = new Point2D.Double(viewPixelTransform.getX(),
                                    viewPixelTransform.getY());
                            CalibrationOverlaying.drawImage(g, handlerImage, handlerOffsetX, handlerOffsetY, viewPixel);
                            CalibrationOverlaying.drawLabel(g, pointId, viewPixel);
                        }
                    }
                } else {
                    // Without a coordinate in the view system there is no handler. For the
                    // selected point only its photo pixel is drawn, and that pixel carries the
                    // point id label instead. Unselected points are skipped.
                    if (selectedCalibrationPoint != null && selectedCalibrationPoint.getPointId().equals(pointId)) {
                        // Selected calibration point.
                        OPoint2D photoPixel = selectedCalibrationPoint.getPhotoPixel();
                        String photoId = selectedCalibrationPoint.getPhotoId();
                        if (photoPixel != null && photoId != null) {
                            PhotoProjection photoProjection = controlPanel.getPhotoProjection(viewer, photoId);
                            if (photoProjection != null) {
                                Point2D.Double viewPixel = photoPixelToViewPixel(projection, photoProjection, photoPixel);
                                if (viewPixel != null) {
                                    // Draw photo pixel.
                                    CalibrationOverlaying.drawPixel(g, viewPixel, pointId);
                                }
                            }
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
