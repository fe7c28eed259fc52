/**
 * Module information descriptor
 */

module ext.gen.cloud3dm {
    requires java.desktop;
    requires core.tool;
    requires core.orbit;
    requires core.uif;
    requires core.appframework;
    requires core.mapping3d;
    // This package sits outside the com.torvibex tree and holds the ModuleResources class
    // registered below.
    exports module_ext_gen_cloud3dm;
    exports com.torvibex.app.ext.cloud3dm;
    exports com.torvibex.app.ext.cloud3dm.control;
    exports com.torvibex.app.ext.cloud3dm.model;
    exports com.torvibex.app.ext.cloud3dm.symbols;
    exports com.torvibex.app.ext.cloud3dm.tab;
    // Registers ModuleResources as a ResourceLoader service provider, so ServiceLoader lookups of
    // ResourceLoader can find this module's resources.
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_gen_cloud3dm.ModuleResources;
}
