/*
 * Opens classpath resource streams for this module; image names are prefixed with the module's
 * absolute image folder before the lookup.
 */
package module_ext_ind_photolocatorb;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * load the module resources
 */
public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("ext_ind_photolocatorb");
    }

    public final InputStream getResourceAsStream(String path) {
        return this.getClass().getResourceAsStream(path);
    }

    /**
     * For example, "a.png" is read as "/resources_ext_ind_photolocatorb/image/a.png".
     */
    public final InputStream getImageResource(String res) {
        return getResourceAsStream("/resources_ext_ind_photolocatorb/image/"+res);
    }
    
}
