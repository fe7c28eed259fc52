/*
 * Base for surfaces that report a depth per pixel and optionally write a color into a mutable
 * integer. Subclasses share the color space and a depth offset that the shown subclasses add to
 * the depths they compute. Luminance defaults to 0.
 */
package com.torvibex.orbit.core.object.surface;

import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.mutable.MInteger;

public abstract class ObjectSurface
{
    protected ObjectColorSpace colorSpace = null;
    protected double depthOffset = 0.0;
    
    public double getDepthOffset()
    {
        return depthOffset;
    }
    
    public void setDepthOffset(double depthOffset)
    {
        this.depthOffset = depthOffset;
    }

    public ObjectColorSpace getColorSpace()
    {
        return colorSpace;
    }

    public void setColorSpace(ObjectColorSpace colorMap)
    {
        this.colorSpace = colorMap;
    }
    
    public boolean hasObjectColor()
    {
        return (colorSpace != null);
    }
    
    public double getLuminance(ViewProjection viewProjection)
    {
        return 0.0;
    }

    public abstract double getObjectDepth(ViewProjection viewProjection, int x, int y, MInteger objectColor);
}
