/**
 * Declares the storage driver module, its required modules and exported driver packages, and
 * registers ModuleResources as a ResourceLoader service.
 */
module driver.storage {
    requires java.desktop;
    requires azure.storage;
    requires com.fasterxml.jackson.core;
    requires core.tool;
    requires core.toolx;

    exports module_driver_storage;
    exports com.torvibex.toolx.storage.amazon;
    exports com.torvibex.toolx.storage.azure;
    exports com.torvibex.toolx.storage.http;
    exports com.torvibex.toolx.storage.orbit;

    provides com.torvibex.tool.resource.ResourceLoader with
            module_driver_storage.ModuleResources;
}
