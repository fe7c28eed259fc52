/**
 * Declares the application framework module, exporting its framework packages and providing a
 * ResourceLoader implementation.
 */
module core.appframework {
    requires java.desktop;

    requires core.tool;
    requires core.orbit;
    requires core.uif;

    exports module_core_appframework;
    exports com.torvibex.app.framework;
    exports com.torvibex.app.framework.workspace;

    provides com.torvibex.tool.resource.ResourceLoader with module_core_appframework.ModuleResources;
}
