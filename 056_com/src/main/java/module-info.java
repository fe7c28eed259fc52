/**
 * Declares the clearance-checker module. It depends on the desktop, core, driver and framework
 * modules and on two mapping extension modules. It exports its entry package and every feature
 * package, and registers a ResourceLoader implementation.
 */
module ext.ind.clearance.checker {
    requires java.desktop;

    requires core.tool;
    requires core.license;
    requires core.orbit;
    requires core.detection;
    requires core.uif;
    requires core.interactive;
    requires core.appframework;
    requires driver.pointcloud;
    requires edl.framework;

    requires ext.ind.mapping;
    requires ext.ind.mobile.mapping;

    exports module_ext_ind_clearance_checker;
    exports com.torvibex.app.ext.clearance_checker;
    exports com.torvibex.app.ext.clearance_checker.control;
    exports com.torvibex.app.ext.clearance_checker.model;
    exports com.torvibex.app.ext.clearance_checker.analyze;
    exports com.torvibex.app.ext.clearance_checker.datatype;
    exports com.torvibex.app.ext.clearance_checker.tab;
    exports com.torvibex.app.ext.clearance_checker.manager;
    // Lets the ServiceLoader find this module's resources through the ModuleResources class.
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_clearance_checker.ModuleResources;
}
