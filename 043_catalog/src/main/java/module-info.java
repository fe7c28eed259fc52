/**
 * Declares the catalog module with the desktop API, core libraries, photo, point-cloud and glTF
 * drivers, and the sibling extensions it calls. It exports its packages to other modules.
 */
module ext.ind.catalog
{
	requires java.desktop;

	requires core.tool;
	requires core.toolx;
	requires core.license;
	requires core.orbit;
	requires core.uif;
	requires core.appframework;
	requires core.mapping3d;
	requires driver.photo;
	requires driver.pointcloud;
	requires driver.gltf;

	requires ext.ind.consolidation;
	requires ext.ind.delivery;
	requires ext.ind.delivery2;
	requires ext.ind.mapping;
	requires ext.ind.mobile.mapping;
	requires ext.ind.publisher;
	requires ext.ind.trajectory;

	exports module_ext_ind_catalog;

	exports com.torvibex.app.ext.catalog;
	exports com.torvibex.app.ext.catalog.component;
	exports com.torvibex.app.ext.catalog.control;
	exports com.torvibex.app.ext.catalog.mapping.model;
	exports com.torvibex.app.ext.catalog.mapping.server;
	exports com.torvibex.app.ext.catalog.model;
	exports com.torvibex.app.ext.catalog.overlay;
	exports com.torvibex.app.ext.catalog.request;
	exports com.torvibex.app.ext.catalog.resources.model;
	exports com.torvibex.app.ext.catalog.resources.server;
	exports com.torvibex.app.ext.catalog.tabs;

	// Makes ModuleResources available to ServiceLoader lookups of ResourceLoader, which is how
	// this module's resources can be found.
	provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_catalog.ModuleResources;
}
