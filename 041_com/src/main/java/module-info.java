/**
 * Declares the module's dependencies, exports the extension and configuration packages, and
 * registers ModuleResources as its ResourceLoader service implementation.
 */
module service.wfs.publishing {
    requires java.desktop;
    requires core.tool;
    requires core.toolx;
    requires core.license;
    requires core.orbit;
    requires core.appservices;
    requires driver.wms;
    requires eos.server;

    // Exports (public)
    exports module_service_wfs_publishing;
    exports com.torvibex.orbitx.ogc_wfs;
    exports com.torvibex.orbitx.ogc_wfs.config;

    // Service loaders
    provides com.torvibex.tool.resource.ResourceLoader
            with module_service_wfs_publishing.ModuleResources;
}
