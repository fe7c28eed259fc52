package module_tool_dataconversion;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Class that holds the resources of the module dataconversion.
 * 
 * 
 */
public final class ModuleResources extends ResourceLoader {
	/**
	 * Constructor.
	 */
	public ModuleResources() {
		super("tool_dataconversion");
	}

	/**
	 * {@inheritDoc}
	 */
	public final InputStream getResourceAsStream(String name) {

		Class type = getClass();
		// A name without a leading slash resolves relative to this class's package; null comes
		// back if nothing is found.
		return type.getResourceAsStream(name);
	}

	/**
	 * Opens an input stream to an image to read its contents.
	 * 
	 * @param name
	 *            Image name.
	 * 
	 * @return Input stream, or null if the image is not defined.
	 */
	public final InputStream getImageResource(String name) {
		// The leading slash makes the path absolute from the classpath root.
		return getResourceAsStream("/resources_tool_dataconversion/image/" + name);
	}
}
