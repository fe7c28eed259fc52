/*
 * Holds up to four resolution levels of one textured triangle, each possibly absent. Callers pick
 * a level with getLevelForView, request it with loadImage, and read it with getImage, which falls
 * back to any other loaded level. The loader fills a level asynchronously through setImage, which
 * also clears that level's loading flag. The byte size summed here feeds the manager's memory
 * reporting.
 */
package com.torvibex.orbit.core.render.texture;

import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;

/**
 *  Describes a textured triangle.
 */
public final class Texture
{
    private TextureDefinition definition;
    private TextureImage[] images;
    private boolean[] loading;
    
    Texture(TextureDefinition definition)
    {
        this.definition=definition;
        // Level i holds the clipped image scaled down by 2^i, so level 0 is full size and level 3
        // the coarsest.
        this.images=new TextureImage[4];
        this.loading=new boolean[4];
    };
    
    public final TextureDefinition getDefinition()
    {
        return definition;
    };
    
    public final long getByteSize()
    {
        TextureImage image;
        long size;
        
        size=0;
        for (int i=0;i<images.length;i++)
        {
            image=images[i];
            if (image!=null) size+=image.getByteSize();
        };
        
        return size;
    };
    
    final TextureImage[] getImages()
    {
        return images;
    };
    
    /**
     * Falls back to coarser levels first, then finer ones, returning null only when no level is
     * loaded.
     */
    public final TextureImage getImage(int level)
    {
        TextureImage image;
        
        image=images[level];
        if (image!=null) return image;
        
        for (int i=level+1;i<images.length;i++)
        {
            image=images[i];
            if (image!=null) return image;
        }
        
        for (int i=level-1;i>=0;i--)
        {
            image=images[i];
            if (image!=null) return image;
        }
        
        return null;
    };
    
    final void setImage(int level,TextureImage image)
    {
        images[level]=image;
        loading[level]=false;
    };
    
    /**
     * Halves the ratio of view pixel size to texture pixel size until it is at most 2, counting
     * the halvings; a ratio of 10 becomes 5, 2.5 and then 1.25, giving level 3, and any larger
     * result is capped at 3.
     */
    public final int getLevelForView(ViewProjection projection)
    {
        OPlane3D plane;
        OPoint3D origin;
        double rasterSize;
        double pixelSize;
        
        plane=definition.getTriangle().getPlane();
        origin=projection.getOrigin();
        
        // Uses the triangle vertex nearest the view origin, so the level is chosen for the most
        // detailed part of the triangle.
        rasterSize=Math.min(plane.getPoint0().getDistance(origin),
            Math.min(plane.getPoint1().getDistance(origin),
            plane.getPoint2().getDistance(origin)));
        
        pixelSize=projection.getRaster().getPixelSizeAtDistance(rasterSize)/
            definition.getPixelSize();
        
        int level=0;
        while(pixelSize>2d)
        {
            pixelSize/=2;
            level++;
        }
        
        if (level>=4) level=3;
        return level;
    };
    
    public final void loadImage(int level)
    {
        TextureImage image;
        
        image=images[level];
        if (image!=null)
        {
            image.touch();
            return;
        }
        
        // The flag stops a second request for the same level while one is in flight; setImage
        // resets it.
        if (loading[level]) return;
        loading[level]=true;
        
        TextureManager.getLoader().submit(this,level);
    };
};
