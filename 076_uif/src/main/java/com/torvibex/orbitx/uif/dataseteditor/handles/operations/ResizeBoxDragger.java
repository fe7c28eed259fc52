package com.torvibex.orbitx.uif.dataseteditor.handles.operations;

import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Used to manage the resizing of the objects contained in a bounding box.
 */
final class ResizeBoxDragger {
    // Component
    private Component component;

    // Object being manipulated
    private HandleBox box;

    // Clicked handle
    private Handle handle;

    // Mouse location start
    private int startX, startY;

    // Dragged corner color
    private Color color = Color.green;

    // Dragged corner
    private Point2D.Double anchor;

    // Size of the box
    private double boxWidth, boxHeight;

    // Active resizing mode
    private int mode;

    // Allow to paint twice at the same location
    private boolean previewShown;
    /**
     * Parameters of the last drawn preview. Drawing them again in XOR mode erases it.
     */
    private int lastMode;
    private boolean lastCentered;
    private int lastX, lastY;

    /**
     * Begin the resize process.
     *
     * @param component Component in which the rectangle is being drawn.
     * @param box     Set of objects currently being resized, along with
     *                their original bounding box.
     * @param group   Group of handles currently being used to distort the
     *                object.
     * @param handle  Clicked handle.
     * @param startX  X initial location.
     * @param startY  Y initial location.
     * @param retio   True to resize along the axes of the clicked handle,
     *                false to always keep the proportions of the box.
     */
    final void begin(Component component, HandleBox box,
                     HandleGroup group, Handle handle,
                     int startX, int startY,
                     boolean retio) {
        // Store parameters in local variables:
        this.component = component;
        this.box = box;
        this.handle = handle;
        this.startX = startX;
        this.startY = startY;

        // Get box size
        Rectangle2D.Double ibox = box.getBox();
        boxWidth = ibox.width;
        boxHeight = ibox.height;

        // Compute move handles
        String type = handle.getType();
        // Types are compared with ==, so handles must carry the very constants of
        // ResizeBoxOperation. An unmatched type leaves anchor and mode as they were.
        if (type == ResizeBoxOperation.TOP_LEFT) {
            Handle rhandle = group.findHandle(ResizeBoxOperation.BOTTOM_RIGHT);
            this.anchor = rhandle.getLocation();
            this.mode = 3;
        } else if (type == ResizeBoxOperation.TOP_CENTER) {
            // Mode 2 only uses the anchor's y and keeps boxWidth, so the anchor's x fixes the left
            // edge.
            Handle rhandle = group.findHandle(ResizeBoxOperation.BOTTOM_LEFT);
            this.anchor = rhandle.getLocation();
            this.mode = 2;
        } else if (type == ResizeBoxOperation.TOP_RIGHT) {
            Handle rhandle = group.findHandle(ResizeBoxOperation.BOTTOM_LEFT);
            this.anchor = rhandle.getLocation();
            this.mode = 3;
        } else if (type == ResizeBoxOperation.CENTER_LEFT) {
            // Mode 1 only uses the anchor's x and keeps boxHeight, so the anchor's y fixes the top
            // edge.
            Handle rhandle = group.findHandle(ResizeBoxOperation.TOP_RIGHT);
            this.anchor = rhandle.getLocation();
            this.mode = 1;
        } else if (type == ResizeBoxOperation.CENTER_RIGHT) {
            Handle rhandle = group.findHandle(ResizeBoxOperation.TOP_LEFT);
            this.anchor = rhandle.getLocation();
            this.mode = 1;
        } else if (type == ResizeBoxOperation.BOTTOM_LEFT) {
            Handle rhandle = group.findHandle(ResizeBoxOperation.TOP_RIGHT);
            this.anchor = rhandle.getLocation();
            this.mode = 3;
        } else if (type == ResizeBoxOperation.BOTTOM_CENTER) {
            Handle rhandle = group.findHandle(ResizeBoxOperation.TOP_LEFT);
            this.anchor = rhandle.getLocation();
            this.mode = 2;
        } else if (type == ResizeBoxOperation.BOTTOM_RIGHT) {
            Handle rhandle = group.findHandle(ResizeBoxOperation.TOP_LEFT);
            this.anchor = rhandle.getLocation();
            this.mode = 3;
        }

        // Always keep the proportions
        if (!retio) {
            this.mode = 0;
        }
    }

    final void setColor(Color c) {
        color = c;
    }

    /**
     * Centered: c is the middle and w, h are full sizes taken as absolute values. Otherwise c is a
     * corner and a negative size extends the other way, e.g. c.x=100, w=-30 gives x=70, width=30.
     */
    private static Rectangle2D.Double makeRectangle(boolean centered,
                                                    Point2D.Double c, double w, double h) {
        if (centered) {
            w = Math.abs(w);
            h = Math.abs(h);
            return new Rectangle2D.Double(
                    c.x - w * 0.5, c.y - h * 0.5, w, h);

        } else {
            double x = c.x;
            double y = c.y;
            if (w < 0) {
                x += w;
            }
            if (h < 0) {
                y += h;
            }
            return new Rectangle2D.Double(x, y, Math.abs(w), Math.abs(h));
        }
    }

