/*
 * Packs rectangles into a page 1024 pixels wide whose height starts at 256 rows and grows by 256
 * rows at a time, and holds the pixels copied into them. A caller resets the page, places
 * rectangles in the order sortByArea gives, copies source pixels into each returned rectangle,
 * then passes usedHeight to usedWidth and crops with toImage. A row-major occupancy byte grid,
 * laid out like the pixel array, records reserved cells; both arrays only grow and are reused
 * across resets.
 */
package com.torvibex.orbitx.mesh.web;

import com.torvibex.tool.image.BufferedImageFactory;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Texture page with rectangles for triangle textures.
 */
class TextureImage {
    private int pageWidth = 1024;
    private int pageHeight = 256;
    /**
     * Added to each requested width and height; at 0 the placed rectangle matches the source size
     * that copyPixels expects.
     */
    private int padding = 0;

    /**
     * One byte per page cell, indexed y * pageWidth + x; a nonzero byte means the cell is
     * reserved.
     */
    private byte[] occupancy = new byte[pageWidth * pageHeight];
    private int[] pixels = new int[pageWidth * pageHeight];

    TextureImage(int pageWidth, int pageHeight) {
        this.reset();
    }

    /**
     * Returns the height to 256 rows and zeroes the whole of both arrays, keeping any grown length
     * for growPage to reuse.
     */
    final void reset() {
        this.pageHeight = 256;
        for (int i = 0; i < this.occupancy.length; i++) {
            this.occupancy[i] = 0;
        }
        for (int i = 0; i < this.pixels.length; i++) {
            this.pixels[i] = 0;
        }
    }

    static void sortByArea(TreeMap<Integer, Rectangle> rectangles,
                           ArrayList<Integer> sortedIndexes) {

        TreeMap<Integer, ArrayList<Integer>> sortMap = new TreeMap<Integer, ArrayList<Integer>>();
        for (Integer ind : rectangles.keySet()) {
            Rectangle r = rectangles.get(ind);
            if (r == null) {
                continue;
            }
            // Negative areas make the ascending map yield the largest area first; equal areas keep
            // ascending index order. Areas 50, 200 and 50 at indexes 0, 1 and 2 give the order 1,
            // 0, 2.
            Integer area = -r.width * r.height;
            ArrayList<Integer> inds = sortMap.get(area);
            if (inds == null) {
                inds = new ArrayList<Integer>();
                sortMap.put(area, inds);
            }
            inds.add(ind);
        }
        sortedIndexes.clear();
        for (Integer area : sortMap.keySet()) {
            ArrayList<Integer> inds = sortMap.get(area);
            for (Integer ind : inds) {
                sortedIndexes.add(ind);
            }
        }
    }

    /**
     * Reallocates only when the arrays are smaller than the new page, copying old cells and
     * zeroing the rest, so earlier reservations and pixels stay in place.
     */
    private void growPage() {

        final int expandHeightTiles = 256;
        this.pageHeight += expandHeightTiles;

        if (this.occupancy.length < this.pageWidth * this.pageHeight) {
            byte[] old = this.occupancy;
            this.occupancy = new byte[this.pageWidth * this.pageHeight];
            for (int i = 0; i < old.length; i++) {
                this.occupancy[i] = old[i];
            }
            for (int i = old.length; i < this.occupancy.length; i++) {
                this.occupancy[i] = 0;
            }
        }

        if (this.pixels.length < this.pageWidth * this.pageHeight) {
            int[] old = this.pixels;
            this.pixels = new int[this.pageWidth * this.pageHeight];
            for (int i = 0; i < old.length; i++) {
                this.pixels[i] = old[i];
            }
            for (int i = old.length; i < this.pixels.length; i++) {
                this.pixels[i] = 0;
            }
        }
    }

    /**
     * Rejects rectangles that are negative, empty or outside the page. All cells are checked
     * before any is marked, so a failed attempt leaves no marks.
     */
    private boolean tryReserve(Rectangle r, boolean modify) {

        if (r.x < 0) {
            return false;
        }
        if (r.y < 0) {
            return false;
        }
        if (r.width <= 0) {
            return false;
        }
        if (r.height <= 0) {
            return false;
        }

        if (r.x + r.width > this.pageWidth) {
            return false;
        }
        if (r.y + r.height > this.pageHeight) {
            return false;
        }

        for (int j = 0; j < r.height; j++) {
            for (int i = 0; i < r.width; i++) {
                int ind = (r.y + j) * this.pageWidth + (r.x + i);
                if (this.occupancy[ind] != 0) {
                    return false;
                }
            }
        }

        for (int j = 0; j < r.height; j++) {
            for (int i = 0; i < r.width; i++) {
                int ind = (r.y + j) * this.pageWidth + (r.x + i);
                this.occupancy[ind] = (byte)0x40;
            }
        }

        return true;
    }

