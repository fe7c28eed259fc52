package com.torvibex.orbitx.uif.viewport.buffer;

import com.torvibex.orbit.core.render.support.BufferGraphics2DSupport;
import com.torvibex.orbit.core.render.support.DefaultGraphics2DSupport;
import com.torvibex.orbit.core.render.support.Graphics2DSupport;
import com.torvibex.tool.image.BufferedImageFactory;

import java.awt.image.BufferedImage;

/**
 * A native pixel buffer, i.e, it stores its pixels in an internal
 * array in order to perform explicit operations on each pixel if needed, it
 * can be copied to other buffer with a memcopy-like simple method
 */
public final class PixelBuffer {

    /**
     * Pixels stored as ARGB integers
     */
    public static final int INT_ARGB = 1;

    /**
     * Bytes in RGBA order
     */
    public static final int BYTE_RGBA = 2;

    /**
     * No alpha
     */
    public static final int BYTE_RGB = 3;

    /**
     * Bytes in ABGR order
     */
    public static final int BYTE_ABGR = 4;

    /**
     * No alpha with ordering BGR
     */
    public static final int BYTE_BGR = 5;
    /**
     * Exactly one of intPixels and bytePixels is non-null: intPixels for INT_ARGB, bytePixels for
     * the byte types. The array holds at least width * height * bytes-per-pixel entries and may be
     * longer.
     */
    private int width;
    private int height;
    private int type;
    private byte[] bytePixels;
    private int[] intPixels;

    /**
     * Pixel buffer
     *
     * @param type PixelBuffer.?
     * @param width Width
     * @param height Height
     */
    public PixelBuffer(int type, int width, int height) {
        // Valid types are the constants 1 to 5.
        if (type <= 0 || type > BYTE_BGR) {
            throw new IllegalArgumentException("PixelBuffer : Invalid type " + type);
        }
        if (width < 0) {
            throw new IllegalArgumentException("PixelBuffer : Invalid width " + width);
        }
        if (height < 0) {
            throw new IllegalArgumentException("PixelBuffer : Invalid height " + height);
        }
        this.type = type;
        this.width = width;
        this.height = height;
        if (type == INT_ARGB) {
            // One int per pixel. width * height must stay within int range.
            intPixels = new int[width * height];
            return;
        }
        if (type == BYTE_RGBA) {
            // Four bytes per pixel, e.g. 10 x 10 gives 400 bytes.
            bytePixels = new byte[(width * height) << 2];
            return;
        }
        if (type == BYTE_RGB) {
            // Three bytes per pixel, e.g. 10 x 10 gives 300 bytes.
            bytePixels = new byte[width * height * 3];
            return;
        }
        if (type == BYTE_ABGR) {
            bytePixels = new byte[(width * height) << 2];
            return;
        }
        if (type == BYTE_BGR) {
            bytePixels = new byte[width * height * 3];
            return;
        }
        // Not reached, because the check above limits the type to 1..5.
        throw new RuntimeException("PixelBuffer : Invalid type " + type);
    }

    /**
     * A pixel buffer based on a native java buffer
     *
     * @param type PixelBuffer.INT_ARGB
     * @param width Image width
     * @param height Image height
     * @param pixels BufferedImage compatible reference of the pixels
     */
    public PixelBuffer(int type, int width, int height, int[] pixels) {
        // This constructor accepts INT_ARGB only; byte types use the byte[] constructor.
        if (type != INT_ARGB) {
            throw new IllegalArgumentException("PixelBuffer : Invalid integer type " + type);
        }
        if (width < 0) {
            throw new IllegalArgumentException("PixelBuffer : Invalid width " + width);
        }
        if (height < 0) {
            throw new IllegalArgumentException("PixelBuffer : Invalid height " + height);
        }
        if (pixels == null) {
            throw new IllegalArgumentException("PixelBuffer : Buffer is null");
        }
        int sz = width * height;
        // A longer array is accepted, and entries past width * height are left untouched.
        if (pixels.length < sz) {
            throw new IllegalArgumentException("PixelBuffer : Buffer too small " + pixels.length + " for size " + width + "," + height);
        }
        this.type = type;
        this.width = width;
        this.height = height;
        // The caller's array is kept as the storage, so writes through this buffer land in it
        // until resize replaces it.
        this.intPixels = pixels;
    }

