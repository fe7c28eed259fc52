/*
 * Opens this module's classpath resources as streams, with images looked up under an absolute
 * module image folder.
 */
package module_service_geocode;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("service_geocode");
    }

    public final InputStream getResourceAsStream(String name){
        return getClass().getResourceAsStream(name);
    }

    public final InputStream getImageResource(String name){
        // The name is appended unchanged.
        return getResourceAsStream("/resources_service_geocode/image/"+name);
    }
}
