/**
 * Declares the working-area module, which needs the desktop and core modules, exports its packages
 * and provides a ResourceLoader.
 */
module ext.gen.workingarea {
    requires java.desktop;
    requires core.tool;
    requires core.orbit;
    requires core.uif;
    requires core.appframework;
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_gen_workingarea.ModuleResources;
    exports module_ext_gen_workingarea;
    exports com.torvibex.app.ext.workingarea;
    exports com.torvibex.app.ext.workingarea.publics;
}
