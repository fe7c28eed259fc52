package module_core_interactive;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resource loader for the Core Interactive module.
 */
public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("core_interactive");
    }

    /**
     * Gets a {@code InputStream} object for reading the content of a resource file.
     * @param name The name of the resource file.
     * @return An {@code InputStream} for reading the content of the resource file.
     */
    public final InputStream getResourceAsStream(String name){
        // Relative names resolve against this class's package; the result is null when no resource
        // matches.
        return getClass().getResourceAsStream(name);
    }

    /**
     * Gets a {@code InputStream} object for reading the content of an image resource file.
     * @param name The name of the resource file.
     * @return An {@code InputStream} for reading the content of the resource file.
     */
    public final InputStream getImageResource(String name){
        // The leading slash resolves from the classpath root, not this package; "icon.png" becomes
        // "/resources_core_interactive/image/icon.png".
        return getResourceAsStream("/resources_core_interactive/image/"+name);
    }
}
