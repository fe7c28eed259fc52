/**
 * Declares the softcopy extension module: it reads the desktop module and the core, driver and
 * mapping modules it builds on, exports its packages, and supplies a ResourceLoader through the
 * service loader.
 */
module ext.ind.softcopy {
    requires java.desktop;

    requires core.tool;
    requires core.license;
    requires core.orbit;
    requires core.uif;
    requires core.appframework;

    requires driver.pointcloud;
    requires driver.photo;
    requires driver.dem;

    requires edl.framework;

    requires ext.ind.mapping;
    requires ext.ind.mobile.mapping;

    exports module_ext_ind_softcopy;
    exports com.torvibex.app.ext.softcopy;
    exports com.torvibex.app.ext.softcopy.control;
    exports com.torvibex.app.ext.softcopy.manager;
    exports com.torvibex.app.ext.softcopy.model;
    exports com.torvibex.app.ext.softcopy.overlay;

    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_softcopy.ModuleResources;
}
