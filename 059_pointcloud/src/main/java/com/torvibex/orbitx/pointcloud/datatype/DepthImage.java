/*
 * Keeps a per-pixel depth buffer next to an image so a point's colour is written only when no
 * nearer point already holds that pixel; the constructor zeroes the given array, and zero marks an
 * empty pixel.
 */
package com.torvibex.orbitx.pointcloud.datatype;

import java.awt.image.BufferedImage;

/**
 * Depth image for point cloud rendering
 * 
 */
public final class DepthImage {
    private int width;
    private int height;
    private double[] depths;

    public DepthImage(int width, int height, double[] depths) {
        this.width = width;
        this.height = height;
        this.depths = depths;

        //
        //  Clear
        //
        for (int pos=0; pos<depths.length; pos++) {
            depths[pos] = 0;
        }
    }

    public final double[] getBuffer() {
        return depths;
    }

    public final void setRGB(BufferedImage image, int x, int y, int rgb, double depth) {
        int index = y * width + x;
        double dv;
        // Smaller depth wins; on a tie the later point overwrites, and a stored zero always
        // yields, so a point at depth zero is always drawn.
        if ((dv=depths[index]) != 0 && depth > dv) {
            return;
        }
        depths[index] = depth;
        image.setRGB(x, y, rgb);
    }
}
