/*
 * Gives classpath streams for the ext_ind_volume module; images are looked up under its absolute
 * image folder.
 */
package module_ext_ind_volume;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {
  public ModuleResources() {
    super("ext_ind_volume");
  }
  
  public final InputStream getResourceAsStream(String resourcePath) {
    return getClass().getResourceAsStream(resourcePath);
  }
  
  public final InputStream getImageResource(String name) {
    // A null name becomes the text null in the path.
    return getResourceAsStream("/resources_ext_ind_volume/image/" + name);
  }

}
