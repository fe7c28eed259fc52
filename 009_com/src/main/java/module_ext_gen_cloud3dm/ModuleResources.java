/*
 * Opens this module's classpath resources as streams, passing the module name to the base loader
 * and resolving images under one fixed folder.
 */
package module_ext_gen_cloud3dm;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    public ModuleResources() {
        super("ext_gen_cloud3dm");
    }

    public final InputStream getResourceAsStream(String name) {
        return this.getClass().getResourceAsStream(name);
    }

    public final InputStream getImageResource(String name) {
        return getResourceAsStream("/resources_ext_gen_cloud3dm/image/"+name);
    }
}
