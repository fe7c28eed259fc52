/**
 * Exports the viewer package and supplies ModuleResources as this module's ResourceLoader service.
 */
@SuppressWarnings("module")
module core.mapping3d.sdk {
    requires java.desktop;
    requires core.tool;

    exports module_core_mapping3d_sdk;
    exports dalratra.mapping3d.sdk.viewer;

    provides com.torvibex.tool.resource.ResourceLoader with module_core_mapping3d_sdk.ModuleResources;
}
