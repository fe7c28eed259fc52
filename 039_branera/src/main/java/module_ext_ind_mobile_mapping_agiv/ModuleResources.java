/*
 * Resource loader for the ext_ind_mobile_mapping_agiv module: getImageResource prefixes a name
 * with the module's absolute image folder and passes it to getResourceAsStream, which resolves it
 * through this class.
 */
package module_ext_ind_mobile_mapping_agiv;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

  public ModuleResources() {
    super("ext_ind_mobile_mapping_agiv");
  }

  public InputStream getResourceAsStream(String url) {
    return getClass().getResourceAsStream(url);
  }

  /**
   * Names resolve under the module's image folder, e.g. "a.png" becomes ".../image/a.png".
   */
  public InputStream getImageResource(String url) {
    return getResourceAsStream(
      "/resources_ext_ind_mobile_mapping_agiv/image/" + url);
  }

}
