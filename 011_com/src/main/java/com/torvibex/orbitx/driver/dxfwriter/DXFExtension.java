/*
 * Plugs the DXF write driver into the resource driver manager, adding it by its class name on
 * register and removing it by that same name on unregister.
 */
package com.torvibex.orbitx.driver.dxfwriter;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * @see Extension
 */
public final class DXFExtension implements Extension
{

	public String getDescription()
	{
		return "DXF-writer extension to the orbit resource driver API";
	}

	public void register() throws Exception
	{
		ResourceDriverManager.addDriver(DXFDriver.class.getName());
	}

	public void unregister() throws Exception
	{
		ResourceDriverManager.removeDriver(DXFDriver.class.getName());
	}

}