    /**
     * A pixel buffer based on a native java buffer
     *
     * @param type Type of pixel buffer
     * @param width Image width
     * @param height Image height
     * @param bytePixels BufferedImage compatible reference of the pixels
     */
    public PixelBuffer(int type, int width, int height, byte[] bytePixels) {
        if (type != BYTE_RGBA && type != BYTE_RGB && type != BYTE_ABGR && type != BYTE_BGR) {
            throw new IllegalArgumentException("PixelBuffer : Invalid byte type " + type);
        }
        if (width < 0) {
            throw new IllegalArgumentException("PixelBuffer : Invalid width " + width);
        }
        if (height < 0) {
            throw new IllegalArgumentException("PixelBuffer : Invalid height " + height);
        }
        if (bytePixels == null) {
            throw new IllegalArgumentException("PixelBuffer : Buffer is null");
        }
        // Bytes per pixel: 4 for RGBA and ABGR, 3 for RGB and BGR. For example, a 2 x 2 BGR buffer
        // needs at least 12 bytes.
        int queryType = 4;
        if (type == BYTE_RGB) {
            queryType = 3;
        }
        if (type == BYTE_BGR) {
            queryType = 3;
        }
        int sz = width * height * queryType;
        if (bytePixels.length < sz) {
            throw new IllegalArgumentException("PixelBuffer : Buffer too small " + bytePixels.length + " for size " + width + "," + height);
        }
        this.type = type;
        this.width = width;
        this.height = height;
        this.bytePixels = bytePixels;
    }

    /**
     * Return the width of this buffer
     *
     * @return The width of this buffer
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Return the height of this buffer
     *
     * @return The height of this buffer
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Resize if needed this buffer
     *
     * @param width New width
     * @param height New height
     */
    public final void resize(int width, int height) {
        if (width < 0) {
            throw new IllegalArgumentException("PixelBuffer : Invalid width " + width);
        }
        if (height < 0) {
            throw new IllegalArgumentException("PixelBuffer : Invalid height " + height);
        }
        // Width and height change even when the array is kept. The array never shrinks, so a
        // smaller size reuses it.
        this.width = width;
        this.height = height;
        int sz = width * height;
        if (type == BYTE_RGBA) {
            sz <<= 2;
        } else if (type == BYTE_RGB) {
            sz = sz * 3;
        } else if (type == BYTE_ABGR) {
            sz <<= 2;
        } else if (type == BYTE_BGR) {
            sz = sz * 3;
        }
        // A larger size allocates a new, empty array. The old pixels are dropped, and a
        // caller-supplied array stops being the storage.
        if (intPixels != null) {
            if (intPixels.length < sz) {
                intPixels = new int[sz];
            }
        } else {
            if (bytePixels != null) {
                if (bytePixels.length < sz) {
                    bytePixels = new byte[sz];
                }
            }
        }
    }

    /**
     * Return the type of this buffer
     *
     * @return The type of this buffer
     */
    public final int getType() {
        return type;
    }

    /**
     * Return the internal int pixel array, null for byte types
     *
     * @return The int pixel buffer
     */
    public final int[] getIntPixelBuffer() {
        return intPixels;
    }

    /**
     * Return the internal byte pixel array, null for INT_ARGB
     *
     * @return The pixel buffer
     */
    public final byte[] getBytePixelBuffer() {
        return bytePixels;
    }

    /**
     * Return an image over the pixels of this buffer
     *
     * @return The image, or null if the buffer is empty
     */
    public final BufferedImage getImage() {
        // A zero width or height gives null, so callers must size the buffer before drawing into
        // its image.
        if (width == 0 || height == 0) {
            return null;
        }
        if (type == INT_ARGB) {
            return BufferedImageFactory.createARGBInt(width, height, intPixels, false);
        }
        if (type == BYTE_RGBA) {
            return BufferedImageFactory.createRGBAByte(width, height, bytePixels, false);
        }
        if (type == BYTE_RGB) {
            return BufferedImageFactory.createRGBByte(width, height, bytePixels, false);
        }
        if (type == BYTE_ABGR) {
            return BufferedImageFactory.createABGRByte(width, height, bytePixels, false);
        }
        if (type == BYTE_BGR) {
            return BufferedImageFactory.createBGRByte(width, height, bytePixels, false);
        }
        throw new RuntimeException("PixelBuffer : Wrong type for copying " + type);
    }

    /**
     * Return a graphics decorator on this buffer
     *
     * @return A graphics decorator
     */
    public final Graphics2DSupport getGraphicsSupport() {
        // Only INT_ARGB gets a support bound to the pixel array; byte types get the default
        // support.
        if (type == INT_ARGB) {
            return new BufferGraphics2DSupport(intPixels, width, height);
        }
        return new DefaultGraphics2DSupport();
    }

