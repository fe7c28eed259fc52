/*
 * Registers the EOS plugin with OrbitServerFactory under its class name and removes it again on
 * unregister, so the factory offers the EOS server type only while this extension is registered.
 */
package com.torvibex.orbitx.server.client.plugin;

import com.torvibex.orbit.system.client.OrbitServerFactory;
import com.torvibex.tool.extension.Extension;

public final class EOSExtension implements Extension
{
    public final String getDescription()
    {
        return("EOS extension to the Orbit Server API");
    }
    
    public final void register() throws Exception
    {
        OrbitServerFactory.addPlugin(EOSPlugin.class.getName());
    }
    
    public final void unregister() throws Exception
    {
        OrbitServerFactory.removePlugin(EOSPlugin.class.getName());
    }
}
