/**
 * Declares the WMS publishing module, listing the modules it requires and the packages it exports.
 */
module service.wms.publishing {
    requires java.desktop;
    requires core.tool;
    requires core.toolx;
    requires core.license;
    requires core.orbit;
    requires core.appservices;
    requires driver.wms;
    requires eos.client;
    requires eos.server;

    exports module_service_wms_publishing;
    exports com.torvibex.orbitx.ogc_wms;
    exports com.torvibex.orbitx.ogc_wms.config;
    exports com.torvibex.orbitx.ogc_wms.v1_1_0;

    // Registers ModuleResources as this module's ResourceLoader service implementation.
    provides com.torvibex.tool.resource.ResourceLoader with module_service_wms_publishing.ModuleResources;
}
