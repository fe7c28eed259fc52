/*
 * Looks up the color of a packed ARGB image at a fractional position, using either
 * nearest-neighbor or bicubic sampling, from a row-major int array (getColor) or from a
 * BufferedImage (getColorBufferedImage). Both bicubic paths read a 4x4 block of neighbors through
 * an edge-clamping reader. They run interpolateCubic four times down the columns ix-1..ix+2 with
 * the vertical fraction fy. A fifth run then blends those four results across with the horizontal
 * fraction fx. Each channel is blended separately and rounded back into 0..255.
 */
package com.torvibex.tool.image.util;

import java.awt.image.BufferedImage;

public final class PixelInterpolation {


    /**
     * Selects the truncating lookup; getColor and getColorBufferedImage also use it for any method
     * value other than METHOD_BICUBIC.
     */
    public static final int METHOD_NEAREST_NEIGHBOR = 0;

    /**
     * Selects the 4x4 cubic blend done through interpolateCubic.
     */
    public static final int METHOD_BICUBIC = 1;

    private PixelInterpolation() {
    }

    /**
     * Blends four ARGB samples at offset x (0..1) between p1 and p2. The weights sum to 1 for
     * every x. At x=0 they are 0,1,0,0, so the result is p1, and at x=1 it is p2. At x=0.5 they
     * are -0.0625, 0.5625, 0.5625, -0.0625, so the outer samples pull the result away from a plain
     * average.
     */
    private static int interpolateCubic(final int p0, final int p1, final int p2, final int p3, final double x) {
        final double xx = x * x;
        final double xxx = xx * x;
        final double A0 = -0.5 * xxx + xx - 0.5 * x;
        final double A1 = 1.5 * xxx - 2.5 * xx + 1.0;
        final double A2 = -1.5 * xxx + 2.0 * xx + 0.5 * x;
        final double A3 = 0.5 * xxx - 0.5 * xx;
        double a, r, g, b;
        // Alpha uses the unsigned shift so that a full byte such as 0xFF stays 255 and does not
        // become -1.
        a = (A0 * (p0 >>> 24)) + (A1 * (p1 >>> 24)) + (A2 * (p2 >>> 24)) + (A3 * (p3 >>> 24));
        r = (A0 * (p0 >> 16 & 0xFF)) + (A1 * (p1 >> 16 & 0xFF)) + (A2 * (p2 >> 16 & 0xFF)) + (A3 * (p3 >> 16 & 0xFF));
        g = (A0 * (p0 >> 8 & 0xFF)) + (A1 * (p1 >> 8 & 0xFF)) + (A2 * (p2 >> 8 & 0xFF)) + (A3 * (p3 >> 8 & 0xFF));
        b = (A0 * (p0 & 0xFF)) + (A1 * (p1 & 0xFF)) + (A2 * (p2 & 0xFF)) + (A3 * (p3 & 0xFF));
        // Adding 0.5 before the cast rounds positive sums to the nearest integer; for example
        // 127.6 becomes 128.
        int ia = (int) (a + 0.5);
        int ir = (int) (r + 0.5);
        int ig = (int) (g + 0.5);
        int ib = (int) (b + 0.5);
        // The negative outer weights can push a channel outside 0..255 near sharp edges. For
        // example, samples 0,0,255,255 at x=0.5 give 127.5, while 255,0,255,0 give about 95.6 and
        // stronger contrasts can fall below 0, so each channel is clamped.
        if (ia < 0) {
            ia = 0;
        } else if (ia > 255) {
            ia = 255;
        }
        if (ir < 0) {
            ir = 0;
        } else if (ir > 255) {
            ir = 255;
        }
        if (ig < 0) {
            ig = 0;
        } else if (ig > 255) {
            ig = 255;
        }
        if (ib < 0) {
            ib = 0;
        } else if (ib > 255) {
            ib = 255;
        }
        return (ia << 24 | ir << 16 | ig << 8 | ib);
    }

    /**
     * Reads pixels[y*width+x] after pulling x and y into the image, so neighbors beyond an edge
     * repeat the edge pixel. The caller must pass width and height above zero and an array of at
     * least width*height entries.
     */
    private static int getClampedPixel(final int[] pixels, final int width, final int height, int x, int y) {
        if (x < 0) {
            x = 0;
        } else if (x >= width) {
            x = width - 1;
        }
        if (y < 0) {
            y = 0;
        } else if (y >= height) {
            y = height - 1;
        }
        return pixels[y * width + x];
    }

