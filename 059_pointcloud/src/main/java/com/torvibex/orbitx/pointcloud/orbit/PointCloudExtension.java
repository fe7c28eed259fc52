/*
 * Plugs the point cloud driver into the resource driver manager: register adds PointCloudDriver by
 * its class name and unregister removes it under that same name, so the two calls must pass
 * identical strings.
 */
package com.torvibex.orbitx.pointcloud.orbit;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * The PointCloudExtension class encapsulates the point cloud extension to
 * the resource driver API.
 *
 */

public final class PointCloudExtension implements Extension
{
//-- Construction -----------------------------------------------------

    public final String getDescription()
    {
        return "PointCloud extension to the orbit resource driver API";
    }

//-- Registration -----------------------------------------------------
    
    public final void register() throws Exception
    {
        // Only the class name is passed; no driver instance is created here.
        ResourceDriverManager.addDriver(PointCloudDriver.class.getName());
    }
    
    public final void unregister() throws Exception
    {
        ResourceDriverManager.removeDriver(PointCloudDriver.class.getName());
    }
}
