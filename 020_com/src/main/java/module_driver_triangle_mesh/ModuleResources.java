/*
 * Opens this plug-in's classpath resources as streams: the base loader gets the module name, and
 * image files are read through getResourceAsStream.
 */
package module_driver_triangle_mesh;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Specialization of the {@link ResourceLoader} for this plug-in.
 */
public final class ModuleResources extends ResourceLoader {
        
        public ModuleResources() {
                super("driver_triangle_mesh");
        }

        public final InputStream getResourceAsStream(String s){
                return this.getClass().getResourceAsStream(s);
        }

        public final InputStream getImageResource(String imagefile) {
                // The fixed "/" prefix makes the lookup start at the classpath root.
                return getResourceAsStream("/resources_driver_triangle_mesh/image/"+imagefile);
        }
        
}
