/*
 * Streams classpath resources for core_mapping3d_sdk, and maps a bare image name into the module's
 * image folder.
 */
package module_core_mapping3d_sdk;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resource loader for this module.
 * 
 */
public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("core_mapping3d_sdk");
    }

    /**
     * Names without a leading "/" resolve relative to this class's package; the result is null
     * when nothing matches.
     */
    public final InputStream getResourceAsStream(String name) {
        return this.getClass().getResourceAsStream(name);
    }

    public final InputStream getImageResource(final String name) {
        return getResourceAsStream("/resources_core_mapping3d_sdk/image/" + name);
    }

}
