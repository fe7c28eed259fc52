/**
 * Declares the compare extension module, which needs the desktop API and core modules, exports its
 * packages, and provides a ResourceLoader implementation through the service loader.
 */
module ext.gen.compare {
    // Needed for the Swing JPanel used by CompareExtension.
    requires java.desktop;
    requires core.tool;
    requires core.orbit;
    requires core.uif;
    requires core.appframework;

    // Export
    exports module_ext_gen_compare;
    exports com.torvibex.app.ext.compare;
    exports com.torvibex.app.ext.compare.control;
    exports com.torvibex.app.ext.compare.function;
    exports com.torvibex.app.ext.compare.panel;
    exports com.torvibex.app.ext.compare.viewport;


    // Provider
    provides com.torvibex.tool.resource.ResourceLoader
            with module_ext_gen_compare.ModuleResources;
}
