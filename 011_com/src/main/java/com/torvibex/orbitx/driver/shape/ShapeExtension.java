/*
 * Adds ShapeDriver to ResourceDriverManager by class name on register and removes it by the same
 * name on unregister.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

/**
 * ShapeExtension is the extension that registers the shape file driver in Orbit.
 */
public final class ShapeExtension implements Extension {
  public final String getDescription() {
    return "ShapeFile extension to the orbit resource driver API";
  }

  public final void register()
      throws Exception {
    ResourceDriverManager.addDriver(ShapeDriver.class.getName());
  }

  public final void unregister()
      throws Exception {
    ResourceDriverManager.removeDriver(ShapeDriver.class.getName());
  }
}
