/**
 * This module handles SQL databases where the spatial extension is OracleSpatial,
 * compatible with Oracle10.
 */
module driver.oracle10spatial
{
	// The Oracle driver and spatial libraries are required at compile time but optional at run
	// time.
	requires static ora10.ojdbc14;
	requires static ora10.sdoapi;
	
	requires java.sql;
	requires java.desktop;
	
	requires core.orbit;
	requires core.tool;
	
	requires driver.spatial.sql;
	
	exports module_driver_oracle10spatial;
	exports com.torvibex.orbitx.driver.spatialsql.oracle10;
	
	provides com.torvibex.tool.resource.ResourceLoader with module_driver_oracle10spatial.ModuleResources;
}
