package module_ext_ind_photolocator;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Helper class that manages the ext-ind-photolocator resources.
 */
public final class ModuleResources extends ResourceLoader {

	public ModuleResources() {
		super("ext_ind_photolocator");
	}

	public final InputStream getResourceAsStream(String path) {
		// A leading slash resolves from the classpath root; a missing resource returns null.
		return getClass().getResourceAsStream(path);
	}

	/**
	 * Image contained in the /resources_ext_ind_photolocator/image/ resource folder.
	 */
	public final InputStream getImageResource(String fileName) {
		// fileName may hold a subfolder path.
		return getResourceAsStream("/resources_ext_ind_photolocator/image/" + fileName);
	}
}
