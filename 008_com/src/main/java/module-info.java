/**
* Back end server to display and manage GIS data
*/

module eos.server {

	// This package holds ModuleResources, the ResourceLoader provider registered at the end of
	// this module.
	exports module_eos_server;
	exports com.torvibex.orbitx.server;
	exports com.torvibex.orbitx.server.admin;
	exports com.torvibex.orbitx.server.config;
	exports com.torvibex.orbitx.server.data;
	exports com.torvibex.orbitx.server.login;
	exports com.torvibex.orbitx.server.plugin;
	exports com.torvibex.orbitx.server.publics;
	exports com.torvibex.orbitx.server.render;

	// Needed for the java.awt and javax.swing types that OrbitServerApplication is written
	// against.
	requires java.desktop;
	requires java.sql;
	requires core.tool;
	requires core.license;
	requires core.orbit;
	requires core.appservices;
	requires eos.client;

	// Registers ModuleResources so that ServiceLoader lookups of ResourceLoader find it.
	provides com.torvibex.tool.resource.ResourceLoader with module_eos_server.ModuleResources;

}
