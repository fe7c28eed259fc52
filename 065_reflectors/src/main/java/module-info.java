/**
 * Declares the reflectors module, its required framework, detection, licensing, point-cloud and
 * mapping modules, and the packages it exports.
 */
module ext.ind.reflectors {
    requires java.desktop;
    requires core.appframework;
    requires core.orbit;
    requires core.detection;
    requires core.tool;
    requires core.uif;
    requires core.interactive;
    requires core.license;
    requires driver.pointcloud;
    requires edl.framework;
    requires ext.ind.mapping;
    requires ext.ind.mobile.mapping;

    exports com.torvibex.app.ext.reflectors;
    exports com.torvibex.app.ext.reflectors.analyze;
    exports com.torvibex.app.ext.reflectors.control;
    exports com.torvibex.app.ext.reflectors.datatype;
    exports com.torvibex.app.ext.reflectors.model;
    exports module_ext_ind_reflectors;

    // Registers ModuleResources as a ResourceLoader implementation, which ServiceLoader can
    // discover.
    provides com.torvibex.tool.resource.ResourceLoader with
            module_ext_ind_reflectors.ModuleResources;
}
