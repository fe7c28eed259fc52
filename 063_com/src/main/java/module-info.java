/**
 * Declares the module that holds the clash detection extension. It reads the desktop, core tool,
 * orbit, detection, UI, license and related extension modules, exports the extension packages, and
 * registers its module resources as a ResourceLoader service.
 */
module ext.ind.clash.detection {

    /**
     * This component contains the code of the 'Orbit Clash Detection' extension.
     */

    /** required libraries **/
    requires java.desktop;

    requires core.macwidgets;
    requires core.tool;
    requires core.orbit;
    requires core.detection;

    requires core.uif;
    requires core.interactive;
    requires core.appframework;
    requires core.license;

    requires driver.pointcloud;

    requires edl.framework;

    requires ext.ind.backdrop;
    requires ext.ind.mapping;
    requires ext.ind.mobile.mapping;
    requires ext.ind.publisher;

    /** exported packages **/
    exports module_ext_ind_clash_detection;
    exports com.torvibex.app.ext.clash_detection2;
    exports com.torvibex.app.ext.clash_detection2.control;
    exports com.torvibex.app.ext.clash_detection2.datatype;
    exports com.torvibex.app.ext.clash_detection2.analyze;
    exports com.torvibex.app.ext.clash_detection2.model;

    // Registered so that ServiceLoader lookups for ResourceLoader find ModuleResources from this
    // module.
    provides com.torvibex.tool.resource.ResourceLoader
            with module_ext_ind_clash_detection.ModuleResources;
}
