/*
 * Adapts a root print block to the PageRenderer printing interface. The page count is set on the
 * render manager once, at construction. openPrint resets the block-to-page transform, and each
 * renderPage call updates the page number and clip on the shared manager before rendering the
 * block at the origin. A null block is allowed: nothing is drawn and no preferred print system is
 * reported.
 */
package com.torvibex.orbitx.uif.printlayout.util;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.orbitx.uif.printsystem.JobManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.printsystem.PageRenderer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class PrintBlockPageRenderer implements PageRenderer {

    private PrintBlock    block;
    private RenderManager renderManager;

    /**
     * Create a new {@code PrintBlockPageRenderer}
     * 
     * @param block root print block
     */
    public PrintBlockPageRenderer(PrintBlock block) {
        this(block, new RenderManager());
    }

    public PrintBlockPageRenderer(PrintBlock root, RenderManager manager) {
        this.block = root;
        this.renderManager = manager;

        if (this.block != null) {
            this.renderManager.setPageCount(block.getPageCount());
        }
    }

    @Override
    public String getPreferredPrintSystem() {
        return block != null ? block.checkPreferredPrintSystem() : null;
    }

    @Override
    public void openPrint(JobManager jm, PageManager pm)
            throws Exception {
        if (block != null) {
            // An identity transform makes the block's coordinates match page coordinates while
            // printing.
            AffineTransform trans = new AffineTransform();
            block.setBlockToPageTransform(trans);
        }
    }

    @Override
    public void renderPage(JobManager jm, PageManager pm, Graphics2D g2,
            int pageNumber, double cx, double cy, double cw, double ch)
            throws Exception {
        // One RenderManager serves every page, so the page number and clip from the latest call
        // replace the previous ones.
        renderManager.setPageNumber(pageNumber);
        renderManager.setClip(new double[] {
                cx, cy, cw, ch });

        if (block != null) {
            block.render(renderManager, g2, 0, 0);
        }
    }

    @Override
    public void closePrint() throws Exception {
    }
}
