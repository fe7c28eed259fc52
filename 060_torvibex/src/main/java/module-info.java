/**
 * Declares the module that exports the OGC driver package together with the GML, OGC, WFS, WMS,
 * WMTS, TMS, schema and service-client packages, and requires the standard driver and core orbit
 * and tool modules.
 */
module driver.wms {
    exports com.torvibex.orbitx.driver.ogc;
    exports com.torvibex.plugin.gml.model;
    exports com.torvibex.plugin.ogc.model;
    exports com.torvibex.plugin.ogc.request;
    exports com.torvibex.plugin.wfs.model;
    exports com.torvibex.plugin.wfs.orbit;
    exports com.torvibex.plugin.wfs.request;
    exports com.torvibex.plugin.wms.model;
    exports com.torvibex.plugin.wms.orbit;
    exports com.torvibex.plugin.wms.request;
    exports com.torvibex.plugin.wmts.model;
    exports com.torvibex.plugin.wmts.orbit;
    exports com.torvibex.plugin.wmts.request;
    exports com.torvibex.plugin.wsc.model;
    exports com.torvibex.plugin.wsc.util;
    exports com.torvibex.plugin.tms.model;
    exports com.torvibex.plugin.tms.service;
    exports com.torvibex.plugin.schema.model;
    exports module_driver_wms;

    // ModuleResources is offered as a ResourceLoader service, so ServiceLoader lookups for that
    // interface can find it.
    provides com.torvibex.tool.resource.ResourceLoader with
            module_driver_wms.ModuleResources;

    requires java.desktop;
    requires driver.standard;
    requires core.orbit;
    requires core.tool;
    requires core.toolx;
}
