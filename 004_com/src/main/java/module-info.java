/**
 * Declares the floorplan builder module, the core modules it needs, its two exported packages and
 * its resource loader.
 */
module ext.ind.floorplan.builder {
    requires core.tool;
    requires java.desktop;
    requires core.toolx;
    requires core.license;
    requires core.orbit;
    requires core.uif;
    requires core.interactive;
    requires core.appframework;

    exports com.torvibex.app.ext.floorplan_builder;
    exports module_ext_ind_floorplan_builder;

    // Lets ServiceLoader lookups of ResourceLoader find ModuleResources.
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_floorplan_builder.ModuleResources;
}
