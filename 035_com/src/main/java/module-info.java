/**
 * Declares the photo locator module: it exports the extension packages, requires `java.desktop`,
 * the metadata extractor and the core modules, and provides a resource loader service.
 */
module ext.ind.photolocator {

    exports module_ext_ind_photolocator;
    exports com.torvibex.app.ext.photolocator;

    requires java.desktop;
    requires metadata.extractor;
    exports com.torvibex.app.ext.photolocator.dataset;
    exports com.torvibex.app.ext.photolocator.function;
    exports com.torvibex.app.ext.photolocator.interactive;
    exports com.torvibex.app.ext.photolocator.memo;
    exports com.torvibex.app.ext.photolocator.photo;
    exports com.torvibex.app.ext.photolocator.photolist;
    exports com.torvibex.app.ext.photolocator.thumb;
    exports com.torvibex.app.ext.photolocator.util;
    // Required orbit modules
    requires core.tool;
    requires core.toolx;
    requires core.license;
    requires core.orbit;
    requires core.uif;
    requires core.interactive;
    requires core.appframework;

    // `ModuleResources` is offered as a `ResourceLoader` implementation for service lookup.
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_photolocator.ModuleResources;
}
