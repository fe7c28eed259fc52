/*
 * Reads driver_photo resources from the classpath; getImageResource prefixes an absolute
 * image-folder path before delegating the lookup.
 */
package module_driver_photo;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("driver_photo");
    }

    @Override
    public InputStream getResourceAsStream(String resource) {
        // Returns null when no resource matches the name.
        return getClass().getResourceAsStream(resource);
    }

    public InputStream getImageResource(String image) {
        return getResourceAsStream("/resources_driver_photo/image/"+image);
    }

}
