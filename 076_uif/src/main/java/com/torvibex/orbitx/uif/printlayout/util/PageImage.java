/*
 * Presents one page of a print block as a StandardImage with 8-bit ARGB samples, at a scale given
 * in dots per inch. The constructor fits the block's available size to the page and converts the
 * page size from points, at 72 per inch, into pixel dimensions. grab renders any requested pixel
 * rectangle on demand: it turns the rectangle back into page points for the clip and draws the
 * block offset by the page's left and top. close drops the page manager and block, which grab
 * needs, so grab is only usable before close.
 */
package com.torvibex.orbitx.uif.printlayout.util;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.orbitx.uif.printlayout.content.ViewportPrintBlock;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardModels;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public final class PageImage implements StandardImage {

    private double          scale;
    private int             pageCount;
    private int             pageNumber;
    private int             imageWidth;
    private int             imageHeight;
    private PageManager     pm;
    private PrintBlock      pb;

    /**
     * Create a new {@code PageImage}
     * 
     * @param pm page manager
     * @param pb print block
     * @param pageCount page count
     * @param pageNumber index of the page to render
     * @param scale output resolution in dots per inch
     */
    public PageImage(PageManager pm, PrintBlock pb, int pageCount, int pageNumber, double scale) {
        this.pm = pm;
        this.pb = pb;
        this.pageCount = pageCount;
        this.pageNumber = pageNumber;
        this.scale = scale;

        pb.setAvailableWidth(pm.getPageWidth());
        pb.setAvailableHeight(pm.getPageHeight());

        // For example, a page width of 595 points at scale 300 gives 595 / 72 * 300 = 2479.17,
        // rounded up to 2480 pixels.
        imageWidth = (int) Math.ceil(pm.getPageWidth() / 72.0 * scale);
        imageHeight = (int) Math.ceil(pm.getPageHeight() / 72.0 * scale);
    }

    public int getWidth() {
        return imageWidth;
    }

    public int getHeight() {
        return imageHeight;
    }

    @Override
    public ImageSampleModel getSampleModel() {
        return StandardModels.SM_4BAND_8BIT_PACKED;
    }

    public ImageColorModel getColorModel() {
        return StandardModels.CM_ARGB;
    }

    public AffineTransform getGeoTransform() {
        return null;
    }

    public ImageSampleRaster grab(int x, int y, int w, int h)
            throws Exception {
        ImageSampleRaster raster = getSampleModel().createRaster(w, h, getColorModel());
        BufferedImage bimg = BufferedImageFactory.createRGBInt(w, h, (int[]) raster.getBuffer(), true);

        // Pixel offsets are converted to points and shifted by the page's left and top so the clip
        // is in the block's coordinates; at scale 300, x 300 becomes 72 points minus the left
        // offset.
        double cx = x / scale * 72.0 - pm.getLeft();
        double cy = y / scale * 72.0 - pm.getTop();
        double cw = w / scale * 72.0;
        double ch = h / scale * 72.0;

        RenderManager renderManager = new RenderManager();
        renderManager.setPageNumber(pageNumber);
        renderManager.setPageCount(pageCount);
        renderManager.setClip(new double[] {
                cx, cy, cw, ch });
        renderManager.setMetaTexts(ViewportPrintBlock.find(pb));

        Graphics2D g2 = bimg.createGraphics();

        // Transform to image coordinates
        AffineTransform trans;
        // The transform scales points to pixels and moves the tile origin to 0,0, so only the
        // requested rectangle lands inside the w by h image.
        trans = new AffineTransform(scale / 72.0, 0.0D, 0.0D, scale / 72.0, -x, -y);
        g2.transform(trans);
        pb.render(renderManager, g2, pm.getLeft(), pm.getTop());

        g2.dispose();

        return raster;
    }

    public BufferedImage asBufferedImage() throws Exception {
        return BufferedImageFactory.create(this);
    }

    @Override
    public void close(boolean purge) {
        // Only the references are cleared; the purge flag is not used.
        pm = null;
        pb = null;
    }
}
