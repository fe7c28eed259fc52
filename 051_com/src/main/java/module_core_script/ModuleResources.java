/*
 * Opens classpath resource streams for core_script, resolving image names under the module's
 * absolute image folder.
 */
package module_core_script;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    
    public ModuleResources() {
        super("core_script");
    }
    
    /**
     * Returns null when no resource on the classpath matches the name.
     */
    public final InputStream getResourceAsStream(String path){ return getClass().getResourceAsStream(path); }

    public final InputStream getImageResource(String path){ return getResourceAsStream("/resources_core_script/image/"+path); }
}
