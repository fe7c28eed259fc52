/*
 * Shows a magnified view of the area under the mouse in an owner viewport, drawn in a 160 by 160
 * detail viewport. Each mouse move copies a scaled region of the owner's image buffer straight
 * onto the detail component and records the point in a DetailMouseTracer. That tracer's own thread
 * polls every 800 ms. When the point is unchanged between two polls after a move, it calls
 * centerOn, which re-renders the detail viewport from the owner's layers at the zoomed scale.
 * Leaving the owner clears the detail view, and close() releases the viewport, the listeners and
 * the tracer.
 */
package com.torvibex.orbitx.uif.viewport.detail;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A detail component
 *
 */
public final class DetailComponent implements MouseListener, MouseMotionListener {
    /**
     * The primary view whose mouse events drive this component and whose image buffer, transforms
     * and layers are shown.
     */
    private I_ViewportComponent owner;
    /**
     * Magnification relative to the owner: the pixel copy divides the detail half-size by it, and
     * centerOn multiplies the owner's scale by it.
     */
    private double zoomFactor;
    private I_ViewportComponent detailView;
    /**
     * Set by enter and exit events, and checked by both drawing paths, so a tracer call that
     * arrives after the pointer has left draws nothing.
     */
    private boolean mouseInside;
    private DetailMouseTracer tracer;

    //================================================== GETTING STARTED =======

    public DetailComponent(I_ViewportComponent owner, double zoomFactor) throws Exception {

        //store the owner
        this.owner = owner;

        //store the zoom factor
        this.zoomFactor = zoomFactor;

        //get the view definition
        ViewDefinition u_ViewDefinition = this.owner.getViewport().getViewDefinition();

        //get the name of the parent
        String name = DetailComponent.this.owner.getViewport().getViewName();

        //get the resolution
        double renderResolution = u_ViewDefinition.getRenderResolution();
        // Unit, resolution and background are copied so the detail viewport matches the owner
        // apart from its fixed size.
        int systemUnit = u_ViewDefinition.getSystemUnit();
        Color background = u_ViewDefinition.getBackground();

        ViewDefinition v_ViewDefinition = new ViewDefinition(160, 160, systemUnit, renderResolution);
        I_Viewport v_Viewport = this.owner.getViewport().getOrbitClient().openViewport(name + ":detail", v_ViewDefinition);
        // An empty layer list renders nothing until centerOn installs the owner's layers.
        v_Viewport.setLayerList(new LayerList());
        this.detailView = new ViewportComponent(v_Viewport, true, true);
        this.detailView.getComponent().setBackground(background);

        //create the tracer
        this.tracer = new DetailMouseTracer(this);

        //register on the primary view, so we know what the mouse is hovering over
        owner.getComponent().addMouseListener(this);
        // Listeners are added only after the tracer exists, because mouseMoved calls
        // tracer.recordPoint.
        owner.getComponent().addMouseMotionListener(this);
    }

    /**
     * Stop the detail component
     */
    public final void close() {

        // Every step is null-guarded and the fields are nulled at the end, so a second close does
        // nothing; after close the accessors and mouse handlers must not be used.
        if (this.detailView != null) {
            if (this.detailView.getViewport() != null) {
                try {
                    this.detailView.getViewport().close();
                } catch (Exception e) {
                    // A failure here is only logged, so listener removal and tracer shutdown still
                    // happen.
                    Message.printError(this.getClass().getSimpleName(), e, "Error while closing viewport");
                }
            }
        }
        if (this.owner != null) {
            owner.getComponent().removeMouseListener(this);
            owner.getComponent().removeMouseMotionListener(this);
        }
        if (this.tracer != null) {
            // Stopping clears the tracer's thread reference; its loop sees this on its next wake,
            // within about 800 ms, and returns.
            this.tracer.stop();
        }

        this.owner = null;
        this.detailView = null;
        this.tracer = null;
    }

    //========================================================================================================= ACCESSORS
    /**
     * Get the detail view.
     *
     * @return The detail viewport
     */
    public final I_ViewportComponent getViewportComponent() {
        return detailView;
    }

    /**
     * Get the detail viewport.
     *
     * @return The detail viewport
     */
    public final JComponent getComponent() {
        // Assumes the detail view's component is a JComponent.
        return (JComponent) detailView.getComponent();
    }

    /**
     * Get the zoom factor
     *
     * @return The zoom factor.
     */
    public final double getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Set the zoom factor.
     *
     * @param zoomFactor The zoom factor
     */
    public final void setZoomFactor(double zoomFactor) {
        // Takes effect on the next mouse move or centerOn; nothing is redrawn here.
        this.zoomFactor = zoomFactor;
    }

    /**
     * Refresh the viewport
     */
    private void refresh() {
        // Marks the viewport as needing a redraw before render is requested.
        detailView.getViewport().invalidate();
        detailView.render();
    }

    /**
     * Clear the view.
     */
    public final void clear() {
        ViewDefinition u_ViewDefinition = detailView.getViewport().getViewDefinition();
        // Removing the system area and the layers leaves only the background on the next render.
        u_ViewDefinition.clearSystemArea();
        detailView.getViewport().setViewDefinition(u_ViewDefinition);
        detailView.getViewport().setLayerList(new LayerList());

        refresh();
    }

    //========================================================================================================= MOUSE EVENTS
    @Override
    public final void mouseEntered(MouseEvent e) {
        mouseInside = true;
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        mouseInside = false;

        // Blanks the detail view as soon as the pointer leaves the owner.
        clear();
    }

