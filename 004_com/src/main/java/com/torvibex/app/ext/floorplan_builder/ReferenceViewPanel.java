package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.dialog.ImagePanel;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * A special image panel that draws the line of the clip plane over the
 * reference view, with the clip plane thickness if needed.
 */

final class ReferenceViewPanel extends ImagePanel {

    /**
     * Holds the reference to the side bar.
     */
    private FloorplanBuilderSideBar sideBar;

    /**
     * Creates a new "ReferenceViewPanel".
     *
     * @param sideBar Reference to the side bar.
     */
    ReferenceViewPanel(FloorplanBuilderSideBar sideBar) {

        this.sideBar = sideBar;

    };


    /**
     * Paints the reference view panel, what includes the clip plane line. It
     * needs the current view buffer and computes the line width subject to
     * the clip thickness by resorting (through the viewer) to the view clip.
     *
     * @param g0 Reference to the graphics being affected.
     */
    @Override
    public final void paintComponent(Graphics g0) {
        // Invokes super's.
        super.paintComponent(g0);
        // Gets the view buffer.
        ViewBuffer buffer = this.sideBar.getReferenceViewBuffer();
        // Only the image is painted until the side bar has a reference view buffer.
        if (buffer == null) return;
        // Gets the plane of the view clip.
        OPlane3D clipPlane = null;
        Viewer viewer3D = this.sideBar.getViewer3D();
        if (viewer3D == null) {
            Message.printWarning("FloorplanBuilderSideBar", "Not in 3D mode");
        } else {
            // The cast requires the viewer's view clip to be a ViewClipBox; any other clip type
            // throws ClassCastException here.
            ViewClipBox viewClipBox = (ViewClipBox)viewer3D.getViewClip();
            if (viewClipBox == null) {
                // Doesn't notice the error case...
            } else {
                // The plane passes through the box origin and through the points one X direction
                // and one Y direction away from it.
                OPoint3D origin = viewClipBox.getBox().getOrigin();
                OPoint3D p01 = origin.add(viewClipBox.getBox()
                    .getDirectionX());
                OPoint3D p02 = origin.add(viewClipBox.getBox()
                    .getDirectionY());
                clipPlane = new OPlane3D(origin, p01, p02);
            };
        };
        // Without a 3D viewer or a view clip, no plane exists and only the image is drawn.
        if (clipPlane == null) return;
        // Projects the three points of the plane into "reference view"
        // coordinate space.
        OPoint3D pix0 = OPoint3D.create();
        buffer.getProjection().worldToPixel(clipPlane.getPoint0(), pix0);
        OPoint3D pix1 = OPoint3D.create();
        buffer.getProjection().worldToPixel(clipPlane.getPoint1(), pix1);
        OPoint3D pix2 = OPoint3D.create();
        buffer.getProjection().worldToPixel(clipPlane.getPoint2(), pix2);
        // Gets the 2D representation.
        OPoint2D p1 = pix0.to2D();
        OPoint2D p2 = pix1.to2D();
        OPoint2D p3 = pix2.to2D();
        // Gets the maximum distance pair.
        double d12 = p1.getDistance(p2), d13 = p1.getDistance(p3),
            d23 = p2.getDistance(p3);
        // Using the two projected points farthest apart avoids building the line from two points
        // that project almost onto each other.
        OPoint2D[] maxPoints = null;
        double dma = Math.max(d12, Math.max(d13, d23));
        // Ties keep the earlier pair: with d12 = d13 = 5, p1 and p2 are used.
        if (dma == d12) {
            maxPoints = new OPoint2D[] { p1, p2 };
        } else if (dma == d13) {
            maxPoints = new OPoint2D[] { p1, p3 };
        } else {
            maxPoints = new OPoint2D[] { p2, p3 };
        };
        // Gets the client center projection.
        OLine2D line = new OLine2D(maxPoints[0], maxPoints[1], false);
        double projection = line.getProjection(new OPoint2D(0.5d*getWidth(),
            0.5d*getHeight(), false));
        // Gets the starting and ending positions of the line, 200 pixels to
        // each side of the center projection.
        double dt0 = projection - 200d/line.getLength();
        double dt1 = projection + 200d/line.getLength();
        line = new OLine2D(line.getPoint(dt0), line.getPoint(dt1), false);
        // Gets the line end points.
        OPoint2D start = line.getPoint0(), end = line.getPoint1();
        // Computes the line width with the following rule:
        // - When not clipping, this rule gives a value of "two".
        // - When clipping, the value depends on the clip thickness projected
        // into pixels.
        int lineWidth = 2;
        // Computes subject to clipping.
        if (this.sideBar.isClipping()) {
            // Gets the clip thickness in model coordinates.
            double clipThickness = 0;
            // Turns back to select the view clip to get the clip thickness.
            viewer3D = this.sideBar.getViewer3D();
            if (viewer3D == null) {
                Message.printWarning("FloorplanBuilderSideBar", "Not in 3D mode");
            } else {
                ViewClipBox viewClipBox = (ViewClipBox)viewer3D.getViewClip();
                if (viewClipBox == null) {
                    // Doesn't notice the error case...
                } else {
                    // Twice the box Z size is used as the thickness. It stays 0 when no box is
                    // available, and that later gives a width of 1.
                    clipThickness = 2d*viewClipBox.getBox().getSizeZ();
                };
            };
            OPoint3D p30 = OPoint3D.create();
            buffer.getProjection().worldToPixel(clipPlane.getPoint0(), p30);
            OPoint3D q30 = OPoint3D.create();
            // The thickness is applied as a world Y offset and then measured in pixels, so the
            // stroke width follows the current projection scale.
            buffer.getProjection().worldToPixel(clipPlane.getPoint0()
                .move(0.0d, clipThickness, 0.0d), q30);
            double dl = p30.getDistance(q30);
            Message.print("ReferenceViewPanel", "The clip plane thickness is " + dl + " "
                + "pixels");
            // The width is rounded up and is at least 1, so 2.1 pixels gives 3 and 0 gives 1.
            lineWidth = (int)Math.ceil(dl);
            if (lineWidth <= 0) lineWidth = 1;
        };
        // Now uses to render the line using Java 2D.
        Graphics2D g = (Graphics2D)g0;
        g.setColor(Color.BLUE);
        g.setStroke(new BasicStroke(lineWidth));
        g.draw(new Line2D.Double(start.getX(), start.getY(), end.getX(), end.getY()));
    };

};
