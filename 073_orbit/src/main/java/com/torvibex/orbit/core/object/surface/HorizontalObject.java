/*
 * Surface for the horizontal plane at a fixed z. Each pixel's view ray is intersected with that
 * plane, the hit point is colored, and the squared distance from the view origin becomes the
 * depth. The ray and point are reused fields, so calls on one instance must not overlap.
 */
package com.torvibex.orbit.core.object.surface;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.mutable.MInteger;

public final class HorizontalObject
        extends ObjectSurface
{
    private double z;
    
    private OLine3D ray;
    private OPoint3D point;
    
    public HorizontalObject(double z)
    {
        this.z = z;
        
        ray = OLine3D.create();
        point = OPoint3D.create();
    }
    
    public final double getZ()
    {
        return z;
    }

    @Override
    public final double getObjectDepth(ViewProjection viewProjection, int x, int y, MInteger objectColor)
    {
        // Compute ray
        viewProjection.pixelToWorld(x,y,ray);
        
        // Compute intersection
        double t = ray.getPointAtZ(z);
        
        // Compute intersection point
        ray.getPointTo(t,point);
        
        // Compute color
        if (colorSpace != null)
            objectColor.set(colorSpace.getObjectColor(viewProjection,x,y,point));
        
        // Compute depth
        double distanceSquared = point.getSquaredDistance(viewProjection.getOrigin());
        // Hits with negative t get a negated depth; for example, a squared distance of 9 at t = -2
        // returns -9 plus the offset.
        if (t < 0.0)
            distanceSquared = -distanceSquared;
        return distanceSquared+depthOffset;
    }
}
