/*
 * Pairs a 3D triangle with its three corners in an image file and derives what sampling needs. A
 * (u,v) pair maps to image pixels through the corner offsets, pixelSize gives world length per
 * image pixel along the first edge, and the clip rectangle bounds the three image points. Image
 * classes read only the clipped region and shift coordinates by its origin.
 */
package com.torvibex.orbit.core.render.texture;

import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;

import java.awt.Rectangle;

/**
 *  Holds the definition of a textured triangle.
 */
public final class TextureDefinition
{
    private String imageFileName;
    
    private OPoint3D point0;
    private OPoint3D point1;
    private OPoint3D point2;
    private OTriangle3D triangle;
    
    private OPoint2D imagePoint0;
    private OPoint2D imagePoint1;
    private OPoint2D imagePoint2;
    
    private OPoint2D imageDelta1;
    private OPoint2D imageDelta2;
    
    private double pixelSize;
    private Rectangle clip;
    
    public TextureDefinition(String imageFileName,
        OPoint3D point0,OPoint3D point1,OPoint3D point2,
        OPoint2D imagePoint0,OPoint2D imagePoint1,OPoint2D imagePoint2)
    {
        this.imageFileName=imageFileName;
        
        this.point0=point0;
        this.point1=point1;
        this.point2=point2;
        
        this.imagePoint0=imagePoint0;
        this.imagePoint1=imagePoint1;
        this.imagePoint2=imagePoint2;
        
        // These edge vectors let getPixelX and getPixelY map (u,v) without recomputing differences
        // on every sample.
        this.imageDelta1=imagePoint1.subtract(imagePoint0);
        this.imageDelta2=imagePoint2.subtract(imagePoint0);
        
        // Ratio of the 3D length of edge 0-1 to its image length; getLevelForView divides the
        // view's pixel size by it.
        this.pixelSize=point1.getDistance(point0)/
            imagePoint1.getDistance(imagePoint0);
        
        // Clip area
        OBounds2D bounds;
        double minX,minY,maxX,maxY;
        
        bounds=new OBounds2D();
        bounds.add(imagePoint0);
        bounds.add(imagePoint1);
        bounds.add(imagePoint2);
        
        // Casting truncates the minimum, and the maximum is bumped up when it has a fraction;
        // image points spanning x from 2.7 to 10.3 give minX 2, maxX 11, width 9.
        minX=(int)bounds.getMinX();
        minY=(int)bounds.getMinY();
        maxX=(int)bounds.getMaxX();
        if (bounds.getMaxX()>maxX) maxX++;
        maxY=(int)bounds.getMaxY();
        if (bounds.getMaxY()>maxY) maxY++;
        
        clip=new Rectangle((int)minX,(int)minY,(int)(maxX-minX),(int)(maxY-minY));
    };
    
    public final String getImageFileName()
    {
        return imageFileName;
    };
    
    public final OPoint3D getPoint0()
    {
        return point0;
    };
    
    public final OPoint3D getPoint1()
    {
        return point1;
    };
    
    public final OPoint3D getPoint2()
    {
        return point2;
    };
    
    public final OTriangle3D getTriangle()
    {
        // Built on first request and then reused.
        if (triangle==null) triangle=new OTriangle3D(point0,point1,point2);
        return triangle;
    };
    
    public final OPoint2D getImagePoint0()
    {
        return imagePoint0;
    };
    
    public final OPoint2D getImagePoint1()
    {
        return imagePoint1;
    };
    
    public final OPoint2D getImagePoint2()
    {
        return imagePoint2;
    };
    
    public final double getPixelSize()
    {
        return pixelSize;
    };
    
    /**
     * Computes imagePoint0 plus u times edge 0-1 plus v times edge 0-2, so (0,0) gives corner 0
     * and (1,0) gives corner 1; the result is truncated to an int.
     */
    public final int getPixelX(double u,double v)
    {
        return (int)(imagePoint0.getX()+u*imageDelta1.getX()+v*imageDelta2.getX());
    };
    
    public final int getPixelY(double u,double v)
    {
        return (int)(imagePoint0.getY()+u*imageDelta1.getY()+v*imageDelta2.getY());
    };
    
    public final Rectangle getClip()
    {
        return clip;
    };
};
