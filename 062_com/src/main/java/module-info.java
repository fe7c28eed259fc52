/**
 * Module extension of the 'trees' project
 */
module ext.ind.trees {

    /**************************/
    /* REQUIRES (dependencies) */
    /**************************/
    requires java.desktop;
    // Each requires line makes that module's exported packages readable here; if a required module
    // is absent, the module system refuses to start this one.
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

    /**************************/
    /* EXPORTS */
    /**************************/
    exports module_ext_ind_trees;
    // Exporting this package makes TreesExtension, the extension entry class, reachable from the
    // application's modules.
    exports com.torvibex.app.ext.trees;
    exports com.torvibex.app.ext.trees.analyze;
    // ControlPanel lives here; both TreesExtension and AnalyzeTrees depend on it.
    exports com.torvibex.app.ext.trees.control;
    exports com.torvibex.app.ext.trees.datatype;
    exports com.torvibex.app.ext.trees.model;

    /**************************/
    /* PROVIDES */
    /**************************/
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_trees.ModuleResources;
}