    /**
     * First fit: scans rows and columns in steps of 8, so placements start at multiples of 8. When
     * nothing fits, or the rectangle is taller than the page, the page grows and the scan repeats.
     * Only a rectangle wider than the page throws.
     */
    final Rectangle place(Integer triangleInd, int width, int height) {

        while (true) {

            Rectangle r = new Rectangle(0, 0, width + this.padding, height + this.padding);
            if (r.width > this.pageWidth) {
                throw new RuntimeException("TextureImage : Exceeded page width (" + this.pageWidth + ") for triangle " +
                                           triangleInd + ": " + r.width + "x" + r.height);
            }

            if (r.height <= this.pageHeight) {

                final int xInc = 8;
                final int yInc = 8;
                final int xMax = this.pageWidth - r.width;
                final int yMax = this.pageHeight - r.height;

                for (int y = 0; y <= yMax; y += yInc) {
                    for (int x = 0; x <= xMax; x += xInc) {
                        r.x = x;
                        r.y = y;
                        if (tryReserve(r, true)) {
                            return r;
                        }
                    }
                }
            }

            this.growPage();
        }
    }

    /**
     * Rounds up to a multiple of 8: 0 stays 0, 8 stays 8, 9 becomes 16.
     */
    private static int alignTo8(int v) {

        int i = (v / 8);
        int u = 8 * i;
        if (u < v) {
            u += 8;
        }
        return u;
    }

    /**
     * Finds the lowest row with any reserved cell and rounds the count up to a multiple of 8; a
     * last occupied row of 99 gives 100, then 104. An empty page gives 0.
     */
    final int usedHeight() {

        for (int y = 0; y < this.pageHeight; y++) {
            int y2 = this.pageHeight - 1 - y;
            boolean empty = true;
            for (int x = 0; x < this.pageWidth; x++) {
                int ind = y2 * this.pageWidth + x;
                if (this.occupancy[ind] != 0) {
                    empty = false;
                }
            }
            if (!empty) {
                return alignTo8(y2 + 1);
            }
        }

        return 0;
    }

    /**
     * Scans only rows below usedHeight, from the right, for the last occupied column, and rounds
     * up to a multiple of 8.
     */
    final int usedWidth(int usedHeight) {

        for (int x = 0; x < this.pageWidth; x++) {
            int x2 = this.pageWidth - 1 - x;
            boolean empty = true;
            for (int y = 0; y < usedHeight; y++) {
                int ind = y * this.pageWidth + x2;
                if (this.occupancy[ind] != 0) {
                    empty = false;
                }
            }
            if (!empty) {
                return alignTo8(x2 + 1);
            }
        }

        return 0;
    }

    final BufferedImage toImage(int usedWidth, int usedHeight) {

        int[] usedPixels = new int[usedWidth * usedHeight];

        int outInd = 0;
        for (int j = 0; j < usedHeight; j++) {

            for (int i = 0; i < usedWidth; i++) {

                int ind = j * this.pageWidth + i;
                int pixel = this.pixels[ind];
                // Cells never copied into hold 0 and get a fixed fill value; a copied pixel that
                // is exactly 0 is filled as well.
                if (pixel == 0) {
                    pixel = 0xff00ffff;
                }
                usedPixels[outInd++] = pixel;
            }
        }

        return BufferedImageFactory.createRGBInt(usedWidth, usedHeight, usedPixels, false);
    }

    /**
     * The target rectangle must lie in the page and be at least as large as the source; with zero
     * padding place returns exactly the source size.
     */
    final void copyPixels(BufferedImage image, Rectangle from, Rectangle to) {

        for (int j = 0; j < from.height; j++) {
            for (int i = 0; i < from.width; i++) {
                int clr = image.getRGB(from.x + i, from.y + j);
                int ind = (to.y + j) * this.pageWidth + (to.x + i);
                this.pixels[ind] = clr;
            }
        }
    }
}
