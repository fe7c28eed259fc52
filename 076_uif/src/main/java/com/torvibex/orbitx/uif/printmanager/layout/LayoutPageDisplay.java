package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.orbitx.uif.printlayout.util.ContextMenu;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * The page display is the component in which the preview page is displayed.
 * This class does not manage the page number to be displayed in the page.
 */
class LayoutPageDisplay implements ComponentListener {

    /**
     * Stores the context that provides page and rendering information.
     */
    private Context context;

    /**
     * Stores the swing renderer component.
     **/
    private Renderer renderer;

    // fit-to-page scale, used as the baseline for the zoom factor
    private double fitScale;

    // user-specified zoom factor, where 1 represents the fit-to-page zoom level
    private double zoom;

    // page coordinates shown at the center of the view
    private double centerX, centerY;

    // transformation used to translate between view and page coordinates
    private AffineTransform pageTransform;

    // instance of the print block that is currently shown (always the print block in preview mode)
    private PrintBlock previewBlock;

    // set to true to display page margin outlines during rendering
    private boolean drawMargins;

    /**
     * Creates a new page display.
     * @param context The context
     */
    LayoutPageDisplay(Context context) {
        this.context = context;
        // The renderer is created here, so getRenderer() never returns null.
        this.renderer = new LayoutPageDisplay.Renderer();

        // set properties of the component
        this.renderer.addComponentListener(this);

        // enable margins
        this.drawMargins = true;
    }

    // retrieves the renderer swing component
    final JComponent getRenderer() {
        return renderer;
    }

    // retrieves whether margins are drawn
    final boolean isDrawMargins() {
        return drawMargins;
    }

    // set true if you want to draw margins
    final void setDrawMargins(boolean flag) {
        drawMargins = flag;
    }

    // resets the zoom level and position
    final void resetView() {
        // Centers on the page middle. For example, a 210 x 297 page gives a center of (105,
        // 148.5).
        centerX = 0.5 * context.getPageManager().getPageWidth();
        centerY = 0.5 * context.getPageManager().getPageHeight();

        // reset to an unscaled view
        // zoom level 1 is fit-to-page
        // 2 zooms in 2x, 0.5 zooms out 2x etc.
        setZoom(1.0);
    }

    // computes the scale at which the page fits into the renderer
    private double computeFitScale() {
        double pw = context.getPageManager().getPageWidth();
        double ph = context.getPageManager().getPageHeight();
        int pixelMargin = 10;
        // Leaves 10 pixels on each side. For example, a 620 x 420 renderer and a 200 x 100 page
        // give min(600/200, 400/100) = 3.
        double fitscale = Math.min(((renderer.getWidth() - pixelMargin) - pixelMargin) / pw, ((renderer.getHeight() - pixelMargin) - pixelMargin) / ph);
        // Falls back to 1.0 while the renderer is 20 pixels or less in a dimension, which includes
        // before layout, when the width is 0.
        if(fitscale <= 0) fitscale = 1.0;
        return fitscale;
    }

    // resizes the view by adjusting the page scale to
    // the specified zoom factor (where 1.0 represents
    // fit-to-page scaling)
    final void setZoom(double zoomFactor) {
        // save absolute zoom factor
        zoom = zoomFactor;

        // if no page manager is available there is no page and we do not need a transform
        if(context.getPageManager() == null) {
            // The zoom is stored even here, so a later resize applies it. pageTransform keeps its
            // previous value and may stay null.
            return;
        }

        // compute a fitting scale
        fitScale = computeFitScale();

        // apply current zoom factor to this scale
        double scale = fitScale * zoom;

        // recreate the transform
        pageTransform = new AffineTransform();
        // The transforms apply right to left: the page center moves to the origin, is scaled, then
        // lands in the view center. Integer division drops a half pixel on odd sizes.
        pageTransform.translate(renderer.getWidth() / 2, renderer.getHeight() / 2);
        pageTransform.scale(scale, scale);
        // Example: center (100, 50), scale 3, view 600 x 400. Page point (100, 50) maps to view
        // (300, 200).
        pageTransform.translate(-centerX, -centerY);

        // notify viewport
        context.changedZoomFactor();
    }

    // retrieves the current absolute zoom factor
    final double getZoom() {
        // This is relative to fit-to-page, not an absolute pixel scale.
        return zoom;
    }

    // centers the view on the page and
    // sets the zoom level to 1, resulting
    // in a fit-to-page view
    final void recenter() {
        // update focus to center the page
        centerX = 0.5 * context.getPageManager().getPageWidth();
        // Recenters even if the view has been scrolled. The zoom resets to fit-to-page.
        centerY = 0.5 * context.getPageManager().getPageHeight();

        // reset zoom
        setZoom(1.0);

        // in case no component resize is triggered,
        // we need to repaint ourselves
        renderer.repaint();
    }

    // retrieves the current center position
    // of the pageview
    final Point2D.Double getCenter() {
        // Returns a new point each time, so callers may modify it.
        return new Point2D.Double(centerX, centerY);
    }

