/*
 * Paints a viewer's rendered scene into a Swing component with Java2D, keeping the last rendered
 * image and rendering again only when the viewport is invalid, a refresh is requested, or the
 * drawable size changes. The inner Renderer is the on-screen component. Its paintComponent sets
 * isRendering around doPaintComponent, which draws the stored image inside the insets and then the
 * overlays and the view cursor. render(boolean) can drop the stored image before calling render(),
 * so the next paint rebuilds it.
 */
package com.torvibex.orbitx.uif.viewer.display;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.support.AnaglyphComposite;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursor;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.image.buffer.BufferImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.TouchController;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * Simple display component based on Java2D.
 */
public final class DefaultViewComponent extends BasicViewComponent {

    /**
     * Matches "default" in any letter case, so "DEFAULT" is accepted; a null argument throws
     * NullPointerException because equalsIgnoreCase is called on it.
     */
    public static boolean acceptsDisplayMode(String str) {
        if (str.equalsIgnoreCase("default")) {
            return true;
        }
        return false;
    }

    /**
     * Component that is displayed on screen.
     */
    protected Renderer renderer = new Renderer();
    /**
     * True only while Renderer.paintComponent is inside doPaintComponent; isRendering() reports
     * it.
     */
    protected boolean isRendering;

    /**
     * Image view buffer.
     */
    protected BufferedImage lastView;

    //*************************************************************************
    // Constructor
    //*************************************************************************

    public DefaultViewComponent(Viewer viewer) {
        super(viewer);
        // The renderer already exists here because field initializers run after super(viewer)
        // returns, so both controllers attach to the same component that is painted.
        mouseController = new MouseController(getComponent());
        touchController = new TouchController(getComponent());
    }

    //*************************************************************************
    // Render
    //*************************************************************************

    /**
     * Render screen display and, if necessary, overlays.
     */
    protected final void doPaintComponent(Graphics2D g2) {
        // Nothing is painted, not even overlays, until the viewer has a position.
        if (!viewer.hasViewPosition()) {
            return;
        }
        if (viewport != null && viewport.isInvalid()) {
            lastView = null;
        }
        Insets rInsets = renderer.getInsets();
        // The drawable area excludes the insets: an 800x600 renderer with a 2-pixel border on
        // every side gives w=796 and h=596.
        int w = renderer.getWidth() - rInsets.left - rInsets.right;
        int h = renderer.getHeight() - rInsets.top - rInsets.bottom;
        ViewDefinition viewdef;
        // The stored image is reused only when it exists and its size still equals the drawable
        // area.
        if ((lastView == null) || (lastView.getWidth() != w)
                || (lastView.getHeight() != h)) {
            viewdef = viewer.getRenderViewDefinition(w, h);
            try {
                renderView(viewdef, isFastRender());
            } catch (Exception ex) {
                Message.printError("DefaultViewComponent", ex,
                        "Error while rendering viewport");
            }
            // Mono output takes the color buffer directly, while stereo output is flattened into
            // one anaglyph image.
            if (viewdef.isStereo() == false) {
                lastView = displayBufferMono.getViewBuffer().getColorBuffer().
                        getImageRGB();
            } else {
                lastView = displayBufferStereo.toAnaglyph().getImageRGB();
            }
            ViewCursor vc = viewer.getViewCursor();
            if (vc!=null) {
                // The cursor is refreshed only after a full render, not when the stored image is
                // reused.
                vc.refresh();
            }
        } else {
            // On the reuse path the inherited lastViewDefinition is used instead of requesting a
            // new definition.
            viewdef = lastViewDefinition;
        }
        g2.drawImage(lastView, null, rInsets.left, rInsets.top);

        TreeMap properties = getOverlayProperties(true);
        // The translation comes after the image is drawn, so overlays and cursor use coordinates
        // relative to the drawable area's top-left corner, where the image sits; it stays in
        // effect for the rest of this call.
        g2.translate(rInsets.left, rInsets.top);
        // The hotspot list is emptied on every paint, before any overlay is drawn.
        getViewOverlayHotspotList().clear();
        renderDynamicOverlays(overlays, viewdef, g2, properties);
        renderDynamicOverlays(dynamicOverlays, viewdef, g2, properties);
        // Data-type overlays receive a ViewGraphics wrapper instead of the raw Graphics2D.
        renderDynamicOverlays(getDataTypeViewOverlays(), viewdef,
                new ViewGraphics(g2), properties);
        ViewCursor vc;
        boolean onHotspot;
        // The cursor is skipped during fast rendering and whenever the mouse position lies on a
        // hotspot.
        if ((vc = viewer.getViewCursor()) != null && !isFastRender()) {
            if ((onHotspot = viewer.findHotspot(mouseController.getPosition())
                    != null) == false) {
                if (!viewdef.isStereo()) {
                    vc.render(displayBufferMono.getViewProjection(), g2,
                            AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                            (float) vc.getTransparency()), vc.getColor());
                } else {
                    // In stereo the cursor is drawn twice, once with each eye's projection, using
                    // an AnaglyphComposite flagged true for the left eye and false for the right.
                    vc.render(displayBufferStereo.getLeftViewProjection(), g2,
                            new AnaglyphComposite(true, vc.getTransparency()),
                            vc.getColor());
                    vc.render(displayBufferStereo.getRightViewProjection(), g2,
                            new AnaglyphComposite(false, vc.getTransparency()),
                            vc.getColor());
                }
            }
        }
        if (clearBusyCursorAfterRepaint) {
            CursorManager.clearBusyCursor();
        }
    }

    //*************************************************************************
    // Accessors
    //*************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public final Component getComponent() {
        return this.renderer;
    }

    public final Component getDisplayComponent() {
        return this.renderer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void render(boolean refresh) {
        if (refresh) {
            // Discarding the image forces the next paint to render again even when the size is
            // unchanged.
            lastView = null;
        }
        render();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isRendering() {
        return isRendering;
    }

    @Override
    public final BufferImage getBuffer() {
        // No BufferImage is offered; getImageBuffer returns lastView, which is null before the
        // first full paint and after a refresh or an invalid viewport.
        return null;
    }

    @Override
    public final BufferedImage getImageBuffer() {
        return lastView;
    }

    //*************************************************************************
    // Inner classes
    //*************************************************************************

    private class Renderer extends JComponent {

        private DefaultViewComponent viewComponent;

        protected Renderer() {
            viewComponent = DefaultViewComponent.this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // The flag is raised before painting and lowered after it.
            viewComponent.isRendering = true;
            viewComponent.doPaintComponent((Graphics2D) g);
            viewComponent.isRendering = false;
        }
    }
}