    /**
     * Same edge clamping as getClampedPixel, but reads through getRGB, which returns ARGB in the
     * default RGB color model.
     */
    private static int getClampedRgb(final BufferedImage image, final int width, final int height, int x, int y) {
        if (x < 0) {
            x = 0;
        } else if (x >= width) {
            x = width - 1;
        }
        if (y < 0) {
            y = 0;
        } else if (y >= height) {
            y = height - 1;
        }
        return image.getRGB(x, y);
    }

    public static int getColor(final int method, final int[] pixels, final int width, final int height,
                               final double x, final double y) {
        switch (method) {
        case METHOD_BICUBIC:
            // The integer part picks the anchor pixel and the remainder is the blend fraction. For
            // example, x=3.25, y=7.5 give ix=3, fx=0.25, iy=7, fy=0.5, so columns 2..5 and rows
            // 6..9 are read.
            final int ix = (int) x;
            final int iy = (int) y;
            final double fx = x - ix;
            final double fy = y - iy;
            final int c0, c1, c2, c3;
            // Each c value is one column blended vertically; c1 is the column at ix, and c0..c3
            // line up as p0..p3 for the final horizontal pass.
            c0 = interpolateCubic(getClampedPixel(pixels, width, height, ix - 1, iy - 1),
                    getClampedPixel(pixels, width, height, ix - 1, iy), getClampedPixel(pixels,
                            width, height, ix - 1, iy + 1),
                    getClampedPixel(pixels, width, height, ix - 1, iy + 2), fy);
            c1 = interpolateCubic(getClampedPixel(pixels, width, height, ix, iy - 1),
                    getClampedPixel(pixels, width, height, ix, iy), getClampedPixel(pixels, width,
                            height, ix, iy + 1),
                    getClampedPixel(pixels, width, height, ix, iy + 2), fy);
            c2 = interpolateCubic(
                    getClampedPixel(pixels, width, height, ix + 1, iy - 1),
                    getClampedPixel(pixels, width, height, ix + 1, iy), getClampedPixel(
                            pixels, width, height, ix + 1, iy + 1),
                    getClampedPixel(pixels, width, height, ix + 1, iy + 2), fy);
            c3 = interpolateCubic(getClampedPixel(pixels, width, height, ix + 2, iy - 1),
                    getClampedPixel(pixels, width, height, ix + 2, iy), getClampedPixel(
                            pixels, width, height, ix + 2, iy + 1),
                    getClampedPixel(pixels, width, height, ix + 2, iy + 2), fy);
            return interpolateCubic(c0, c1, c2, c3, fx);
        case METHOD_NEAREST_NEIGHBOR:
        default:
            // The coordinates are truncated, not rounded, so x=2.9 reads column 2. This path does
            // not clamp, so the coordinates must already lie inside the image.
            return pixels[(int) y * width + (int) x];
        }
    }

    public static int getColorBufferedImage(final int method, final BufferedImage image, final double x,
                                            final double y) {
        switch (method) {
        case METHOD_BICUBIC:
            // The bounds are read from the image here because this entry point, unlike getColor,
            // takes no width or height.
            final int width = image.getWidth();
            final int height = image.getHeight();
            final int ix = (int) x;
            final int iy = (int) y;
            final double fx = x - ix;
            final double fy = y - iy;
            final int c0, c1, c2, c3;
            c0 = interpolateCubic(getClampedRgb(image, width, height, ix - 1, iy - 1),
                    getClampedRgb(image, width, height, ix - 1, iy), getClampedRgb(image, width,
                            height, ix - 1, iy + 1),
                    getClampedRgb(image, width, height, ix - 1, iy + 2), fy);
            c1 = interpolateCubic(getClampedRgb(image, width, height, ix, iy - 1),
                    getClampedRgb(image, width, height, ix, iy), getClampedRgb(image, width, height,
                            ix, iy + 1),
                    getClampedRgb(image, width, height, ix, iy + 2), fy);
            c2 = interpolateCubic(getClampedRgb(image, width, height, ix + 1, iy - 1),
                    getClampedRgb(image, width, height, ix + 1, iy), getClampedRgb(image,
                            width, height, ix + 1, iy + 1),
                    getClampedRgb(image, width, height, ix + 1, iy + 2), fy);
            c3 = interpolateCubic(getClampedRgb(image, width, height, ix + 2, iy - 1),
                    getClampedRgb(image, width, height, ix + 2, iy), getClampedRgb(image,
                            width, height, ix + 2, iy + 1),
                    getClampedRgb(image, width, height, ix + 2, iy + 2), fy);
            return interpolateCubic(c0, c1, c2, c3, fx);
        case METHOD_NEAREST_NEIGHBOR:
        default:
            // getRGB receives the truncated coordinates without clamping, so they must lie inside
            // the image.
            return image.getRGB((int) x, (int) y);
        }
    }

}
