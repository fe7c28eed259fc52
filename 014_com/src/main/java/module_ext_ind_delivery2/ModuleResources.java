/*
 * Opens this module's classpath resources as streams; getImageResource prefixes the module's image
 * folder before delegating to getResourceAsStream.
 */
package module_ext_ind_delivery2;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    public ModuleResources() {
        super("ext_ind_delivery2");
    }
    public InputStream getResourceAsStream(String resource) {
        // Returns null when no resource matches.
        return getClass().getResourceAsStream(resource);
    }

    public InputStream getImageResource(String resource) {
        return getResourceAsStream("/resources_ext_ind_delivery2/image/" + resource);
    }
}
