/*
 * Surface whose depth is a constant distance plus the depth offset for every pixel; when a color
 * space is set, it is asked for a color with a null intersection point.
 */
package com.torvibex.orbit.core.object.surface;

import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.mutable.MInteger;

public final class FixedDistance
        extends ObjectSurface
{
    private double distance;
    
    public FixedDistance(double distance)
    {
        this.distance = distance;
    }
    
    @Override
    public final double getObjectDepth(ViewProjection viewProjection, int x, int y, MInteger objectColor)
    {
        if (colorSpace != null)
            objectColor.set(colorSpace.getObjectColor(viewProjection,x,y,null));
        return distance+depthOffset;
    }
}
