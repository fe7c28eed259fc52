/*
 * Opens this module's classpath resources as streams; images are read through getResourceAsStream
 * from a fixed absolute folder.
 */
package module_core_appframework;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    public ModuleResources() {
        super("core_appframework");
    }

    public final InputStream getResourceAsStream(String resourcePath) {
        return getClass().getResourceAsStream(resourcePath);
    }

    public final InputStream getImageResource(String fileName) {
        // A null fileName yields the literal suffix "null".
        return getResourceAsStream("/resources_core_appframework/image/"+fileName);
    }
}
