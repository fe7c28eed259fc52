/*
 * Keeps only the pixels of each row that fall between the triangle's edges, saving memory over the
 * full clip rectangle. build moves the image points into clip and level space, sorts them by y,
 * and walks every image row to make one PixelRun between the two relevant edges. It then copies
 * each run's pixels into one shared array. getColor finds the run for the row and clamps within
 * it.
 */
package com.torvibex.orbit.core.render.texture;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.tool.image.ImageReadManager;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

/**
 *  Holds only the pixels inside the triangle of a single image.
 */
final class TextureImageTriangle extends TextureImage
{
    /**
     * Runs are stored end to end, row 0 first, and each PixelRun keeps its own offset into this
     * array.
     */
    private int[] pixels;
    /**
     * One run per row of the rescaled image, indexed by row.
     */
    private PixelRun[] runs;
    private int maxX;
    private int maxY;
    
    private TextureImageTriangle(TextureDefinition definition,int level,
        int[] pixels,PixelRun[] runs,int width,int height)
    {
        super(definition,level);
        
        this.pixels=pixels;
        this.runs=runs;
        this.maxX=width-1;
        this.maxY=height-1;
    };
    
    @Override
    public final long getByteSize()
    {
        return 4L*pixels.length;
    };
    
    @Override
    public final int getColor(double u,double v)
    {
        int pixelX,pixelY;
        
        pixelX=definition.getPixelX(u,v);
        pixelY=definition.getPixelY(u,v);
        
        pixelX-=definition.getClip().x;
        pixelY-=definition.getClip().y;
        
        if (level!=0)
        {
            pixelX>>=level;
            pixelY>>=level;
        }
        
        if (pixelX<0) pixelX=0;
        else if (pixelX>maxX) pixelX=maxX;
        if (pixelY<0) pixelY=0;
        else if (pixelY>maxY) pixelY=maxY;
        
        // Picks the row's run; the run then clamps x to its own span.
        return runs[pixelY].getPixel(pixelX,pixels);
    };
    
    /**
     * Subtracts the clip origin, then divides by 2^level; with clip origin (100,50) at level 1,
     * image point (130,70) becomes (15,10).
     */
    private static OPoint2D toClipSpace(TextureDefinition definition,int level,OPoint2D point)
    {
        double x,y;
        double scale;
        
        x=point.getX();
        y=point.getY();
        
        x-=definition.getClip().x;
        y-=definition.getClip().y;
        
        scale=1<<level;
        
        return new OPoint2D(x/scale,y/scale,false);
    };
    
    /**
     * Removes the point with the smallest y, keeping the first on ties; three calls return the
     * points in ascending y.
     */
    private static OPoint2D removeTopmost(ArrayList<OPoint2D> points)
    {
        int index;
        
        index=0;
        for (int i=1;i<points.size();i++)
        {
            if (points.get(i).getY()<points.get(index).getY())
            {
                index=i;
            }
        }
        
        return points.remove(index);
    };
    
    /**
     * Covers the columns from the truncated smaller x up to one past the truncated larger x,
     * clamped to [0,width]; x values 3.2 and 7.8 give start 3 and length 5.
     */
    private static PixelRun createRun(OPoint2D point1,OPoint2D point2,int width,int offset)
    {
        int minX,maxX;
        
        minX=(int)Math.min(point1.getX(),point2.getX());
        if (minX<0) minX=0;
        else if (minX>width) minX=width;
        
        maxX=1+(int)Math.max(point1.getX(),point2.getX());
        if (maxX<0) maxX=0;
        else if (maxX>width) maxX=width;
        
        return new PixelRun(minX,maxX-minX,offset);
    };
    
    private static TextureImageTriangle build(TextureDefinition definition,int level,
        BufferedImage image)
    {
        ArrayList<OPoint2D> points;
        
        points=new ArrayList<OPoint2D>(3);
        points.add(toClipSpace(definition,level,definition.getImagePoint0()));
        points.add(toClipSpace(definition,level,definition.getImagePoint1()));
        points.add(toClipSpace(definition,level,definition.getImagePoint2()));
        
        // Sort the points
        OPoint2D point0;
        OPoint2D point1;
        OPoint2D point2;
        
        point0=removeTopmost(points);
        point1=removeTopmost(points);
        point2=removeTopmost(points);
        
        OLine2D line01,line02,line12;
        
        line01=new OLine2D(point0,point1,false);
        line02=new OLine2D(point0,point2,false);
        line12=new OLine2D(point1,point2,false);
        
        int width;
        int height;
        PixelRun[] runs;
        
        // Sizes come from the rescaled image, which matches the clip space the points were moved
        // into.
        width=image.getWidth();
        height=image.getHeight();
        runs=new PixelRun[height];
        
        OPoint2D tempPoint1;
        OPoint2D tempPoint2;
        PixelRun run;
        int offset;
        int row;
        int row2;
        
        tempPoint1=OPoint2D.create();
        tempPoint2=OPoint2D.create();
        offset=0;
        
        // Fill the first half of the triangle
        row2=(int)(0.5+point1.getY());
        if (row2<0) row2=0;
        else if (row2>height) row2=height;
        for (int y=0;y<row2;y++)
        {
            row=y;
            line01.getPointAtYTo(row+0.5,tempPoint1);
            line02.getPointAtYTo(row+0.5,tempPoint2);
            
            // Create a run
            run=createRun(tempPoint1,tempPoint2,width,offset);
            runs[row]=run;
            // Each run's offset is the running total of earlier lengths, which keeps the pixel
            // array contiguous.
            offset+=run.getLength();
        }
        
        // Fill the second half of the triangle
        for (int y=row2;y<height;y++)
        {
            row=y;
            line02.getPointAtYTo(row+0.5,tempPoint1);
            line12.getPointAtYTo(row+0.5,tempPoint2);
            
            // Create a run
            run=createRun(tempPoint1,tempPoint2,width,offset);
            runs[row]=run;
            offset+=run.getLength();
        }
        
        int[] pixels;
        int pixOffset;
        
        // The total run length sizes the array exactly, so rows with empty runs take no space.
        pixels=new int[offset];
        pixOffset=0;
        for (int y=0;y<height;y++)
        {
            run=runs[y];
            // Reads the run's pixels from row y into their slot; a scan size of 0 is harmless
            // since only one row is read.
            image.getRGB(run.getStart(),y,run.getLength(),1,pixels,pixOffset,0);
            pixOffset+=run.getLength();
        }
        
        return new TextureImageTriangle(definition,level,pixels,runs,width,height);
    };
    
    static TextureImageTriangle load(TextureDefinition definition,int level)
        throws Exception
    {
        if (!new File(definition.getImageFileName()).exists()) return null;
        
        BufferedImage image;
        
        image=ImageReadManager.readBufferedImage(definition.getImageFileName());
        if (image==null) return null;
        Rectangle clip;
        BufferedImage subImage;
        
        clip=definition.getClip();
        subImage=image.getSubimage(clip.x,clip.y,clip.width,clip.height);
        
        subImage=rescale(subImage,level);
        
        int w;
        int h;
        
        w=subImage.getWidth();
        h=subImage.getHeight();
        
        return build(definition,level,subImage);
    };
};
