package module_app_torvibex_tools;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resources of the app.torvibex.tools module.
 */
public final class ModuleResources extends ResourceLoader
{
	public ModuleResources()
	{
		super("app_torvibex_tools");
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
		return getResourceAsStream("/resources_app_torvibex_tools/image/" + name);
	}
}
