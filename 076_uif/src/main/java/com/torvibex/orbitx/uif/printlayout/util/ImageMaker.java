/*
 * Renders a print block, or only the header, body or footer part of a table block, into a new
 * BufferedImage of the requested image type, pre-filled with a background color. Each method sizes
 * the image from the block's preferred width plus one pixel and a height that depends on the part,
 * fills the background, renders at the origin with a fresh RenderManager and disposes the
 * graphics.
 */
package com.torvibex.orbitx.uif.printlayout.util;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.orbitx.uif.printlayout.content.TablePrintBlock;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Creates images of print blocks and of table headers, bodies and footers
 * 
 */
public final class ImageMaker {
    
	/**
	 * Get image
	 * @param printBlock print block
	 * @param type
	 * @param color color
	 * @return buffered image
	 */
    public static BufferedImage getImage(PrintBlock printBlock, int type, Color color) {
        // Rounding up and adding one pixel keeps the last partial column; a preferred width of
        // 99.2 becomes 100 and then 101.
        int widthImage = (int) Math.ceil(printBlock.getPreferredSize()[0]);
        widthImage++;

        // The available size is set before the preferred height is read, so the block works with
        // this width and a height limit of 1000000 when that height is asked for.
        printBlock.setAvailableWidth(widthImage);
        printBlock.setAvailableHeight(1000000);

        double heightImage = printBlock.getPreferredSize()[1];
        int h = (int) Math.ceil(heightImage);
        // BufferedImage rejects a zero or negative size, so the height is raised to at least one
        // pixel.
        if (h <= 0) {
            h = 1;
        }

        BufferedImage image = new BufferedImage(widthImage, h, type);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());

        PrintBlock block = printBlock;
        RenderManager manager = new RenderManager();

        block.render(manager, graphics, 0.0D, 0.0D);

        graphics.dispose();

        return image;
    }

    /**
     * Get image header
     * @param printBlock table print block
     * @param type
     * @param color color
     * @return buffered image
     */
    public static BufferedImage getImageHeader(TablePrintBlock printBlock, int type, Color color) {
        int widthImage = (int) Math.ceil(printBlock.getPreferredSize()[0]);
        widthImage++;

        // The header image covers the top margin plus the header area, with one extra pixel; a top
        // margin of 10.5 and a header of 20 give ceil 31, then 32.
        double heightImage = printBlock.getMargins().top() + printBlock.getHeaderHeight();
        int h = (int) Math.ceil(heightImage);
        h++;
        if (h <= 0) {
            h = 1;
        }

        BufferedImage image = new BufferedImage(widthImage, h, type);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());

        // Only the first of the three part flags is set, so the header alone is drawn.
        printBlock.render(new RenderManager(), graphics, 0.0D, 0.0D, true, false, false, 1);
        graphics.dispose();
        return image;
    }

    /**
     * Get image body
     * @param printBlock table print block
     * @param type
     * @param color color
     * @return buffered image
     */
    public final BufferedImage getImageBody(TablePrintBlock printBlock, int type, Color color) {
        int widthImage = (int) Math.ceil(printBlock.getPreferredSize()[0]);
        widthImage++;

        printBlock.setAvailableWidth(widthImage);
        printBlock.setAvailableHeight(1000000);
        // The body height is the height of page 0 less top margin plus header and bottom margin
        // plus footer; page height 500, top 10, header 20, bottom 10 and footer 15 give 445. A
        // negative result drops to one pixel.
        double heightImage = printBlock.getPageHeight(0) - (printBlock.getMargins().top() + printBlock.getHeaderHeight() + (printBlock.getMargins().bottom() + printBlock.getFooterHeight()));
        int h = (int) Math.ceil(heightImage);
        if (h <= 0) {
            h = 1;
        }

        BufferedImage image = new BufferedImage(widthImage, h, type);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());

        // Only the middle part flag is set, so the table body alone is drawn.
        printBlock.render(new RenderManager(), graphics, 0.0D, 0.0D, false, true, false, 1);
        graphics.dispose();
        return image;
    }

    /**
     * Get image footer
     * @param printBlock table print block
     * @param type
     * @param color color
     * @return buffered image
     */
    public final BufferedImage getImageFooter(TablePrintBlock printBlock, int type, Color color) {
        int widthImage = (int) Math.ceil(printBlock.getPreferredSize()[0]);
        widthImage++;

        // The footer image covers the bottom margin plus the footer area, rounded up and then
        // given one extra pixel, just like the header.
        double heightImage = printBlock.getMargins().bottom() + printBlock.getFooterHeight();
        int h = (int) Math.ceil(heightImage);
        h++;
        if (h <= 0) {
            h = 1;
        }

        BufferedImage image = new BufferedImage(widthImage, h, type);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());

        // Only the last part flag is set, so the footer alone is drawn.
        printBlock.render(new RenderManager(), graphics, 0.0D, 0.0D, false, false, true, 1);
        graphics.dispose();
        return image;
    }
}
