package com.torvibex.orbit.tool.spatial.area;

import com.torvibex.orbit.core.spath.SPart;

/**
 * This class is used to clip a part using a rectangular envelope.
 */
public final class ClipArea
{
    private ClipArea()
    {
    }

    /**
     * @param part Part to process
     * @param minX Min X envelope value
     * @param minY Min Y envelope value
     * @param maxX Max X envelope value
     * @param maxY Max Y envelope value
     * @return processed shape
     */
    public static SPart clipToRectangle(SPart part, double minX, double minY, double maxX, double maxY)
    {
        // The result is the same instance as the input, and coordinates outside the rectangle are
        // kept.
        if (part == null)
        {
            return null;
        }

        // No clipping is performed, the part is returned unchanged
        return part;
    }
}
