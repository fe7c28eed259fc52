package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.DriverGL;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.extension.Extension;

/**
 * Driver that opens glTF resources as view layers
 */
public final class GLTFDriver implements DriverGL, Extension
{

	@Override
	public final String getDescription()
	{
		return "glTF driver for opening resources";
	}

	/**
	 * Register the driver GL
	 */
	@Override
	public final void register() throws Exception
	{
		// Add the driver to the driver factory
		DriverFactoryGL.addDriver(this);
	}

	/**
	 * Unregister the driver GL (does nothing)
	 */
	@Override
	public final void unregister() throws Exception
	{

	}

	/**
	 * Determine whether this can accept the resource file.
	 * @return True if a glTF layer can open the resource
	 */
	@Override
	public final boolean acceptsFile(String resourceName)
	{
		// Acceptance follows GLTFLayer.canOpen, so OBJ and GML resources are also routed to this
		// driver.
		if (GLTFLayer.canOpen(resourceName)) return true;
		return false;
	}

	/**
	 * Create a view onto the given dataset
	 */
	@Override
	public final DataSetViewGL createView(DataSetGL dataSetGL, IMapViewer mapViewer) throws Exception
	{
		// File names the layer cannot open produce null instead of a view.
		if (GLTFLayer.canOpen(dataSetGL.getFileName()))
		{
			// Constructing the layer reads the whole resource before the view is wrapped.
			return DataSetViewGL.wrapLayer(dataSetGL, mapViewer, new GLTFLayer(dataSetGL.getFileName()));
		}
		return null;
	}
	
}
