/**
 * This module access Bentley ConnectionClient in order to get Bentley API tokens for the services.
 */
@SuppressWarnings("requires-automatic")
module platform.bentley {
	// Declared static so JNA is required at compile time but optional at run time; callers must
	// tolerate its absence.
	requires java.desktop;
	requires static com.sun.jna;
	requires core.license;
	requires core.tool;
	requires core.toolx;
	requires core.uif;
	requires driver.storage;
	exports module_platform_bentley;
	exports com.torvibex.platform.bentley;
	exports com.torvibex.platform.bentley.bci;
	exports com.torvibex.platform.bentley.connectclient;
	exports com.torvibex.platform.bentley.contextshare;
	provides com.torvibex.tool.resource.ResourceLoader with module_platform_bentley.ModuleResources;
}
