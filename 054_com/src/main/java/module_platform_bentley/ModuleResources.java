package module_platform_bentley;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resource loader for this module.
 */
public final class ModuleResources extends ResourceLoader {

        public ModuleResources(){
                 super("platform_bentley");
        }
        
        /**
        * Gets an inputstream on the file described by its path in the resource file
        */
        public final InputStream getResourceAsStream(String path) {
                 // Paths lacking a leading slash resolve against this class's package, and a
                 // missing resource returns null.
                 return getClass().getResourceAsStream(path);
        }
        
        public final InputStream getImageResource(String nameImage) {
                 // The leading slash makes this lookup start at the classpath root.
                 return getResourceAsStream("/resources_platform_bentley/image/"+nameImage);
        }
        
        
 }
