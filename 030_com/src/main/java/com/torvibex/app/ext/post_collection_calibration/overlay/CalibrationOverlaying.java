package com.torvibex.app.ext.post_collection_calibration.overlay;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * This class related to calibration overlaying (arrow, pixel, point handlers etc...) in the view.
 */
public final class CalibrationOverlaying {
    // ------------
    // --- //Color
    // ------------

    /** Arrow color. */
    public static final Color ARROW_COLOR = Color.RED;

    /** Label color. */
    public static final Color LABEL_COLOR = Color.BLACK;

    /** Pixel color. */
    public static final Color PIXEL_COLOR = Color.RED;

    // -----------------------
    // --- //Stroke and Composite
    // -----------------------

    /** Arrow stroke. */
    public static final BasicStroke ARROW_STROKE = new BasicStroke(
            0.5f);

    /** Arrow composite. */
    public static final Composite ARROW_COMPOSITE = AlphaComposite
            .getInstance(AlphaComposite.SRC_OVER, 0.7f);

    /** Label composite. */
    public static final Composite LABEL_COMPOSITE = AlphaComposite
            .getInstance(AlphaComposite.SRC_OVER, 1.0f);

    /** Image composite. */
    public static final Composite IMAGE_COMPOSITE = AlphaComposite
            .getInstance(AlphaComposite.SRC_OVER, 1.0f);

    /** Pixel composite. */
    public static final Composite PIXEL_COMPOSITE = AlphaComposite
            .getInstance(AlphaComposite.SRC_OVER, 1.0f);

    // -----------
    // --- //Icons
    // -----------

    /** Selected handler image. */
    public static final Image IMAGE_HANDLER_SELECTED = Resources.getImage("vertex_handler_yellow.png");

    /** Handler image. */
    public static final Image IMAGE_HANDLER = Resources.getImage(
            "vertex_handler_dark_yellow.png");

    /** Photo image. */
    public static final Image IMAGE_PHOTO = Resources.getImage("pin_small_blue.png");

    /**
     * Calculate the screen point.
     * @param workToRenderTransform Transformation work to render
     * @param position Position
     * @return point
     */
    public static Point2D.Double getScreenPoint(AffineTransform workToRenderTransform, Coordinate position) {
        // Only X and Y go through the transform, so any Z of the coordinate is ignored. A new
        // point is returned on each call.
        Point2D.Double inPoint = new Point2D.Double(position.getX(), position.getY());
        Point2D.Double outPoint = new Point2D.Double();

        workToRenderTransform.transform(inPoint, outPoint);

        return outPoint;
    }

    /**
     * Return the view pixel of a world position.
     * @param view Projection
     * @param position Coordinates to transform
     * @return The Projection raster point, or null if it cannot be projected.
     */
    public static OPoint3D getPixelPoint(ViewProjection view, Coordinate position) {
        // Transform the vector 3D point coordinates in raster point.
        OPoint3D pWorld = OPoint3D.fromCoordinate(position, true);
        OPoint3D viewPixel = OPoint3D.create();
        // A false return from worldToPixel becomes null, and every caller checks for null before
        // drawing.
        if (!view.worldToPixel(pWorld.copy(true), viewPixel)) {
            return null;
        }
        return viewPixel;
    }

    /**
     * Draws the label.
     * @param g Graphics2d
     * @param text Text
     * @param point To draw the label
     */
    public static void drawLabel(Graphics2D g, String text, Point2D.Double point) {
        // Set properties.
        g.setColor(CalibrationOverlaying.LABEL_COLOR);
        // The text baseline sits 6 pixels above the point, and the cast truncates before the
        // subtraction, so y 100.8 gives a baseline at 94. The colour and composite stay set on g
        // after return.
        g.setComposite(CalibrationOverlaying.LABEL_COMPOSITE);

        // Draw label.
        g.drawString(text, (int) point.getX(), (int) point.getY() - 6);
    }

