/**
 * Declares the module's dependencies, exports the gis packages and module_ext_gen_gis, and
 * provides ModuleResources as a ResourceLoader.
 */
module ext.gen.gis {
    requires edl.framework;
    requires core.orbit;
    requires java.desktop;
    requires core.appframework;
    requires core.uif;
    requires core.tool;

    exports module_ext_gen_gis;
    exports com.torvibex.app.ext.gis;
    exports com.torvibex.app.ext.gis.client;
    exports com.torvibex.app.ext.gis.publics;

    provides com.torvibex.tool.resource.ResourceLoader with module_ext_gen_gis.ModuleResources;
}
