/*
 * Opens this module's classpath resources as streams, passing the module name to the base loader
 * and resolving images under one folder.
 */
package module_ext_ind_inventory_suite;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    public ModuleResources() {
        super("ext_ind_inventory_suite");
    }

    public final InputStream getResourceAsStream(String name) {
        return getClass().getResourceAsStream(name);
    }

    public final InputStream getImageResource(String name) {
        return getResourceAsStream("/resources_ext_ind_inventory_suite/image/" + name);
    }
}
