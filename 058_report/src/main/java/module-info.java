/**
 * Declares the report extension module, which needs java.desktop and five core modules and exports
 * its public, model, importer, exporter and root report packages.
 */
module ext.gen.report {
    requires java.desktop;
    requires core.tool;
    requires core.toolx;
    requires core.orbit;
    requires core.uif;
    requires core.appframework;
    exports module_ext_gen_report;
    exports com.torvibex.app.ext.report.publics;
    exports com.torvibex.app.ext.report.model.customexception;
    exports com.torvibex.app.ext.report.model.elements;
    exports com.torvibex.app.ext.report.model;
    exports com.torvibex.app.ext.report.importer.xml;
    exports com.torvibex.app.ext.report.importer;
    exports com.torvibex.app.ext.report.exporter;
    exports com.torvibex.app.ext.report;
    // Registering ModuleResources here lets ServiceLoader find it as a ResourceLoader
    // implementation.
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_gen_report.ModuleResources;
}
