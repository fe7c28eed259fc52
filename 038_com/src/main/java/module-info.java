/**
 * Declares the DEM driver module, exporting its datatype, stream and resource packages and
 * registering ModuleResources as the provider of the ResourceLoader service.
 */
module driver.dem {
    // exports :

    exports module_driver_dem; // for module resources
    exports com.torvibex.orbitx.dem.datatype;
    exports com.torvibex.orbitx.dem.stream;


    // requires :

    requires java.desktop;

    requires core.tool;
    requires core.license;
    requires core.orbit;

    requires driver.standard;


    // provides :

    provides com.torvibex.tool.resource.ResourceLoader with module_driver_dem.ModuleResources;

}
