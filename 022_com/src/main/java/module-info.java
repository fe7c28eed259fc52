/**
 * Declares the extension's module: it reads the desktop, orbit, tool, UI and framework modules,
 * exports the extension's packages including its control package, and registers ModuleResources as
 * its ResourceLoader implementation for service lookup.
 */
module ext.ind.parallel.extraction
{
    requires java.desktop;
    requires core.orbit;
    requires core.tool;
    requires core.macwidgets;
    requires core.detection;
    requires core.uif;
    requires ext.ind.mobile.mapping;
    requires driver.pointcloud;
    requires edl.framework;
    
    requires core.interactive;
    requires ext.ind.mapping;
    requires core.appframework;

    exports module_ext_ind_parallel_extraction;
    exports com.torvibex.app.ext.parallel_extraction;
    exports com.torvibex.app.ext.parallel_extraction.control;
    exports com.torvibex.app.ext.parallel_extraction.datatype;
    exports com.torvibex.app.ext.parallel_extraction.manager;
    exports com.torvibex.app.ext.parallel_extraction.model;
    exports com.torvibex.app.ext.parallel_extraction.overlay;

    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_parallel_extraction.ModuleResources;

}
