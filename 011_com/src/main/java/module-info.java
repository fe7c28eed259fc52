/**
 * The standard resource driver module.
 */
module driver.standard {

	/*
	Java runtime module dependencies.
	 */
	requires java.desktop;

	/*
	Platform module dependencies.
	 */
	requires core.tool;
	requires core.toolx;
	requires core.orbit;

	/*
	Package exports.
	 */
	exports module_driver_standard;

	/*
	Resource format driver exports.
	 */
	exports com.torvibex.orbitx.driver.csv;
	// Each driver package is exported so code in other modules can reach its public classes.
	// Dropping an export hides that format's driver classes outside this module.
	exports com.torvibex.orbitx.driver.obj;
	exports com.torvibex.orbitx.driver.ocr;
	exports com.torvibex.orbitx.driver.ovf;
	exports com.torvibex.orbitx.driver.oxf;
	exports com.torvibex.orbitx.driver.shape;
	exports com.torvibex.orbitx.driver.shp;
	exports com.torvibex.orbitx.driver.stl;
	exports com.torvibex.orbitx.driver.geoimage;
    exports com.torvibex.orbitx.driver.dxfwriter;
    exports com.torvibex.orbitx.driver.ovt;
    exports com.torvibex.orbitx.driver.ovft;
	exports com.torvibex.orbitx.driver.ply;

	/*
	Resource loader providers.
	 */
	provides com.torvibex.tool.resource.ResourceLoader with module_driver_standard.ModuleResources;

}
