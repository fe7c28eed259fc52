package module_driver_dem;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Module resources
 */
public final class ModuleResources extends ResourceLoader
{
  // --------------------------------- METHODS ------------------------------

  /**
   * Construct
   */
  public ModuleResources()
  {
    // Resources are grouped under this module name.
    super("driver_dem");
  }

  // ------------------------------------------------------------------------
  // OTHER
  // ------------------------------------------------------------------------

  /**
   * Return a stream access to a resource owned by this module.
   */
  public final InputStream getResourceAsStream(String path)
  {
    // Paths beginning with "/" resolve from the classpath root; a missing resource gives null.
    return getClass().getResourceAsStream(path);
  }

  /**
   * Return a stream access to an image resource owned by this module.
   */
  public final InputStream getImageResource(String nm)
  {
    // The name is appended unchanged, so it may contain subfolders.
    return getResourceAsStream("/resources_driver_dem/image/"+nm);
  }
}
