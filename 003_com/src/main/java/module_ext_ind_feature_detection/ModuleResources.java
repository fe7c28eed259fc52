package module_ext_ind_feature_detection;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Read the module resource files from the class path.
 */
public final class ModuleResources extends ResourceLoader {

    /**
     * Initialize the resource loader
     */
    public ModuleResources() {
        super("ext_ind_feature_detection");
    }

    /**
     * Get the resources as an input stream
     */
    public final InputStream getResourceAsStream(String name) {
        // Resolved through this class, so names without a leading slash are looked up relative to
        // its package.
        return getClass().getResourceAsStream(name);
    }

    /**
     * Get a resource image
     */
    public final InputStream getImageResource(final String image) {
        // Image names are relative to the module's fixed image folder on the class path.
        return getResourceAsStream("/resources_ext_ind_feature_detection/image/" + image);
    }

}
