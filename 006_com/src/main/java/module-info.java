/**
 * Declares the licence module. It requires the desktop, preferences and two project modules, takes
 * JNA and dtools only at compile time, exports the licence packages and provides ModuleResources
 * as a ResourceLoader.
 */
module core.license {
    requires java.desktop;
    requires java.prefs;
    requires core.tool;
    requires core.toolx;
    requires static com.sun.jna;
    requires static dtools;

    exports module_core_license;
    exports com.torvibex.toolx.license;
    exports com.torvibex.toolx.license.engine;
    exports com.torvibex.toolx.license.engine.network;
    exports com.torvibex.toolx.license.ui;
	exports com.torvibex.toolx.license.ui.activation;
	exports com.torvibex.toolx.license.util;
	
    provides com.torvibex.tool.resource.ResourceLoader with module_core_license.ModuleResources;
}