    /**
     * For internal use only : Copy rows of the Integer
     *
     * @param pxWidth Pixel width to copy
     * @param pxHeight Pixel height to copy
     * @param source Source pixel buffer
     * @param x0 Position in source to x0
     * @param y0 Position in source to y0
     * @param target Target pixel buffer
     * @param tx0 Position in target to tx0
     * @param ty0 Position in target to ty0
     */
    private static void copyIntRows(int pxWidth, int pxHeight, PixelBuffer source, int x0, int y0, PixelBuffer target, int tx0, int ty0) {
        // Rows are stored one after another, so a pixel's index is y * width + x. For example, (5,
        // 2) in width 100 is 205. No bounds are checked here; copyTo clips first.
        int pxWrite = pxWidth;
        for (int i = 0; i < pxHeight; i++) {
            int pos = ((y0 + i) * source.width + (x0));
            int target2 = ((ty0 + i) * target.width + (tx0));
            System.arraycopy(source.intPixels, pos, target.intPixels, target2, pxWrite);
        }
    }

    /**
     * For internal use only : Copy rows of the byte
     *
     * @param pxWidth Pixel width to copy
     * @param pxHeight Pixel height to copy
     * @param source Source pixel buffer
     * @param x0 Position in source to x0
     * @param y0 Position in source to y0
     * @param target Target pixel buffer
     * @param tx0 Position in target to tx0
     * @param ty0 Position in target to ty0
     */
    private static void copyFourByteRows(int pxWidth, int pxHeight, PixelBuffer source, int x0, int y0, PixelBuffer target, int tx0, int ty0) {
        // Byte offset is four times the pixel index, e.g. (5, 2) in width 100 is 820.
        int pxWrite = pxWidth << 2;
        for (int i = 0; i < pxHeight; i++) {
            int pos = (((y0 + i) * source.width + (x0)) << 2);
            int target2 = (((ty0 + i) * target.width + (tx0)) << 2);
            System.arraycopy(source.bytePixels, pos, target.bytePixels, target2, pxWrite);
        }
    }

    /**
     * For internal use only : Copy rows of the byte
     *
     * @param pxWidth Pixel width to copy
     * @param pxHeight Pixel height to copy
     * @param source Source pixel buffer
     * @param x0 Position in source to x0
     * @param y0 Position in source to y0
     * @param target Target pixel buffer
     * @param tx0 Position in target to tx0
     * @param ty0 Position in target to ty0
     */
    private static void copyThreeByteRows(int pxWidth, int pxHeight, PixelBuffer source, int x0, int y0, PixelBuffer target, int tx0, int ty0) {
        // Byte offset is three times the pixel index, e.g. (5, 2) in width 100 is 615.
        int pxWrite = pxWidth * 3;
        for (int i = 0; i < pxHeight; i++) {
            int pos = (((y0 + i) * source.width + (x0)) * 3);
            int target2 = (((ty0 + i) * target.width + (tx0)) * 3);
            System.arraycopy(source.bytePixels, pos, target.bytePixels, target2, pxWrite);
        }
    }