    // retrieves the current page transformation matrix,
    // used when painting runtime attributes of the document
    final AffineTransform getPageTransform() {
        // Null until setZoom() first runs with a page manager. Callers receive the live instance.
        return pageTransform;
    }

    /**
     * Invoked when the component's size changes.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        // update view to repaint
        setZoom(zoom);
        // Keeps the user zoom but recomputes the fit scale for the new size, so the page stays
        // proportionally zoomed.
        renderer.repaint();
    }

    /**
     * Invoked when the component's position changes.
     */
    @Override
    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Invoked when the component has been made visible.
     */
    @Override
    public void componentShown(ComponentEvent e) {
    }

    /**
     * Invoked when the component has been made invisible.
     */
    @Override
    public void componentHidden(ComponentEvent e) {
    }

    // identifies the printblock at the specified viewport coordinates
    final PrintBlock findBlockAt(int viewportx, int viewporty, Point2D.Double scratch) {

        // transform point to page position
        scratch.x = viewportx;
        // scratch is overwritten in place. On return it holds page coordinates relative to the
        // left and top margins.
        scratch.y = viewporty;

        // Any failure, including a null transform or a non-invertible one such as zoom 0, is
        // rethrown as a RuntimeException.
        try { pageTransform.createInverse().transform(scratch, scratch); }
        catch(Exception ex) { throw new RuntimeException("LayoutPageDisplay : Error while calculating page position"); }

        // translate to printblock position
        scratch.x -= context.getPageManager().getLeft();
        // Subtracting the margins matches the paleft/pascent offset the renderer passes to
        // render(), so hits line up with painted blocks.
        scratch.y -= context.getPageManager().getTop();

        Message.print("LayoutPageDisplay", "Finding block at page position (" + scratch.x + "," + scratch.y + ")");

        // previewBlock is cached by the last paint, so before the first paint nothing is found,
        // even though scratch is already converted.
        if (previewBlock == null) return null; 
        return ContextMenu.findTarget(previewBlock, scratch.x,  scratch.y, 2);
    }

    // identifies all printblocks at the specified viewport coordinates
    final PrintBlock[] findBlocksAt(int viewportx, int viewporty, Point2D.Double scratch) {
        // transform point to page position
        scratch.x = viewportx;
        scratch.y = viewporty;

        try { pageTransform.createInverse().transform(scratch, scratch); }
        catch(Exception ex) { throw new RuntimeException("LayoutPageDisplay : Error while calculating page position"); }

        // translate to printblock position
        scratch.x -= context.getPageManager().getLeft();
        scratch.y -= context.getPageManager().getTop();

        Message.print("LayoutPageDisplay", "Finding block at page position (" + scratch.x + "," + scratch.y + ")");

        if (previewBlock == null) {
            // Returns an empty array rather than null, so callers can iterate without checking.
            return new PrintBlock[0];
        }

        // Collects every block under the point, not only the topmost one that findBlockAt returns.
        ArrayList list = new ArrayList();
        ContextMenu.findTargets(previewBlock, scratch.x,  scratch.y, 2, list);
        return (PrintBlock[]) list.toArray(new PrintBlock[0]);
    }

    // scroll the focus position of the view the specified
    // number of viewport pixels (dx, dy)
    final void moveFocus(int dx, int dy) {
        // transform point to page position
        try {
            // The center is converted to view pixels, shifted there, then converted back. For
            // example, at scale 2, dx = 10 moves centerX by 5 page units.
            Point2D.Double scratch = new Point2D.Double(centerX, centerY);
            pageTransform.transform(scratch, scratch);

            // update focus
            scratch.x -= dx;
            // Subtracting makes the page follow the pointer: dragging right shows content further
            // left.
            scratch.y -= dy;

            // transform back
            pageTransform.createInverse().transform(scratch, scratch);
            // Rebuilds the transform around the new center; the zoom is unchanged.
            centerX = scratch.getX();
            centerY = scratch.getY();

            // update view to repaint
            setZoom(zoom);
        }
        catch(Exception ex) { throw new RuntimeException("LayoutPageDisplay : Error while moving focus position"); }
    }

    private class Renderer extends JComponent {

        /**
         * Stores the LayoutPageDisplay owner.
         */
        private LayoutPageDisplay owner;

        /**
         * Create a new Renderer for the LayoutPageDisplay owner.
         */
        private Renderer() {
            super();
            // Keeps an explicit reference to the enclosing display for the painting code.
            this.owner = LayoutPageDisplay.this;
        }

