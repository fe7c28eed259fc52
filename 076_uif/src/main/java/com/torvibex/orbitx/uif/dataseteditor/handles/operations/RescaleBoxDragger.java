package com.torvibex.orbitx.uif.dataseteditor.handles.operations;

import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws an XOR preview of a HandleBox being rescaled around a pivot handle.
 */
final class RescaleBoxDragger {
	/**
	 * A preview is only drawn after start has set these fields.
	 */
	private Component component;
	private HandleBox box;
	private int startX; 
    private int startY;
    private Color color = Color.green;
    private OPoint2D  origin;
    private OPoint2D  dragPoint;
    private boolean   previewShown;
    private double lastScale;
    
    
    /**
     * Starts dragging.
     *
     * @param c Component (image)
     * @param b HandleBox
     * @param pivot pivot handle
     * @param sX start x
     * @param sY start y
     */
    final void start(Component c, HandleBox b, Handle pivot, int sX, int sY) {
        component = c;
        box       = b;

        startX    = sX;
        startY    = sY;

        // Pivot is corner of scaling shape (intact)
        // that doesn't move during scaling.
        Point2D p2d = pivot.getLocation();
        // The pivot is the fixed point of the scaling.
        origin = new OPoint2D(p2d.getX(), p2d.getY(), false);
         // dragPoint is a point on the transformed object.
        dragPoint = new OPoint2D(sX, sY, false);
    }
    
    /**
     * Sets dragger's color.
     * 
     * @param c color to use
     */
    final void setColor(Color c) {
        color = c;
    }
        
    /**
     * Draws preview.
     * 
     * @param sc scale factor
     */
    private void drawPreview(double sc) {
        Graphics2D g2 = (Graphics2D) component.getGraphics();
        // In XOR mode, drawing the same preview twice erases it. resize and clearPreview rely on
        // this by redrawing the last scale.
        g2.setXORMode(Color.white);
        // This scales about the origin. For example, origin (10,10) with sc 2 maps (15,10) to
        // (20,10).
        AffineTransform at = new AffineTransform();
        at.translate(origin.getX(), origin.getY());
        at.scale(sc, sc);
        at.translate(-origin.getX(), -origin.getY());
        g2.transform(at);

        g2.setColor(color);
        g2.setStroke(new BasicStroke(1));

        Rectangle2D.Double rect = box.getBox();

        if (rect != null) {
            g2.draw(rect);
        }

        box.getObject().drawPreview(g2);
        g2.dispose();
    }
    
	
    /**
     * Resizes geometry during dragging.
     * 
     * @param x mouse x
     * @param y mouse y
     */
    final void resize(int x, int y) {
        try {
            double sc = computeScale(x, y);

            // previewShown is true exactly while an XOR image is on screen. It is erased before
            // the new scale is drawn.
            if (previewShown) {
                drawPreview(lastScale);
            }

            drawPreview(sc);

            lastScale = sc;
            previewShown = true;
        } catch (Exception e) {
            Message.printError("RescaleBoxDragger", e, "Error while resizing");
        }
    }
    
    /**
     * Removes last content.
     */
    final void clearPreview() {
        try {
            if (previewShown) {
                drawPreview(lastScale);
                previewShown = false;
            }
        } catch (Exception e) {
            Message.printError("RescaleBoxDragger", e, 
            		"Error while removing content");
        }
    }
    
    /**
     * Returns transformation origin.
     * 
     * @return Point2D origin
     */
    final Point2D.Double getOrigin() {
        return new Point2D.Double(origin.getX(), origin.getY());
    }
    
    /**
     * Computes scale coefficient.
     * 
     * @param mx mouse x coordinate
     * @param my mouse y coordinate
     * @return scale coefficient
     */
    final double computeScale(int mx, int my) {
        // From pivot (origin) to drag origin (dragPoint).
        double dmp = dragPoint.getDistance(origin);
        // From pivot (origin) to (mx,my) (end of resize).
        double dpp = origin.getDistance(new OPoint2D(mx, my, false));

        // For example, origin (0,0) and dragPoint (3,4) give dmp 5, and a mouse at (6,8) gives dpp
        // 10, so the scale is 2.0. A start equal to the pivot makes dmp 0, so the result is
        // infinite or NaN.
        return dpp / dmp;
    }
}
