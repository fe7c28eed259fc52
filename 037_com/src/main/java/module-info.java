/**
 * Declares the driver.photo module, which needs java.desktop for the AWT image and geometry
 * classes plus the core modules. It registers ModuleResources as a ResourceLoader provider and
 * exports its packages.
 */
module driver.photo {

	requires java.desktop;
	requires core.tool;
	requires core.toolx;
	requires core.license;
	requires core.script;
	requires core.orbit;

	provides com.torvibex.tool.resource.ResourceLoader with module_driver_photo.ModuleResources;

	exports module_driver_photo;
	exports com.torvibex.orbitx.photo.distortion;
	exports com.torvibex.orbitx.photo.photo;
	exports com.torvibex.orbitx.photo.project;
	exports com.torvibex.orbitx.photo.rendergl;
	exports com.torvibex.orbitx.photo.script;
	exports com.torvibex.orbitx.photo.script.natives.photo;
	exports com.torvibex.orbitx.photo.util;

}
