/**
 * Declares the calibration extension's module. It reads the desktop, tool, UI, photo, point cloud
 * and mapping modules it builds on, exports its packages to other modules and offers a resource
 * loader as a service.
 */
module ext.ind.post.collection.calibration {
    requires java.desktop;
    requires core.macwidgets;
    requires core.tool;
    requires core.orbit;
    requires core.uif;
    requires core.license;
    requires core.interactive;
    requires core.appframework;
    requires driver.photo;
    requires tool.photo;
    requires driver.pointcloud;
    requires edl.framework;
    requires ext.ind.mapping;
    requires ext.ind.mobile.mapping;
    exports module_ind_post_collection_calibration;
    exports com.torvibex.app.ext.post_collection_calibration;
    exports com.torvibex.app.ext.post_collection_calibration.apply;
    exports com.torvibex.app.ext.post_collection_calibration.control;
    exports com.torvibex.app.ext.post_collection_calibration.datatype;
    exports com.torvibex.app.ext.post_collection_calibration.function;
    exports com.torvibex.app.ext.post_collection_calibration.leverarm;
    exports com.torvibex.app.ext.post_collection_calibration.manager;
    exports com.torvibex.app.ext.post_collection_calibration.model;
    exports com.torvibex.app.ext.post_collection_calibration.overlay;
    // ServiceLoader finds ModuleResources as a ResourceLoader. It must be public with a public
    // no-argument constructor or a public static provider method.
    provides com.torvibex.tool.resource.ResourceLoader with module_ind_post_collection_calibration.ModuleResources;
}
