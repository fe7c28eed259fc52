/*
 * Stores one row of a triangle texture as a span of columns whose pixels sit, packed, in a shared
 * array beginning at a given offset.
 */
package com.torvibex.orbit.core.render.texture;

/**
 *  Describes a substring of a triangle's row.
 */
final class PixelRun
{
    private int start;
    private int length;
    private int offset;
    private int maxIndex;
    
    PixelRun(int start,int length,int offset)
    {
        this.start=start;
        this.length=length;
        this.offset=offset;
        
        this.maxIndex=length-1;
    };
    
    final int getStart()
    {
        return start;
    };
    
    final int getLength()
    {
        return length;
    };
    
    /**
     * Clamps x into the span, so columns outside it reuse the edge pixel; with start 5 and length
     * 3, x=2 reads index 0 and x=9 reads index 2. An empty run returns a fixed color instead.
     */
    final int getPixel(int x,int[] pixels)
    {
        if (length==0) return -16777216;
        
        int index;
        
        index=x-start;
        if (index<0) index=0;
        else if (index>maxIndex) index=maxIndex;
        
        return pixels[offset+index];
    };
};
