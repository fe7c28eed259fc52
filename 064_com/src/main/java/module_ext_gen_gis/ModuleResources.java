/*
 * Serves the ext_gen_gis module's resources by class-relative lookup, with images read from
 * /resources_ext_gen_gis/image/ at the classpath root.
 */
package module_ext_gen_gis;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
    
    public ModuleResources() {
        super("ext_gen_gis");
    }

    /**
     * A name without a leading slash resolves against this class's package, and a missing resource
     * gives null.
     */
    public final InputStream getResourceAsStream(final String name) {
        return getClass().getResourceAsStream(name);
    }

    public final InputStream getImageResource(final String key) {
        // For example, key "map.png" resolves to /resources_ext_gen_gis/image/map.png.
        return getResourceAsStream((new StringBuilder()).append("/resources_ext_gen_gis/image/").append(key).toString());
    }
}