    /**
     * Copy this buffer to target
     *
     * @param pxWidth Pixel width to copy
     * @param pxHeight Pixel height to copy
     * @param source Source pixel buffer
     * @param x0 Position in source to x0
     * @param y0 Position in source to y0
     * @param target Target pixel buffer
     * @param tx0 Position in target to tx0
     * @param ty0 Position in target to ty0
     */
    public static void copyTo(int pxWidth, int pxHeight, PixelBuffer source, int x0, int y0, PixelBuffer target, int tx0, int ty0) {
        // No conversion is done, so both buffers must share the same type.
        if (target.type != source.type) {
            throw new IllegalArgumentException("PixelBuffer : Buffers have different types " + target.type + " and " + source.type);
        }
        // The source range must lie fully inside the source and throws otherwise. Only the target
        // side is clipped below.
        if (pxWidth < 0 || pxHeight < 0 || x0 < 0 || y0 < 0 || x0 + pxWidth > source.width || y0 + pxHeight > source.height) {
            throw new IllegalArgumentException("PixelBuffer : Invalid source range (" + x0 + "," + y0 + "," + pxWidth + "," + pxHeight + ") for source (" + source.width + "," + source.height + ")");
        }
        // An empty range copies nothing.
        if (pxWidth == 0 || pxHeight == 0) {
            return;
        }
        // Now, compute the area to copy
        //If target is over source, we must clip source
        int txDelta = Math.max(0, -tx0);
        // A negative target position skips leading source columns and rows. For example, tx0 = -3
        // with width 10 copies 7 columns from x0 + 3 to target x 0.
        int tyDelta = Math.max(0, -ty0);
        // The whole range falls left of or above the target.
        if (txDelta >= pxWidth) {
            return;
        }
        if (tyDelta >= pxHeight) {
            return;
        }
        //Now clip the source buffer, with the writing
        x0 += txDelta;
        tx0 += txDelta;
        y0 += tyDelta;
        ty0 += tyDelta;
        //Clip total with target and source positions (Write and read clipped)
        pxWidth = Math.min(pxWidth - txDelta, target.width - tx0);
        // Clip to the target's right edge. For example, target width 50, tx0 45 and width 10 copy
        // 5 columns; a tx0 at or past 50 copies nothing.
        if (pxWidth <= 0) {
            return;
        }
        // Clip to the target's bottom edge in the same way.
        pxHeight = Math.min(pxHeight - tyDelta, target.height - ty0);
        if (pxHeight <= 0) {
            return;
        }
        //Now copy depending on the type
        if (source.type == INT_ARGB) {
            // Dispatch is by bytes per pixel: RGBA and ABGR share the four-byte copy, and RGB and
            // BGR share the three-byte copy. Channels are not reordered since the types are equal.
            copyIntRows(pxWidth, pxHeight, source, x0, y0, target, tx0, ty0);
            return;
        }
        //Now copy to each bytes, depending on the type
        if (source.type == BYTE_RGBA) {
            copyFourByteRows(pxWidth, pxHeight, source, x0, y0, target, tx0, ty0);
            return;
        }
        if (source.type == BYTE_RGB) {
            copyThreeByteRows(pxWidth, pxHeight, source, x0, y0, target, tx0, ty0);
            return;
        }
        if (source.type == BYTE_ABGR) {
            copyFourByteRows(pxWidth, pxHeight, source, x0, y0, target, tx0, ty0);
            return;
        }
        if (source.type == BYTE_BGR) {
            copyThreeByteRows(pxWidth, pxHeight, source, x0, y0, target, tx0, ty0);
            return;
        }
        // Not reached for a buffer built by the constructors, which accept only types 1 to 5.
        throw new RuntimeException("PixelBuffer : Wrong buffer type for copying " + source.type);
    }

    /**
     * Perform a copy to the target position
     *
     * @param target Target where the data will be written
     * @param targetX0 Target x position
     * @param targetY0 Target y position
     */
    public final void copyTo(PixelBuffer target, int targetX0, int targetY0) {
        // Copies the whole buffer. The target position may be negative or partly outside and is
        // clipped.
        copyTo(width, height, this, 0, 0, target, targetX0, targetY0);
    }

    /**
     * Clear the internal buffer with this argb color
     *
     * @param color 32 bit ARGB color
     */
    public final void clear(int color) {
        // Only width * height pixels are filled; any extra tail of a larger array is left as is.
        int pxloop = width * this.height;
        if (type == INT_ARGB) {
            for (int i = 0; i < pxloop; i++) {
                intPixels[i] = color;
            }
            return;
        }
        // Split the ARGB int into channels, e.g. 0x80FF0000 gives a = 0x80, r = 0xFF, g = 0, b =
        // 0.
        byte a = (byte) (color >>> 24);
        byte r = (byte) (color >> 16);
        byte g = (byte) (color >> 8);
        byte b = (byte) (color);
        // Bytes are written in the order the type names them.
        if (type == BYTE_RGBA) {
            int rpos = 0;
            for (int i = 0; i < pxloop; i++) {
                bytePixels[rpos++] = r;
                bytePixels[rpos++] = g;
                bytePixels[rpos++] = b;
                bytePixels[rpos++] = a;
            }
            return;
        }
        if (type == BYTE_ABGR) {
            int rpos = 0;
            for (int i = 0; i < pxloop; i++) {
                bytePixels[rpos++] = a;
                bytePixels[rpos++] = b;
                bytePixels[rpos++] = g;
                bytePixels[rpos++] = r;
            }
            return;
        }
        if (type == BYTE_RGB) {
            int rpos = 0;
            for (int i = 0; i < pxloop; i++) {
                bytePixels[rpos++] = r;
                bytePixels[rpos++] = g;
                bytePixels[rpos++] = b;
            }
            return;
        }
        if (type == BYTE_BGR) {
            int rpos = 0;
            for (int i = 0; i < pxloop; i++) {
                bytePixels[rpos++] = b;
                bytePixels[rpos++] = g;
                bytePixels[rpos++] = r;
            }
            return;
        }
        // Not reached for a buffer built by the constructors, which accept only types 1 to 5.
        throw new RuntimeException("PixelBuffer : Wrong buffer type for clearing " + type);
    }
}
