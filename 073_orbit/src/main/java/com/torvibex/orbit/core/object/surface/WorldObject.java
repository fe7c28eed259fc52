/*
 * Surface built from a plane fitted to a spatial object: lines get a horizontal plane through
 * their bounds' center, and other objects get a plane from their first one to three coordinates.
 * For each pixel the view ray is intersected with that plane, and the color-space color is shaded
 * by a luminance computed once from the plane normal and the view's light direction. The method
 * then returns the signed squared distance to the view origin. The ray and intersection fields are
 * reused across calls, and subclasses read intersection after calling getObjectDepth.
 */
package com.torvibex.orbit.core.object.surface;

import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.mutable.MInteger;

public class WorldObject
        extends ObjectSurface
{
    /**
     * Up axis used to build a direction perpendicular to a two-point span.
     */
    private final static OPoint3D upVector = new OPoint3D(0,0,1,false);
    
    protected OPlane3D objectPlane;
    
    protected OLine3D ray;
    protected OPoint3D intersection;
    
    protected double luminance;
    
    public WorldObject(ViewProjection viewProjection, SpatialObject spatialObject, ZModel zModel)
    {
        if (spatialObject instanceof SpatialLine)
        {
            Coord3dDouble worldCenter = spatialObject.getBounds().getCenter3D();
            objectPlane = OPlane3D.createHorizontal(OPoint3D.fromCoordinateWithZ(worldCenter,zModel,false));
        }
        else
        {
            // Up to three leading coordinates are read; with fewer, the later points stay null,
            // and that selects the branches below.
            OPoint3D p0 = null;
            OPoint3D p1 = null;
            OPoint3D p2 = null;
            
            CoordinateIterator coordinateIterator = spatialObject.getCoordinateIterator();
            if (coordinateIterator.hasNext())
                p0 = OPoint3D.fromCoordinateWithZ(coordinateIterator.next(),zModel,false);
            if (coordinateIterator.hasNext())
                p1 = OPoint3D.fromCoordinateWithZ(coordinateIterator.next(),zModel,false);
            if (coordinateIterator.hasNext())
                p2 = OPoint3D.fromCoordinateWithZ(coordinateIterator.next(),zModel,false);
            
            if (p0 == null)
                objectPlane = null;
            else
            {
                OPlane3D plane = null;
                // A null result from check, like the single-point case, falls through to the
                // horizontal plane below.
                if (p2 != null)
                    plane = OPlane3D.check(p0,p1,p2);
                else if (p1 != null)
                {
                    // plane through both points and a horizontal direction perpendicular to them
                    OPoint3D vector = p1.subtract(p0);
                    // Crossing the span with up gives a horizontal vector perpendicular to it; for
                    // p0 (0,0,0) and p1 (2,0,0), the span (2,0,0) yields (0,-2,0).
                    vector = vector.crossProduct(upVector);
                    // A span parallel to up makes the cross product zero, so the x axis is used as
                    // the second direction instead.
                    if (vector.isZero())
                        vector = new OPoint3D(1,0,0,false);
                    plane = OPlane3D.check(p0,p0.add(vector),p1);
                }
                
                // The fallback plane is spanned by unit x and y offsets from p0.
                if (plane == null) // fall back to a horizontal plane through p0
                    plane = new OPlane3D(p0,p0.move(1,0,0),p0.move(0,1,0));
                
                objectPlane = plane;
            }
        }
        
        // Compute initial state
        ray = OLine3D.create();
        intersection = OPoint3D.create();
        
        // Compute luminance
        luminance = 0.0;
        
        // Shading runs only when a view projection is given and never for lines; otherwise
        // luminance stays 0, which shadeColor treats as no change.
        boolean shading = (viewProjection != null);
        if (spatialObject instanceof SpatialLine)
            shading = false;
        
        if (shading)
        {
            // Use view projection to get light direction
            OPoint3D lightDirection = viewProjection.getLightDirection();
            
            // Compute luminance
            if (lightDirection == null)
                luminance = 0.0;
            else if (objectPlane == null)
                luminance = 0.0;
            else
            {
                OPoint3D planeNormal = objectPlane.getNormal();
                
                // The dot product is sign-flipped when the normal points down, so both
                // orientations of the same plane shade alike: normal (0,0,-1) with light (0,0,0.5)
                // gives -0.5, which flips to 0.5.
                double angle = planeNormal.dotProduct(lightDirection);
                if (planeNormal.getZ() < 0)
                    angle = -angle;
                
                luminance = angle;
            }
        }
    }
    
    @Override
    public double getLuminance(ViewProjection viewProjection)
    {
        return luminance;
    }

    /**
     * With no plane or a NaN parameter, this returns 0.0 without the depth offset and without
     * setting a color; TexturedWorldObject treats 0.0 as this no-hit signal.
     */
    @Override
    public double getObjectDepth(ViewProjection viewProjection, int x, int y, MInteger objectColor)
    {
        // Check empty plane
        if (objectPlane == null)
            return 0.0;
        
        // Compute ray
        viewProjection.pixelToWorld(x,y,ray);
        
        // Compute intersection
        double t = objectPlane.getLineIntersectionParameter(ray);
        if (Double.isNaN(t))
            return 0.0;
        
        // Compute intersection point
        ray.getPointTo(t,intersection);
        
        // Compute color
        if (colorSpace != null)
        {
            int color = colorSpace.getObjectColor(viewProjection,x,y,intersection);
            // Luminance is used as the shade factor, so 0.4 scales each channel by 1.2 and -0.4 by
            // 0.8.
            color = ObjectColorSpace.shadeColor(color,luminance);
            objectColor.set(color);
        }
        
        // Compute depth
        double distanceSquared = intersection.getSquaredDistance(viewProjection.getOrigin());
        // A hit at negative t gets a negated depth, separating it by sign from hits at positive t.
        if (t < 0.0)
            distanceSquared = -distanceSquared;
        return distanceSquared+depthOffset;
    }
}
