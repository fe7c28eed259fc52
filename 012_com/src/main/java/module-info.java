/**
 * Declares the data conversion module: it requires the tool, orbit core and desktop modules,
 * exports four packages and provides a ResourceLoader implementation.
 */
module tool.dataconversion {
    requires core.tool;
    requires java.desktop;
    requires core.orbit;

    exports module_tool_dataconversion;
    exports com.torvibex.orbitx.dataconversion;
    exports com.torvibex.orbitx.dataconversion.util;
    exports com.torvibex.orbitx.dataconversion.ext;

    provides com.torvibex.tool.resource.ResourceLoader with module_tool_dataconversion.ModuleResources;
}