    /**
     * Draw the image.
     * @param g Graphics2D
     * @param image Image
     * @param offsetX Width/2
     * @param offsetY Height/2
     * @param point Special point for drawing.
     */
    public static void drawImage(Graphics2D g, Image image, int offsetX, int offsetY, Point2D.Double point) {
        // Coordinates are truncated toward zero before the offsets are subtracted. For example, x
        // 100.6 with offset 8 draws the image from x 92.
        int x = (int) point.getX();
        int y = (int) point.getY();

        // Set properties.
        g.setComposite(CalibrationOverlaying.IMAGE_COMPOSITE);

        // Only the composite is set here, because drawing an image does not use the current
        // colour.
        g.drawImage(image, x - offsetX, y - offsetY, null);
    }

    /**
     * Draw pixel.
     * @param g Graphics2D
     * @param point Special point for drawing.
     * @param label Label to draw, or null for none.
     */
    public static void drawPixel(Graphics2D g, Point2D.Double point, String label) {
        // The 4 x 4 square covers x-2 to x+1 and y-2 to y+1, so for x 100 it fills columns 98 to
        // 101.
        int x = (int) point.getX();
        int y = (int) point.getY();

        // Set properties.
        g.setColor(CalibrationOverlaying.PIXEL_COLOR);
        g.setComposite(CalibrationOverlaying.PIXEL_COMPOSITE);

        // Draw pixel.
        g.fillRect(x - 2, y - 2, 4, 4);

        // Draw label if request.
        if (label != null) {
            // The label reuses the pixel colour set above and sits 6 pixels above the point, as in
            // drawLabel.
            g.drawString(label, x, y - 6);
        }
    }

    /**
     * Draw an arrow between the start and end points. Coordinates must be in
     * the viewer coordinates system. ArrowHead is always drawn with the same
     * length. Nothing is drawn if the points are closer than 20 pixels.
     * @param g ViewGraphics
     * @param start Point1
     * @param end Point2
     */
    public static void drawArrow(ViewGraphics g, OPoint2D start, OPoint2D end) {
        double length = start.getDistance(end);
        // At the 20-pixel minimum the 10-pixel head already takes half the length. Shorter arrows
        // are not drawn at all.
        if (length < 20.0) {
            return;
        }

        // Create arrow along the x axis: a shaft 3 pixels wide and a head
        // 10 pixels long and 10 pixels wide.
        double halfWidth = 1.5;
        // The shape is built along +x from the origin. For length 50 the shaft runs from 0 to 40
        // with half width 1.5, the head base at 40 spans -5 to 5, and the tip is at 50.
        double pArrowEnd = length;
        double pArrowStart = pArrowEnd - 10.0;
        double pBoundarySup = -halfWidth;
        double pBoundaryInf = halfWidth;
        Coord2dDouble coord = new Coord2dDouble(0.0, pBoundarySup);
        SPath sp = new SPath(CoordinateModel.CM_2D);
        sp.moveTo(coord);
        coord = new Coord2dDouble(pArrowStart, pBoundarySup);
        sp.lineTo(coord);
        coord = new Coord2dDouble(pArrowStart, -(halfWidth + 3.5));
        sp.lineTo(coord);
        coord = new Coord2dDouble(pArrowEnd, 0.0);
        sp.lineTo(coord);
        coord = new Coord2dDouble(pArrowStart, halfWidth + 3.5);
        sp.lineTo(coord);
        coord = new Coord2dDouble(pArrowStart, pBoundaryInf);
        sp.lineTo(coord);
        coord = new Coord2dDouble(0.0, pBoundaryInf);
        sp.lineTo(coord);
        sp.close();

        // Create transformation
        double theta = end.subtract(start).getAngle();
        // concatenate applies the rotation before the translation. The shape is first turned so
        // that +x points from start toward end, then moved to start.
        AffineTransform transform = AffineTransform.getTranslateInstance(
                start.getX(), start.getY());
        AffineTransform rotate = AffineTransform.getRotateInstance(theta);
        transform.concatenate(rotate);

        // Set properties
        g.setStroke(CalibrationOverlaying.ARROW_STROKE);
        g.setColor(CalibrationOverlaying.ARROW_COLOR);
        g.setComposite(CalibrationOverlaying.ARROW_COMPOSITE);

        // Draw arrow
        // (use transform to move only the arrow).
        AffineTransform oldTransform = g.getTransform();
        // The previous transform is put back right after the fill so later drawing on g is not
        // rotated. The stroke, colour and composite set above stay changed.
        g.setTransform(transform);
        g.fillShape(sp);
        g.setTransform(oldTransform);
    }
}
