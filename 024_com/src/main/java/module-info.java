/**
 * Declares the IOS server module: the modules it reads, the three packages it exports, and a
 * ResourceLoader implementation it provides to service lookup.
 */
module ios.server {
    requires java.desktop;
    requires core.tool;
    requires core.toolx;
    requires core.license;
    requires core.orbit;
    requires core.appservices;
    requires eos.client;
    requires eos.server;
    exports module_ios_server;
    exports com.torvibex.orbitx.server.ios;
    exports com.torvibex.orbitx.server.ios.ext;
    provides com.torvibex.tool.resource.ResourceLoader with module_ios_server.ModuleResources;
}
