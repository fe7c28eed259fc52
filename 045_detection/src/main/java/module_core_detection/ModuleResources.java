package module_core_detection;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resources of the core.detection module.
 */
public final class ModuleResources extends ResourceLoader
{
	/**
	 * Construct a resource loader on a particular basePath.
	 */
	public ModuleResources()
	{
		super("core_detection");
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
		return getResourceAsStream("/resources_core_detection/image/" + name);
	}
}
