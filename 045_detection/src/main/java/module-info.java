/**
 * Declares the core.detection module. It needs the desktop and SQL platform modules, several
 * project modules and JNA, registers a resource loader as a service, and exports the detection
 * package along with its detector, insight, model, multiset and utility subpackages.
 */
module core.detection {
    // java.desktop supplies java.awt, which DetectedSpatialAttribute uses for Color.
    requires java.desktop;
    requires java.sql;
    // requires static makes JNA needed at compile time but optional at run time, so the module can
    // load without it.
    requires static com.sun.jna;
    requires core.tool;
    requires core.orbit;
    requires core.license;
    requires driver.photo;
    // Makes ModuleResources discoverable to ServiceLoader lookups for the ResourceLoader
    // interface.
    provides com.torvibex.tool.resource.ResourceLoader with module_core_detection.ModuleResources;
    exports module_core_detection;
    exports com.torvibex.detection;
    exports com.torvibex.detection.detector.annotations;
    exports com.torvibex.detection.detector.dataset;
    exports com.torvibex.detection.detector.function;
    exports com.torvibex.detection.detector.model;
    exports com.torvibex.detection.detector.pixels;
    exports com.torvibex.detection.detector.segmentation;
    exports com.torvibex.detection.insight;
    exports com.torvibex.detection.insight.detector;
    exports com.torvibex.detection.insight.detector.model;
    exports com.torvibex.detection.insight.model;
    exports com.torvibex.detection.insight.publics;
    exports com.torvibex.detection.insight.scene;
    exports com.torvibex.detection.insight.scene.model;
    exports com.torvibex.detection.insight.sdk;
    exports com.torvibex.detection.insight.service;
    exports com.torvibex.detection.listeners;
    exports com.torvibex.detection.model;
    exports com.torvibex.detection.multiset;
    exports com.torvibex.detection.multiset.publics;
    exports com.torvibex.detection.util.attachment;
    exports com.torvibex.detection.util.clash;
    exports com.torvibex.detection.util.cross_section;
    exports com.torvibex.detection.util.mask;
    exports com.torvibex.detection.util.parameters;
    exports com.torvibex.detection.util.point_cloud;
    exports com.torvibex.detection.util.shape;
    exports com.torvibex.detection.util.snapshots;
    exports com.torvibex.detection.util.template;
    exports com.torvibex.detection.util.test;
    exports com.torvibex.detection.util.trim;
    exports com.torvibex.detection.util.volume;
}