    /**
     * Compute a resized rectangle.
     */
    private Rectangle2D.Double computeRectangle(
            int mode, boolean centered, double dx, double dy) {
        // Movement is relative to anchor or center
        Point2D.Double c = this.anchor;

        // A centered drag grows around the box's own middle instead of the anchor.
        if (centered) {
            Rectangle2D.Double box = this.box.getBox();
            double boxcX = box.x + box.width * 0.5;
            double boxcY = box.y + box.height * 0.5;
            c = new Point2D.Double(boxcX, boxcY);
        }

        // Proportional resize
        if (mode == 0) {
            // The larger relative extent wins. For a 100x50 box and a mouse 150 right and 20 below
            // the anchor, ratio = max(1.5, 0.4) = 1.5, giving 150x75.
            double dwidth = Math.abs(dx - c.x);
            double dheight = Math.abs(dy - c.y);
            double ratio = Math.max(dwidth / boxWidth,
                    dheight / boxHeight);
            double scale = ratio;
            dwidth = scale * boxWidth;
            dheight = scale * boxHeight;
            // From the center the mouse distance is half the size, so it is doubled.
            if (centered) {
                dwidth *= 2.0;
            }
            if (centered) {
                dheight *= 2.0;
            }
            // Negative sizes make makeRectangle place the box on the mouse's side of c.
            if (dx < c.x) {
                dwidth = -dwidth;
            }
            if (dy < c.y) {
                dheight = -dheight;
            }
            return makeRectangle(centered, c, dwidth, dheight);
        }
        // Horizontal resize
        else if (mode == 1) {
            double dwidth = dx - c.x;
            if (centered) {
                dwidth *= 2.0;
            }
            return makeRectangle(centered, c, dwidth, boxHeight);
        }
        // Vertical resize
        else if (mode == 2) {
            double dheight = dy - c.y;
            if (centered) {
                dheight *= 2.0;
            }
            return makeRectangle(centered, c, boxWidth, dheight);
        }
        // Free
        else if (mode == 3) {
            double dwidth = dx - c.x;
            double dheight = dy - c.y;
            if (centered) {
                dwidth *= 2.0;
            }
            if (centered) {
                dheight *= 2.0;
            }
            return makeRectangle(centered, c, dwidth, dheight);
        }

        // Unknown resize mode
        return null;
    }

    /**
     * Draws the object resized.
     *
     * @param mode     Current mode.
     * @param centered Centered drag.
     * @param x        Current X location.
     * @param y        Current Y location.
     */
    private void showPreview(int mode, boolean centered, int x, int y) {
        Rectangle2D.Double rect =
                computeRectangle(mode, centered, x, y);

        // Draw rectangle outline
        Graphics2D gr = (Graphics2D) this.component.getGraphics();
        // XOR drawing is self-inverting: painting the same preview twice restores the pixels. All
        // erasing depends on this.
        gr.setXORMode(Color.white);
        gr.setColor(this.color);
        gr.setStroke(new BasicStroke(1.0f));
        gr.draw(rect);

        // Switch origin to resized location
        Rectangle2D.Double curBox = this.box.getBox();
        gr.getTransform();

        // Compute transform
        AffineTransform ctrans2 = new AffineTransform();
        // Transforms apply in reverse order of addition. Points first map from curBox onto the
        // unit square, then onto rect. E.g. curBox (10,10,20,20) and rect (0,0,40,40) send (30,30)
        // to (1,1), then to (40,40).
        ctrans2.translate(rect.x, rect.y);
        ctrans2.scale(rect.width, rect.height);
        gr.transform(ctrans2);

        AffineTransform ctrans = new AffineTransform();
        ctrans.scale(1.0 / curBox.width, 1.0 / curBox.height);
        ctrans.translate(-curBox.x, -curBox.y);
        gr.transform(ctrans);
        // Delegate preview drawing to the object
        this.box.getObject().drawPreview(gr);
        // Clean up
        gr.dispose();
    }

    // Set switched drag mode
    private int effectiveMode(boolean orthogonal) {
        // Control turns only a free corner drag into a proportional one; side modes are
        // unaffected.
        if (mode == 3 && orthogonal) {
            return 0;
        } else {
            return mode;
        }
    }

    /**
     * Updates the location and displays the objects being resized.
     *
     * @param curX       New X values.
     * @param curY       New Y values.
     * @param orthogonal True when dragging in ortho mode.
     * @param contrary   True when dragging in contrary mode.
     */
    final void dragTo(int curX, int curY, boolean orthogonal, boolean contrary) {
        try {
            // Swap drag mode if necessary (only when orto mode on)
            int curMode = effectiveMode(orthogonal);
            boolean centered = contrary;

            // New painting contents
            if (this.previewShown) {
                // Reset old content
                showPreview(this.lastMode, this.lastCentered,
                        this.lastX, this.lastY);
            }
            showPreview(curMode, centered, curX, curY);
            this.lastMode = curMode;
            this.lastCentered = centered;
            this.lastX = curX;
            this.lastY = curY;
            this.previewShown = true;
        } catch (Exception ex) {
            Message.printError("ResizeBoxDragger", ex,
                    "Error while resizing");
        }
    }

    /**
     * Hide the preview drawing.
     */
    final void hidePreview() {
        try {
            // Paint over prior content
            if (this.previewShown) {
                showPreview(this.lastMode, this.lastCentered,
                        this.lastX, this.lastY);
                // Cleared so a second call does not redraw, and so re-show, the preview.
                this.previewShown = false;
            }
        } catch (Exception ex) {
            Message.printError("ResizeBoxDragger", ex,
                    "Error while removing content");
        }
    }

    /**
     * Compute the resized rect.
     *
     * @param curX       New X values.
     * @param curY       New Y values.
     * @param orthogonal True when dragging in ortho mode.
     * @param contrary   True when dragging in contrary mode.
     * @return Resized rectangle.
     */
    final Rectangle2D.Double getResizedRect(double curX, double curY, boolean orthogonal, boolean contrary) {
        // Same mode and centering rules as dragTo, so the result matches the preview for the same
        // inputs.
        int curMode = effectiveMode(orthogonal);
        boolean centered = contrary;
        return computeRectangle(curMode, centered, curX, curY);
    }
}
