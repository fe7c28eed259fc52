package module_edl_framework;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resources of the edl.framework module.
 */
public final class ModuleResources extends ResourceLoader
{
	/**
	 * Construct a resource loader on a particular basePath.
	 */
	public ModuleResources()
	{
		super("edl_framework");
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
		return getResourceAsStream("/resources_edl_framework/image/" + name);
	}
}
