/*
 * Opens module classpath resources as streams, naming the module to the base loader and reading
 * images from its image folder.
 */
package module_driver_oracle10spatial;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("driver_oracle10spatial");
    }

    public final InputStream getResourceAsStream(String resource) {
        return this.getClass().getResourceAsStream(resource);
    }

    public final InputStream getImageResource(String name) {
        // The leading slash makes the path absolute.
        return this.getResourceAsStream("/resources_driver_oracle10spatial/image/" + name);
    }
}
