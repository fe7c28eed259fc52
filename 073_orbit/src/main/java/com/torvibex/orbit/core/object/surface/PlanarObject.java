/*
 * Surface defined by an arbitrary plane, either given directly or fitted by PlaneFinder to an
 * object's coordinates under a Z model. For each pixel it intersects the view ray with the plane
 * and colors the hit point. It then returns the signed squared distance from the view origin plus
 * the depth offset.
 */
package com.torvibex.orbit.core.object.surface;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.mutable.MInteger;

public final class PlanarObject
        extends ObjectSurface
{
    private OPlane3D plane;
    
    private OLine3D ray;
    private OPoint3D point;
    
    public PlanarObject(OPlane3D plane)
    {
        // Compute initial state
        this.plane = plane;
        ray = OLine3D.create();
        point = OPoint3D.create();
    }
    
    public PlanarObject(SpatialObject object, ZModel zModel)
    {
        // Compute initial state
        plane = PlaneFinder.getPlane(object.listCoordinates(),zModel);
        ray = OLine3D.create();
        point = OPoint3D.create();
    }
    
    @Override
    public final double getObjectDepth(ViewProjection viewProjection, int x, int y, MInteger objectColor)
    {
        // Check empty plane
        if (plane == null)
            return depthOffset;
        
        // Compute ray
        viewProjection.pixelToWorld(x,y,ray);
        
        // Compute intersection
        double t = plane.getLineIntersectionParameter(ray);
        // Like a null plane, a NaN parameter returns only the depth offset and leaves objectColor
        // unchanged, so callers cannot tell these cases apart by depth alone.
        if (Double.isNaN(t))
            return depthOffset;
        
        // Compute intersection point
        ray.getPointTo(t,point);
        
        // Compute color
        if (colorSpace != null)
            objectColor.set(colorSpace.getObjectColor(viewProjection,x,y,point));
        
        // Compute depth
        double distanceSquared = point.getSquaredDistance(viewProjection.getOrigin());
        // A hit with negative t gets a negated depth, separating it by sign from hits at positive
        // t.
        if (t < 0.0)
            distanceSquared = -distanceSquared;
        return distanceSquared+depthOffset;
    }
}
