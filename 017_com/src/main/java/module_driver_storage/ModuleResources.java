/*
 * Opens this module's classpath resources as streams, giving the base loader the module name.
 */
package module_driver_storage;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

public final class ModuleResources extends ResourceLoader {

   public ModuleResources() {
      super("driver_storage");
   }

   public final InputStream getResourceAsStream(final String rsc) {
      return this.getClass().getResourceAsStream(rsc);
   }

   public final InputStream getImageResource(String imageName) {
      // For example, "save.png" is looked up as "/resources_driver_storage/image/save.png".
      return getResourceAsStream("/resources_driver_storage/image/" + imageName);
   }
}
