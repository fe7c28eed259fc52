package module_ext_ind_trees;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Loading of the files in the resources_ext_ind_trees directory
 */
public final class ModuleResources extends ResourceLoader {

  public ModuleResources() {
    super("ext_ind_trees");
  }

  /**
   * Loads a resource relative to this class
   */
  public InputStream getResourceAsStream(final String name) {
    // A name without a leading slash is resolved against this class's package; null when nothing
    // is found.
    return getClass().getResourceAsStream(name);
  }

  /**
   * Loads an image from the image directory of the resources
   */
  public InputStream getImageResource(final String name) {
    // The leading slash makes the path start at the classpath root.
    return getResourceAsStream("/resources_ext_ind_trees/image/" + name);
  }
}
