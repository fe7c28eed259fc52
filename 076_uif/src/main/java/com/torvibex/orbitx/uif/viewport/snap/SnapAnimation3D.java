package com.torvibex.orbitx.uif.viewport.snap;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.util.TreeMap;

/**
 * Draws a small animation to display the results of a successful snap
 * operation. This class operates in the coordinate space
 * of the 3D viewer component.
 */
public final class SnapAnimation3D implements I_ViewportOverlay, Runnable {
    private ViewerComponent viewerComponent;
    private OPoint3D point;
    private Color color;
    private int phase;

    /**
     * Creates the viewport-specific overlay.
     * @param viewerComponent Host for this overlay
     * @param point   Map coordinates where the animation will be visible
     * @param color   Color to use if not null.
     */
    public SnapAnimation3D(ViewerComponent viewerComponent,
                           OPoint3D point, Color color) {
        this.viewerComponent = viewerComponent;
        this.point = point;
        // A null color means red is used when drawing.
        this.color = color;
        // The animation thread starts in the constructor; the object adds and removes itself as an
        // overlay.
        Thread thread = new Thread(this, "SnapAnimation3D");
        thread.start();
    }

    /**
     * Creates the viewport-specific overlay.
     * @param viewerComponent Host for this overlay
     * @param point   Map coordinates where the animation will be visible
     */
    public SnapAnimation3D(ViewerComponent viewerComponent,
                           OPoint3D point) {
        // Passing null selects the red default.
        this(viewerComponent,point,null);
    }

    @Override
    public final void run() {
        // Three shrinking rings, radius 13, 10 and 7, each shown for about 100 ms, then phase 0.
        // An interrupt only cuts a pause short.
        viewerComponent.addOverlay(this);
        try {
            phase = 1;
            viewerComponent.getComponent().repaint();
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ignore) {
            }
            phase = 2;
            viewerComponent.getComponent().repaint();
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ignore) {
            }
            phase = 3;
            viewerComponent.getComponent().repaint();
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ignore) {
            }
            phase = 0;
            viewerComponent.getComponent().repaint();
        }
        catch (Exception ex) {
            Message.printError("SnapAnimation3D", ex,
                    "Error while running snap animation");
        }
        // Removal sits outside the try, so the overlay is dropped even if a repaint throws.
        viewerComponent.removeOverlay(this);
    }

// I_ViewportOverlay Required Methods /////////////////////////////////////////

    @Override
    public final void renderViewportOverlay(
            Graphics2D g, ViewDefinition viewDefinition, TreeMap renderSet) {
        // Phase 0 holds before the first step and after the last; nothing is drawn.
        if (phase == 0)
            return;
        try {
            // Respect the component's work-set. If no area to work
            // on is specified, do not attempt to render anything.
            if (!viewDefinition.hasSystemArea())
                return;

            // Project the world point to pixel coordinates.
            ViewProjection projection =
                    viewerComponent.getDisplayViewProjection();
            OPoint3D pt = OPoint3D.create();
            // The point goes through the viewer's own projection, not the view definition's
            // transform. When worldToPixel reports it as not visible, nothing is drawn.
            boolean visible = projection.worldToPixel(point, pt);
            if (visible) {
                // Determine radius depending on the phase of the animation.
                double radius = 0.0;
                if (phase == 1)
                    radius = 13.0;
                else if (phase == 2)
                    radius = 10.0;
                else if (phase == 3)
                    radius = 7.0;
                // For example, phase 1 gives a 26-pixel circle centred on the projected point.
                double diameter = radius + radius;
                if (color == null)
                    g.setColor(Color.red);
                else
                    g.setColor(color);
                // The stroke is set explicitly, so the ring is 1 pixel wide whatever stroke the
                // Graphics had before.
                g.setStroke(new BasicStroke(1));
                double x = pt.getX();
                double y = pt.getY();
                Ellipse2D ellipse = new Ellipse2D.Double(x - radius,
                        y - radius, diameter, diameter);
                g.draw(ellipse);
            }
        }
        catch (Exception ex) {
            Message.printError("SnapAnimation3D", ex,
                    "Error while rendering snap animation");
        }
    }
}
