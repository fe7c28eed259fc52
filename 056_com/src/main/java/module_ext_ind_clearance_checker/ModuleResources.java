/*
 * Opens classpath resource streams for this module, with image names placed under its image
 * folder.
 */
package module_ext_ind_clearance_checker;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("ext_ind_clearance_checker");
    }

    public InputStream getResourceAsStream(String name) {
        return getClass().getResourceAsStream(name);
    }

    /**
     * The prefix starts with "/", so the lookup ignores this class's package.
     */
    public InputStream getImageResource(String name) {
        return getResourceAsStream("/resources_ext_ind_clearance_checker/image/" + name);
    }

}
