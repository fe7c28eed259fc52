package module_ext_ind_feature_extraction;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * A resource loader class that allows to access the resources (image, database schema, ...)
 * depending on the module.
 */
public final class ModuleResources extends ResourceLoader {

    public ModuleResources() {
        super("ext_ind_feature_extraction");
    }

    /**
     * Returns a stream for the resource with the given name, resolved against this class.
     * @param name
     * @return  Null if no corresponding resource can be found.
     */
    public final InputStream getResourceAsStream(String name) {
        return getClass().getResourceAsStream(name);
    }

    public final InputStream getImageResource(String name) {
        // The name resolves under the module's image folder.
        return getResourceAsStream("/resources_ext_ind_feature_extraction/image/" + name);
    }
}
