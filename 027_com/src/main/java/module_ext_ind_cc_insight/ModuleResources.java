/*
 * Opens this module's classpath resources as streams; image paths are prefixed with the module's
 * absolute image folder.
 */
package module_ext_ind_cc_insight;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("ext_ind_cc_insight");
    }

    public final InputStream getResourceAsStream(String pathStr) {
        // Without a leading "/", pathStr resolves relative to this package.
        return this.getClass().getResourceAsStream(pathStr);
    }

    public final InputStream getImageResource(String pathStr) {
        return getResourceAsStream("/resources_ext_ind_cc_insight/image/" + pathStr);
    }

}
