/*
 * Opens this module's classpath resources as streams, naming the module to the base loader; images
 * come from its image folder.
 */
package module_core_appservices;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("core_appservices");
    }

    public final InputStream getResourceAsStream(String name) {
        return getClass().getResourceAsStream(name);
    }

    public final InputStream getImageResource(String name) {
        return getResourceAsStream("/resources_core_appservices/image/" + name);
    }
}
