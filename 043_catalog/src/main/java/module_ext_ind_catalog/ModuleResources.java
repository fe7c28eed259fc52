package module_ext_ind_catalog;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resources of the ext.ind.catalog module.
 */
public final class ModuleResources extends ResourceLoader
{
	/**
	 * Construct a resource loader on a particular basePath.
	 */
	public ModuleResources()
	{
		super("ext_ind_catalog");
	}

	/**
	 * Get any resource as a stream.
	 */
	public final InputStream getResourceAsStream(String name)
	{
		Class<? extends ModuleResources> clazz = getClass();
		return clazz.getResourceAsStream(name);
	}

	/**
	 * Get an image.
	 */
	public final InputStream getImageResource(String name)
	{
		return getResourceAsStream("/resources_ext_ind_catalog/image/" + name);
	}
}
