package com.torvibex.app.ext.panorama.util.blurring;

import com.torvibex.tool.image.buffer.IntBufferImage;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Working copy of an image with some processing and erased parts.
 *
 */
final class ErasedImage {

    // ********************************************************************************************
    // Members
    // ********************************************************************************************

    /**
     * The image width.
     */
    private Integer width;
    /**
     * The original unprocessed image.
     */
    private IntBufferImage source;
    /**
     * Scaling from target to working.
     */
    private Float scale;
    /**
     * The modified image, erased parts.
     */
    private IntBufferImage erased;
    /**
     * The overall bounding box on source.
     */
    private Rectangle bounds;
    /**
     * The position in calculate image where color changes from top to
     * bottom.
     */
    private int splitRow;
    /**
     * The top color hex code (0xRRGGBB).
     */
    private int topColor;
    /**
     * The bottom color hex code (0xRRGGBB).
     */
    private int bottomColor;

    // ********************************************************************************************
    // Constructors
    // ********************************************************************************************

    /**
     * Create an erased image that is not scaled.
     *
     * @param source The source for the image.
     * @param topColor The top color.
     * @param bottomColor The bottom color.
     */
    ErasedImage(final IntBufferImage source, final Color topColor, final Color bottomColor) {
        // Unscaled form: scale 1 and bounds covering the whole source, so erase coordinates map
        // one to one onto source pixels.
        this.width = source.getWidth();
        this.source = source;
        this.scale = 1.0f;
        this.bounds = new Rectangle(0, 0, source.getWidth(), source.getHeight());
        // Integer division puts the split at half height, rounded down. A height of 1001 gives
        // 500, so rows 0 to 499 take the top color.
        splitRow = source.getHeight()/2;
        this.topColor = getHex(topColor);
        this.bottomColor = getHex(bottomColor);
    }

    /**
     * Create erased image with given geometry.
     *
     * @param width The image width.
     * @param source The source for the image.
     * @param scale The scaling to apply to erase area.
     * @param bounds The bounds for source.
     * @param splitRow The position in calculate image where color changes from top to
     * bottom
     * @param topColor The top color.
     * @param bottomColor The bottom color.
     */
    ErasedImage(final Integer width,
                final IntBufferImage source,
                final Float scale,
                final Rectangle bounds,
                final int splitRow,
                final Color topColor,
                final Color bottomColor) {
        this.width = width;
        this.source = source;
        this.scale = scale;
        this.bounds = bounds;
        this.splitRow = splitRow;
        this.topColor = getHex(topColor);
        this.bottomColor = getHex(bottomColor);
    }

    /**
     * Get hex code for a color.
     *
     * @param color The input color.
     * @return The hex code (0xRRGGBB), opaque green on error.
     */
    public final int getHex(final Color color) {
        // Any failure, including a null color, is caught and yields the fixed fallback value
        // instead of throwing.
        String hex;
        try {
            hex = toHex(color.getRed(), color.getGreen(), color.getBlue());
            return Integer.decode(hex);
        } catch (final Exception ex) {
            return 0xFF00FF00;
        }
    }

    /**
     * Build a hex code string (0xRRGGBB) from color components.
     */
    public static String toHex(final int r, final int g, final int b) {
        // For example 255, 128 and 64 give "0xFF8040", which Integer.decode in getHex reads back
        // as 0xFF8040.
        return "0x" + toHex2(r) + toHex2(g) + toHex2(b);
    }

    private static String toHex2(final int component) {
        StringBuilder code;
        // Only the low 8 bits of the component are used, so values outside 0 to 255 wrap instead
        // of producing longer codes.
        code = new StringBuilder(Integer.toHexString(component & 255));
        while ( code.length() < 2 ) {
            code.insert(0, "0");
        }
        return code.toString().toUpperCase();
    }

    // ********************************************************************************************
    // Methods
    // ********************************************************************************************

    /**
     * Get the generated image.
     *
     * @return The image.
     */
    final IntBufferImage getImage() {
        // Until the first erase nothing is copied, and the source itself is returned.
        if ( erased == null ) {
            return source;
        } else {
            return erased;
        }
    }

    /**
     * Get the images' width.
     *
     * @return The width.
     */
    final Integer getWidth() {
        return width;
    }

    /**
     * Erase area from image. This will contain the top or bottom colour.
     *
     * @param area The area to erase (in input coordinates).
     */
    final void erase(final Rectangle area) {
        Rectangle actor;
        // Only the part of the area inside bounds is used. An area fully outside erases nothing
        // and leaves the image uncopied.
        actor = area.intersection(bounds);
        if ( actor.isEmpty() ) {
            return;
        } // if
        // Shift to the bounds origin, then scale, with casts truncating toward zero. With bounds.x
        // 100, area.x 150, width 40 and scale 0.5, the result is x 25 and width 20.
        actor.x -= bounds.x; actor.y -= bounds.y;
        actor.x = (int)(actor.x * scale); actor.y = (int)(actor.y * scale);
        actor.width = (int)(actor.width * scale); actor.height = (int)(actor.height * scale);
        if ( erased == null ) { // First erase?
            // Clone buffer.
            int[] data;
            // The pixel array is copied once, on the first erase that is not empty. The source
            // buffer is never written, and later erases accumulate in the same copy.
            data = source.getIntBuffer().clone();
            erased = new IntBufferImage(source.getType(), data, source.getWidth(), source.getHeight());
        } // if
        int x0, y0, x1, y1;
        x0 = actor.x; y0 = actor.y;
        x1 = actor.x+actor.width; y1 = actor.y+actor.height;
        for ( int y=y0; y<y1; ++y ) {
            for ( int x=x0; x<x1; ++x ) {
                int xx, yy, y32;
                xx = x; yy = y;
                y32 = erased.getBufferIndex(xx, yy);

                // splitRow is compared in the scaled, bounds-relative row space, not in source
                // rows.
                if ( yy < this.splitRow ) {
                    erased.getIntBuffer()[y32] = this.topColor; // Erase area.
                } else {
                    erased.getIntBuffer()[y32] = this.bottomColor; // Erase area.
                } // if .. else
            } // for
        } // for
    }

}
