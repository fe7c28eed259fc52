/*
 * Opens classpath streams for the core_mapping3d module; image names are appended to an absolute
 * image-folder path, then resolved by getResourceAsStream.
 */
package module_core_mapping3d;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    public ModuleResources(){
        super("core_mapping3d");
    }

    public final InputStream getResourceAsStream(String name) {
        return getClass().getResourceAsStream(name);
    }

    public final InputStream getImageResource(String name) {
        return getResourceAsStream("/resources_core_mapping3d/image/" + name);
    }

}
