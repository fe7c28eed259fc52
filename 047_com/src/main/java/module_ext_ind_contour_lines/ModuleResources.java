package module_ext_ind_contour_lines;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Manager of the external resource of the contour lines module.
 */
public final class ModuleResources extends ResourceLoader {

    /**
     * Constructor.
     */
    public ModuleResources() {
        super("ext_ind_contour_lines");
    }

    /**
     * GetResourceAsStream method, a helper method that retrieves the desiring TorviBex resource.
     *
     * @param name Name of the desiring resource.
     * @return The resource.
     */
    public InputStream getResourceAsStream(final String name) {        
        // Class.getResourceAsStream resolves a name starting with '/' from the classpath root,
        // otherwise relative to this class's package, and returns null when nothing is found.
        return ModuleResources.this.getClass().getResourceAsStream(name);
    }

    /**
     * Retrieve image resource.
     *
     * @param name name of the image file.
     * @return input stream of the image resource, or null if the resource was not found.
     */
    public InputStream getImageResource(final String name) {
        // The leading '/' makes this an absolute classpath path.
        return getResourceAsStream("/resources_ext_ind_contour_lines/image/" + name);
    }
}
