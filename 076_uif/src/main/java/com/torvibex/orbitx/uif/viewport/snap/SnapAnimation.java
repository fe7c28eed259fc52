package com.torvibex.orbitx.uif.viewport.snap;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 * Draws a small animation to display the results of a successful snap
 * operation.
 */
public final class SnapAnimation implements I_ViewportOverlay, Runnable {
    private I_ViewportComponent viewportComponent;
    private Point2D.Double position;
    private int phase;

    /**
     * Creates the viewport-specific overlay.
     * @param viewportComponent Host for this overlay
     * @param point   Map coordinates where the animation will be visible
     */
    public SnapAnimation(I_ViewportComponent viewportComponent,
                         Point2D.Double point) {
        this.viewportComponent = viewportComponent;
        position = point;
        // The animation thread starts in the constructor, so creating the object is enough to play
        // it. It adds and later removes itself as an overlay.
        Thread thread = new Thread(this, "SnapAnimation");
        thread.start();
    }

    @Override
    public final void run() {
        // The overlay is added on the animation thread. It is removed after the last phase,
        // outside the try, so removal also happens if a repaint throws.
        viewportComponent.addOverlay(this);
        try {
            // Phase 1 draws radius 10 and phase 2 radius 7, each for about 100 ms; phase 0 draws
            // nothing. An interrupt only cuts a pause short.
            phase = 1;
            viewportComponent.getComponent().repaint();
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ignore) {
            }
            phase = 2;
            viewportComponent.getComponent().repaint();
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ignore) {
            }
            phase = 0;
            viewportComponent.getComponent().repaint();
        }
        catch (Exception ex) {
            Message.printError("SnapAnimation", ex,
                    "Error while running snap animation");
        }
        viewportComponent.removeOverlay(this);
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

            // Transform the map position to render coordinates.
            Point2D.Double pt = new Point2D.Double();
            // position is in system (map) coordinates and is projected to render coordinates here.
            viewDefinition.getWorkSet().getSystemToRenderTransform()
                    .transform(position, pt);

            // Determine radius depending on the phase of the animation.
            double radius = 0.0;
            if (phase == 1)
                radius = 10.0;
            else if (phase == 2)
                radius = 7.0;
            // For example, radius 10 gives a 20-pixel circle centred on the point.
            double diameter = radius + radius;
            g.setColor(Color.red);
            g.setStroke(new BasicStroke(1));
            Ellipse2D ellipse = new Ellipse2D.Double(pt.x - radius, pt.y - radius,
                    diameter, diameter);
            g.draw(ellipse);
        }
        catch (Exception ex) {
            Message.printError("SnapAnimation", ex,
                    "Error while rendering snap animation");
        }
    }
}
