package com.torvibex.orbitx.uif.printsystem.util;

import com.torvibex.orbitx.uif.printsystem.JobManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.printsystem.PageRenderer;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * A printable instance that call a PageRenderer to render its pages.
 * All the parameters needed to print (resolution, page size, media, orientation, page range, copies) are
 * stored in the JobManager and PageManager instances which are used to create this program.
 */
public final class PrintableRenderer implements Pageable, Printable {
    /**
     * The Job manager instance
     */
    private JobManager jobManager;
    /**
     * The page manager instance
     */
    private PageManager pageManager;
    /**
     * The renderer instance
     */
    private PageRenderer pageRenderer;
    /**
     * The loading monitor instance
     */
    private ProgressMonitor progressMonitor;

    /**
     * Use a buffer when printing
     */
    private boolean useBuffer;
    /**
     * A buffer that enables page printing
     */
    private BufferedImage pageBuffer;
    /**
     * The transform that is used with the buffer
     */
    private AffineTransform bufferTransform;
    /**
     * The page that is stored in the buffer
     */
    private int bufferedPage;

    /**
     * Construct a printable object. The method does not do anything else.
     *
     * @param jm The print setup parameters
     * @param pm The page setup parameters
     * @param pr PageRenderer instance
     * @param lm The progress monitor instance
     */
    public PrintableRenderer(JobManager jm, PageManager pm, PageRenderer pr, ProgressMonitor lm) {
        // Store the parameters
        jobManager = jm;
        pageManager = pm;
        pageRenderer = pr;
        progressMonitor = lm;

        // When printing on a big page like A0, one can enable directly the page buffer setting
        String im = Settings.get("uif.printrenderer.buffer.page", null);
        // Any value other than "true" turns the buffer off, and the size and memory checks below
        // are then skipped.
        if (im != null) {
            Message.print("PrintableRenderer", "Using manual page-buffer setting '" + im + "'");
            useBuffer = im.equals("true");
        }
        // Automatic guessing
        else {
            // Page size is...
            double w = pm.getPageWidth() / 72.0, h = pm.getPageHeight() / 72.0;
            // The area is in square inches. For example, A4 is about 8.3x11.7 inches, or about 97,
            // so it is buffered. A0 is about 33.1x46.8 inches, or about 1549, so it needs the
            // memory check.
            double area = w * h;

            // Under 20*20 inches, we can make a buffer
            if (area < 400) {
                Message.print("PrintableRenderer", "Using page-buffer for small paper size (" + w + "x" + h + ") inch");
                useBuffer = true;
            }
            // Here, we must estimate the amount of memory that we can grab
            else {
                // Get the amount of memory
                long max = Runtime.getRuntime().maxMemory() / 1024 / 1024;

                // Limit
                if (max < 2000) {
                    // The limit is in megabytes of maximum heap. An A0 buffer at 300 dpi is about
                    // 9933x14043 pixels at 3 bytes each, about 400 MB.
                    Message.print("PrintableRenderer", "Not using page-buffer for large paper size (" + w + "x" + h + ") inch and only max " + max + " megabyte of memory");
                    useBuffer = false;
                } else {
                    Message.print("PrintableRenderer", "Using page-buffer for large paper size (" + w + "x" + h + ") inch and max " + max + " megabyte of memory");
                    useBuffer = true;
                }
            }
        }
    }

    /**
     * Finalize work.
     */
    public final void close() {
        // Make sure all the instances that we hold are deleted
        jobManager = null;
        // After close, every field is null, so no other method may be called on this instance.
        pageManager = null;
        pageRenderer = null;
        progressMonitor = null;
        pageBuffer = null;
        bufferTransform = null;
    }

    /**
     * Get the number of pages
     *
     * @return Number of pages that this pageable manages
     */
    public final int getNumberOfPages() {
        // The page count comes from the job's page ranges, not from the renderer.
        int[][] ranges = jobManager.getPageRanges();
        return JobManager.getPageCount(ranges);
    }

    /**
     * Build the PageFormat from the parameters of this pageable instance.
     *
     * @param ix The page number we want the format to
     */
    public final PageFormat getPageFormat(int ix) {
        // Create page format using our parameters
        return PrintUtil.getPageFormat(pageManager.getAttributeManager());
    }

    /**
     * Get the printable instance that can print the page.
     *
     * @return This instance
     */
    public final Printable getPrintable(int pageIx) {
        // This one instance prints every page; the page index is handled in print.
        return this;
    }

