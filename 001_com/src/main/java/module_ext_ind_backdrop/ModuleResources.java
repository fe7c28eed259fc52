package module_ext_ind_backdrop;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resource loader for the ext_ind_backdrop module.
 */
public final class ModuleResources extends ResourceLoader {

	public ModuleResources() {
		super("ext_ind_backdrop"); //$NON-NLS-1$
	}

	public final InputStream getResourceAsStream(String path) {
		return ModuleResources.class.getResourceAsStream(path);
	}

	/**
	 * Returns a stream for an image in this module's resources.
	 */
	public final InputStream getImageResource(String key) {
		// The key is appended to the module's image folder path.
		return getResourceAsStream("/resources_ext_ind_backdrop/image/"+key); //$NON-NLS-1$
	}

}
