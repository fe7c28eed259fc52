/*
 * Base for one loaded level of a texture image, recording when it was last used so the manager can
 * unload idle levels. Subclasses supply storage size and color lookup by (u,v). rescale gives them
 * the clipped image shrunk by 2^level.
 */
package com.torvibex.orbit.core.render.texture;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 *  Holds the data of a texture image.
 */
public abstract class TextureImage
{
    protected TextureDefinition definition;
    protected int level;
    private long lastUsed;
    
    protected TextureImage(TextureDefinition definition,int level)
    {
        this.definition=definition;
        this.level=level;
        
        // Starts as used at creation, so a fresh image is not treated as idle.
        this.lastUsed=System.currentTimeMillis();
    };
    
    public abstract long getByteSize();
    public abstract int getColor(double u,double v);
    
    final long getLastUsed()
    {
        return lastUsed;
    };
    
    final void touch()
    {
        lastUsed=System.currentTimeMillis();
    };
    
    /**
     * Divides both sides by 2^level with a minimum of 1; at level 2 a 100x30 image becomes 25x7,
     * and level 0 returns the input unchanged.
     */
    protected static BufferedImage rescale(BufferedImage image,int level)
    {
        double factor;
        int newWidth;
        int newHeight;
        
        level=1<<level;
        if (level==1) return image;
        
        factor=1d/level;
        
        // Compute new size
        newWidth=image.getWidth()/level;
        newHeight=image.getHeight()/level;
        if (newWidth<=0) newWidth=1;
        if (newHeight<=0) newHeight=1;
        
        BufferedImage newImage;
        ViewGraphics g2;
        
        // A new BufferedImage cannot be created with TYPE_CUSTOM, so such sources are redrawn as
        // ARGB.
        newImage=new BufferedImage(newWidth,newHeight,image.getType()==BufferedImage.TYPE_CUSTOM?BufferedImage.TYPE_INT_ARGB:image.getType());
        g2=new ViewGraphics(newImage);
        g2.drawImage(null,AffineTransform.getScaleInstance(factor,factor),0,image);
        g2.dispose();
        
        return newImage;
    };
};
