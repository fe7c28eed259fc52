package com.torvibex.orbitx.driver.ovft;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * This class is the OVFT extension.
 */
public final class OVFTExtension
    implements Extension
{
    /*----------------------------------------*\
    |*			Public Methods			*|
    \*----------------------------------------*/

    /**
     * Gets the description of the extension.
     *
     * @return The description
     */
    public final String getDescription()
    {
        return "OVFT extension to the orbit resource driver API";
    }

    /**
     * Registers the extension.
     *
     * @exception Exception Thrown on registration error
     */
    public final void register()
        throws Exception
    {
        // The driver is registered by class name, not as an instance; unregister must pass the
        // same name.
        ResourceDriverManager.addDriver(
            OVFTDriver.class.getName());
    }

    /**
     * Unregisters the extension.
     *
     * @exception Exception Thrown on registration error
     */
    public final void unregister()
        throws Exception
    {
        // Uses the same class name string as register, so the removal matches the earlier
        // registration.
        ResourceDriverManager.removeDriver(
            OVFTDriver.class.getName());
    }
}
