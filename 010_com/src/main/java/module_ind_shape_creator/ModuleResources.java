package module_ind_shape_creator;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 *
 * @brief This class is used to implement basic methods to load different
 * resources used by the module ext-ind-shape-creator. This module containts
 * all needed resource files such as icons.
 */
public final class ModuleResources extends ResourceLoader {
    /**
     * Default constructor.
     */
    public ModuleResources() {
        super("ind_shape_creator");
    }
    
    /**
     * @brief Use this method to get an input stream on the wanted resource.
     * The resource is specified by its complete access path (directories and
     * filename).
     * @param name Complete access path, directories and filename such as
     * /resource-dir1/resources-dir2/resource.ext
     * @return InputStream Returns the input stream on the wanted resource.
     */
    public final InputStream getResourceAsStream(String name){
        // A name starting with "/" is looked up from the classpath root; without it, the name is
        // resolved relative to this class's package. Null is returned when nothing is found.
        return this.getClass().getResourceAsStream(name);
    }
    
    /**
     * Use this method to get an input stream on the wanted image resource.
     * The resource is specified by its filename.
     * @param name Access path relative to the module's image directory
     * /resources_ind_shape_creator/image/.
     * @return InputStream Returns the input stream on the resource.
     */
    public final InputStream getImageResource(String name){
        // The name is appended as is, so "icon.png" gives
        // "/resources_ind_shape_creator/image/icon.png". A leading slash in the name would produce
        // a double slash.
        return this.getResourceAsStream("/resources_ind_shape_creator/image/"+name);
    }
}
