/**
 * Declares the Oracle 11 spatial driver module, which exports its style package and registers a
 * resource loader for the tool core.
 */
module driver.oracle11spatial {

  // Supplies java.awt.Color, used by the style classes.
  requires java.desktop;
  requires java.sql;

  // Requirements specific to this module
  requires static ora11.ojdbc5;
  // Static requires are needed at compile time but optional at run time.
  requires static ora11.sdoapi;

  requires core.tool;
  requires core.orbit;

  requires driver.spatial.sql;

  exports module_driver_oracle11spatial;
  exports com.torvibex.orbitx.driver.spatialsql.oracle11;

  // Resources for this module
  provides com.torvibex.tool.resource.ResourceLoader with module_driver_oracle11spatial.ModuleResources;

}
