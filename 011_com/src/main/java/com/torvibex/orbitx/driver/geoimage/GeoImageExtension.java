/*
 * Registers GeoImageDriver with ResourceDriverManager by its fully qualified class name, and
 * removes it again on unregister.
 */
package com.torvibex.orbitx.driver.geoimage;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/** An extension that registers the GeoImage resource driver.
*/

public final class GeoImageExtension implements Extension
{ public GeoImageExtension()
  {}
  
  public final String getDescription()
  {return("GeoImage extension to the orbit resource driver API");}
  
  public final void register()
    throws Exception
  {ResourceDriverManager.addDriver(GeoImageDriver.class.getName());}

  /**
   * Removal uses the same class-name key as register, so the two calls must stay in step if the
   * driver class is renamed or moved.
   */
  public final void unregister()
    throws Exception
  {ResourceDriverManager.removeDriver(GeoImageDriver.class.getName());}
}
