/*
 * Opens service_wfs_publishing resources from the classpath, with image names resolved under a
 * fixed absolute folder.
 */
package module_service_wfs_publishing;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    public ModuleResources() {
        super("service_wfs_publishing");
    }

    public final InputStream getResourceAsStream(String path) {
        // Names lacking a leading slash resolve relative to this class's package.
        return this.getClass().getResourceAsStream(path);
    }

    public final InputStream getImageResource(String name) {
        return this.getResourceAsStream("/resources_service_wfs_publishing/image/" + name);
    }
}
