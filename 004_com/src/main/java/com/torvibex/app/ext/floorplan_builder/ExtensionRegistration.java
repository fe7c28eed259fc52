/*
 * Registers the floorplan builder with the application's extension manager by class name, and
 * removes it by the same name.
 */
package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 *
 */
public final class ExtensionRegistration
  implements Extension {
  /**
   * @see com.torvibex.tool.extension.Extension#getDescription()
   */
  @Override
  public final String getDescription() {
    // Fixed text returned as this extension's description.
    return "The 'floorplan builder' application extension";
  }

  /**
   * @see com.torvibex.tool.extension.Extension#register()
   */
  @Override
  public final void register()
    throws Exception {
    // Registration is by the fully qualified class name; unregister removes that same name.
    AppExtensionManager.addExtension(
      FloorplanBuilderExtension.class.getName());
  }

  /**
   * @see com.torvibex.tool.extension.Extension#unregister()
   */
  @Override
  public final void unregister()
    throws Exception {
    AppExtensionManager.removeExtension(
      FloorplanBuilderExtension.class.getName());
  }
}
