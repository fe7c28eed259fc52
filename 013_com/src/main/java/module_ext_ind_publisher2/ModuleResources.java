/*
 * Gives streams on this module's classpath resources; image names get an absolute folder prefix.
 */
package module_ext_ind_publisher2;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources
        extends ResourceLoader
{

    // constructor
    public ModuleResources()
        {super("ext_ind_publisher2");}

    // get resource
    public final InputStream getResourceAsStream(String subpath)
    {
        Class<? extends ModuleResources> clazz = this.getClass();
        // Names without a leading "/" resolve relative to this class's package; a missing resource
        // gives null.
        return clazz.getResourceAsStream(subpath);
    }


    public final InputStream getImageResource(String name)
        {return getResourceAsStream("/resources_ext_ind_publisher2/image/" + name);}

}
