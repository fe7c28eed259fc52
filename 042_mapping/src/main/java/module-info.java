/**
 * Declares the module: it reads java.desktop and the listed core, driver and publisher modules,
 * exports the mapping packages for other modules to use, and registers ModuleResources as a
 * ResourceLoader service implementation.
 */
module ext.ind.mapping {
    requires java.desktop;
    requires core.tool;
    requires core.toolx;
    requires core.orbit;
    requires core.detection;
    requires core.uif;
    requires core.appframework;
    requires core.imagetools;
    requires driver.standard;
    requires driver.dem;
    requires driver.photo;
    requires driver.pointcloud;
    requires ext.ind.publisher;
    exports module_ext_ind_mapping;
    exports com.torvibex.app.ext.mapping;
    exports com.torvibex.app.ext.mapping.client;
    exports com.torvibex.app.ext.mapping.license_restrictions;
    exports com.torvibex.app.ext.mapping.logging;
    exports com.torvibex.app.ext.mapping.metadata;
    exports com.torvibex.app.ext.mapping.model;
    exports com.torvibex.app.ext.mapping.request;
    exports com.torvibex.app.ext.mapping.util;
    exports com.torvibex.app.ext.mapping.util.dem;
    exports com.torvibex.app.ext.mapping.util.pointcloud;
    exports com.torvibex.app.ext.mapping.util.template;
    exports com.torvibex.app.ext.mapping.util.underground;
    // ServiceLoader lookups for ResourceLoader will find ModuleResources from this module.
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_mapping.ModuleResources;
}