    @Override
    public final void mousePressed(MouseEvent e) {}

    @Override
    public final void mouseReleased(MouseEvent e) {}

    @Override
    public final void mouseClicked(MouseEvent e) {}

    @Override
    public final void mouseMoved(MouseEvent e) {

        //get the mouse position
        int x = e.getX();
        int y = e.getY();

        //redraw in the detail view
        int posX = x;
        int posY = y;
        // Drawing errors are logged and swallowed so that the point is still recorded for the
        // tracer below.
        try {

            //check we can redraw
            if (detailView.getComponent().isDisplayable()
                    && detailView.getComponent().isVisible()
                    && detailView.getComponent().isShowing()
                    && mouseInside) {

                //check whether there is a valid system area to view
                ViewDefinition u_ViewDefinition = owner.getViewport().getViewDefinition();
                // Without a system area the owner has nothing to magnify.
                if (u_ViewDefinition.hasSystemArea()) {

                    //get the image
                    BufferedImage image = owner.getImageBuffer();

                    //get the size of the detail view
                    Insets d_Insets = ((JComponent) detailView.getComponent()).getInsets();
                    Dimension d_Size = detailView.getComponent().getSize();
                    // Inner size excluding the border insets, which is the destination area.
                    int d_Width = d_Size.width - (d_Insets.left + d_Insets.right);
                    int d_Height = d_Size.height - (d_Insets.top + d_Insets.bottom);

                    //determine the scaled area to view
                    int p_w = (int) ((d_Width >> 1) / zoomFactor);
                    int p_h = (int) ((d_Height >> 1) / zoomFactor);
                    int p_x0 = posX - p_w;
                    int p_y0 = posY - p_h;
                    int p_x1 = posX + p_w;
                    int p_y1 = posY + p_h;

                    //get the graphics
                    Graphics2D g2d = (Graphics2D) detailView.getComponent().getGraphics();

                    //draw the image
                    if (g2d != null) {
                        int x0 = 0;
                        int y0 = 0;
                        // When the source region crosses the top or left image edge, its start is
                        // clamped to 0. The destination start is shifted by the overshoot times
                        // the zoom so that the image keeps its place. For example, with mouse x =
                        // 10 and p_w = 40, p_x0 = -30 becomes 0 and the image starts 60 px right
                        // of the inset at zoom 2. The white fill covers the uncovered part.
                        if (p_x0 < 0 || p_y0 < 0 || p_x1 > image.getWidth() || p_y1 > image.getHeight()) {
                            if (p_x0 < 0) {
                                x0 = Math.abs(p_x0);
                            }
                            if (p_y0 < 0) {
                                y0 = Math.abs(p_y0);
                            }
                            p_x0 = p_x0 < 0 ? 0 : p_x0;
                            p_y0 = p_y0 < 0 ? 0 : p_y0;

                            g2d.setColor(Color.white);
                            g2d.fillRect(d_Insets.left, d_Insets.top, d_Width, d_Height);
                            g2d.setColor(Color.black);
                        }

                        g2d.drawImage(image,
                                d_Insets.left + (int) (x0 * zoomFactor), d_Insets.top + (int) (y0 * zoomFactor),
                                d_Insets.left + d_Width, d_Insets.top + d_Height,
                                p_x0, p_y0, p_x1, p_y1,
                                null);
                        g2d.dispose();
                    }
                }
            }

        } catch (Exception exp) {
            Message.printError(this.getClass().getSimpleName(), exp, "Error while redrawing in detail");
        }

        //now interrogate the position
        tracer.recordPoint(x, y);
    }

    @Override
    public final void mouseDragged(MouseEvent e) {

    }

    /**
     * Centre the detail view on the given position of the primary view and refresh it.
     */
    final void centerOn(int x, int y) {
        // Runs on the tracer's thread, not the Swing event thread, and repeats the visibility and
        // mouse-inside checks of mouseMoved.
        try {

            //test we have a valid viewport
            if (!detailView.getComponent().isDisplayable()) {
                return;
            }
            if (!detailView.getComponent().isVisible()) {
                return;
            }
            if (!detailView.getComponent().isShowing()) {
                return;
            }
            if (!mouseInside) {
                return;
            }

            //check whether there is a valid system area
            ViewDefinition u_ViewDefinition = owner.getViewport().getViewDefinition();
            if (!u_ViewDefinition.hasSystemArea()) {
                return;
            }
            //determine the centre position
            Point2D.Double point = new Point2D.Double(x, y);
            // Converts the component pixel to viewport coordinates with the owner's transform,
            // then to system coordinates.
            owner.getComponentToViewportTransform().transform(point, point);
            u_ViewDefinition.getWorkSet().getRenderToSystemTransform().transform(point, point);

            //set the centre position
            ViewDefinition v_ViewDefinition = detailView.getViewport().getViewDefinition();
            // Centres the detail on the system point at zoomFactor times the owner's scale.
            v_ViewDefinition.setPointSystemArea(point.x, point.y, zoomFactor * u_ViewDefinition.getScale(), 0.0);
            detailView.getViewport().setViewDefinition(v_ViewDefinition);
            // The detail view shares the owner's layer list, so it renders the same content.
            detailView.getViewport().setLayerList(owner.getViewport().getLayerList());

            //invalidate and refresh the detail view
            refresh();

        } catch (Exception e) {
            Message.printError(this.getClass().getSimpleName(), e, "Error while redrawing in detail");
        }
    }
}
