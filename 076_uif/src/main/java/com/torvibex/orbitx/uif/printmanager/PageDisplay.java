/*
 * Shows one print preview page inside a scroll pane, with the page's pixel size derived from the
 * window size and the zoom. getScale fits the page into the viewport minus a gap on each side and
 * multiplies the result by the zoom. updateLayout turns that into the preferred size of the page
 * view, and PageView paints the print block at that scale. Resizing the viewport or setting a zoom
 * reruns the layout.
 */
package com.torvibex.orbitx.uif.printmanager;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Shows the current page of a print preview: the page is scaled to fit the window at zoom 1 and
 * can be magnified and scrolled.
 */
final class PageDisplay {

    /** Gap in pixels around the page. */
    private static final int GAP = 10;

    private PrintPreviewComponent preview;
    private double zoom;
    private PageView pageView;
    private JScrollPane scrollPane;

    PageDisplay(PrintPreviewComponent preview) {
        this.preview = preview;
        this.zoom = 1.0;
        this.pageView = new PageView();
        this.scrollPane = OrbitComponents.createScrollPane(pageView);
        this.scrollPane.getViewport().setBackground(Color.GRAY);
        // The fit scale depends on the viewport extent, so every resize must resize the page view.
        this.scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLayout();
            }
        });
    }

    final JComponent getComponent() {
        return scrollPane;
    }

    final double getZoom() {
        return zoom;
    }

    final void setZoom(double zoom) {
        this.zoom = zoom;
        updateLayout();
    }

    /**
     * Keeps the point at the centre of the window in the centre after a zoom change.
     */
    final void zoomChanged(double oldZoom, double newZoom) {
        JViewport viewport = scrollPane.getViewport();
        Rectangle view = viewport.getViewRect();
        // Example: view x 0 and width 400, zoom going from 1 to 2: the centre 200 scales to 400
        // and the new x is 200, then clamped to at most the page view width minus 400 and to at
        // least 0.
        double factor = newZoom / oldZoom;
        int cx = (int) ((view.x + view.width / 2.0) * factor);
        int cy = (int) ((view.y + view.height / 2.0) * factor);
        // The clamp uses the page view's preferred size, so the layout must already reflect the
        // new zoom when this runs.
        Dimension size = pageView.getPreferredSize();
        int x = Math.max(0, Math.min(cx - view.width / 2, size.width - view.width));
        int y = Math.max(0, Math.min(cy - view.height / 2, size.height - view.height));
        viewport.setViewPosition(new Point(x, y));
        repaintPage();
    }

    /**
     * Sizes the page view for the page size, the window size and the zoom.
     */
    final void updateLayout() {
        Dimension size = scrollPane.getViewport().getExtentSize();
        double scale = getScale();
        // Without a page manager or with a zero-sized page, the view takes the viewport size and
        // paints nothing.
        if (scale > 0) {
            PageManager pageManager = preview.getPageManager();
            // Example: page 200 by 300, viewport 420 by 620, zoom 1: fit is min(400/200, 600/300)
            // = 2, so the view is 400+20 by 600+20, exactly the viewport.
            size = new Dimension((int) Math.ceil(pageManager.getPageWidth() * scale) + 2 * GAP,
                    (int) Math.ceil(pageManager.getPageHeight() * scale) + 2 * GAP);
        }
        pageView.setPreferredSize(size);
        pageView.revalidate();
    }

    final void repaintPage() {
        pageView.repaint();
    }

    /**
     * Pixels per page unit: the page fits the window at zoom 1.
     */
    private double getScale() {
        PageManager pageManager = preview.getPageManager();
        if (pageManager == null || pageManager.getPageWidth() <= 0 || pageManager.getPageHeight() <= 0) {
            return 0;
        }
        Dimension extent = scrollPane.getViewport().getExtentSize();
        double fit = Math.min((extent.width - 2.0 * GAP) / pageManager.getPageWidth(),
                (extent.height - 2.0 * GAP) / pageManager.getPageHeight());
        // A viewport smaller than both gaps would give a zero or negative fit, so 1 pixel per page
        // unit is used instead.
        if (fit <= 0) {
            fit = 1.0;
        }
        return fit * zoom;
    }

    /**
     * The component painting the page.
     */
    private final class PageView extends JComponent {
        @Override
        protected void paintComponent(Graphics g) {
            PrintBlock block = preview.getPrintBlock();
            double scale = getScale();
            if (block == null || scale <= 0) {
                return;
            }
            PageManager pageManager = preview.getPageManager();
            // Painting on a copy keeps the translate and scale from leaking into the caller's
            // graphics, and the finally block disposes the copy even when rendering fails.
            Graphics2D g2d = (Graphics2D) g.create();
            try {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                g2d.translate(GAP, GAP);
                g2d.scale(scale, scale);
                double pw = pageManager.getPageWidth();
                double ph = pageManager.getPageHeight();
                g2d.setColor(Color.WHITE);
                g2d.fill(new java.awt.geom.Rectangle2D.Double(0, 0, pw, ph));
                // Only the visible part of the page is rendered.
                Rectangle clip = g.getClipBounds();
                if (clip != null) {
                    // The clip comes from the untransformed graphics, so it is mapped back into
                    // page units: minus the gap, divided by the scale, then shifted by the page's
                    // left and top margins.
                    preview.getRenderManager().setClip(new double[]{(clip.x - GAP) / scale - pageManager.getLeft(),
                            (clip.y - GAP) / scale - pageManager.getTop(), clip.width / scale, clip.height / scale});
                }
                // The block is reset to an identity transform and rendered offset by the margins,
                // so the scaled graphics alone map page units to pixels.
                block.setBlockToPageTransform(new AffineTransform());
                block.render(preview.getRenderManager(), g2d, pageManager.getLeft(), pageManager.getTop());
            } catch (Exception e) {
                Message.printError("PageDisplay", e, "Error while painting the print preview");
            } finally {
                g2d.dispose();
            }
        }
    }
}
