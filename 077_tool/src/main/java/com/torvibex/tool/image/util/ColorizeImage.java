/*
 * Replaces the first three channels of each pixel in a sub-rectangle with a tint of one fixed
 * colour, scaled by the pixel's mean brightness.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.buffers.Int8ClampedBuffer;

import java.awt.Color;

public class ColorizeImage implements RawImageOperationUI8C
{
    private Color color;
    
    public ColorizeImage(Color color) {
        super();
        this.color = color;
    }

    public void processImage(String rasterName,Int8ClampedBuffer data,int dataOffset,
            int imageWidth,int nbChannels,int x,int y,int width,int height) 
    {
        int l,p;
        for(int i=0;i<height;i++) {
            // Index of the first channel of row y+i at column x in an interleaved buffer. Any
            // channels past the third, such as alpha, are left as they are.
            p = dataOffset + ((y+i)*imageWidth + x)*nbChannels;
            for(int j=0;j<width;j++) {
                // Integer mean of the three channels. For example, (30,60,90) gives 60, so a pure
                // red colour yields 60 for red and 0 for the other two.
                l = (data.get(p)+data.get(p+1)+data.get(p+2))/3;
                double d = l/255.0;
                data.set(p,(int)(d*color.getRed()));
                data.set(p+1,(int)(d*color.getGreen()));
                data.set(p+2,(int)(d*color.getBlue()));
                p += nbChannels;
            }
        }
    }
}
