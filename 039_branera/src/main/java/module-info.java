/**
 * Declares the module for this extension, including its dependencies on the core modules and on
 * the publisher, mapping and mobile mapping extension modules. It registers ModuleResources as its
 * ResourceLoader service and exports both of its packages.
 */
module ext.ind.mobile.mapping.agiv {

  /* Extensions */

  requires java.desktop;

  requires core.tool;
  requires core.toolx;
  requires core.license;
  requires core.orbit;

  requires core.uif;
  requires core.appframework;

  requires ext.ind.publisher;

  requires ext.ind.mapping;

  requires ext.ind.mobile.mapping;

  /* IOC */

  provides com.torvibex.tool.resource.ResourceLoader with
    module_ext_ind_mobile_mapping_agiv.ModuleResources;

  /* Exports */

  exports module_ext_ind_mobile_mapping_agiv;
  exports com.torvibex.app.ext.mobile_mapping_agiv;

}
