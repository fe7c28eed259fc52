/**
 * Declares the triangle mesh driver module, which exports its mesh, city model and texture
 * packages and requires java.desktop for the AWT images used in texture page packing.
 */
module driver.triangle.mesh {
	exports module_driver_triangle_mesh;
	exports com.torvibex.orbitx.mesh.overview;
	exports com.torvibex.orbitx.mesh.rendergl;
	exports com.torvibex.orbitx.mesh.util;
	exports com.torvibex.orbitx.mesh.citymodel;
	exports com.torvibex.orbitx.mesh.dataset;
	exports com.torvibex.orbitx.mesh.textureset;
	requires java.desktop;
	requires core.tool;
	requires core.orbit;
	requires driver.gltf;
	requires driver.standard;
	// Registers ModuleResources as a ResourceLoader implementation, so a ServiceLoader lookup of
	// that service can find it.
	provides com.torvibex.tool.resource.ResourceLoader with module_driver_triangle_mesh.ModuleResources;
}
