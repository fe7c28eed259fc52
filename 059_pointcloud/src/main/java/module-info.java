/**
 * Declares the point cloud driver module, the modules it depends on, the packages it makes visible
 * to others and the resource loader it supplies as a service.
 */
module driver.pointcloud {
    requires java.desktop;
    // JNA lets code in this module call native libraries without writing JNI glue.
    requires com.sun.jna;
    
    requires core.tool;
    requires core.license;
    requires core.script;
    requires core.orbit;

    requires driver.standard;
    requires driver.photo;

    exports module_driver_pointcloud;

    // Exporting this package lets other modules reach the factory, which the registry takes by
    // class name.
    exports com.torvibex.orbitx.pointcloud.datatype;
    exports com.torvibex.orbitx.pointcloud.datatype.render;
    exports com.torvibex.orbitx.pointcloud.format.e57;
    exports com.torvibex.orbitx.pointcloud.format.las;
    exports com.torvibex.orbitx.pointcloud.format.las.file;
    exports com.torvibex.orbitx.pointcloud.format.laszip;
    exports com.torvibex.orbitx.pointcloud.format.ocp.file;
    exports com.torvibex.orbitx.pointcloud.format.opc;
    exports com.torvibex.orbitx.pointcloud.format.opc.file2;
    exports com.torvibex.orbitx.pointcloud.format.opc.file3;
    exports com.torvibex.orbitx.pointcloud.format.opc.util;
    exports com.torvibex.orbitx.pointcloud.format.pdal;
    exports com.torvibex.orbitx.pointcloud.format.vortex;
    exports com.torvibex.orbitx.pointcloud.formula;
    exports com.torvibex.orbitx.pointcloud.model;
    exports com.torvibex.orbitx.pointcloud.orbit;
    exports com.torvibex.orbitx.pointcloud.rendergl;
    exports com.torvibex.orbitx.pointcloud.script;
    exports com.torvibex.orbitx.pointcloud.script.natives.orbit.pointcloud.opc;
    exports com.torvibex.orbitx.pointcloud.tool.classification;
    exports com.torvibex.orbitx.pointcloud.tool.clearance;
    exports com.torvibex.orbitx.pointcloud.tool.panorama;
    exports com.torvibex.orbitx.pointcloud.tool.tin;
    exports com.torvibex.orbitx.pointcloud.tool.trajectory;
    exports com.torvibex.orbitx.pointcloud.util;
    exports com.torvibex.orbitx.pointcloud.viewclip;

    // Makes the module's resources discoverable through ServiceLoader under the ResourceLoader
    // service type.
    provides com.torvibex.tool.resource.ResourceLoader with module_driver_pointcloud.ModuleResources;
}
