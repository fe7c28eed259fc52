/*
 * Opens this module's classpath resources as streams; image lookups go through getResourceAsStream
 * under a fixed image folder.
 */
package module_eos_server;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    
    /**
     * Constructs
     */
    public ModuleResources(){
        super("eos_server");
    }

    public final InputStream getResourceAsStream(String filename) {
        return getClass().getResourceAsStream(filename);
    }
    
    
    public final InputStream getImageResource(String imageFilename) {
        // For example, "logo.png" becomes "/resources_eos_server/image/logo.png".
        return getResourceAsStream("/resources_eos_server/image/"+imageFilename);
    }

    
}
