/**
 * Declares the blur registration module, listing the core and extension modules it depends on,
 * exporting two packages and providing a resource loader service.
 */
module ext.ind.blur.registration {
    // Needed for the AWT classes used to size and draw blur boxes.
    requires java.desktop;

    requires core.tool;
    requires core.orbit;
    requires core.uif;
    requires core.appframework;
    requires core.scanviewer;
    
    requires ext.ind.mobile.mapping;
    requires ext.ind.publisher;
    
    exports module_ext_ind_blur_registration;
    exports com.torvibex.app.ext.blur_registration;

    // ServiceLoader lookups for ResourceLoader can find ModuleResources through this declaration.
    provides com.torvibex.tool.resource.ResourceLoader with
            module_ext_ind_blur_registration.ModuleResources;
}
