/*
 * Plugs the OVF driver into the resource driver manager: register adds OVFDriver by its class name
 * and unregister removes it by that same name.
 */
package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * {@link Extension} for the OVF driver.
 */

public final class OVFExtension implements Extension
{

    /** {@inheritDoc} */
    public final String getDescription ()
    {
        return "OVF extension to the orbit resource driver API";
    }

    /** {@inheritDoc} */
    public final void register () throws Exception
    {
        ResourceDriverManager.addDriver (OVFDriver.class.getName ());
    }

    /** {@inheritDoc} */
    public final void unregister () throws Exception
    {
        ResourceDriverManager.removeDriver (OVFDriver.class.getName ());
    }



}// end of class OVFExtension
