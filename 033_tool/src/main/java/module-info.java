/**
 * Declares the tools application module. It pulls in the platform modules for desktop UI,
 * scripting and SQL, plus the core framework, the data drivers, licensing and the extension
 * modules that its tool packages build on. It exports each tool package, such as the buffer
 * package, so that other modules can reach their public types. It also registers a ResourceLoader
 * service implementation.
 */
module app.torvibex.tools {
    // Supplies the Swing and AWT types used here, such as the combo box model, the JPanel walked
    // by the wizard and the Graphics2D drawn on by the viewport overlay.
    requires java.desktop;
    requires java.scripting;
    requires java.sql;
    requires core.appframework;
    requires core.imagetools;
    requires core.orbit;
    requires core.detection;
    requires core.tool;
    requires core.toolx;
    requires core.uif;
    requires core.interactive;

    requires driver.pointcloud;
    requires driver.gltf;
    requires driver.dem;
    requires driver.kml;
    requires driver.wms;
    requires driver.spatial.sql;
    requires driver.standard;

    requires core.license;

    requires ext.ind.feature.detection;
    requires ext.ind.gps.photography;
    requires ext.ind.mapping;




    // Exports the package holding ModuleResources, the class named as the service provider at the
    // end of this declaration.
    exports module_app_torvibex_tools;

    // Makes the buffer wizard, its jobs and tasks, and the buffer overlay renderer visible to
    // other modules.
    exports com.torvibex.app.torvibex.tool.buffer;
    exports com.torvibex.app.torvibex.tool.centerline;
    exports com.torvibex.app.torvibex.tool.clipextract;
    exports com.torvibex.app.torvibex.tool.clipextract.panel;
    exports com.torvibex.app.torvibex.tool.clipextract.panel.ext;
    exports com.torvibex.app.torvibex.tool.clipextract.wizard;
    exports com.torvibex.app.torvibex.tool.clustering;
    exports com.torvibex.app.torvibex.tool.console;
    exports com.torvibex.app.torvibex.tool.convert_2d_to_3d;
    exports com.torvibex.app.torvibex.tool.create.database_connection;
    exports com.torvibex.app.torvibex.tool.create.database_resource;
    exports com.torvibex.app.torvibex.tool.create.web_connection;
    exports com.torvibex.app.torvibex.tool.dataset;
    exports com.torvibex.app.torvibex.tool.dem;
    exports com.torvibex.app.torvibex.tool.density;
    exports com.torvibex.app.torvibex.tool.geocode;
    exports com.torvibex.app.torvibex.tool.georeference;
    exports com.torvibex.app.torvibex.tool.georeferencing;
    exports com.torvibex.app.torvibex.tool.georeferencing.core;
    exports com.torvibex.app.torvibex.tool.georeferencing.geom;
    exports com.torvibex.app.torvibex.tool.grid;
    exports com.torvibex.app.torvibex.tool.image;
    exports com.torvibex.app.torvibex.tool.insights;
    exports com.torvibex.app.torvibex.tool.join;
    exports com.torvibex.app.torvibex.tool.license_restrictions;
    exports com.torvibex.app.torvibex.tool.pointcloud;
    exports com.torvibex.app.torvibex.tool.search_geocode;
    exports com.torvibex.app.torvibex.tool.segments;
    exports com.torvibex.app.torvibex.tool.split_by_area;
    exports com.torvibex.app.torvibex.tool.strip_attributes;
    exports com.torvibex.app.torvibex.tool.tile_map;
    exports com.torvibex.app.torvibex.tool.tin;
    exports com.torvibex.app.torvibex.tool.util;
    exports com.torvibex.app.torvibex.tool.vector_data;

    // A ServiceLoader lookup for ResourceLoader finds ModuleResources. By the module rules, that
    // class needs a public no-argument constructor or a public static provider() method.
    provides com.torvibex.tool.resource.ResourceLoader with module_app_torvibex_tools.ModuleResources;
}
