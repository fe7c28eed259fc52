package com.torvibex.orbitx.uif.resourcebrowser.node.server;

import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;

/**
 * A set of shortcuts for OGC resources.
 */
public class OGCUtils
{
    /**
     * Determines if a resource is an OGC Resource (WMS, WFS) or a base resource.
     * @param resourceLocation The resource location.
     * @return true if a WMS or WFS location, false otherwise
     */
    public static boolean isOGCLocation(ResourceLocation resourceLocation)
    {
        if (resourceLocation == null)
            return false;

        // Only WMS and WFS count, compared case-sensitively; every other type, including WMTS, is
        // treated as a base resource.
        if (resourceLocation.getType().equals("WMS"))
            return true;
        if (resourceLocation.getType().equals("WFS"))
            return true;

        return false;
    }
}
