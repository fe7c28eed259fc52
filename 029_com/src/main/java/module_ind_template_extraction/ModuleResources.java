/*
 * Opens this module's classpath resources as streams; image names are turned into absolute paths
 * under the module's image folder.
 */
package module_ind_template_extraction;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resources loader for the module
 */
public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("ind_template_extraction");
    }

    public final InputStream getResourceAsStream(String fileName) {
        // Returns null if no such resource exists.
        return getClass().getResourceAsStream(fileName);
    }

    public final InputStream getImageResource(String image) {
        return getResourceAsStream("/resources_ind_template_extraction/image/" + image);
    }
}
