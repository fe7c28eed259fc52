/*
 * Opens resource streams for the driver module from the class path, resolving image names under
 * the module's image folder.
 */
package module_driver_oracle11spatial;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader{
    
	public ModuleResources() {
		super("driver_oracle11spatial");
	}

	
	public final InputStream getResourceAsStream(String resourceName) {
		return getClass().getResourceAsStream(resourceName);
	}

	
	public final InputStream getImageResource(String resourceName) {
		// The leading slash resolves the path from the class path root, not from this class's
		// package.
		return getResourceAsStream("/resources_driver_oracle11spatial/image/" + resourceName);
	}


}
