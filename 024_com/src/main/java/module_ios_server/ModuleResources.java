/*
 * Opens this module's classpath resources as streams; getImageResource prefixes the absolute image
 * folder to a path.
 */
package module_ios_server;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("ios_server");
    }

    public final InputStream getResourceAsStream(String resourcePath) {
        return this.getClass().getResourceAsStream(resourcePath);
    }

    public final InputStream getImageResource(String relativePath) {
        // relativePath may hold subfolders, since it is appended as is.
        return getResourceAsStream("/resources_ios_server/image/" + relativePath);
    }
}
