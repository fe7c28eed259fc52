/*
 * Keeps every pixel of the clipped, rescaled rectangle as packed ints and answers color lookups
 * from it. load reads the file, cuts out the clip rectangle, shrinks it for the level, and copies
 * the pixels into the buffer. getColor maps (u,v) through the definition, moves the point into
 * clip space, scales it by the level, and clamps it to the buffer before reading.
 */
package com.torvibex.orbit.core.render.texture;

import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.buffer.IntBufferImage;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 *  Holds all the pixels of the clipped area of an image.
 */
final class TextureImageRectangle extends TextureImage
{
    private IntBufferImage buffer;
    private int maxX;
    private int maxY;
    
    private TextureImageRectangle(TextureDefinition definition,int level,IntBufferImage buffer)
    {
        super(definition,level);
        
        this.buffer=buffer;
        this.maxX=this.buffer.getWidth()-1;
        this.maxY=this.buffer.getHeight()-1;
    };
    
    @Override
    public final long getByteSize()
    {
        // Four bytes per int pixel.
        return (long)4*buffer.getWidth()*buffer.getHeight();
    };
    
    @Override
    public final int getColor(double u,double v)
    {
        int pixelX,pixelY;
        
        pixelX=definition.getPixelX(u,v);
        pixelY=definition.getPixelY(u,v);
        
        pixelX-=definition.getClip().x;
        pixelY-=definition.getClip().y;
        
        if (level != 0)
        {
            // Right shift divides by 2^level, matching rescale; negative values stay negative and
            // are clamped to 0 below.
            pixelX>>=level;
            pixelY>>=level;
        }
        
        // Clamping lets points on or just outside the triangle edge read the nearest border pixel
        // instead of indexing out of range.
        if (pixelX<0) pixelX=0;
        else if (pixelX>maxX) pixelX=maxX;
        if (pixelY<0) pixelY=0;
        else if (pixelY>maxY) pixelY=maxY;
        
        int index;
        
        index=buffer.getBufferIndex(pixelX,pixelY);
        
        return buffer.getIntBuffer()[index];
    };
    
    static TextureImageRectangle load(TextureDefinition definition,int level) throws Exception
    {
        // A missing or unreadable file yields null, and the loader then leaves the level unset.
        if (!new File(definition.getImageFileName()).exists()) return null;
        
        BufferedImage image;
        
        image=ImageReadManager.readBufferedImage(definition.getImageFileName());
        if (image==null) return null;
        
        Rectangle clip;
        BufferedImage subImage;
        
        clip=definition.getClip();
        subImage=image.getSubimage(clip.x,clip.y,clip.width,clip.height);
        
        subImage=rescale(subImage,level);
        
        int w,h;
        int[] pixels;
        
        w=subImage.getWidth();
        h=subImage.getHeight();
        // getRGB copies the region into one int array, row by row with stride w.
        pixels=subImage.getRGB(0,0,w,h,null,0,w);
        
        IntBufferImage buffer;
        
        buffer=new IntBufferImage(201,pixels,w,h);
        
        return new TextureImageRectangle(definition,level,buffer);
    };
};
