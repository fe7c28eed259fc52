/*
 * Opens this module's classpath resources as streams, not just images; getImageResource adds the
 * absolute image folder before delegating.
 */
package module_ind_post_collection_calibration;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Load images from resources for the tool
 */
public final class ModuleResources extends ResourceLoader{

    public ModuleResources() {
        super("ind_post_collection_calibration");
    }

    public final InputStream getResourceAsStream(final String path) {
        return getClass().getResourceAsStream(path);
    }

    public final InputStream getImageResource(final String name) {
        // For example, "a.png" becomes "/resources_ind_post_collection_calibration/image/a.png".
        return getResourceAsStream("/resources_ind_post_collection_calibration/image/" + name);
    }
}
