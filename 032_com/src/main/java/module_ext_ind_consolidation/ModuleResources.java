/*
 * Opens this module's classpath resources as streams, naming the module to the base loader and
 * reading images from one absolute folder.
 */
package module_ext_ind_consolidation;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("ext_ind_consolidation");
    }

    public final InputStream getResourceAsStream(final String resource) {
        return getClass().getResourceAsStream(resource);
    }

    public final InputStream getImageResource(final String resource) {
        return getResourceAsStream("/resources_ext_ind_consolidation/image/" + resource);
    }
}
