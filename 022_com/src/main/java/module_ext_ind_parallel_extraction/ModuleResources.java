package module_ext_ind_parallel_extraction;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resource loader of the ext_ind_parallel_extraction module.
 *
 */
public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("ext_ind_parallel_extraction");
    }

    /**
     * Return a resource relative to this class.
     * @param name Name of the resource.
     * @return An input stream on the resource.
     */
    public final InputStream getResourceAsStream(final String name) {
        // Names without a leading slash resolve against this class's package; returns null when
        // nothing is found.
        return getClass().getResourceAsStream(name);
    }

    /**
     * Return the image resource.
     * @param name Name of the image.
     * @return An input stream on the image.
     */
    public final InputStream getImageResource(final String name) {
        // The leading slash makes this path absolute from the classpath root, not from this
        // class's package.
        return getResourceAsStream("/resources_ext_ind_parallel_extraction/image/" + name);
    }

}