        /**
         * Paints the preview page.
         * @param g the current graphic.
         */
        @Override
        protected void paintComponent(Graphics g) {
            // retrieve current print block from document
            // the print block is cached in order to allow safe use by other methods
            owner.previewBlock = owner.context.getPreviewPrintBlock();

            // proceed only if rendering is possible
            if (owner.previewBlock != null && owner.pageTransform != null) {

                // configure rendering surface
                Graphics2D g2d = (Graphics2D) g;
                // The original transform is saved so overlays can be drawn in view coordinates
                // after the page is painted.
                AffineTransform corg = g2d.getTransform();
                g2d.transform(owner.pageTransform);

                // fetch page manager for convenience
                PageManager manager = owner.context.getPageManager();

                double pw = owner.context.getPageManager().getPageWidth();
                double ph = owner.context.getPageManager().getPageHeight();

                g.setColor(Color.WHITE);
                // The white page is drawn in page units; the int cast truncates fractional sizes,
                // for example 210.6 to 210.
                g.fillRect(0, 0, (int)pw, (int)ph);

                // Called on every paint so the meta texts are updated before the block renders.
                owner.context.prepareForRendering();

                // perform rendering operation
                try {
                    // compute the viewport rectangle in page coordinates
                    int vw = getWidth();
                    int vh = getHeight();

                    // Maps the view corners back into page units to find the visible part of the
                    // page.
                    AffineTransform itransform = owner.pageTransform.createInverse();

                    // compute coordinates
                    Point2D.Double ul = new Point2D.Double(0, 0);
                    itransform.transform(ul, ul);

                    Point2D.Double lr = new Point2D.Double(vw, vh);
                    itransform.transform(lr, lr);

                    // subtract page start from coordinates
                    double pascent = owner.context.getPageManager().getTop();
                    double paleft = owner.context.getPageManager().getLeft();

                    ul.x -= paleft;
                    lr.x -= paleft;
                    ul.y -= pascent;
                    // Margin-relative, like the offsets used by findBlockAt.
                    lr.y -= pascent;

                    // mirror and create clip bounds
                    double minx = Math.min(ul.x, lr.x);
                    double miny = Math.min(ul.y, lr.y);
                    double width = Math.max(ul.x, lr.x) - minx;
                    // Min and max keep the width and height non-negative even if the transform
                    // flips an axis.
                    double height = Math.max(ul.y, lr.y) - miny;
                    owner.context.getRenderManager().setClip(new double[]{minx, miny, width, height});

                    // set rendering quality
                    g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

                    // ensure that no unwanted transformation remains and render the current page
                    owner.previewBlock.setBlockToPageTransform(new AffineTransform());
                    // The block transform is reset to identity first, so only the page transform
                    // and the margin offsets position the output.
                    owner.previewBlock.render(owner.context.getRenderManager(), g2d, paleft, pascent);

                    // render page margins if specified
                    if(owner.drawMargins == true) { 
                        // assign stroke and color used to render margins
                        g2d.setPaint(Color.LIGHT_GRAY);
                        // The stroke width is in page units while the page transform is active, so
                        // the lines thicken as you zoom in.
                        g2d.setStroke(new BasicStroke(0.25f));

                        // render left margin
                        Line2D.Double line = new Line2D.Double();
                        // Margin lines span the full page; the right and bottom lines are measured
                        // from the page edges.
                        line.setLine(manager.getLeft(), 0, manager.getLeft(), ph);
                        g2d.draw(line);

                        // render right margin
                        line.setLine(pw - manager.getRight(), 0, pw - manager.getRight(), ph);
                        g2d.draw(line);

                        // render top margin
                        line.setLine(0, manager.getTop(), pw, manager.getTop());
                        g2d.draw(line);

                        // render bottom margin
                        line.setLine(0, ph - manager.getBottom(), pw, ph - manager.getBottom());
                        g2d.draw(line);
                    }

                    // restore g2d transform
                    g2d.setTransform(corg);

                    // allow composer to paint overlays
                    owner.context.drawOverlays(g2d);
                }
                catch(Exception ex) {
                    // Painting errors are only logged; the busy cursor is still cleared below.
                    Message.printError("LayoutPageDisplay", ex, "Error while painting print preview");
                }

                // update cursor
                CursorManager.clearBusyCursor();
            }
            else {
                // Without a preview block or a transform, default component painting is used and
                // nothing from the page is drawn.
                super.paintComponent(g);
            }
        }
    }

    /**
     * Represents a context for access to Composer-specific
     * API in an indirect manner.
     */
    public interface Context {

        /**
         * Retrieves the page manager of this composer.
         * @return this composer's page manager
         */
        public PageManager getPageManager();

        /**
         * Retrieves the current render manager of this composer.
         * @return the composer's render manager
         */
        public RenderManager getRenderManager();

        /**
         * Causes the composer to ensure up-to-date print blocks and then
         * return them.
         * @return preview print block that is used by the composer
         */
        public PrintBlock getPreviewPrintBlock();

        /**
         * Causes the composer to refresh any handle boxes that are
         * part of its handle box manager.
         */
        public void changedZoomFactor();

        /**
         * This method is called right before a page is rendered
         * and gives the composer a chance to update information
         * in the currently rendered preview print block.
         */
        public void prepareForRendering();

        /**
         * Causes the context to render any overlays onto
         * the specified graphics instance.
         * @param page graphics instance
         */
        public void drawOverlays(Graphics2D page);
    }
}
