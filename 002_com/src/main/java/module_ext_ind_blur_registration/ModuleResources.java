/*
 * Gives the module's resources to the shared resource loader, which is set up with the module
 * name, and finds images by key in the module's image folder.
 */
package module_ext_ind_blur_registration;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    public ModuleResources() {
        super("ext_ind_blur_registration");
    }
    public final InputStream getResourceAsStream(String string) {
        // A path without a leading slash is looked up relative to this class's package.
        return this.getClass().getResourceAsStream(string);
    }
    public final InputStream getImageResource(String string) {
        return getResourceAsStream("/resources_ext_ind_blur_registration/image/" + string);
    }
}
