package com.torvibex.orbitx.uif.dataseteditor.handles.operations;

import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.tool.Angles;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Used to manage the rotation of the objects contained in a bounding box.
 */
final class RotateBoxDragger {
    // Component
    private Component component;

    // Object being manipulated
    private HandleBox box;

    // Mouse location start
    private int startX, startY;

    // Dragged objects color
    private Color color = Color.green;

    // Start rotation point
    private double startAngle;

    // Rotation pivot
    private Point2D.Double center;

    // Allow to paint twice at the same location
    private boolean previewShown;
    /**
     * Angle of the last drawn preview. Drawing it again in XOR mode erases it.
     */
    private double lastAngle;

    /**
     * Begin the rotation process.
     *
     * @param component Component in which the rectangle is being drawn.
     * @param box     Set of objects currently being rotated, along with
     *                their original bounding box.
     * @param handle  Clicked handle.
     * @param startX  X initial location.
     * @param startY  Y initial location.
     */
    final void begin(Component component, HandleBox box,
                     Handle handle,
                     int startX, int startY) {
        // Store parameters in local variables:
        this.component = component;
        this.box = box;
        this.startX = startX;
        this.startY = startY;
        // Compute move handles
        this.center = handle.getLocation();
        // Start angle from center to mouse location
        this.startAngle = Math.atan2(startY - center.y,
                startX - center.x);
    }

    final void setColor(Color c) {
        this.color = c;
    }

    private void drawPreview(double angle) {
        Graphics2D gr = (Graphics2D) this.component.getGraphics();
        gr.setXORMode(Color.white);
        AffineTransform atr = new AffineTransform();
        atr.translate(center.x, center.y);
        // Rotates about the center by the change since the press. Translate, rotate, translate
        // back keeps the center fixed.
        atr.rotate(angle - startAngle);
        atr.translate(-center.x, -center.y);
        gr.transform(atr);
        gr.setColor(this.color);
        gr.setStroke(new BasicStroke(1.0f));
        Rectangle2D.Double curBox = this.box.getBox();
        // Without a box only the outline is skipped; the object preview is still drawn.
        if (curBox != null) {
            gr.draw(curBox);
        }
        this.box.getObject().drawPreview(gr);
        // Clean up
        gr.dispose();
    }

    /**
     * Updates the location and displays the objects being rotated.
     * Called everytime a mouse dragged event is received
     *
     * @param x Current X location.
     * @param y Current Y location.
     */
    final void dragTo(int x, int y) {
        try {
            // Compute new angle
            double angle = Math.atan2(y - center.y,
                    x - center.x);
            // New painting contents
            if (this.previewShown) {
                // Reset old content
                drawPreview(this.lastAngle);
            }
            drawPreview(angle);
            this.lastAngle = angle;
            this.previewShown = true;
        } catch (Exception ex) {
            Message.printError("RotateBoxDragger", ex,
                    "Error while resizing");
        }
    }

    /**
     * Hide the preview drawing.
     */
    final void hidePreview() {
        try {
            if (this.previewShown) {
                drawPreview(this.lastAngle);
                this.previewShown = false;
            }
        } catch (Exception ex) {
            Message.printError("RotateBoxDragger", ex,
                    "Error while removing content");
        }
    }

    final Point2D.Double getCenter() {
        return this.center;
    }

    /**
     * Measured from the press angle, not from the last preview.
     */
    final double getRotationDelta(double x, double y) {
        Point2D.Double pt = new Point2D.Double(x, y);
        double angle = Math.atan2(pt.y - center.y,
                pt.x - center.x);
        // The raw difference spans up to ±2π. E.g. crossing the ±π line from 170° to -170° gives
        // -340° before Angles.rad.
        double dtheta = angle - startAngle;
        dtheta = Angles.rad(dtheta);
        return dtheta;
    }
}
