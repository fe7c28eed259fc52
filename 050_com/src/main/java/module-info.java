/**
 * Declares the kernel density extension module, its required modules, its exported packages and
 * the ResourceLoader it provides.
 */
module ext.gen.kernel.density {
    requires java.desktop;
    requires core.tool;
    requires core.orbit;
    requires core.uif;
    requires core.appframework;

    exports com.torvibex.app.ext.kerneldensity;
    exports module_ext_gen_kernel_density;

    provides com.torvibex.tool.resource.ResourceLoader with module_ext_gen_kernel_density.ModuleResources;
}
