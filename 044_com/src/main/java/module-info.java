/**
 * Declares the volume extension module: it depends on the desktop, core tool, detection, interface
 * and framework modules and the contour-lines extension, exports its packages, and provides a
 * ResourceLoader service implementation.
 */
module ext.ind.volume {

    requires java.desktop;

    requires core.tool;
    requires core.orbit;
    requires core.detection;

    requires core.uif;
    requires core.interactive;
    requires core.appframework;
    requires core.report;
    requires driver.pointcloud;


    requires ext.ind.contour.lines;

    exports module_ext_ind_volume;
    exports com.torvibex.app.ext.volume;
    exports com.torvibex.app.ext.volume.analyze;
    exports com.torvibex.app.ext.volume.control;
    exports com.torvibex.app.ext.volume.datatype;
    exports com.torvibex.app.ext.volume.manager;
    exports com.torvibex.app.ext.volume.model;

    provides com.torvibex.tool.resource.ResourceLoader
            with module_ext_ind_volume.ModuleResources;
}
