/*
 * Opens this module's classpath resources as streams, naming the module to the base loader; images
 * come from a fixed absolute folder.
 */
package module_driver_gltf;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Class for loading any materials specific to this module
 */
public final class ModuleResources extends ResourceLoader {
    public final InputStream getResourceAsStream(String resourceName) {
        // Gives null if nothing matches the name.
        return this.getClass().getResourceAsStream(resourceName);
    }

    public ModuleResources() {
        super("driver_gltf");
    }

    public final InputStream getImageResource(String text) {
        return getResourceAsStream("/resources_driver_gltf/image/" + text);
    }
}
