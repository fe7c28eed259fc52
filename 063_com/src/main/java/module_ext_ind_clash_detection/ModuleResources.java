/*
 * Gives this module streams on classpath resources, with its images coming from one absolute image
 * folder.
 */
package module_ext_ind_clash_detection;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resource laoder in which the image are stored
 */
public final class ModuleResources extends ResourceLoader {

	public ModuleResources() {
		super("ext_ind_clash_detection");
	}

	/**
	 * A null result means nothing on the classpath matches the name.
	 */
	public final InputStream getResourceAsStream(String name) {
		return getClass().getResourceAsStream(name);
	}

	public final InputStream getImageResource(String name) {
		return getResourceAsStream("/resources_ext_ind_clash_detection/image/" + name);

	}
}
