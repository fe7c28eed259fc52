package module_ext_ind_movie_maker;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * A resource loader class that allows to access the resources (image, database schema, ...)
 * depending on the module.
 */
public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("ext_ind_movie_maker");
    }

    /**
     * Returns a stream for the resource with the given name, resolved against this class.
     * @param name
     * @return  Null if no corresponding resource can be found.
     */
    public final InputStream getResourceAsStream(String name) {
        // Names without a leading slash resolve inside this class's package.
        return getClass().getResourceAsStream(name);
    }
    
    public final InputStream getImageResource(String name){
        // The leading slash resolves from the classpath root, not this class's package; the name
        // is appended unchanged.
        return getResourceAsStream("/resources_ext_ind_movie_maker/image/"+name);
    }
}
