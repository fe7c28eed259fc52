/**
 * Declares which modules this code needs, exports the glTF, 3D Tiles, city model and I3S packages,
 * and registers a resource loader service.
 */
module driver.gltf {

    requires java.desktop;
    requires com.sun.jna;

    requires core.tool;
    requires core.orbit;

    requires driver.standard;
    requires driver.pointcloud;

    exports module_driver_gltf;
    exports com.torvibex.orbitx.c3dtiles;
    exports com.torvibex.orbitx.c3dtiles.tools;
    exports com.torvibex.orbitx.c3dtiles.util;

    exports com.torvibex.orbitx.citymodel;

    exports com.torvibex.orbitx.gltf;

    exports com.torvibex.orbitx.i3s;

    // Lets ServiceLoader lookups for ResourceLoader find ModuleResources.
    provides com.torvibex.tool.resource.ResourceLoader with module_driver_gltf.ModuleResources;

}
