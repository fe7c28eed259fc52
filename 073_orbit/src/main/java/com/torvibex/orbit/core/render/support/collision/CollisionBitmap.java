package com.torvibex.orbit.core.render.support.collision;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.image.BufferedImageFactory;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * A collision bitmap that can be combined with other bitmaps in order to detect 
 * collisions.
 */
final class CollisionBitmap {
    
    //---------------------------------------------------------------------------------------------
    // FIELDS//REGION
    
    /**
     * The color to be used when drawing vector primitives onto the collision map.
     */
    public static final Color COLOR=Color.WHITE;
    
    private int width;
    private int height;
    /**
     * One byte per pixel; any nonzero byte counts as occupied. Only the values matter, since
     * overlaps and merge compare bytes at the same index in both bitmaps.
     */
    private byte[] pixels;
    private BufferedImage image;

    //_REGION_
    //---------------------------------------------------------------------------------------------
    // CONSTRUCTION//REGION
    
    /**
     * Create the collision map.
     * @param width The width of the map.
     * @param height The height of the map.
     */
    CollisionBitmap(int width, int height) {
        this.width=width;
        this.height=height;
        // The size is computed in int, e.g. an 800x600 view gives 480000 bytes. This same array is
        // handed to the image, and clear, overlaps and merge read only the array.
        this.pixels=new byte[width*height];
        image=BufferedImageFactory.createGrayByte(this.width,this.height,this.pixels,false);
    }
    //_REGION_

    //---------------------------------------------------------------------------------------------
    // ACCESS//REGION
    
    /**
     * Get graphics object that writes to this collision bitmap.
     * Be aware that the collision bitmap is still active while this
     * graphics object is alive.
     */
    final ViewGraphics createGraphics() {
        ViewGraphics vg=new ViewGraphics(image);
        vg.setColor(COLOR);
        return vg;
    }
    
    /**
     * Dispose graphics.
     */
    static void disposeGraphics(ViewGraphics vg) {
        vg.dispose();
    }
    
    //_REGION_
    //---------------------------------------------------------------------------------------------
    // OPERATIONS//REGION

    /**
     * Clear all bits of the bitmap to 0.
     */
    final void clear() {
        // Zeroing every byte empties the bitmap, so a cleared bitmap overlaps nothing.
        int max=width*height;
        for (int i=0;i<max;i++) pixels[i]=0;
    }
    
    /**
     * Check if this collision map overlaps another collision map. To check
     * if this has a collision with another collision map, ask the other
     * whether it overlaps this.
     * @param cb2 The other bitmap.
     * @return True if there is an overlap.
     * @throws RuntimeException If the bitmaps are differently sized.
     */
    final boolean overlaps(CollisionBitmap cb2) {
        // Sizes must match because pixels are paired by index. Two bitmaps of equal area but
        // different shape would still pair the wrong pixels.
        if (cb2.width!=width) throw new RuntimeException("CollisionBitmap : Bitmap widths differ: "+cb2.width+" <> "+width);
        if (cb2.height!=height) throw new RuntimeException("CollisionBitmap : Bitmap heights differ: "+cb2.height+" <> "+height);
        int max=width*height;
        for (int i=0;i<max;i++) {
            // Returns at the first pixel occupied in both bitmaps. An all-zero bitmap never
            // overlaps.
            if ((pixels[i]!=0) && (cb2.pixels[i]!=0)) return true;
        }
        return false;
    }

    /**
     * Merge the other collision bitmap into this one. This is typically done if
     * there was no collision of the other with the current bitmap. The two
     * bitmap must have the same size.
     * @param cb2 The other collision bitmap.
     * @throws RuntimeException If the bitmaps have a different size.
     */
    final void merge(CollisionBitmap cb2) {
        if (cb2.width!=width) throw new RuntimeException("CollisionBitmap : Bitmap widths differ: "+cb2.width+" <> "+width);
        if (cb2.height!=height) throw new RuntimeException("CollisionBitmap : Bitmap heights differ: "+cb2.height+" <> "+height);
        int max=width*height;
        for (int i=0;i<max;i++) {
            byte v;
            if ((v=cb2.pixels[i])!=0) {
                // Existing nonzero bytes are kept, so the result covers every pixel occupied in
                // either bitmap.
                if ((pixels[i]==0)) pixels[i]=v;
            }
        }
    }
    
    //_REGION_
    //---------------------------------------------------------------------------------------------
    
}
