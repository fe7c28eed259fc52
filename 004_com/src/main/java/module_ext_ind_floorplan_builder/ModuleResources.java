package module_ext_ind_floorplan_builder;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * This class is a <i>resource manager</i> for this module, returning the
 * streams for the different resources of the module.
 */

public final class ModuleResources extends ResourceLoader {

    /**
     * Creates a new "ModuleResources" object.
     */
    public ModuleResources() {
        // The module name is passed to ResourceLoader.
        super("ext_ind_floorplan_builder");
    };


    /**
     * Returns the byte stream corresponding to a concrete path.
     *
     * @param resource Relative path for the resource.
     */
    public final InputStream getResourceAsStream(String resource) {
        // Class.getResourceAsStream returns null when nothing is found. Names without a leading
        // "/" resolve relative to this class's package.
        return getClass().getResourceAsStream(resource);
    };

    /**
     * Returns the image resource contained under "image" for this
     * application module.
     *
     * @param res The name of the resource under the "image" folder.
     */
    public final InputStream getImageResource(String res) {
        // The leading "/" makes the lookup start at the classpath root, so "a.png" becomes
        // "/resources_ext_ind_floorplan_builder/image/a.png".
        return getResourceAsStream("/resources_ext_ind_floorplan_builder" +
            "/image/" + res);
    };

};
