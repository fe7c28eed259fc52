package module_driver_spatial_sql;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Localisation and icons access
 */
public final class ModuleResources extends ResourceLoader {

    /**
     * Default constructor initializing the bundle associated with this module
     */
    public ModuleResources() {
        super("driver_spatial_sql");
    }

    /**
     * Get the resource as a stream
     *
     * @param name The path of the resource to get
     * @return The input stream of the specified resource, null otherwise
     */
    public final InputStream getResourceAsStream(String name) {
        // Names without a leading slash resolve relative to this class's package; a missing
        // resource yields null, not an exception.
        return getClass().getResourceAsStream(name);
    }

    /**
     * Get an image resource
     *
     * @param name The name of the image file to get
     * @return Return The input stream of the specified resource, null otherwise
     */
    public final InputStream getImageResource(String name) {
        // The leading slash resolves the image from the classpath root instead of this class's
        // package.
        return getResourceAsStream("/resources_driver_spatial_sql/image/" + name);
    }
}