    /**
     * Paint the given page.
     * If an error happens, an exception is written.<br>
     * The clip bounds of the graphics are taken into account to render partial pages. This technique
     * is used to improve the performance of the page rendering when printing on big pages such as the
     * A0 ones.<br>
     * The fractional metrics rendering hint is set and the transform is translated by the page margins.
     *
     * @param g  The graphics instance that do the actual drawing
     * @param pg The page we want to render
     */
    private void paintPage(Graphics2D g, int pg) {
        // Set the rendering hint we need in order to use fractional metrics
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // Fill page with white
        g.setColor(Color.WHITE);
        // The whole page is filled before the margin translation, so the margins are painted white
        // as well.
        g.fillRect(0, 0, (int) Math.ceil(pageManager.getPageWidth()), (int) Math.ceil(pageManager.getPageHeight()));

        // Handle the possible partial page rendering
        double x = 0, y = 0, w = pageManager.getWidth(), h = pageManager.getHeight();
        Rectangle cl;
        if ((cl = g.getClipBounds()) != null) {
            // The clip is in page coordinates, so the margins are subtracted to get the region in
            // content coordinates that the renderer is asked to draw.
            x = (double) cl.x - pageManager.getLeft();
            y = (double) cl.y - pageManager.getTop();
            w = (double) cl.width;
            h = (double) cl.height;
        }

        // We need to translate the graphics so as to take into account the left and top margins
        try {
            // Create the transform
            AffineTransform tr = new AffineTransform(g.getTransform());
            // The transform is copied before it is translated, so the margin offset is applied
            // once on top of whatever scaling the context already has.
            tr.translate(pageManager.getLeft(), pageManager.getTop());
            g.setTransform(tr);

            // Render the content
            pageRenderer.renderPage(jobManager, pageManager, g, pg, x, y, w, h);

            // Add watermark to the page
            Graphics2D g2 = (Graphics2D) g.create();
            // The watermark is drawn at quarter scale, so the region is multiplied by 4 to cover
            // the same area. For example, x = 10 becomes 40.
            g2.scale(0.25, 0.25);
            Watermark.add((int) (x * 4), (int) (y * 4), (int) (w * 4), (int) (h * 4), g2);
        } catch (Exception e) {
            // A rendering failure is only logged; print still reports the page as existing.
            Message.printError("PrintableRenderer", e, "Error while rendering print page " + pg);
        }
    }

    /**
     * Retrieve the buffer instance that is used to print to page quickly.
     * If no buffer exists, a new one is created. The method will also
     * initialize the transform that can be used when drawing the buffered
     * image to the print context.
     *
     * @return The buffer instance
     */
    private BufferedImage getPageBuffer(int pg) {
        // To compute the transform
        double gx, gy;

        // If no buffer exists, create it
        if (pageBuffer == null) {
            // Page size
            double w = pageManager.getPageWidth(), h = pageManager.getPageHeight();
            // Pixel size is points divided by 72, times dots per inch. For example, A4 at 595x842
            // points and 300 dpi gives 2479x3508 pixels, logged as 24 MB.
            int ww = (int) Math.round(w / 72.0 * pageManager.getResolution()), wh = (int) Math.round(h / 72.0 * pageManager.getResolution());

            Message.print("PrintableRenderer", "Allocating print page buffer (" + ww + "," + wh + " or " + (((ww * wh * 3) / 1024) / 1024) + "MB)");

            // Create the buffer
            pageBuffer = new BufferedImage(ww, wh, BufferedImage.TYPE_3BYTE_BGR);

            // Create the transform
            gx = w / ww;
            // This transform maps buffer pixels back to page points, for example 72/300 = 0.24 per
            // pixel. Because of rounding it can differ slightly between the two axes.
            gy = h / wh;
            AffineTransform tr = new AffineTransform(gx, 0, 0, gy, 0, 0);
            // The buffer is created once and reused for every page; -1 forces the first request to
            // paint.
            bufferTransform = tr;

            // Initialize the buffered page
            bufferedPage = -1;
        }

        // No correct page in the buffer ?
        if (pg != bufferedPage) {
            // New page in buffer
            bufferedPage = pg;

            // The buffer is repainted only when a different page is asked for, so repeated print
            // calls for the same page reuse the image.
            Message.print("PrintableRenderer", "Filling print page buffer (" + pageBuffer.getWidth() + "," + pageBuffer.getHeight() + ") for page " + pg);

            // Create the graphics, scaled from page units to buffer pixels
            Graphics2D g2 = pageBuffer.createGraphics();
            // This scale is the inverse of bufferTransform, so painting in page points fills the
            // whole buffer.
            g2.scale(pageBuffer.getWidth() / pageManager.getPageWidth(), pageBuffer.getHeight() / pageManager.getPageHeight());

            // Paint the page
            paintPage(g2, pg);

            // Free graphics
            g2.dispose();
        }

        // The transform instance is all ready to use
        return pageBuffer;
    }

    /**
     * Draw the given page using the given Graphics2D instance.
     * No PageFormat is passed as a parameter to the class, we use the PageManager instance instead.
     * In the case of the partial paper drawing, only the printed
     * range is drawn instead of the full page. If no range is given,
     * then the full page is drawn. This increases performance on big paper
     * sizes such as A0.
     *
     * @param g  The graphics context to draw to
     * @param pf Page format of the page to be printed
     * @param pg The page number to print (0, 1, 2 for the first, second and third page)
     */
    public final int print(Graphics g, PageFormat pf, int pg) {
        // Must we stop now ?
        if (progressMonitor != null && progressMonitor.shouldCancel()) {
            // A cancel request ends the job by reporting that there is no such page.
            Message.print("PrintableRenderer", "Stopping print");
            return Printable.NO_SUCH_PAGE;
        }

        // Compute the page to print
        int p2p = JobManager.getPageNumber(jobManager.getPageRanges(), pg);

        // Draw the page
        if (p2p > 0) {
            // Page buffer, print the buffered image
            if (useBuffer) {
                ((Graphics2D) g).drawImage(getPageBuffer(p2p), bufferTransform, null);
                Message.print("PrintableRenderer", "Printed page " + p2p + " with buffer");
            }
            // Draw the page in real-time
            else {
                // Without a buffer, the page is painted straight onto the printer graphics and
                // follows its clip.
                paintPage((Graphics2D) g, p2p);
                Message.print("PrintableRenderer", "Printed page " + p2p + " without buffer");
            }

            // Page exists
            return Printable.PAGE_EXISTS;
        } else
            return Printable.NO_SUCH_PAGE;
    }
}
