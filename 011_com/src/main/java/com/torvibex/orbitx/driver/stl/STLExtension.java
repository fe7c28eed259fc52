/*
 * Registers the STL driver with the resource driver manager under its class name, and removes that
 * same name when the extension is unregistered.
 */
package com.torvibex.orbitx.driver.stl;

import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.extension.Extension;

public final class STLExtension implements Extension {


  public final String getDescription() {
    return "STL extension to the orbit resource driver API";
  }

  public final void register() throws Exception {
    ResourceDriverManager.addDriver(STLDriver.class.getName());
  }

  public final void unregister() throws Exception {
    ResourceDriverManager.removeDriver(STLDriver.class.getName());
  }
}
