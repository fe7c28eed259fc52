/**
 * Feature extraction module informations
 */
module ext.ind.feature.extraction {
    // Needed for the Swing types, such as JComponent and EmptyBorder, used by the client and
    // wizard.
    requires java.desktop;

    requires core.tool;
    requires core.toolx;
    requires core.license;
    requires core.orbit;
    requires core.uif;
    requires core.appframework;
    requires core.appservices;
    requires driver.spatial.sql;
    requires eos.client;
    requires eos.server;
    
    requires edl.framework;
    
    requires ext.ind.mapping;
    requires ext.ind.mobile.mapping;

    exports module_ext_ind_feature_extraction;
    exports com.torvibex.app.ext.feature_extraction;
    exports com.torvibex.app.ext.feature_extraction.client;
    exports com.torvibex.app.ext.feature_extraction.steps;

    // Registers ModuleResources as a ResourceLoader implementation that ServiceLoader can
    // discover, which is why its package is exported above.
    provides com.torvibex.tool.resource.ResourceLoader with module_ext_ind_feature_extraction.ModuleResources;
}
