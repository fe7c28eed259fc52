/*
 * Opens this module's classpath resources as streams; image names are resolved under the module's
 * absolute image folder.
 */
package module_core_report;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("core_report");
    }

    /**
     * Relative names resolve against this class's package.
     */
    public final InputStream getResourceAsStream(String name) { return this.getClass().getResourceAsStream(name); }

    public final InputStream getImageResource(String fname) {
        return getResourceAsStream("/resources_core_report/image/" + fname);
    }
}
