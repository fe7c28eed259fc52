package module_ext_gen_kernel_density;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * This class is used to load the resources of the kernel density module.
 */
public final class ModuleResources extends ResourceLoader {

    /**
     * Constructor of the resources for the "ext_gen_kernel_density" module.
     */
    public ModuleResources() {
        super("ext_gen_kernel_density");
    }

    /**
     * Get a resource relative to this class.
     */
    public final InputStream getResourceAsStream(String resourceName){
        // Names without a leading slash resolve against this package; null when nothing matches.
        return this.getClass().getResourceAsStream(resourceName);
    }

    /**
     * Get an image resource from the module's image folder.
     */
    public final InputStream getImageResource(String name){
        // The leading slash resolves this path from the classpath root instead of this class's
        // package.
        return getResourceAsStream("/resources_ext_gen_kernel_density/image/" + name);
    }
}
