/*
 * Opens this module's classpath resources as streams; images are looked up under the module's
 * fixed image folder.
 */
package module_eos_client;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    public ModuleResources() {
        super("eos_client");
    }
    
    public final InputStream getResourceAsStream(String name)
    {
        // Null when the resource is missing.
        return getClass().getResourceAsStream(name);
    }
    
    public final InputStream getImageResource(String name)
    {
        return getResourceAsStream("/resources_eos_client/image/"+name);
    }
}
