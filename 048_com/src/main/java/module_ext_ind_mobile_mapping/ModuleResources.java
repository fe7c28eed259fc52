package module_ext_ind_mobile_mapping;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resources of the ext.ind.mobile.mapping module.
 */
public final class ModuleResources extends ResourceLoader
{
	public ModuleResources()
	{
		super("ext_ind_mobile_mapping");
	}

	/**
	 * Get any resource as a stream.
	 */
	public final InputStream getResourceAsStream(String name)
	{
		return getClass().getResourceAsStream(name);
	}

	/**
	 * Get an image.
	 */
	public final InputStream getImageResource(String name)
	{
		return getResourceAsStream("/resources_ext_ind_mobile_mapping/image/" + name);
	}
}
