/**
 * Declares the inventory suite module. It reads the desktop and SQL platform modules plus the
 * application's framework, tool, license, spatial, photo and client/server modules, exports its
 * packages and registers ModuleResources as its ResourceLoader service.
 */
module ext.ind.inventory.suite {
    // Supplies the Swing types, such as JComponent, that the wizards return.
    requires java.desktop;
    requires java.sql;
    requires core.appframework;
    requires core.appservices;
    requires driver.spatial.sql;
    requires driver.photo;
    requires edl.framework;
    requires core.orbit;
    requires core.detection;
    requires core.tool;
    requires core.toolx;
    requires core.license;
    requires core.uif ;
    requires eos.client;
    requires eos.server;
    requires ext.gen.bi.report;
    requires ext.ind.photolocator;
    requires ext.ind.mobile.mapping;
    requires ext.ind.mapping;
    requires ext.ind.gps.photography;

    // Public types in the listed packages are accessible to any module that reads this one; any
    // package left out stays internal.
    exports module_ext_ind_inventory_suite;
    exports com.torvibex.app.ext.inventory_suite;
    exports com.torvibex.app.ext.inventory_suite.client;
    exports com.torvibex.app.ext.inventory_suite.file_formats;
    exports com.torvibex.app.ext.inventory_suite.integration;
    exports com.torvibex.app.ext.inventory_suite.mamt;
    exports com.torvibex.app.ext.inventory_suite.model;
    exports com.torvibex.app.ext.inventory_suite.overlay;
    exports com.torvibex.app.ext.inventory_suite.panels;
    exports com.torvibex.app.ext.inventory_suite.photo;
    exports com.torvibex.app.ext.inventory_suite.project;
    exports com.torvibex.app.ext.inventory_suite.publics;
    exports com.torvibex.app.ext.inventory_suite.server;
    exports com.torvibex.app.ext.inventory_suite.stappen;
    exports com.torvibex.app.ext.inventory_suite.thema;
    exports com.torvibex.app.ext.inventory_suite.verify;
    // Lets ServiceLoader find ModuleResources when it looks up ResourceLoader implementations.
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_inventory_suite.ModuleResources;

}
