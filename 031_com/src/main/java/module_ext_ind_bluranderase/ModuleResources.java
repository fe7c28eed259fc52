/*
 * Opens this module's classpath resources as streams; image names are looked up under the module's
 * absolute image folder.
 */
package module_ext_ind_bluranderase;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
	
	public ModuleResources() {
		super("ext_ind_bluranderase");
	}
	
	public final InputStream getResourceAsStream(String resourceName) {
		// Null when nothing matches.
		return this.getClass().getResourceAsStream(resourceName);
	}
	
	public final InputStream getImageResource(String name) {
		return this.getResourceAsStream("/resources_ext_ind_bluranderase/image/" + name);
	}
	
}
