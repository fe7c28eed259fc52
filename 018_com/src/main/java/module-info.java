/**
 * Declares the report module, exporting its packages and supplying a ResourceLoader service
 * implementation.
 */
module core.report {
    exports module_core_report;
    exports com.torvibex.core.report;
    exports com.torvibex.core.report.control;
    exports com.torvibex.core.report.model;
    exports com.torvibex.core.report.publics;
    exports com.torvibex.core.report.utils;
    requires java.desktop;
    // Static: needed to compile, optional at run time.
    requires static org.apache.pdfbox;
    requires core.tool;
    requires core.toolx;
    requires core.uif;
    requires core.appframework;
    provides com.torvibex.tool.resource.ResourceLoader with module_core_report.ModuleResources;
}
