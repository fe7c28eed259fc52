/*
 * Lays out the quad strips as rows in one atlas and records each strip's place in its bounds
 * field. The constructor sorts a copy of the quads widest first and calls layoutRow until no quads
 * remain, taking the atlas width from the widest row and its height from the summed row heights.
 * createImage makes a gray canvas of that size, and copyInto pastes a strip image at its bounds.
 */
package com.torvibex.orbitx.mesh.overview;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** Packs the quad textures row by row into one atlas image. */
final class OverviewTexture {
    private int width, height;

    OverviewTexture(int resolution, ArrayList<OverviewQuad> quads) {
        ArrayList<OverviewQuad> sortedQuads =
                new ArrayList<OverviewQuad>(quads.size());
        // A copy is sorted and consumed, so the caller's list keeps all its quads.
        sortedQuads.addAll(quads);
        // widest quads first
        Collections.sort(sortedQuads, new Comparator<OverviewQuad>() {
            @Override
            public int compare(OverviewQuad a, OverviewQuad b) {
                // Negating the width difference sorts in descending width.
                return -(a.getWidth() - b.getWidth());
            }
        });
        width = 0;
        height = 0;
        ArrayList<OverviewQuad> row;
        Dimension d = new Dimension(0, 0);
        // Each call removes the quads it places from sortedQuads, and the loop stops once
        // layoutRow returns null for an empty list.
        for (;;) {
            row = layoutRow(1024, height, sortedQuads, d);
            if (row == null) {
                break;
            }
            if (d.width > width) {
                width = d.width;
            }
            height += d.height;
        }
    }

    private static ArrayList<OverviewQuad> layoutRow(int maxWidth, int y,
            ArrayList<OverviewQuad> quadList, Dimension d) {
        d.width = 0;
        d.height = 0;
        if (quadList.size() == 0) {
            return null;
        }
        ArrayList<OverviewQuad> row = new ArrayList<OverviewQuad>();
        // The first (widest) remaining quad is always placed, even if it is wider than maxWidth.
        // The row height starts from this quad and grows to the tallest quad in the row.
        OverviewQuad quad = quadList.remove(0);
        quad.bounds = new Rectangle(0, y, quad.getWidth(), quad.getHeight());
        row.add(quad);
        d.width += quad.getWidth();
        d.height = quad.getHeight();
        boolean fitted = false;
        do {
            fitted = false;
            // After each placement the scan restarts from the widest remaining quad, so every row
            // is filled greedily until no remaining quad fits.
            for (int i = 0; i < quadList.size(); i++) {
                OverviewQuad nextQuad = quadList.get(i);
                if (d.width + nextQuad.getWidth() > maxWidth) {
                    continue;
                }
                quadList.remove(i);
                // Quads shorter than the row share its top edge y, which leaves gray space below
                // them.
                nextQuad.bounds = new Rectangle(d.width, y, nextQuad.getWidth(), nextQuad.getHeight());
                row.add(nextQuad);
                d.width += nextQuad.getWidth();
                d.height = Math.max(d.height, nextQuad.getHeight());
                fitted = true;
                break;
            }
        } while (fitted);
        return row;
    }

    final Dimension getSize() {
        return new Dimension(width, height);
    }

    final BufferedImage createImage() {
        BufferedImage image = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_RGB);
        // Pre-filling means atlas areas not covered by a strip are gray rather than black.
        final int gray = 0xFF808080;
        for (int row = 0; row < image.getHeight(); row++) {
            for (int col = 0; col < image.getWidth(); col++) {
                image.setRGB(col, row, gray);
            }
        }
        return image;
    }

    /**
     * A quad with no bounds or no image is skipped; r must lie inside target, because setRGB
     * outside the image fails.
     */
    static void copyInto(BufferedImage target, Rectangle r, BufferedImage source) {
        if (r == null) {
            return;
        }
        if (source == null) {
            return;
        }
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                target.setRGB(r.x + x, r.y + y, source.getRGB(x, y));
            }
        }
    }
}
