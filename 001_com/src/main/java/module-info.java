/** Backdrop extension module **/
module ext.ind.backdrop {
    // Require JAVA
    requires java.desktop;

    // Requires torvibex modules
    requires core.tool;
    requires core.toolx;
    requires core.orbit;
    requires core.uif;
    requires core.appframework;

    // Requires OrbitX modules
    requires driver.photo;

    // Needed because ControlCenter builds its panel from PhotoLocator, PhotoBrowser and Photo in
    // the com.torvibex.app.ext.photolocator packages.
    requires ext.ind.photolocator;

    // Export public API
    exports module_ext_ind_backdrop;
    exports com.torvibex.app.ext.backdrop;
    exports com.torvibex.app.ext.backdrop.components;
    exports com.torvibex.app.ext.backdrop.layer;
    exports com.torvibex.app.ext.backdrop.photolocator;
    exports com.torvibex.app.ext.backdrop.publics;

    // Registers ModuleResources as an implementation of the ResourceLoader service, so
    // ServiceLoader lookups of that interface can find it without a direct reference to this
    // module.
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_backdrop.ModuleResources;
}
