/**
 * Declares the delivery extension module: it needs java.desktop for Swing and AWT, the core
 * framework modules and four other extension modules, exports its packages, and provides a
 * ResourceLoader implementation.
 */
module ext.ind.delivery2 {
    requires java.desktop;
    requires core.tool;
    requires core.toolx;
    requires core.license;
    requires core.orbit;
    requires core.uif;
    requires core.interactive;
    requires driver.pointcloud;
    requires core.appframework;
    
    // extensions
    requires ext.ind.consolidation;
    requires ext.ind.mapping;
    requires ext.ind.mobile.mapping;
    requires ext.ind.publisher;

 
    exports module_ext_ind_delivery2;
    exports com.torvibex.app.ext.delivery2;
    exports com.torvibex.app.ext.delivery2.control;
    exports com.torvibex.app.ext.delivery2.datatype;
    exports com.torvibex.app.ext.delivery2.manager;
    exports com.torvibex.app.ext.delivery2.model;
    exports com.torvibex.app.ext.delivery2.overlay;
    exports com.torvibex.app.ext.delivery2.process;
    exports com.torvibex.app.ext.delivery2.publics;
    
    // Registers ModuleResources so ServiceLoader lookups of ResourceLoader find it.
    provides com.torvibex.tool.resource.ResourceLoader with
    	module_ext_ind_delivery2.ModuleResources;

}
