/*
 * Holds one rectangular zone and blurs it on a BlurredImage. A zone wider than half the image's
 * width is handled as two strips, one at each horizontal border.
 */
package com.torvibex.app.ext.panorama.util.blurring;

import java.awt.Rectangle;

public final class BlurZone {

    public static final int TYPE_RECTANGLE = 0x01;

    private int type;
    private Rectangle rectangle;

    public BlurZone(Rectangle rectangle) {

        this.type = TYPE_RECTANGLE;
        this.rectangle = rectangle;

    }

    public final int getType() {

        return type;

    }

    public final Rectangle getRectangle() {

        return rectangle;

    }

    /**
     * Builds an x_y_width_height key; for example (10,20,30,40) gives 10_20_30_40.
     */
    public static String getRectangleString(Rectangle rectangle) {

        return rectangle.x + "_" + rectangle.y + "_" + rectangle.width + "_" + rectangle.height;

    }

    public final String getRectangleString() {

        return getRectangleString(rectangle);

    }

    final void blur(BlurredImage blurredImage) {

        if (type == TYPE_RECTANGLE) {

            int w = blurredImage.getWidth();
            // Example with width 1000, x=100 and width 800: strips cover columns 0–99 and 900–999,
            // so the rectangle's own columns are skipped.
            if (rectangle.width > (w / 2)) {

                // Zone wraps around the image border: blur both sides separately
                int left = rectangle.x;
                int right = w - rectangle.x - rectangle.width;
                blurredImage.blurArea(new Rectangle(
                        0, rectangle.y, left, rectangle.height));
                blurredImage.blurArea(new Rectangle(
                        w - right, rectangle.y, right, rectangle.height));

            } else {

                blurredImage.blurArea(rectangle);

            }

        }

    }

}
